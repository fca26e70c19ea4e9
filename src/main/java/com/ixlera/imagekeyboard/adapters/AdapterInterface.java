/*
 * Contract for filling an inflated row view with the item at a position.
 */
package com.ixlera.imagekeyboard.adapters;

import android.view.View;

public interface AdapterInterface
{
	View bindData(View view, int position);
}

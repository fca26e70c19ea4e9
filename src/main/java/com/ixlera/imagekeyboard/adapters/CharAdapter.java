/*
 * Shows each string of the list as the text of a row's txtChar view, drawn in a typeface supplied
 * through the chainable setTf. MyBaseAdapter inflates or reuses the row and hands it to bindData.
 */
package com.ixlera.imagekeyboard.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Filter;
import android.widget.TextView;

import com.ixlera.imagekeyboard.R;

import java.util.List;

public class CharAdapter extends MyBaseAdapter<String>
{
	private Typeface tf;

	public CharAdapter(Context context, int resource, List<String> data)
	{
		super(context, resource, data);
	}

	@Override
	public View bindData(View v, int position)
	{
		// A null entry leaves the row as inflated or recycled, so a reused row keeps its previous
		// text.
		if(data.get(position) == null)
			return v;

		String model = data.get(position);

		TextView txt = v.findViewById(R.id.txtChar);
		txt.setText(model);
		txt.setTypeface(getTf());

		return v;
	}

	@Override
	public Filter getFilter()
	{
		return null;
	}

	public Typeface getTf()
	{
		return tf;
	}

	/**
	 * Returns this so the call can be chained onto the constructor.
	 */
	public CharAdapter setTf(Typeface tf)
	{
		this.tf = tf;
		return this;
	}
}

/*
 * Supplies the four fixed intro pages to a ViewPager, inflating each page's layout when the pager
 * asks for that position and removing it again when the page is destroyed.
 */
package com.ixlera.imagekeyboard.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.ixlera.imagekeyboard.R;

public class IntroPagerAdapter extends PagerAdapter
{

	private Context mContext;

	public IntroPagerAdapter(Context context)
	{
		mContext = context;
	}

	@Override
	public boolean isViewFromObject(View view, Object o)
	{
		// Each page's key object is its inflated view, so an identity check is enough.
		return o == view;
	}

	@Override
	public int getCount()
	{
		// Must match the cases in instantiateItem, whose switch covers positions 0 to 3 only.
		return 4;
	}


	@Override
	public Object instantiateItem(ViewGroup collection, int position)
	{
		View layout = null;

		switch(position)
		{
			case 0:
				layout = View.inflate(mContext, R.layout.intro_start, null);
				break;

			case 1:
				layout = View.inflate(mContext, R.layout.intro_enable, null);
				break;

			case 2:
				layout = View.inflate(mContext, R.layout.intro_access, null);
				break;

			case 3:
				layout = View.inflate(mContext, R.layout.intro_end, null);
				break;
		}

		// The adapter itself adds the page to the pager's container; the pager later passes this
		// same view back to destroyItem.
		collection.addView(layout);
		return layout;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		container.removeView((View) object);
	}
}

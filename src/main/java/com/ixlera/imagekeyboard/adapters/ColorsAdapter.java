/*
 * Renders each ColorModel as a swatch filled with its color, with a marker view shown only when
 * the model is selected; row inflation and reuse come from MyBaseAdapter.
 */
package com.ixlera.imagekeyboard.adapters;

import android.content.Context;
import android.view.View;
import android.widget.Filter;

import com.ixlera.imagekeyboard.R;
import com.ixlera.imagekeyboard.models.ColorModel;

import java.util.List;

public class ColorsAdapter extends MyBaseAdapter<ColorModel>
{
	public ColorsAdapter(Context context, int resource, List<ColorModel> data)
	{
		super(context, resource, data);
	}

	@Override
	public View bindData(View v, int position)
	{
		if(data.get(position) == null)
			return v;

		ColorModel model = data.get(position);

		View bg = v.findViewById(R.id.color_bg);
		View selected = v.findViewById(R.id.color_selected);
		bg.setBackgroundColor(model.getColor());
		// Both branches set visibility so a recycled row never keeps the marker of an earlier
		// item, and GONE lets the hidden marker take no space.
		selected.setVisibility(model.isSelected() ? View.VISIBLE : View.GONE);
		return v;
	}

	@Override
	public Filter getFilter()
	{
		return null;
	}
}

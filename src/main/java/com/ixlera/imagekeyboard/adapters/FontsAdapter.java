/*
 * Shows each font's name in that font's own typeface, as a selectable list whose drop-down rows
 * are stretched to the full width of the popup.
 */
package com.ixlera.imagekeyboard.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;

import com.ixlera.imagekeyboard.R;
import com.ixlera.imagekeyboard.models.FontModel;

import java.util.List;

public class FontsAdapter extends MyBaseAdapter<FontModel>
{
	public FontsAdapter(Context context, int resource, List<FontModel> data)
	{
		super(context, resource, data);
	}

	@Override
	public Filter getFilter()
	{
		return null;
	}

	@Override
	public View bindData(View v, int position)
	{
		if(data.get(position) == null)
			return v;

		FontModel model = data.get(position);

		TextView fontName = v.findViewById(R.id.font_name);
		fontName.setTypeface(model.getTypeface(_context));
		fontName.setText(model.getName());

		return v;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent)
	{
		// BaseAdapter builds drop-down rows through getView, so this is MyBaseAdapter's inflated
		// row; the cast below needs the row layout's root to be a TextView.
		View view = super.getDropDownView(position, convertView, parent);
		TextView tv = (TextView) view;
		// Widening after binding makes each drop-down row fill the popup instead of wrapping its
		// text.
		tv.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
		return view;
	}
}

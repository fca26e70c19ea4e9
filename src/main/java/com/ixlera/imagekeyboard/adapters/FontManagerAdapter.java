/*
 * Lists fonts as switches, each labelled with the font's name drawn in that font's own typeface
 * and checked from its enabled flag. Tapping a row's preview area opens FontViewerActivity with
 * the FontModel passed as the "font" extra.
 */
package com.ixlera.imagekeyboard.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Filter;

import androidx.appcompat.widget.SwitchCompat;

import com.ixlera.imagekeyboard.R;
import com.ixlera.imagekeyboard.activities.FontViewerActivity;
import com.ixlera.imagekeyboard.models.FontModel;

import java.util.List;

public class FontManagerAdapter extends MyBaseAdapter<FontModel>
{
	public FontManagerAdapter(Context context, int resource, List<FontModel> data)
	{
		super(context, resource, data);
	}

	@Override
	public View bindData(View v, int position)
	{
		if(data.get(position) == null)
			return v;

		FontModel model = data.get(position);

		SwitchCompat fontEnable = v.findViewById(R.id.font_enabled);
		View preview = v.findViewById(R.id.font_preview);

		// The listener is replaced on every bind, so a recycled row opens the font it currently
		// shows.
		preview.setOnClickListener((callback) -> {
			Intent i = new Intent(_context, FontViewerActivity.class);
			i.putExtra("font", model);
			// NO_HISTORY keeps the viewer off the back stack once the user leaves it.
			i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			_context.startActivity(i);
		});

		fontEnable.setText(model.getName());
		fontEnable.setTypeface(model.getTypeface(_context));
		fontEnable.setChecked(model.isEnabled());

		return v;
	}

	@Override
	public Filter getFilter()
	{
		return null;
	}
}

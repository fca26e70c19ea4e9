/*
 * Drives a RecyclerView of photos loaded with Glide, with a text filter and two overlay modes.
 * data holds the rows shown, while allData holds the unfiltered list from the constructor or
 * setData; the filter computes its result into filterData and publishes it into data. Click
 * listeners must be set before rows are created, because onCreateViewHolder attaches them once per
 * view. enablePhotos switches the overlay from always shown to marking only the selected photos.
 */
package com.ixlera.imagekeyboard.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ixlera.imagekeyboard.R;
import com.ixlera.imagekeyboard.models.PhotoModel;

import java.util.ArrayList;
import java.util.List;

public class GalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable
{
	/**
	 * Rows currently displayed; the filter's published result replaces it.
	 */
	private List<PhotoModel> data;
	/**
	 * Base list for filtering; only the constructor and setData change it.
	 */
	private List<PhotoModel> allData;
	/**
	 * Last filter result, handed from performFiltering to publishResults through FilterResults.
	 */
	private List<PhotoModel> filterData;
	private boolean		  enablePhotos;
	private View.OnLongClickListener longClickListener;
	private View.OnClickListener clickListener;

	@Override
	public Filter getFilter()
	{
		return new Filter()
		{
			@Override
			protected FilterResults performFiltering(CharSequence charSequence)
			{
				String charString = charSequence.toString();
				// An empty query restores the whole list that was handed in.
				if(charString.isEmpty())
				{
					filterData = allData;
				}
				else
				{
					List<PhotoModel> filteredList = new ArrayList<>();
					// Case-insensitive substring match on getFull: a query "dcim" keeps a row
					// whose getFull value contains "DCIM".
					for(PhotoModel row : allData)
						if(row.getFull().toLowerCase().contains(charString.toLowerCase()))
							filteredList.add(row);

					filterData = filteredList;
				}

				FilterResults filterResults = new FilterResults();
				filterResults.values = filterData;
				return filterResults;
			}

			@Override
			protected void publishResults(CharSequence charSequence, FilterResults filterResults)
			{
				// The cast requires the published list to be an ArrayList, which for an empty
				// query means the list given to the constructor or setData.
				data = (ArrayList<PhotoModel>) filterResults.values;
				notifyDataSetChanged();
			}
		};
	}

	public GalleryAdapter(List<PhotoModel> data)
	{
		this.data = data;
		this.allData = data;
	}

	public List<PhotoModel> getData()
	{
		return data;
	}

	/**
	 * Resets the filter base too; this method does not notify the adapter, so the caller must.
	 */
	public void setData(List<PhotoModel> data)
	{
		this.data = data;
		this.allData = data;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
	{
		View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_photo, viewGroup, false);
		// Listeners are read here, so setting them later leaves already created rows without them.
		view.setOnLongClickListener(longClickListener);
		view.setOnClickListener(clickListener);
		return new PhotoViewHolder(view);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i)
	{
		PhotoModel model = data.get(i);

		Context context = viewHolder.itemView.getContext();
		PhotoViewHolder holder = (PhotoViewHolder) viewHolder;

		// DiskCacheStrategy.ALL caches both the source and the decoded image, so rows scrolled
		// back into view load from disk.
		Glide.with(context).load(model.getUri()).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.image);
		// Outside selection mode the overlay shows on every photo.
		holder.holder.setVisibility(isEnablePhotos() ? View.GONE : View.VISIBLE);

		// In selection mode the overlay marks only the selected photos
		if(isEnablePhotos())
			holder.holder.setVisibility(model.isSelected() ? View.VISIBLE : View.GONE);
	}

	@Override
	public int getItemCount()
	{
		return data.size();
	}

	public boolean isEnablePhotos()
	{
		return enablePhotos;
	}

	/**
	 * Chainable; affects only rows bound after the call.
	 */
	public GalleryAdapter setEnablePhotos(boolean enablePhotos)
	{
		this.enablePhotos = enablePhotos;
		return this;
	}

	public void setLongClickListener(View.OnLongClickListener longClickListener)
	{
		this.longClickListener = longClickListener;
	}

	public void setClickListener(View.OnClickListener clickListener)
	{
		this.clickListener = clickListener;
	}

	/**
	 * Looks up the image and overlay views once per row so that binding skips findViewById.
	 */
	public class PhotoViewHolder extends RecyclerView.ViewHolder
	{
		ImageView image;
		View holder;

		public PhotoViewHolder(View itemView)
		{
			super(itemView);

			image = itemView.findViewById(R.id.image);
			holder = itemView.findViewById(R.id.holder);
		}
	}
}

/*
 * Base for list adapters. It keeps the item list, the context and a row layout resource; getView
 * inflates a row only when no recycled view is given and passes it to the subclass's bindData to
 * fill. The two-argument getView always inflates a fresh row, for callers that build a row outside
 * a list's recycling.
 */
package com.ixlera.imagekeyboard.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.List;

public abstract class MyBaseAdapter<T> extends BaseAdapter implements AdapterInterface, Filterable
{
	public int resource;
	/**
	 * The constructor replaces this with the caller's list, so the adapter and the caller share
	 * one list object.
	 */
	public List<T> data = new ArrayList<>();
	public LayoutInflater inflater;
	public boolean[] hasAnimation;
	public Context _context;

	public MyBaseAdapter(Context context, int resource, List<T> data)
	{
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.resource = resource;
		_context = context;
		this.data = data;
		// Sized from the list at construction and not resized when the data changes.
		hasAnimation = new boolean[data.size()];
	}

	public List<T> getList()
	{
		return data;
	}

	@Override
	public int getCount()
	{
		return data.size();
	}

	@Override
	public Object getItem(int index)
	{
		return data.get(index);
	}

	@Override
	public long getItemId(int i)
	{
		// Ids are positions, so they shift when items are inserted or removed.
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup)
	{
		if(view == null)
			view = inflater.inflate(resource, viewGroup, false);

		return bindData(view, i);
	}

	public View getView(int i, ViewGroup viewGroup)
	{
		View view = inflater.inflate(resource, viewGroup, false);
		return bindData(view, i);
	}

	@Override
	public abstract View bindData(View v, int position);
}

/*
 * Base list adapter that keeps its rows in items and lets subclasses fill them through
 * createHolder, bindView and bindItem. getView inflates layoutId once for each new row and reuses
 * recycled rows through the holder stored in their tag.
 */
package com.ralrebex.mikecrm.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 可扩展的适配器基类
 */
public abstract class BaseExpandAdapter<T> extends BaseAdapter implements ItemAdapter {

	public Context context = null;
	protected int layoutId;
	protected LayoutInflater inflater = null;
	public List<T> items = null;

	public BaseExpandAdapter(Context context, int layoutId){
		init(context, layoutId, new ArrayList<T>());
	}

	public BaseExpandAdapter(Context context, int layoutId, List<T> items){
		init(context, layoutId, items);
	}

	protected void init(Context context, int layoutId, List<T> items){
		this.context = context;
		this.layoutId = layoutId;
		this.inflater = LayoutInflater.from(context);
		this.items = items;
	}

	@Override
	public int getCount(){
		// A null list reports zero rows.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position){
		return items.get(position);
	}

	@Override
	public long getItemId(int position){
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		Object holder;

		if(convertView == null){
			holder = createHolder();
			// attachToRoot is false because the list adds the row itself, while parent still
			// supplies the layout params.
			convertView = inflater.inflate(layoutId, parent, false);
			bindView(holder, convertView);
			convertView.setTag(holder);
		}else{
			holder = convertView.getTag();
		}

		// This runs for every row, new or recycled, so bindItem has to set every field it shows.
		bindItem(holder, position);

		return convertView;
	}

	public void addItems(List<T> items){
		if(this.items == null){
			this.items = new ArrayList<T>();
		}

		this.items.addAll(items);
		notifyDataSetChanged();
	}
}

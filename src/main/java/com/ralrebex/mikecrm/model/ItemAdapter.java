package com.ralrebex.mikecrm.model;

import android.view.View;

/**
 * Row work of a BaseExpandAdapter: make a holder, find its views, fill it for a position.
 */
public interface ItemAdapter{

	Object createHolder();

	void bindView(Object holder, View convertView);

	void bindItem(Object holder, int position);
}

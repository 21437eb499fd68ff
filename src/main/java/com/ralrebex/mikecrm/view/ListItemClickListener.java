/*
 * Item click callback given the clicked view, its position and the ListAdapter.
 */
package com.ralrebex.mikecrm.view;

import android.view.View;
import android.widget.ListAdapter;

public interface ListItemClickListener {

	public void onItemClick(View view, int position, ListAdapter adapter);

}

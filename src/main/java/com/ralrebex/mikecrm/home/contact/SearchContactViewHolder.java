/*
 * Holds a search row's name and content text views, plus the adapter that created it.
 */
package com.ralrebex.mikecrm.home.contact;

import android.widget.TextView;

class SearchContactViewHolder
{

    TextView nameView;
    TextView contentView;
    final SearchContactAdapter adapter;

    SearchContactViewHolder(SearchContactAdapter adapter)
    {
        this.adapter = adapter;
    }
}

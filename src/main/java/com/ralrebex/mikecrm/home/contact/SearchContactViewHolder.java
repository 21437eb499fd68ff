package com.ralrebex.mikecrm.home.contact;

import android.widget.TextView;

// Referenced classes of package com.ralrebex.mikecrm.home.contact:
//            SearchContactAdapter

class SearchContactViewHolder
{

    /**
     * Filled by SearchContactAdapter.bindView and read in bindItem.
     */
    TextView nameView;
    TextView contentView;
    final SearchContactAdapter adapter;

    SearchContactViewHolder(SearchContactAdapter adapter)
    {
        this.adapter = adapter;
    }
}

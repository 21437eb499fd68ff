package com.ralrebex.mikecrm.home.contact;

import android.widget.ImageView;
import android.widget.TextView;

// Referenced classes of package com.ralrebex.mikecrm.home.contact:
//            ContactDetailLeftAdapter

class ContactLeftViewHolder
{

    /**
     * Caches the row's views so binding skips repeated lookups. The adapter reference is not read
     * here.
     */
    public ImageView icon;
    public TextView title;
    public ImageView check;
    public ImageView arrow;
    final ContactDetailLeftAdapter adapter;

    ContactLeftViewHolder(ContactDetailLeftAdapter a)
    {
        adapter = a;
    }
}

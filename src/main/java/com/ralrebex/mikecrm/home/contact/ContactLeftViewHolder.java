/*
 * Holds one row's icon, title and top and bottom line views, plus the adapter that created it.
 */
package com.ralrebex.mikecrm.home.contact;

import android.widget.ImageView;
import android.widget.TextView;

class ContactLeftViewHolder
{

    public ImageView icon;
    public TextView title;
    public ImageView bottomLine;
    public ImageView topLine;
    final ContactDetailLeftAdapter adapter;

    ContactLeftViewHolder(ContactDetailLeftAdapter adapter)
    {
        this.adapter = adapter;
    }
}

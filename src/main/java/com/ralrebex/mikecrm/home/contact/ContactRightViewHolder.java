/*
 * Holds one row's icon and title, subtitle, detail and extra text views, plus the adapter that
 * created it.
 */
package com.ralrebex.mikecrm.home.contact;

import android.widget.ImageView;
import android.widget.TextView;

class ContactRightViewHolder
{

    ImageView icon;
    TextView title;
    TextView subtitle;
    TextView detail;
    TextView extra;
    final ContactDetailRightAdapter adapter;

    ContactRightViewHolder(ContactDetailRightAdapter adapter)
    {
        this.adapter = adapter;
    }
}

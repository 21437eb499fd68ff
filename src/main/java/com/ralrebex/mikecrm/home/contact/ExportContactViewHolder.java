/*
 * Holds one row's check box and its name and phone text views, all null until they are set, plus
 * the owning adapter.
 */
package com.ralrebex.mikecrm.home.contact;

import android.widget.CheckBox;
import android.widget.TextView;

class ExportContactViewHolder
{

    CheckBox checkBox;
    TextView nameView;
    TextView phoneView;
    final ExportContactAdapter adapter;

    ExportContactViewHolder(ExportContactAdapter adapter)
    {
        this.adapter = adapter;
        checkBox = null;
        nameView = null;
        phoneView = null;
    }
}

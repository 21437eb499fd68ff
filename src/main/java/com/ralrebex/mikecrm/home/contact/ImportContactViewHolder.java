/*
 * Holds one row's section letter, container, title, subtitle and check box views, plus the adapter
 * that created it.
 */
package com.ralrebex.mikecrm.home.contact;

import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

class ImportContactViewHolder
{

    TextView letter;
    ViewGroup container;
    TextView title;
    TextView subtitle;
    CheckBox checkBox;
    final ImportContactAdapter adapter;

    ImportContactViewHolder(ImportContactAdapter adapter)
    {
        this.adapter = adapter;
    }
}

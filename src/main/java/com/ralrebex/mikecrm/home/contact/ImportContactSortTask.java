/*
 * Sorts a contact list off the UI thread. Each item gets a sort key from its name through the
 * activity, and the list is then sorted with ContactItemComparator. onPostExecute installs the
 * sorted list in the activity with a fresh adapter.
 */
package com.ralrebex.mikecrm.home.contact;

import android.os.AsyncTask;
import android.view.View;

import com.ralrebex.mikecrm.R;
import com.ralrebex.mikecrm.entities.ContactItem;

import java.util.Collections;
import java.util.List;

class ImportContactSortTask extends AsyncTask<List<ContactItem>, Void, List<ContactItem>>
{

    final ImportContactActivity activity;

    ImportContactSortTask(ImportContactActivity activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    protected List<ContactItem> doInBackground(List<ContactItem>... lists)
    {
        // Only the first list passed to execute is used. The keys must be set before the sort
        // because the comparator reads them.
        for (int i = 0; i < lists[0].size(); i++)
            lists[0].get(i).setSortKey(activity.getSortLetter(lists[0].get(i).getName()));

        // Collections.sort works in place, so the list returned is the same object the caller
        // passed in.
        Collections.sort(lists[0], new ContactItemComparator(activity));
        return lists[0];
    }

    @Override
    protected void onPostExecute(List<ContactItem> items)
    {
        // Runs on the UI thread. It swaps in a new adapter for the sorted list, shows the side bar
        // and closes the dialog.
        activity.contactItems = items;
        activity.adapter = new ImportContactAdapter(activity, R.layout.import_contact_item, activity.contactItems);
        activity.contactList.setAdapter(activity.adapter);
        activity.sideBar.setVisibility(View.VISIBLE);
        activity.progressDialog.dismiss();
    }
}

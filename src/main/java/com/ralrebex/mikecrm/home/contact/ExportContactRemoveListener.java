/*
 * When an entry in the selected list is clicked, removes it and unchecks the search row with the
 * same "id". It then redraws both lists and shows or hides toLocalLayout depending on whether
 * anything is still selected.
 */
package com.ralrebex.mikecrm.home.contact;

import android.view.View;
import android.widget.ListAdapter;

import com.ralrebex.mikecrm.view.ListItemClickListener;

class ExportContactRemoveListener
    implements ListItemClickListener
{

    final ExportContactActivity activity;

    ExportContactRemoveListener(ExportContactActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onItemClick(View view, int position, ListAdapter adapter)
    {
        // position indexes selectedResults, not searchResults, so the "id" value is what links the
        // two lists.
        String selectId = activity.selectedResults.get(position).get("id");
        // Only the first row that has this id and is checked gets toggled. A match that is not
        // checked is skipped and the search continues.
        for (int i = 0; i < activity.searchResults.size(); i++)
            if (activity.searchResults.get(i).get("id").equals(selectId) && activity.searchAdapter.isChecked(i))
            {
                activity.searchAdapter.toggleChecked(i);
                break;
            }

        // Removal comes after the lookup because the lookup reads the entry at position.
        activity.selectedResults.remove(position);
        // The adapter is set again so the choose list is rebuilt from the shortened list.
        activity.chooseListView.setAdapter(activity.chooseAdapter);
        activity.searchAdapter.notifyDataSetChanged();
        // The layout disappears once nothing is selected.
        if (!activity.selectedResults.isEmpty())
            activity.toLocalLayout.setVisibility(View.VISIBLE);
        else
            activity.toLocalLayout.setVisibility(View.GONE);
    }
}

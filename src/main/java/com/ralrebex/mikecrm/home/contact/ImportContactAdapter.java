/*
 * Binds each ContactItem to a name, a last-sync line, a checkbox and a letter header, and indexes
 * sections by the first character of each item's sort key. checkedStates holds the per-row
 * selection that ImportContactActivity toggles on click and reads on submit. syncTimes is the
 * contact_sync_time preference map, read once when the adapter is built, that supplies the
 * relative last-sync text.
 */
package com.ralrebex.mikecrm.home.contact;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.ralrebex.mikecrm.R;
import com.ralrebex.mikecrm.entities.ContactItem;
import com.ralrebex.mikecrm.model.BaseExpandAdapter;
import com.ralrebex.mikecrm.util.DateUtils;
import com.ralrebex.mikecrm.util.PrefsUtils;

import java.util.List;
import java.util.Map;

public class ImportContactAdapter extends BaseExpandAdapter<ContactItem> implements SectionIndexer {

    private SparseBooleanArray checkedStates = null;

    private Map<String, Long> syncTimes = null;

    public ImportContactAdapter(Context context, int resource, List<ContactItem> contacts) {
        super(context, resource, contacts);

        initState();
    }

    public void initState() {
        // Every position from 0 to count-1 is stored as false, so the array's size equals the row
        // count and its keys are dense.
        checkedStates = new SparseBooleanArray(getCount());
        for (int i = 0; i < getCount(); ++i) {
            checkedStates.put(i, false);
        }

        // Read only here, so times saved later are not shown until a new adapter is built; it is
        // null when the preference is absent, which bindItem checks.
        syncTimes = PrefsUtils.getMap("contact_sync_time", null,
            new TypeToken<Map<String, Long>>() {});
    }


    @Override
    public Object createHolder() {
        return new ImportContactViewHolder(this);
    }

    @Override
    public void bindView(Object vh, View v) {
        ((ImportContactViewHolder) vh).title = (TextView) v.findViewById(R.id.contact_name);
        ((ImportContactViewHolder) vh).subtitle = (TextView) v.findViewById(R.id.sync_time);
        ((ImportContactViewHolder) vh).checkBox = (CheckBox) v.findViewById(R.id.contact_cb);

        ((ImportContactViewHolder) vh).container = (ViewGroup) v.findViewById(R.id.sort_key_layout);
        ((ImportContactViewHolder) vh).letter = (TextView) v.findViewById(R.id.sort_key);
    }

    @Override
    public void bindItem(Object objHolder, int position) {
        ContactItem item = items.get(position);
        ((ImportContactViewHolder) objHolder).title.setText(item.getName());

        // A position outside the array reads as unchecked.
        boolean isChecked = checkedStates.get(position, false);
        ((ImportContactViewHolder) objHolder).checkBox.setChecked(isChecked);

        // A contact with no stored time gets an empty subtitle.
        if (syncTimes != null && syncTimes.containsKey(item.getContactId())) {
            ((ImportContactViewHolder) objHolder).subtitle.setText(
                    String.format(context.getString(R.string.last_sync_time),
                                                DateUtils.relativeTimeFromMillis(syncTimes.get(item.getContactId()))));
        } else {
            ((ImportContactViewHolder) objHolder).subtitle.setText("");
        }

        // show the letter header only on the first item of each section
        int section = getSectionForPosition(position);
        // With sort keys A, A, B the sections are 65, 65 and 66; position 1 maps back to 0, so
        // only rows 0 and 2 show a header.
        if (position == getPositionForSection(section)) {
            ((ImportContactViewHolder) objHolder).letter.setText(item.getSortKey());
            ((ImportContactViewHolder) objHolder).container.setVisibility(View.VISIBLE);
        } else {
            ((ImportContactViewHolder) objHolder).container.setVisibility(View.GONE);
        }
    }

    public SparseBooleanArray getCheckedStates() {
        return checkedStates;
    }

    @Override
    public Object[] getSections() {
        // No section labels are supplied; only the two position mappings are used.
        return null;
    }

    /**
     * Linear scan that returns the first row whose sort key starts with the section character, or
     * -1 when none does.
     */
    @Override
    public int getPositionForSection(int section) {
        for (int i = 0; i < getCount(); i++) {
            String sortStr = items.get(i).getSortKey();
            char firstChar = sortStr.charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // The section number is the character code, so a sort key of "A" gives 65.
        return items.get(position).getSortKey().charAt(0);
    }

}

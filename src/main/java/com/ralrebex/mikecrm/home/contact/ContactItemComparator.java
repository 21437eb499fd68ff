/*
 * Orders contact items by sort key. The key "#" goes after every other key, and all other keys
 * compare as plain strings.
 */
package com.ralrebex.mikecrm.home.contact;

import com.ralrebex.mikecrm.entities.ContactItem;

import java.util.Comparator;

class ContactItemComparator implements Comparator
{

    final ImportContactActivity activity;

    @Override
    public int compare(Object o1, Object o2)
    {
        return compareSortKeys((ContactItem)o1, (ContactItem)o2);
    }

    ContactItemComparator(ImportContactActivity activity)
    {
        this.activity = activity;
    }

    /**
     * Worked cases: first "#" and second "A" give 1, so "#" sorts last. First "A" and second "#"
     * give -1. Two "#" keys give 0. Two other keys use String.compareTo.
     */
    public int compareSortKeys(ContactItem first, ContactItem second)
    {
        if (second.getSortKey().equals("#"))
            return first.getSortKey().equals("#") ? 0 : -1;
        return first.getSortKey().equals("#") ? 1 : first.getSortKey().compareTo(second.getSortKey());
    }
}

package com.ralrebex.mikecrm;

/**
 * Attribute sets the widgets read from their layout attributes (ids in ascending order).
 */
public final class ResourceStyleables {

    /** ExpandListView: 0 = android:divider, 1 = android:dividerHeight. */
    public static final int[] ExpandListView = {android.R.attr.divider, android.R.attr.dividerHeight};

    private ResourceStyleables() {
    }
}

package com.ralrebex.mikecrm.view;

/**
 * Callback interface for responding to a change of the pager's adapter.
 */
interface AdapterChangeListener {
    /**
     * Called when the adapter of the ViewPager changes.
     *
     * @param oldAdapter The adapter previously set on the ViewPager
     * @param newAdapter The newly set adapter on the ViewPager
     */
    void onAdapterChanged(PageWidthPagerAdapter oldAdapter, PageWidthPagerAdapter newAdapter);
}

package com.ralrebex.mikecrm.view;

import android.support.v4.view.PagerAdapter;

/**
 * getPageWidthAt is a public entry point; overriding getPageWidth changes both methods.
 */
public abstract class PageWidthPagerAdapter extends PagerAdapter {
    /**
     * Return the proportional width for a given page.
     *
     * @param position Position to provide a width for
     * @return Proportional width for the given position
     */
    @Override
    public float getPageWidth(int position) {
        return super.getPageWidth(position);
    }

    /**
     * 得到指定位置上的权重。
     */
    public float getPageWidthAt(int position) {
        return getPageWidth(position);
    }
}

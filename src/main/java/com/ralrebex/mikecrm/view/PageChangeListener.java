/*
 * Receives the page scroll, selection and scroll-state events that ViewPager forwards from the
 * support pager.
 */
package com.ralrebex.mikecrm.view;

/**
 * Page events of view.ViewPager.
 */
public interface PageChangeListener {
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);
}

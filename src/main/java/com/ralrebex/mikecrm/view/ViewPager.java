/*
 * Keeps currentItem equal to the page the support pager reports, along several paths. An internal
 * listener added in the constructor updates it, and so does the wrapper around a caller's
 * PageChangeListener. It is also read back after setAdapter and setCurrentItem. The adapter field
 * holds whatever setAdapter was last given.
 */
package com.ralrebex.mikecrm.view;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;

/**
 * The support pager, taking a PageWidthPagerAdapter and a PageChangeListener. It keeps the
 * adapter and the current page in fields for its accessibility delegate.
 */
public class ViewPager extends android.support.v4.view.ViewPager {

    PageWidthPagerAdapter adapter;
    int currentItem;

    public ViewPager(Context context) {
        this(context, null);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewCompat.setAccessibilityDelegate(this, new PagerAccessibilityDelegate(this));
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentItem = position;
            }
        });
    }

    /**
     * Replaces the support pager's single listener with a wrapper, and passing null clears it. The
     * wrapper updates currentItem before the caller's onPageSelected runs, so the field already
     * holds the new page inside that callback.
     */
    public void setOnPageChangeListener(final PageChangeListener listener) {
        super.setOnPageChangeListener(listener == null ? null : new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                currentItem = position;
                listener.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                listener.onPageScrollStateChanged(state);
            }
        });
    }

    public void setAdapter(PageWidthPagerAdapter newAdapter) {
        adapter = newAdapter;
        super.setAdapter(newAdapter);
        // Read back after super.setAdapter, because setting an adapter may change the page the
        // support pager reports.
        currentItem = getCurrentItem();
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item);
        // Read back directly, because the support pager does not always fire onPageSelected, for
        // example when the item is already current.
        currentItem = getCurrentItem();
    }
}

/*
 * Exposes the pager to accessibility services by reading its adapter and currentItem fields
 * directly. Events and node info are labelled with ViewPager's class name and marked scrollable
 * only when more than one page exists, and node info advertises forward or backward scrolling
 * according to canScrollHorizontally. performAccessibilityAction lets the superclass handle an
 * action first, then turns those two scroll actions into single-page setCurrentItem calls.
 */
package com.ralrebex.mikecrm.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.view.AccessibilityDelegateCompat;
import android.support.v4.view.accessibility.AccessibilityEventCompat;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.support.v4.view.accessibility.AccessibilityRecordCompat;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

class PagerAccessibilityDelegate extends AccessibilityDelegateCompat {

    final ViewPager pager;

    PagerAccessibilityDelegate(ViewPager pager) {
        this.pager = pager;
    }

    @Override
    public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(host, event);
        event.setClassName(ViewPager.class.getName());
        final AccessibilityRecordCompat record = AccessibilityEventCompat.asRecord(event);
        record.setScrollable(isScrollable());
        // Only scroll events carry item details, and only when an adapter is set; from and to both
        // equal currentItem, so the record describes a single position.
        if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_SCROLLED &&
                null != pager.adapter) {
            record.setItemCount(pager.adapter.getCount());
            record.setFromIndex(pager.currentItem);
            record.setToIndex(pager.currentItem);
        }
    }

    @Override
    @SuppressLint("NewApi")
    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
        super.onInitializeAccessibilityNodeInfo(host, info);
        info.setClassName(ViewPager.class.getName());
        info.setScrollable(isScrollable());
        if (pager.canScrollHorizontally(1)) {
            info.addAction(AccessibilityNodeInfoCompat.ACTION_SCROLL_FORWARD);
        }
        if (pager.canScrollHorizontally(-1)) {
            info.addAction(AccessibilityNodeInfoCompat.ACTION_SCROLL_BACKWARD);
        }
    }

    @Override
    @SuppressLint("NewApi")
    public boolean performAccessibilityAction(View host, int action, Bundle args) {
        if (super.performAccessibilityAction(host, action, args)) {
            return true;
        }
        // Each action moves exactly one page, e.g. currentItem 2 becomes 3 forward or 1 backward;
        // when the pager cannot scroll that way the action is reported as unhandled.
        switch (action) {
            case AccessibilityNodeInfoCompat.ACTION_SCROLL_FORWARD:
                if (pager.canScrollHorizontally(1)) {
                    pager.setCurrentItem(pager.currentItem + 1);
                    return true;
                }
                return false;
            case AccessibilityNodeInfoCompat.ACTION_SCROLL_BACKWARD:
                if (pager.canScrollHorizontally(-1)) {
                    pager.setCurrentItem(pager.currentItem - 1);
                    return true;
                }
                return false;
        }
        return false;
    }

    /**
     * Zero or one page counts as not scrollable, as does a missing adapter.
     */
    private boolean isScrollable() {
        return pager.adapter != null && pager.adapter.getCount() > 1;
    }
}

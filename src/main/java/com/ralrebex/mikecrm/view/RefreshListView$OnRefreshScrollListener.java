package com.ralrebex.mikecrm.view;

import android.view.View;
import android.widget.AbsListView;

/**
 * Scroll listener that is also notified whenever the header height changes or animates.
 */
public interface RefreshListView$OnRefreshScrollListener extends AbsListView.OnScrollListener {

    /**
     * 滚动监听
     */
    void onRefreshScroll(View view);
}

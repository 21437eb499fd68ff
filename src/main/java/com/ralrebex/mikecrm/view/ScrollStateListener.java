package com.ralrebex.mikecrm.view;

/**
 * A RefreshListView's requests: load the next page, or reload from the first.
 */
public interface ScrollStateListener {

    public void onLoadMore();

    public void onRefresh();
}

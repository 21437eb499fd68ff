/*
 * A list view with a pull-down header that starts a refresh and a footer that starts loading more
 * rows. While the finger moves at the top of the list, onTouchEvent grows the header. On release
 * past the header's natural height it calls onRefresh. resetHeaderHeight then animates the header
 * with a Scroller that computeScroll advances frame by frame. Loading more starts from a footer
 * click, or from any scroll-state change while the last row sits flush at the bottom. The
 * refreshing flag blocks a second touch refresh and loadingMore blocks a second automatic load
 * until stopRefresh or stopLoadMore clears them.
 */
package com.ralrebex.mikecrm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.ralrebex.mikecrm.R;

/**
 * Registers itself as ListView's scroll listener and passes events on to any listener set from
 * outside.
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {
    private static final int SCROLL_HEADER = 0;
    private static final int SCROLL_FOOTER = 1;
    /**
     * -1 marks that no touch position is recorded for the current gesture.
     */
    private float lastY = -1;
    /**
     * Where the current slide began; notifyOrientation measures from here and moves it after each
     * report.
     */
    private float startY = -1;
    private Scroller scroller;
    private OnScrollListener scrollListener;
    private ScrollStateListener refreshListener;
    private SlideStateListener orientationListener; //上下滑动监听器
    private RefreshListViewHeader headerView;
    private RefreshListViewFooter footerView;
    private RelativeLayout headerContent;
    private LoadingListener customScrollListener;//滚动状态监听器

    private TextView refreshTimeView; //刷新时间显示控件

    /**
     * Item count from the last onScroll, header and footer included; totalCount - 1 is taken as
     * the last position.
     */
    private int totalCount;
    private int lastLastVisible;
    /**
     * Also the pull threshold: a visible height above it on release starts a refresh.
     */
    private int headerHeight; // 头部原始高度
    private int lastFirstVisible; //记录上一屏幕第一个可见的item
    /**
     * Selects what computeScroll animates, either the header's visible height or the footer's
     * bottom margin.
     */
    private int scrollTarget; //记录滚动类型{头部，底部}

    private boolean pullRefreshEnabled = true; // 是否允许下拉刷新
    private boolean refreshing = false; // 刷新状态
    private boolean footerAdded = false;
    private boolean pullLoadEnabled;// 是否允许底部刷新
    private boolean loadingMore; //是否正在加载更多

    private Context context = null; // 上下文环境

    public RefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public RefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RefreshListView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        // This registers the class with AbsListView. The overridden setter below only stores a
        // listener to pass events to, so setOnScrollListener(this) at the end leaves
        // scrollListener pointing here until a caller replaces it.
        super.setOnScrollListener(this);
        this.context = context;
        this.scroller = new Scroller(context, new DecelerateInterpolator());
        this.headerView = new RefreshListViewHeader(context);
        this.headerContent = (RelativeLayout) headerView.findViewById(R.id.listview_header_content);
        this.refreshTimeView = (TextView) headerView.findViewById(R.id.listview_header_time);
        addHeaderView(this.headerView);
        //初始化尾部视图
        this.footerView = new RefreshListViewFooter(context);
        // Unspecified specs give the content's natural height before any layout.
        this.headerContent.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        this.headerHeight = this.headerContent.getMeasuredHeight();
        setOnScrollListener(this);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The footer is added only once, before the adapter goes to ListView, so repeated
        // setAdapter calls do not add it again.
        if (footerAdded == false) {
            footerAdded = true;
            addFooterView(footerView);
        }
        super.setAdapter(adapter);
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnabled = enable;
        // Only the content is hidden; pulls still change the header height, but the state updates
        // and the refresh on release are skipped.
        if (!pullRefreshEnabled) {
            headerContent.setVisibility(View.INVISIBLE);
        } else {
            headerContent.setVisibility(View.VISIBLE);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnabled = enable;
        if (!pullLoadEnabled) {
            footerView.collapse();
            footerView.setOnClickListener(null);
        } else {
            // Enabling clears loadingMore so automatic loading can start again.
            loadingMore = false;
            footerView.expand();
            footerView.setState(2);
            footerView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    startLoadMore();
                }
            });
        }
    }

    public boolean getPullLoadState() {
        return pullLoadEnabled;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void stopRefresh() {
        // With refreshing cleared, resetHeaderHeight animates the header down to zero.
        if (refreshing) {
            refreshing = false;
            resetHeaderHeight();
        }
    }

    public void stopLoadMore() {
        if (loadingMore) {
            loadingMore = false;
            footerView.setState(2);
        }
    }

    public void setRefreshTime(String time) {
        this.refreshTimeView.setText(time);
    }

    private void notifyScrollListener() {
        if (scrollListener instanceof OnRefreshScrollListener) {//如果滚动监听器实现了OnRefreshScrollListener接口
            ((OnRefreshScrollListener) scrollListener).onRefreshScroll(this);
        }
    }

    private void updateHeaderHeight(float delta) {
        // The delta is already scaled down and may be negative, which shrinks the header when the
        // finger moves up.
        headerView.setVisiableHeight((int) delta + headerView.getVisiableHeight());
        if (pullRefreshEnabled && !refreshing) { // pull to refresh is enabled
            if (headerView.getVisiableHeight() > headerHeight) { // state to release
                headerView.setState(1);
            } else { // state to normal.
                headerView.setState(0);
            }
        }
        // Keeps the list at its first row while the header is being pulled.
        setSelection(0);
    }

    // reset header view's height.
    private void resetHeaderHeight() {
        int height = headerView.getVisiableHeight();
        if (height == 0) {
            return;
        }
        // refreshing and header isn't shown fully. do nothing.
        if (refreshing && height <= headerHeight) {
            return;
        }
        // The target is 0 unless a refresh is running, in which case the header settles at its
        // natural height. For example, 300 px visible with 180 px natural while refreshing scrolls
        // by -120 px over 400 ms.
        int finalHeight = 0;
        // is refreshing and header is completely shown. set to refreshing state.
        if (refreshing && height > headerHeight) {
            finalHeight = headerHeight;
        }
        scrollTarget = SCROLL_HEADER;
        scroller.startScroll(0, height, 0, finalHeight - height, 400);
        invalidate();
    }

    // reset footer view's height
    private void resetFooterHeight() {
        int margin = footerView.getBottomMargin();
        if (margin > 0) {
            scrollTarget = SCROLL_FOOTER;
            // Animates the margin from its current value down to 0.
            scroller.startScroll(0, margin, 0, -margin, 400);
            invalidate();
        }
    }

    public void startLoadMore() {
        loadingMore = true;
        footerView.setState(2);
        if (refreshListener != null) {
            refreshListener.onLoadMore();
        }
    }

    /**
     * Animates the header from 0 to its natural height and calls onRefresh at once, without
     * waiting for the animation; nothing happens without a refresh listener.
     */
    public void smoothRefresh() {
        if (refreshListener != null) {
            refreshing = true;
            headerView.setState(2);
            scrollTarget = SCROLL_HEADER;
            scroller.startScroll(0, 0, 0, headerHeight, 400);
            invalidate();
            setSelection(0);
            refreshListener.onRefresh();
        }
    }

    /**
     * Same as smoothRefresh, but sets the header height at once instead of animating it.
     */
    public void refreshImmediately() {
        if (refreshListener != null) {
            refreshing = true;
            headerView.setState(2);
            scrollTarget = SCROLL_HEADER;
            headerView.setVisiableHeight(headerHeight);
            invalidate();
            setSelection(0);
            refreshListener.onRefresh();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // If no DOWN was seen for this gesture, the first event received sets the start point.
        if (lastY == -1) {
            lastY = ev.getRawY();
            startY = lastY;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                startY = lastY;
                break;
            case MotionEvent.ACTION_MOVE:// 记录列表滑动移动的轨迹
                final float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // Applies only at the top of the list, when the header is already open or the
                // finger moves down. The header grows by the finger travel divided by 1.8, so a 90
                // px drag opens 50 px.
                if (getFirstVisiblePosition() == 0 && (headerView.getVisiableHeight() > 0 || deltaY > 0)) {
                    // the first item is showing, header has shown or pull down.
                    updateHeaderHeight(deltaY / 1.8F);
                    notifyScrollListener();
                } else if (getLastVisiblePosition() == totalCount - 1 && (footerView.getBottomMargin() > 0 || deltaY < 0)) {
                }
                // Slide direction is checked on every move, wherever the list is scrolled.
                notifyOrientation((int) (lastY - startY));
                break;
            default:
                // Every other action, including UP and CANCEL, ends the gesture.
                lastY = -1; // reset
                if (getFirstVisiblePosition() == 0) {
                    // invoke refresh
                    if (pullRefreshEnabled && headerView.getVisiableHeight() > headerHeight && !refreshing
                            && refreshListener != null) {
                        // A refresh starts only on release with the header pulled past its natural
                        // height; resetHeaderHeight then holds it at that height instead of
                        // closing it.
                        refreshing = true;
                        headerView.setState(2);
                        refreshListener.onRefresh();
                    }
                    resetHeaderHeight();
                } else if (getLastVisiblePosition() == totalCount - 1) {
                    if (pullLoadEnabled) {
                        int bottomMargin = footerView.getBottomMargin();
                        if (bottomMargin > 0) {

                        }
                    }
                    resetFooterHeight();
                }
                break;
        }
        // The event always reaches ListView, so normal scrolling and item clicks continue during a
        // pull.
        return super.onTouchEvent(ev);
    }

    //根据当前滑动的距离，计算即将滑动的距离
    @Override
    public void computeScroll() {
        // computeScrollOffset is true while an animation runs; each frame applies the current Y,
        // and postInvalidate requests the next frame.
        if (scroller.computeScrollOffset()) {
            if (scrollTarget == SCROLL_HEADER) {
                headerView.setVisiableHeight(scroller.getCurrY());
            } else {
                footerView.setBottomMargin(scroller.getCurrY());
            }
            postInvalidate();
            notifyScrollListener();
        }
        super.computeScroll();
    }

    /*
     *
     * OnScrollListener接口实现
     *
     */
    /*
     * 保存外部设置的滚动监听器
     */
    @Override
    public void setOnScrollListener(AbsListView.OnScrollListener l) {
        // Only stores the listener that events are passed to; AbsListView keeps calling this
        // class, as registered in init.
        this.scrollListener = l;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollListener != null) {
            // Automatic loading starts when the last position is on screen and its bottom meets
            // the list's inner bottom edge; loadingMore blocks another call until stopLoadMore.
            if (view.getCount() == (view.getLastVisiblePosition() + 1)) {
                View child = view.getChildAt(view.getChildCount() - 1);
                if (view.getBottom() == child.getBottom() + view.getPaddingBottom()) {
                    if (pullLoadEnabled && loadingMore == false && refreshListener != null) {
                        loadingMore = true;
                        refreshListener.onLoadMore();
                    }
                }

            }
            if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) { // 列表开始滑动时
                // Records the first and last visible positions when a finger scroll begins.
                lastFirstVisible = view.getFirstVisiblePosition();
                lastLastVisible = view.getLastVisiblePosition();
            }
            if (customScrollListener != null) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    customScrollListener.onScrollIdle();
                } else {
                    customScrollListener.onScrolling();
                }
            }
            // A listener set from outside gets the list's scroll events too.
            if (scrollListener != this) {
                scrollListener.onScrollStateChanged(view, scrollState);
            }
        }
    }

    /*
     * 列表控件滑动，回调结果
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // The count is kept for the touch and orientation checks, which compare against totalCount
        // - 1.
        totalCount = totalItemCount;
        if (scrollListener != null && scrollListener != this) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        boolean scrollUp = false;
        boolean scrollDown = false;
        if ((lastFirstVisible + 1) == view.getFirstVisiblePosition()) {
            scrollDown = true;
        }
        if (view.getLastVisiblePosition() != -1) {
            if ((lastLastVisible - 1) == view.getLastVisiblePosition()) {
                scrollUp = true;
            }
        }
    }

    //通知上下滑动方向，记录本次滑动状态
    public void notifyOrientation(int delta) {
        // Reports only away from both ends of the list, and only once the slide since startY
        // exceeds the touch slop. With a 24 px slop, a delta of 30 calls onSlideDown and -30 calls
        // onSlideUp; resetting startY means the next report needs another full slop.
        if (getFirstVisiblePosition() != 0 && getLastVisiblePosition() != totalCount - 1 &&
                orientationListener != null && Math.abs(delta) > ViewConfiguration.get(context).getScaledTouchSlop()) {
            if (delta > 0) {
                orientationListener.onSlideDown();
            } else {
                orientationListener.onSlideUp();
            }
            startY = lastY;
        }
    }

    /*
     * 上下拉刷新的回调接口
     */
    public void setRefreshListViewListener(ScrollStateListener listener) {
        this.refreshListener = listener;
    }

    public void setOrientationListViewListener(SlideStateListener listener) {
        this.orientationListener = listener;
    }

    public void setCustomScrollListenter(LoadingListener listener) {
        this.customScrollListener = listener;
    }

    /**
     * An outside scroll listener that implements this also gets onRefreshScroll on each header
     * pull step and on each animation frame of the header or footer.
     */
    public interface OnRefreshScrollListener extends AbsListView.OnScrollListener {

        /**
         * 滚动监听
         */
        void onRefreshScroll(View view);
    }
}

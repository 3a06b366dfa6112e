/*
 * A RecyclerView that adds pull-to-refresh through a bound SwipeRefreshLayout and load-more
 * through the footer of a BaseLoadMoreAdapter. A swipe or startRefresh calls
 * PtrListener.onRefresh, and the app stops the spinner with onRefreshComplete. Load-more starts
 * when scrolling stops with the last row attached, or when the footer asks through
 * loadingMoreListener. startLoadMore then checks its guards, marks the footer as loading and calls
 * onLoadMore, and the app reports the result with onLoadMoreComplete. setOnPtrListener and
 * bindSwipeRefresh must be called before either action can fire.
 */
package com.gartedor.easyandroid.ui.pulltorefresh;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import java.security.InvalidParameterException;

public class PtrRecyclerView extends RecyclerView {

    private static final String TAG = PtrRecyclerView.class.getSimpleName();

    private PtrListener ptrListener = null;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * The swipe path: the SwipeRefreshLayout shows the spinner itself, and the listener is called
     * only if the layout is enabled and a PtrListener is set.
     */
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            if (canRefresh()) {
                ptrListener.onRefresh();
            }
        }
    };

    /**
     * Handed to the adapter in setAdapter, so a footer request goes through the same guards as the
     * scroll path.
     */
    private LoadingMoreListener loadingMoreListener = new LoadingMoreListener() {
        @Override
        public void onLoadingMore() {
            startLoadMore();
        }
    };


    private OnScrollListener scrollListener = new OnScrollListener() {


        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Checked only when scrolling stops, so a fling triggers one check at its end instead
            // of one per frame.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                checkLoadMore();
            }
        }

    };

    public PtrRecyclerView(Context context) {
        super(context);
        init();
    }

    public PtrRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PtrRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private int dpToPx(float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics()));
    }

    private void initRefreshLayout() {
        if (swipeRefreshLayout != null) {
            if (refreshListener != null)
                swipeRefreshLayout.setOnRefreshListener(refreshListener);

            // Sets how far the spinner travels when pulled: 64dp, converted to pixels.
            swipeRefreshLayout.setProgressViewEndTarget(true, dpToPx(64));
        }
    }


    private boolean canRefresh() {
        return swipeRefreshLayout != null && swipeRefreshLayout.isEnabled() && ptrListener != null;
    }

    private boolean isRefreshing() {
        return swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing();
    }

    private void init() {
        addOnScrollListener(scrollListener);
    }

    private void log(String msg) {
    }

    /**
     * Example: 10 data items plus the footer give itemCount 11, and a last attached child at
     * adapter position 10 starts load-more. With no rows, -1 equals itemCount - 1, so
     * startLoadMore still runs, and its guards decide.
     */
    private void checkLoadMore() {
        RecyclerView.Adapter adapter = getAdapter();
        if (adapter == null)
            return;
        int lastViewPosition = getLastViewPosition();
        int itemCount = adapter.getItemCount();
        if (lastViewPosition == itemCount - 1) {
            log("到达最后一个 ");
            startLoadMore();
        } else {
            log("没有到最后一个 ");
        }
    }

    private int getLastViewPosition() {
        View view = getChildAt(getChildCount() - 1);
        // Gives -1 when no child is attached; getChildAdapterPosition also returns -1 for a view
        // with no adapter position.
        return view != null ? getChildAdapterPosition(view) : -1;
    }

    private boolean canLoadMore() {
        boolean canLoadMore = false;
        RecyclerView.Adapter adapter = getAdapter();
        // Any other adapter type never loads more.
        if (adapter instanceof BaseLoadMoreAdapter) {
            boolean supportLoadMore = ((BaseLoadMoreAdapter<?, ?>) adapter).isSupportLoadMore();
            if (supportLoadMore && ptrListener != null) {
                // A running refresh blocks load-more so the two requests do not overlap.
                if (isRefreshing()) {
                    log("can not load more: isRefreshing");
                    canLoadMore = false;
                } else {
                    LoadMoreView loadMoreView = getLoadMoreView();
                    // Requiring !isLoading stops a second request while one is in flight.
                    canLoadMore = (loadMoreView != null && loadMoreView.isEnabled() && loadMoreView.isVisible() && !loadMoreView.isLoading());
                }
            } else {
                log("can not load more: not support loadmore or mPtrListener is NULL " + supportLoadMore + "  " + (ptrListener == null));
            }
        }
        return canLoadMore;
    }


    public void bindSwipeRefresh(SwipeRefreshLayout swipeRefreshLayout) {
        if (swipeRefreshLayout == null)
            throw new InvalidParameterException("SwipeRefreshLayout can not be null");
        this.swipeRefreshLayout = swipeRefreshLayout;
        // Attaches the refresh listener and the spinner distance to the newly bound layout.
        initRefreshLayout();
    }

    public LoadMoreView getLoadMoreView() {
        RecyclerView.Adapter adapter = getAdapter();
        if (adapter != null && adapter instanceof BaseLoadMoreAdapter)
            return ((BaseLoadMoreAdapter<?, ?>) adapter).getLoadMoreView();

        return null;
    }

    public void onLoadMoreComplete(boolean isSuccess, boolean hasMore) {
        // Done before the footer null check, so the flag applies even if no footer exists yet, and
        // footers created later start with it. A failure leaves the flag unchanged.
        if (isSuccess && getAdapter() instanceof BaseLoadMoreAdapter)
            ((BaseLoadMoreAdapter<?, ?>) getAdapter()).loadMoreVisible = hasMore;
        LoadMoreView loadMoreView = getLoadMoreView();
        if (loadMoreView == null)
            return;
        if (!isSuccess) {
            loadMoreView.onLoadMoreFailed();
            return;
        }

        loadMoreView.onLoadMoreFinished();
        // Example: success with hasMore false sets the flag to false, finishes the footer and
        // hides it; later binds then set the footer row to GONE.
        if (!hasMore) {
            loadMoreView.setVisible(false);
        }
    }

    public void onRefreshComplete() {
        if (swipeRefreshLayout != null)
            swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        // Gives the adapter's footer a way to call startLoadMore.
        if (adapter instanceof BaseLoadMoreAdapter)
            ((BaseLoadMoreAdapter<?, ?>) adapter).loadingMoreListener = loadingMoreListener;
    }

    public void setLoadMoreEnabled(boolean loadMoreEnabled) {
        LoadMoreView loadMoreView = getLoadMoreView();
        // Does nothing when no footer has been created yet.
        if (loadMoreView != null)
            loadMoreView.setEnabled(loadMoreEnabled);
    }

    public void setLoadMoreVisible(boolean visible) {
        LoadMoreView loadMoreView = getLoadMoreView();
        // Changes only the current footer view; the adapter's loadMoreVisible, which later binds
        // and new footers use, stays as it was.
        if (loadMoreView != null)
            loadMoreView.setVisible(visible);
    }

    public void setOnPtrListener(PtrListener ptrListener) {
        this.ptrListener = ptrListener;
    }

    public void setProgressViewOffset(int offset) {
        // Negative offsets are logged and ignored.
        if (offset < 0) {
            Log.e("ListView", "Please bind SwipeRefreshLayout at first!");
            return;
        }

        if (swipeRefreshLayout != null) {
            // Example: offset 100 at density 2 gives a start of 100 and an end of 100 + 128 = 228
            // pixels.
            swipeRefreshLayout.setProgressViewOffset(true, offset, dpToPx(64) + offset);
        }
    }

    public void startLoadMore() {
        if (canLoadMore()) {
            // The footer is marked as loading before the listener runs, so a repeat trigger during
            // the load fails the isLoading guard.
            getLoadMoreView().startLoadMore();
            ptrListener.onLoadMore();
        } else {
            log("canLoadMore FALSE");
        }
    }

    public void startRefresh() {
        if (canRefresh()) {
            // Shows the spinner and then calls onRefresh directly, under the same guard as the
            // swipe path.
            swipeRefreshLayout.setRefreshing(true);
            ptrListener.onRefresh();
        }
    }
}

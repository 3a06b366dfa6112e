/*
 * Base for the duanzi list screens. It sets up a pull-to-refresh RecyclerView whose DuanziAdapter
 * works over the shared items list, which subclasses fill from their own requests along with the
 * page counter. initViews wires the pull and load-more gestures to the abstract refreshList and
 * loadMoreList, and refreshInitView attaches the adapter. GIF playback follows scrolling and the
 * lifecycle: it is enabled for the visible rows when scrolling stops, and turned off while
 * scrolling, on pause and when the page is hidden. A long press on a text item offers a dialog
 * that copies its content.
 */
package com.gartedor.free2017.ui.duanzi.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.gartedor.easyandroid.ui.pulltorefresh.PtrListener;
import com.gartedor.easyandroid.ui.pulltorefresh.PtrRecyclerView;
import com.gartedor.easyandroid.ui.recyclerview.OnRecyclerItemClickListener;
import com.gartedor.easyandroid.ui.recyclerview.SpaceItemDecoration;
import com.gartedor.free2017.data.model.Duanzi;
import com.gartedor.free2017.ui.base.fragment.ScrollableLazyFragment;
import com.gartedor.free2017.ui.duanzi.adapter.DuanziAdapter;
import com.gartedor.free2017.ui.listitem.impl.DuanziItem;
import com.gartedor.free2017.ui.view.AppSwipeRefreshLayout;
import com.gartedor.free2017.util.AppUtils;
import com.gartedor.free2017.util.DisplayUtils;
import com.gartedor.free2017.util.UiUtils;
import com.gartedor.qiqu.R;

import java.util.ArrayList;

public abstract class DuanziListFragment extends ScrollableLazyFragment {

    protected PtrRecyclerView ptrRecyclerView;
    protected DuanziAdapter adapter;

    /**
     * Index of the page to request next; subclasses reset it to 0 on refresh and increment it
     * after each successful response.
     */
    protected int page = 0;
    /**
     * Handed to the adapter in initViews, so subclasses change it in place and must then send the
     * matching notify call.
     */
    protected ArrayList<DuanziItem> items = new ArrayList<>();

    /**
     * One-option list dialog; choosing index 0 copies the duanzi's content to the clipboard.
     */
    private void showCopyDialog(final Duanzi duanzi) {
        String[] options = new String[]{
                "复制段子内容"
        };

        MaterialDialog dialog = UiUtils.buildListDialog(getContext(), R.string.str_tip, options, new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                if (which == 0) {
                    AppUtils.copyToClipBoard(duanzi.getContent());
                }
            }
        });

        showActivityDialog(dialog);
    }

    /**
     * Empty by default, so subclasses without a local cache start with an empty list.
     */
    @Override
    public void getInitData() {
    }

    @Override
    public int getLayout() {
        return R.layout.frag_duanzi_list;
    }

    public void gotoBackground() {
        // Null check because this can be reached, for example from setUserVisibleHint, before
        // initViews has created the adapter.
        if (adapter != null) {
            adapter.gotoBackground();
        }
    }

    @Override
    public void initViews() {
        AppSwipeRefreshLayout swipeRefreshLayout = (AppSwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        ptrRecyclerView = (PtrRecyclerView) findViewById(R.id.duanzi_recyclerview);
        // Links the swipe layout so the recycler view can drive the refresh indicator.
        ptrRecyclerView.bindSwipeRefresh(swipeRefreshLayout);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        ptrRecyclerView.setLayoutManager(layoutManager);
        // With no item animator, the range notifications sent by subclasses apply without
        // animation.
        ptrRecyclerView.setItemAnimator(null);
        ptrRecyclerView.addItemDecoration(new SpaceItemDecoration(0, DisplayUtils.dimen2px(R.dimen.common_recyclerview_space_vertical)));
        // Pull and load-more gestures are routed to the subclass request methods.
        ptrRecyclerView.setOnPtrListener(new PtrListener() {
            @Override
            public void onLoadMore() {
                loadMoreList();
            }

            @Override
            public void onRefresh() {
                refreshList();
            }
        });

        ptrRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (adapter != null) {
                    // Once scrolling stops, GIF play is enabled for the visible position range;
                    // any other scroll state turns it off so GIFs do not play mid-scroll.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        LinearLayoutManager visibleLayoutManager = (LinearLayoutManager) ptrRecyclerView.getLayoutManager();
                        int firstVisible = visibleLayoutManager.findFirstVisibleItemPosition();
                        int lastVisible = visibleLayoutManager.findLastVisibleItemPosition();
                        adapter.setPlayGif(true, firstVisible, lastVisible, visibleLayoutManager);
                    } else {
                        adapter.setPlayGif(false);
                    }
                }
            }
        });

        // The adapter is built over items itself, so subclasses must keep using this same list
        // object.
        adapter = new DuanziAdapter(items, ptrRecyclerView);
        adapter.setOnRecyclerItemClickListener(new OnRecyclerItemClickListener() {
            @Override
            public void onItemLongClick(View view, int position) {
                // The bounds check rejects a stale position after the list has shrunk; only text
                // items get the copy dialog.
                if (position >= 0 && position <= items.size() - 1) {
                    DuanziItem duanziItem = items.get(position);
                    if (duanziItem != null && duanziItem.getData() != null) {
                        if (duanziItem.getData().isText()) {
                            showCopyDialog(items.get(position).getData());
                        }
                    }
                }
            }
        });
    }

    public abstract void loadMoreList();

    @Override
    public void onDestroy() {
        if (adapter != null) {
            // Releases the adapter's resources before the fragment's own teardown.
            adapter.onDestroyed();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Sends the adapter to the background; onResume brings it back with gotoForeground.
        gotoBackground();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            adapter.gotoForeground();
        }
    }

    @Override
    public void refreshInitView() {
        // The adapter is attached only here; subclasses call super first so their later steps can
        // rely on it.
        ptrRecyclerView.setAdapter(adapter);
    }

    public abstract void refreshList();

    @Override
    public void scrollToTop() {
        int position = UiUtils.getRecyclerViewScrollPosition(ptrRecyclerView);
        // Beyond position 10 the list jumps straight to the top instead of a long smooth scroll;
        // within the first rows it scrolls smoothly.
        if (position > 10) {
            ptrRecyclerView.scrollToPosition(0);
        } else {
            ptrRecyclerView.smoothScrollToPosition(0);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only the hidden case acts, pausing the adapter the same way onPause does.
        if (!isVisibleToUser) {
            gotoBackground();
        }
    }
}

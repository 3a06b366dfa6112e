/*
 * Shows the items of one volume in a pull-to-refresh list. onCreate reads the Volume from the
 * "extra_volume" intent extra and finishes at once if it is absent. Otherwise it sets the title,
 * builds the list and starts a refresh, and each refresh requests the volume's items by id. The
 * request callback saves the new items to the repository, keeping like flags from the items shown,
 * then replaces the shared duanziItems list that the adapter renders. A scroll listener lets GIFs
 * play only while the list is idle.
 */
package com.gartedor.free2017.ui.volume;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.gartedor.easyandroid.ui.pulltorefresh.PtrListener;
import com.gartedor.easyandroid.ui.pulltorefresh.PtrRecyclerView;
import com.gartedor.easyandroid.ui.recyclerview.SpaceItemDecoration;
import com.gartedor.free2017.analytics.AnalyticsLogger;
import com.gartedor.free2017.data.database.dao.DuanziRepository;
import com.gartedor.free2017.data.model.Duanzi;
import com.gartedor.free2017.data.model.Volume;
import com.gartedor.free2017.network.api.duanzi.DuanziApi;
import com.gartedor.free2017.network.api.response.DataResponse;
import com.gartedor.free2017.ui.base.ToolbarActivity;
import com.gartedor.free2017.ui.duanzi.adapter.DefaultDuanziActionListener;
import com.gartedor.free2017.ui.duanzi.adapter.DuanziAdapter;
import com.gartedor.free2017.ui.listitem.impl.DuanziItem;
import com.gartedor.free2017.ui.view.AppSwipeRefreshLayout;
import com.gartedor.free2017.util.DisplayUtils;
import com.gartedor.free2017.util.ToastHelper;
import com.gartedor.base.network.callback.ApiCallback;
import com.gartedor.qiqu.R;

import java.util.ArrayList;
import java.util.List;

public class VolumeDetailActivity extends ToolbarActivity {

    private DuanziAdapter adapter;
    /**
     * Backing list the adapter renders; onFinish swaps its contents in place.
     */
    private ArrayList<DuanziItem> duanziItems = new ArrayList<>();
    private PtrRecyclerView recyclerView;
    private Volume volume;

    private void showVolume() {
        setVolumeTitle();
        initViews();
    }

    private void setVolumeTitle() {
        setTitle(volume.getTitle());
    }

    private void initViews() {
        AppSwipeRefreshLayout swipeRefreshLayout = (AppSwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        recyclerView = (PtrRecyclerView) findViewById(R.id.duanzi_recyclerview);
        recyclerView.bindSwipeRefresh(swipeRefreshLayout);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);

        // With no item animator, the change and remove notifications from onFinish redraw rows
        // without animating them.
        recyclerView.setItemAnimator(null);

        // Each request fetches the whole volume, so load-more is off and onLoadMore does nothing.
        recyclerView.setLoadMoreEnabled(false);
        int spaceVertical = DisplayUtils.dimen2px(R.dimen.common_recyclerview_space_vertical);
        recyclerView.addItemDecoration(new SpaceItemDecoration(0, spaceVertical));
        recyclerView.setOnPtrListener(new PtrListener() {
            public void onLoadMore() {
            }

            public void onRefresh() {
                loadDuanzi();
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // The adapter is assigned below, after this listener is added, so scroll events
                // that arrive before that are ignored.
                if (adapter != null) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) VolumeDetailActivity.this.recyclerView.getLayoutManager();
                    int firstPos = layoutManager.findFirstVisibleItemPosition();
                    int lastPos = layoutManager.findLastVisibleItemPosition();
                    // Only the visible range gets GIF playback once scrolling stops, e.g. rows 3
                    // to 7; any other scroll state stops playback for all rows.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        adapter.setPlayGif(true, firstPos, lastPos, layoutManager);
                    } else {
                        adapter.setPlayGif(false);
                    }
                }
            }
        });

        adapter = new DuanziAdapter(duanziItems, recyclerView);
        adapter.setShowTopic(false);
        adapter.setOnDuanziActionListener(new DefaultDuanziActionListener() {

            @Override
            public boolean onTopicClicked(View v, int pos) {
                // 此页面中点击主题不做任何响应
                return true;
            }
        });
        recyclerView.setAdapter(adapter);

        // Triggers onRefresh and so the first loadDuanzi; later pulls reuse the same path.
        recyclerView.startRefresh();
    }

    private void loadDuanzi() {
        ApiCallback callback = new ApiCallback<DataResponse<List<DuanziItem>>>() {

            public void onError(int errorCode, String errorMsg) {
                super.onError(errorCode, errorMsg);
                recyclerView.onRefreshComplete();
            }

            public void onExecuteRequest(DataResponse<List<DuanziItem>> dataResponse) {
                super.onExecuteRequest(dataResponse);

                List<DuanziItem> datas = dataResponse.getData();
                // An empty or null result saves nothing to the repository.
                if (datas != null && !datas.isEmpty()) {
                    ArrayList<Duanzi> newDatas = new ArrayList<Duanzi>();
                    for (DuanziItem d : datas) {
                        Duanzi newData = d.getData();
                        // Each new item is compared with every shown item. If any shown item with
                        // the same id is liked, the new Duanzi is marked liked, so a refresh keeps
                        // the user's likes.
                        for (DuanziItem duanziItem : duanziItems) {
                            Duanzi oldData = duanziItem.getData();
                            if (oldData != null && newData != null) {
                                // 还原用户的点赞状态
                                if (oldData.isLiked() && TextUtils.equals(oldData.getId(), newData.getId())) {
                                    newData.setLiked(1);
                                }
                            }
                        }
                        // Items without data are left out of the saved list.
                        if (newData != null) {
                            newDatas.add(newData);
                        }
                    }
                    DuanziRepository repository = new DuanziRepository();
                    repository.saveList(newDatas);
                }
            }

            public void onFinish(DataResponse<List<DuanziItem>> dataResponse) {
                super.onFinish(dataResponse);

                // 根据服务器返回的数据，更新UI
                int oldSize = duanziItems.size();
                duanziItems.clear();
                List<DuanziItem> datas = dataResponse.getData();
                if (datas != null) {
                    duanziItems.addAll(datas);
                }

                int newSize = duanziItems.size();
                // On shrinking, e.g. 10 rows to 6, rows 0 to 5 are marked changed and 4 rows from
                // position 6 are removed. A list that grows or keeps its size, e.g. 4 to 7, gets a
                // full data-set change instead.
                if (oldSize > newSize) {
                    adapter.notifyItemRangeChanged(0, newSize);
                    adapter.notifyItemRangeRemoved(newSize, oldSize - newSize);
                } else {
                    adapter.notifyDataSetChanged();
                }

                recyclerView.onRefreshComplete();
                // Both refresh and load-more indicators are cleared, passing whether the server
                // reports more data.
                recyclerView.onLoadMoreComplete(true, dataResponse.hasmore());
            }
        };
        executeRequest(new DuanziApi().listbyvolume(volume.getId(), callback));
    }

    @Override
    public int getLayout() {
        return R.layout.act_volume_detail;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // The volume is assigned inside the condition, so a missing intent or extra shows an error
        // toast and closes the screen before any view is built.
        if ((intent == null) || ((this.volume = intent.getParcelableExtra("extra_volume")) == null)) {
            ToastHelper.getInstance().showError(R.string.error_invalid_params);
            finish();
        } else {
            showVolume();
        }
    }

    public static void start(Context context, Volume volume) {
        // A null volume starts nothing and logs no analytics event.
        if (volume == null) {
            return;
        }
        Intent intent = new Intent(context, VolumeDetailActivity.class);
        intent.putExtra("extra_volume", volume);
        context.startActivity(intent);
        AnalyticsLogger.logGotoVolumeDetail(volume.getId());
    }
}

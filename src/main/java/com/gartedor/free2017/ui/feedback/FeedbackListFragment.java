/*
 * Shows the user's feedback in a pull-to-refresh list with load-more paging. A refresh replaces
 * the whole list with the newest page, using the current time as the cursor. Load-more appends the
 * next page, using the time of the last shown entry as the cursor. A publish broadcast inserts the
 * new entry at the top without a request. feedbackItems is the adapter's own data, so every change
 * to it is followed by the matching notify call.
 */
package com.gartedor.free2017.ui.feedback;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gartedor.base.network.callback.ApiCallback;
import com.gartedor.easyandroid.ui.pulltorefresh.EmptyViewBuilder;
import com.gartedor.easyandroid.ui.pulltorefresh.PtrListener;
import com.gartedor.easyandroid.ui.pulltorefresh.PtrRecyclerView;
import com.gartedor.free2017.app.user.UserManager;
import com.gartedor.free2017.broadcast.ActionReceiver;
import com.gartedor.free2017.broadcast.Broadcasts;
import com.gartedor.free2017.data.model.Feedback;
import com.gartedor.free2017.network.api.feedback.FeedbackApi;
import com.gartedor.free2017.network.api.response.DataResponse;
import com.gartedor.free2017.ui.base.fragment.BaseFragment;
import com.gartedor.free2017.ui.listitem.impl.FeedBackItem;
import com.gartedor.qiqu.R;

import java.util.ArrayList;

public class FeedbackListFragment extends BaseFragment {
    private PtrRecyclerView recyclerView;
    /**
     * The same list instance is given to the adapter, so it is only cleared and filled, never
     * replaced.
     */
    private ArrayList<FeedBackItem> feedbackItems = new ArrayList<>();
    private FeedbackAdapter feedbackAdapter;

    @Override
    public int getLayout() {
        return R.layout.frag_feedback_list;
    }

    @Override
    public void initViews() {
        recyclerView = (PtrRecyclerView) findViewById(R.id.feedback_recyclerview);
        //绑定 SwipeRefreshLayout
        recyclerView.bindSwipeRefresh((SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout));
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        feedbackAdapter = new FeedbackAdapter(getContext(), feedbackItems);
        feedbackAdapter.setEmptyViewBuilder(new EmptyViewBuilder() {
            @Override
            public View buildEmptyView(ViewGroup parent) {
                // Builds the view shown when the list has no rows, with the feedback-specific hint
                // text.
                View view =
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_empty_list, parent, false);

                ((TextView) view.findViewById(R.id.feedback_empty_tip)).setText(R.string.empty_feedback_list);
                return view;
            }
        });
        recyclerView.setAdapter(feedbackAdapter);

        recyclerView.setOnPtrListener(new PtrListener() {
            @Override
            public void onRefresh() {
                refreshFeedback();
            }

            @Override
            public void onLoadMore() {
                loadMoreFeedback();
            }
        });
        // The first refresh is posted 50 ms later instead of being started inline, so it runs
        // after the rest of this setup has finished.
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerView.startRefresh();
            }
        }, 50);

        // 注册广播
        addBroadcastReceiver(new ActionReceiver() {
            @Override
            public void handleAction(Intent intent) {
                if (TextUtils.equals(intent.getAction(), Broadcasts.ACTION_FEEDBACK_PUBLISH)) {
                    Feedback feedback = intent.getParcelableExtra("data");
                    // Only non-null entries are inserted; index 0 keeps the newest first, and
                    // notifyItemInserted animates just that row.
                    if (feedback != null) {
                        FeedBackItem feedBackItem = new FeedBackItem(feedback, null);
                        feedbackItems.add(0, feedBackItem);
                        feedbackAdapter.notifyItemInserted(0);
                    }
                }
            }
        }, Broadcasts.ACTION_FEEDBACK_PUBLISH);
    }

    private void refreshFeedback() {

        ApiCallback<DataResponse<ArrayList<FeedBackItem>>> listener = new ApiCallback<DataResponse<ArrayList<FeedBackItem>>>() {
            @Override
            public void onError(int errorCode, String message) {
                super.onError(errorCode, message);
                recyclerView.onRefreshComplete();
            }

            @Override
            public void onFinish(DataResponse<ArrayList<FeedBackItem>> response) {
                super.onFinish(response);
                // Data replaces the whole list; hasmore decides whether load-more stays available
                // afterwards.
                if (response.getData() != null) {
                    feedbackItems.clear();
                    feedbackItems.addAll(response.getData());
                    feedbackAdapter.notifyDataSetChanged();
                    recyclerView.onRefreshComplete();
                    recyclerView.onLoadMoreComplete(true, response.hasmore());
                } else {
                    // A response without data is handled like an error, which ends the refresh
                    // indicator.
                    onError(0, null);
                }
            }
        };

        String userId = UserManager.getInstance().getLoginUserID();
        // The cursor is the current time in seconds, the same unit as the entries' times used by
        // load-more.
        long ts = System.currentTimeMillis() / 1000;
        sendRequest(new FeedbackApi().getFeedbackList(userId, ts, listener));
    }

    private void loadMoreFeedback() {
        ApiCallback<DataResponse<ArrayList<FeedBackItem>>> listener = new ApiCallback<DataResponse<ArrayList<FeedBackItem>>>() {
            @Override
            public void onError(int errorCode, String message) {
                super.onError(errorCode, message);
                // The load is marked unsuccessful but with more still available, so the user can
                // retry.
                recyclerView.onLoadMoreComplete(false, true);
            }

            @Override
            public void onFinish(DataResponse<ArrayList<FeedBackItem>> response) {
                super.onFinish(response);
                if (response.getData() != null) {
                    // from is taken before the append so the range notify covers only new rows:
                    // with 20 rows and 10 new ones, rows 20 to 29 are announced.
                    int from = feedbackItems.size();
                    feedbackItems.addAll(response.getData());
                    feedbackAdapter.notifyItemRangeInserted(from, response.getData().size());
                    recyclerView.onLoadMoreComplete(true, response.hasmore());
                } else {
                    // Like a refresh, so the footer stops loading and load-more can be tried again.
                    onError(0, null);
                }
            }
        };

        String userId = UserManager.getInstance().getLoginUserID();
        // An empty list falls back to the current time, the same cursor a refresh uses; otherwise
        // the last entry's time, for example 1500000000, is sent as the cursor.
        long lastTime = System.currentTimeMillis() / 1000;
        if (!feedbackItems.isEmpty()) {
            lastTime = feedbackItems.get(feedbackItems.size() - 1).getData().getTime();
        }
        sendRequest(new FeedbackApi().getFeedbackList(userId, lastTime, listener));
    }
}

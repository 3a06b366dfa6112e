/*
 * Loads and shows the comment list for one data id and type, page by page, through CommonApi.
 * Every path edits the comments list given to CommentAdapter and then sends a matching notify
 * call. Those calls add getHeaderCount, because adapter positions sit after any header row.
 * Pull-to-refresh resets to page 0 and replaces the list, while load-more appends the next page.
 * Tapping a row opens a reply/copy/delete menu: reply goes to the host through
 * OnCommentActionListener, and delete calls the server before removing the row. setHeaderBuilder
 * and showEmptyView take effect only if called before initViews, which reads them.
 */
package com.gartedor.free2017.ui.comment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.text.TextUtils;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.gartedor.base.network.callback.ApiCallback;
import com.gartedor.easyandroid.ui.recyclerview.OnRecyclerItemClickListener;
import com.gartedor.easyandroid.ui.pulltorefresh.PtrListener;
import com.gartedor.easyandroid.ui.pulltorefresh.PtrRecyclerView;
import com.gartedor.free2017.app.user.UserManager;
import com.gartedor.free2017.data.model.Comment;
import com.gartedor.free2017.network.api.response.DataResponse;
import com.gartedor.free2017.network.api.response.SingleResponse;
import com.gartedor.free2017.network.api.social.CommonApi;
import com.gartedor.free2017.ui.base.fragment.BaseFragment;
import com.gartedor.free2017.ui.listitem.impl.CommentItem;
import com.gartedor.free2017.ui.view.AppSwipeRefreshLayout;
import com.gartedor.free2017.ui.view.header.ItemViewFactory;
import com.gartedor.free2017.util.AppUtils;
import com.gartedor.free2017.util.Logger;
import com.gartedor.free2017.util.UiUtils;
import com.gartedor.qiqu.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论列表
 */

public class CommentListFragment extends BaseFragment {

    /**
     * These keys are shared with CommentListActivity.start, which writes them as Intent extras.
     */
    public static final String PARAM_DATA_ID = "data_id";
    public static final String PARAM_DATA_TYPE = "data_type";

    private PtrRecyclerView recyclerView;

    /**
     * Read from the arguments in initViews and sent with every list and delete request.
     */
    private int dataType;
    /**
     * The fragment changes this list and then notifies the adapter, so each change here needs a
     * matching notify call.
     */
    private ArrayList<CommentItem> comments = new ArrayList<>();
    /**
     * 要评论的数据id
     */
    private String dataId = null;
    /**
     * Zero-based page number. It is reset to 0 by refresh, incremented before each load-more
     * request and decremented again when that request fails.
     */
    private int pageIndex = 0;
    private CommentAdapter commentAdapter;

    /**
     * Stays true unless showEmptyView(false) is called; initViews only ever removes the empty
     * view, never adds it.
     */
    private boolean emptyViewEnabled = true;

    /**
     * Stays null unless setHeaderBuilder is called; it is passed to the adapter as is.
     */
    private ItemViewFactory headerBuilder;

    /**
     * Set in onAttach from the host context; it remains null if the host does not implement
     * OnCommentActionListener.
     */
    private OnCommentActionListener listener;

    public CommentListFragment() {
    }

    /**
     * Asks for the page currently in pageIndex, so callers set pageIndex before calling.
     */
    private void requestCommentList(ApiCallback<DataResponse<List<CommentItem>>> callback) {
        sendRequest(new CommonApi().getCommentList(dataId, pageIndex, dataType, callback));
    }

    /**
     * Shows a progress dialog, asks the server to delete, and clears the dialog on both success
     * and error.
     */
    private void deleteComment(final String commentId) {
        showActivityDialog(UiUtils.buildSimpleProgressDialog(getContext(), R.string.str_handling, true));
        ApiCallback<SingleResponse> callback = new ApiCallback<SingleResponse>() {
            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
                clearActivityDialog();
            }

            @Override
            public void onFinish(SingleResponse response) {
                super.onFinish(response);
                // Counts every item, comment or not, so it stays equal to the list index of item.
                int position = 0;
                // Only the first comment with that id is removed; if none matches, the list and
                // adapter stay unchanged.
                for (CommentItem item : comments) {
                    if (item.isComment() && TextUtils.equals(commentId, item.getData().getId())) {
                        comments.remove(item);
                        commentAdapter.notifyItemRemoved(position + commentAdapter.getHeaderCount());
                        break;
                    }
                    position++;
                }

                clearActivityDialog();
            }
        };

        sendRequest(new CommonApi().delete(commentId, dataType, callback));
    }


    /**
     * Reloads the first page and replaces the whole list with the result.
     */
    private void refreshComments() {
        ApiCallback<DataResponse<List<CommentItem>>> callback = new ApiCallback<DataResponse<List<CommentItem>>>() {
            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
                recyclerView.onRefreshComplete();
            }

            @Override
            public void onFinish(DataResponse<List<CommentItem>> response) {
                super.onFinish(response);
                // Refresh replaces the whole list. For example, going from 25 items to 10 marks
                // rows 0 to 9 changed and removes 15 rows starting at 10, after the header row if
                // there is one; a list that grows is redrawn whole, from its first row.
                int oldSize = comments.size();
                comments.clear();
                comments.addAll(response.getData());
                recyclerView.onRefreshComplete();
                recyclerView.onLoadMoreComplete(true, response.hasmore());

                int newSize = comments.size();
                if (oldSize > newSize) {
                    commentAdapter.notifyItemRangeChanged(commentAdapter.getHeaderCount(), newSize);
                    commentAdapter.notifyItemRangeRemoved(newSize + commentAdapter.getHeaderCount(), oldSize - newSize);
                } else {
                    commentAdapter.notifyDataSetChanged();
                }
            }
        };
        // A refresh always restarts paging, so a later load-more asks for page 1.
        pageIndex = 0;
        requestCommentList(callback);
    }

    /**
     * Appends the next page after the rows already shown.
     */
    private void loadMoreComments() {
        ApiCallback<DataResponse<List<CommentItem>>> callback = new ApiCallback<DataResponse<List<CommentItem>>>() {
            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
                // A failed load-more still reports more data as available, and the next one asks
                // for the same page again.
                pageIndex--;
                recyclerView.onLoadMoreComplete(false, true);
            }

            @Override
            public void onFinish(DataResponse<List<CommentItem>> response) {
                super.onFinish(response);

                // For example, 20 existing items plus a page of 10 notifies 10 insertions starting
                // at 20, after the header row if there is one.
                int oldSize = comments.size();
                int addSize = response.getData().size();
                comments.addAll(response.getData());

                commentAdapter.notifyItemRangeInserted(oldSize + commentAdapter.getHeaderCount(), addSize);
                recyclerView.onLoadMoreComplete(true, response.hasmore());
            }
        };
        // The page number is advanced before the request, and the error callback undoes it.
        pageIndex++;
        requestCommentList(callback);
    }


    /**
     * A new top-level comment (toReplyData null) goes to index 0. A reply is scanned for from the
     * end and placed after the last item of its thread. That is either the parent whose id equals
     * the new parentid or a child sharing that parentid. If nothing matches, it also goes to 0.
     * positionOffset shifts only the notified position.
     */
    public void addCommentAtPos(Comment toReplyData, Comment newComment, int positionOffset) {
        // A null new comment is ignored, and nothing is inserted or notified.
        if (newComment != null) {
            int insertIndex = 0;

            if (toReplyData != null) {
                // Example: with [P1, reply to P1, P2] and a new reply whose parentid is P1's id,
                // P2 does not match, and the reply at index 1 shares the parentid, so insertIndex
                // becomes 2. toReplyData is checked only for null; matching uses newComment's
                // parentid.
                for (int i = comments.size() - 1; i >= 0; i--) {
                    CommentItem target = comments.get(i);
                    Comment data = target.getData();

                    if (target.isComment()) {
                        if (data.isParentComment()) {
                            if (TextUtils.equals(data.getId(), newComment.getParentid())) {
                                insertIndex = i + 1;
                                break;
                            }
                        } else {
                            if (TextUtils.equals(data.getParentid(), newComment.getParentid())) {
                                insertIndex = i + 1;
                                break;
                            }
                        }
                    }
                }
            }


            comments.add(insertIndex, new CommentItem(newComment, null));
            // Only the notification is shifted; the list index stays insertIndex.
            commentAdapter.notifyItemInserted(insertIndex + positionOffset);
        }
    }

    @Override
    public int getLayout() {
        return R.layout.frag_comment_list;
    }

    @Override
    public void initViews() {
        // Without arguments, dataId stays null and dataType stays 0, and both are sent with the
        // requests.
        Bundle bundle = getArguments();
        if (bundle != null) {
            dataId = bundle.getString(PARAM_DATA_ID);
            dataType = bundle.getInt(PARAM_DATA_TYPE);
        }

        AppSwipeRefreshLayout swipeRefreshLayout = (AppSwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        recyclerView = (PtrRecyclerView) findViewById(R.id.news_recyclerview);
        recyclerView.bindSwipeRefresh(swipeRefreshLayout);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), OrientationHelper.VERTICAL,
                false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setOnPtrListener(new PtrListener() {
            @Override
            public void onLoadMore() {//上啦加载更多回调
                loadMoreComments();
            }

            @Override
            public void onRefresh() {//下拉刷新回调
                refreshComments();
            }
        });

        // Load-more and refresh both go through the PtrListener set above, which calls
        // loadMoreComments and refreshComments.
        commentAdapter = new CommentAdapter(getActivity(), comments);
        recyclerView.setAdapter(commentAdapter);

        // The header builder and empty-view setting are applied once here, right after the adapter
        // is set up.
        commentAdapter.setHeaderBuilder(headerBuilder);

        if (!emptyViewEnabled) {
            //禁用空白页面
            commentAdapter.setEmptyViewBuilder(null);
        }

        commentAdapter.setOnRecyclerItemClickListener(new OnRecyclerItemClickListener() {
            @Override
            public void onItemClick(View itemView, final int position) {
                // Positions outside the list, such as an unbound row, open no menu.
                if (position < 0 || position > comments.size() - 1) {
                    return;
                }

                final Comment comment = comments.get(position).getData();

                CharSequence[] items;
                // Reply is offered in debug builds or when the comment's user id differs from the
                // logged-in user's; otherwise only copy and delete are listed.
                if (Logger.isDebug() || !TextUtils.equals(comment.getUserid(), UserManager.getInstance().getLoginUserID())) {
                    items = new CharSequence[]{"回复", "复制", "删除"};
                } else {
                    items = new CharSequence[]{"复制", "删除"};
                }

                Dialog dialog = UiUtils.buildListDialog(getContext(), R.string.str_option, items,
                        new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog materialDialog, View view, int which, CharSequence text) {
                                // The list dialog is cleared first, so the progress dialog that
                                // deleteComment shows comes up after it.
                                clearActivityDialog();

                                // Choices are matched by their label text, so these strings must
                                // stay identical to the ones in the item arrays.
                                if (TextUtils.equals("回复", text)) {
                                    if (listener != null) {
                                        listener.onCommentClicked(comment, position);
                                    }
                                } else if (TextUtils.equals("复制", text)) {
                                    AppUtils.copyToClipBoard(comment.getContent());
                                } else if (TextUtils.equals("删除", text)) {
                                    deleteComment(comment.getId());
                                }
                            }
                        });

                showActivityDialog(dialog);
            }
        });

        // Starts the first load as soon as the views are ready.
        recyclerView.startRefresh();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A host that does not implement the interface leaves listener null, and choosing reply
        // then does nothing.
        try {
            listener = (OnCommentActionListener) context;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    public void scrollToTop() {
        // Beyond a scroll position of 40, as reported by UiUtils, the list jumps straight to the
        // top; closer than that it scrolls smoothly.
        if (UiUtils.getRecyclerViewScrollPosition(recyclerView) > 40) {
            recyclerView.scrollToPosition(0);//距离较远，直接跳到顶部
        } else {
            recyclerView.smoothScrollToPosition(0);
        }
    }

    /**
     * Must be called before initViews, which hands the builder to the adapter.
     */
    public void setHeaderBuilder(ItemViewFactory headerBuilder) {
        this.headerBuilder = headerBuilder;
    }

    /**
     * 是否显示空白页
     */
    public void showEmptyView(boolean show) {
        // Only the value set before initViews counts, since that is when the adapter is
        // configured.
        emptyViewEnabled = show;
    }


    /**
     * Implemented by the host activity to receive the comment the user chose to reply to, together
     * with its list position.
     */
    public interface OnCommentActionListener {
        void onCommentClicked(Comment data, int pos);
    }
}

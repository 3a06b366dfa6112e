/*
 * Shows one duanzi together with its comments. onCreate reads the parcelable from the intent and
 * gives a CommentListFragment the id, type and headerBuilder, then wires the bottom CommentLayout
 * to the same id and type. headerBuilder builds the duanzi header and stores the DuanziViewHolder
 * that bindHeader, likeDuanzi and toggleFavorite later refresh. Tapping a comment routes through
 * onCommentClicked into the CommentLayout as the reply target. A successful post bumps the count,
 * rebinds the header and inserts the comment into the fragment. Like and favorite update the
 * model, the header view, the local repository, analytics and then the server, in that order.
 */
package com.gartedor.free2017.ui.duanzi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.gartedor.free2017.analytics.AnalyticsLogger;
import com.gartedor.free2017.app.user.UserManager;
import com.gartedor.free2017.data.database.dao.DuanziRepository;
import com.gartedor.free2017.data.model.Comment;
import com.gartedor.free2017.data.model.Duanzi;
import com.gartedor.free2017.network.api.duanzi.DuanziApi;
import com.gartedor.free2017.network.api.social.CommonApi;
import com.gartedor.free2017.ui.base.ToolbarActivity;
import com.gartedor.free2017.ui.comment.CommentListFragment;
import com.gartedor.free2017.ui.common.ImagePreviewActivity;
import com.gartedor.free2017.ui.duanzi.adapter.DefaultDuanziActionListener;
import com.gartedor.free2017.ui.duanzi.adapter.DuanziViewHolder;
import com.gartedor.free2017.ui.view.header.ItemViewFactory;
import com.gartedor.free2017.util.AppUtils;
import com.gartedor.free2017.util.DisplayUtils;
import com.gartedor.free2017.util.ToastHelper;
import com.gartedor.qiqu.R;

public class DuanziDetailActivity extends ToolbarActivity implements CommentListFragment.OnCommentActionListener {

    /**
     * Null until headerBuilder runs; likeDuanzi and toggleFavorite use it unchecked because they
     * are reached only from callbacks that bindHeader attaches after this is set.
     */
    private DuanziViewHolder itemViewHolder = null;
    /**
     * Parsed in onCreate; when it is missing the activity finishes, so the fragment and the header
     * code only see a non-null value.
     */
    private Duanzi duanzi;
    private CommentListFragment commentFragment;
    private CommentLayout bottomCommentLayout;
    /**
     * Builds the duanzi view plus a separator strip. Each call replaces itemViewHolder, so
     * bindHeader always binds the most recently built header.
     */
    private ItemViewFactory headerBuilder = new ItemViewFactory() {
        @Override
        public View getItemView(ViewGroup container, int position) {
            LinearLayout itemLayout = new LinearLayout(container.getContext());
            itemLayout.setOrientation(LinearLayout.VERTICAL);
            View rootView;
            // Video duanzi get the video item layout; all others get the simple layout.
            if (duanzi.isVideo()) {
                rootView = LayoutInflater.from(container.getContext()).inflate(R.layout.duanzi_item_video, null, false);
            } else {
                rootView = LayoutInflater.from(container.getContext()).inflate(R.layout.duanzi_item_simple, null, false);
            }
            View separatorView = new View(container.getContext());
            separatorView.setBackgroundColor(getResources().getColor(R.color.window_background));
            // The separator spans the full width, with its height taken from the shared vertical
            // list spacing dimension.
            LinearLayout.LayoutParams separatorViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtils.dimen2px(R.dimen.common_recyclerview_space_vertical));
            itemLayout.addView(rootView);
            itemLayout.addView(separatorView, separatorViewParams);
            itemViewHolder = DuanziViewHolder.newInstance(duanzi, rootView, null);
            bindHeader();
            return itemLayout;
        }
    };

    private void bindHeader() {
        if (itemViewHolder != null) {
            // The content width is the screen width minus keyline_12 on each side; for example, a
            // 1080px screen with a 36px keyline gives 1080 - 72 = 1008.
            int screenWidth = DisplayUtils.getScreenWidth(null);
            int minColumnPadding = DisplayUtils.dimen2px(R.dimen.keyline_12) * 2;
            int width = screenWidth - minColumnPadding;
            itemViewHolder.showDuanzi(duanzi, width, true, true, new DefaultDuanziActionListener() {

                @Override
                public boolean onCommentClicked(View itemView, int position) {
                    // Only focuses the bottom edit box with the keyboard; any reply target already
                    // set on the CommentLayout stays as it is.
                    AppUtils.showSoftKeyboard(thisActivity(), bottomCommentLayout.getEditText());
                    return true;
                }

                @Override
                public boolean onLiked(View itemView, int position) {
                    super.onLiked(itemView, position);
                    likeDuanzi();
                    return true;
                }

                @Override
                public boolean onShoucang(View itemView, int position) {
                    super.onShoucang(itemView, position);
                    toggleFavorite();
                    return true;
                }

                @Override
                public boolean onSingleImageClicked(View itemView, int position) {
                    ImagePreviewActivity.start(itemView.getContext(), duanzi.getImages(), 0, null);
                    return true;
                }
            }, null);
        }
    }

    private void likeDuanzi() {
        // Liking works only once: an already-liked duanzi is left untouched, and there is no
        // unlike path here.
        if (!duanzi.isLiked()) {
            duanzi.like();
            itemViewHolder.refreshLike(duanzi);
            DuanziRepository dao = new DuanziRepository();
            dao.update(duanzi);

            AnalyticsLogger.logDuanziLike(duanzi);

            DuanziApi duanziApi = new DuanziApi();
            executeRequest(duanziApi.like(duanzi.getId(), null));
        }
    }

    private void toggleFavorite() {
        UserManager userManager = UserManager.getInstance();
        // Not logged in: the header is refreshed with the unchanged stored state, and nothing is
        // saved or sent.
        if (!userManager.checkLogin(this)) {
            itemViewHolder.refreshShoucang(duanzi.isShoucang());
            return;
        }
        // The model flips first, so the view, the repository and the request all see the new
        // value.
        duanzi.setShoucang(!duanzi.isShoucang());
        itemViewHolder.refreshShoucang(duanzi.isShoucang());
        DuanziRepository dao = new DuanziRepository();
        dao.update(duanzi);
        AnalyticsLogger.logDuanziShoucang(duanzi);
        CommonApi shoucangApi = new CommonApi();
        executeRequest(shoucangApi.shoucang(duanzi.getId(), 2, null));
    }

    public static void start(Context context, Duanzi duanzi) {
        Intent intent = new Intent(context, DuanziDetailActivity.class);
        // This key must match the one read in onCreate.
        intent.putExtra("param_duanzi", duanzi);
        context.startActivity(intent);
    }

    @Override
    protected void initToolbar() {
        super.initToolbar();
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the toolbar scrolls the comment list back to the top.
                if (commentFragment != null) {
                    commentFragment.scrollToTop();
                }
            }
        });
    }

    @Override
    public int getLayout() {
        return R.layout.act_duanzi_detail;
    }

    @Override
    public void onCommentClicked(Comment comment, int position) {
        // Makes the tapped comment the reply target of the next submit from the bottom bar.
        bottomCommentLayout.setReplyComment(comment);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            duanzi = intent.getParcelableExtra("param_duanzi");
            if (duanzi != null) {
                // The launching intent's extras are reused as the fragment arguments, with data_id
                // and data_type added. The type here must match the one passed to setData below.
                Bundle bundle = intent.getExtras();
                bundle.putString("data_id", duanzi.getId());
                bundle.putInt("data_type", 2);
                commentFragment = new CommentListFragment();
                commentFragment.setArguments(bundle);
                commentFragment.setHeaderBuilder(headerBuilder);
                commentFragment.showEmptyView(false);
                // replace keeps at most one comment fragment in the container.
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, commentFragment).commit();
                bottomCommentLayout = (CommentLayout) findViewById(R.id.layout_bottom_comment);
                bottomCommentLayout.setData(duanzi.getId(), 2);
                bottomCommentLayout.setOnActionListener(new CommentLayout.CommentActionListener() {
                    @Override
                    public void onComment(Comment replyTo, Comment newComment) {
                        // The count is bumped before bindHeader so the rebuilt header shows the
                        // new total.
                        DuanziDetailActivity.this.duanzi.addCmcount();
                        DuanziDetailActivity.this.bindHeader();
                        // The reply target is passed along with the new comment, and the fragment
                        // inserts it at position 1.
                        DuanziDetailActivity.this.commentFragment.addCommentAtPos(replyTo, newComment, 1);
                    }
                });
            } else {
                // A missing duanzi or a missing intent both end the activity with an error toast.
                ToastHelper.getInstance().showError(R.string.error_invalid_params);
                finish();
            }
        } else {
            ToastHelper.getInstance().showError(R.string.error_invalid_params);
            finish();
        }
    }

}

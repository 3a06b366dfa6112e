/*
 * Shows one Discuss topic above its comment list, with a comment box at the bottom. onCreate reads
 * the Discuss from the intent and gives its id and type 3 to a CommentListFragment, along with
 * headerBuilder, which inflates the topic header when the list needs it and fills it through
 * bindHeader. The same id and type go to CommentLayout. Tapping a comment makes it the reply
 * target. Posting a comment raises the count, rebinds the header and inserts the comment into the
 * list. When the intent holds no Discuss, an error toast is shown and the activity finishes.
 */
package com.gartedor.free2017.ui.discuss;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.gartedor.free2017.analytics.AnalyticsLogger;
import com.gartedor.free2017.data.model.Comment;
import com.gartedor.free2017.data.model.Discuss;
import com.gartedor.free2017.ui.base.ToolbarActivity;
import com.gartedor.free2017.ui.comment.CommentListFragment;
import com.gartedor.free2017.ui.duanzi.CommentLayout;
import com.gartedor.free2017.ui.view.header.ItemViewFactory;
import com.gartedor.free2017.util.AppUtils;
import com.gartedor.free2017.util.DisplayUtils;
import com.gartedor.free2017.util.ToastHelper;
import com.gartedor.qiqu.R;

public class DiscussDetailActivity extends ToolbarActivity
        implements CommentListFragment.OnCommentActionListener {

    private ImageView iconView;
    private TextView descView;
    private TextView titleView;
    /**
     * Null until headerBuilder inflates the header; the three header views are set at the same
     * time.
     */
    private LinearLayout headerView = null;

    private Discuss discuss;

    private CommentListFragment commentFragment;

    /**
     * The comment list inflates the header when it needs it. Until then headerView and the header
     * views stay null, which is why bindHeader checks headerView.
     */
    private ItemViewFactory headerBuilder = new ItemViewFactory() {
        @Override
        public View getItemView(ViewGroup parent, int viewType) {
            LinearLayout headerV = (LinearLayout) LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.layout_discuss_detail_header, parent, false);
            headerView = headerV;

            iconView = (ImageView) headerV.findViewById(R.id.discuss_detail_icon);
            descView = (TextView) headerV.findViewById(R.id.discuss_detail_shoucang_desc);
            titleView = (TextView) headerV.findViewById(R.id.discuss_detail_title);
            bindHeader();

            return headerV;
        }
    };

    /**
     * Does nothing before the header exists. The icon is loaded as a center-cropped bitmap, and
     * overriding setResource replaces the plain bitmap with one whose corners are rounded by 4dp,
     * converted to pixels by dip2px.
     */
    private void bindHeader() {
        if (headerView != null) {
            Glide.with(this)
                    .load(discuss.getIcon())
                    .asBitmap()
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(new BitmapImageViewTarget(iconView) {
                        @Override
                        protected void setResource(Bitmap bitmap) {
                            RoundedBitmapDrawable circularBitmapDrawable =
                                    RoundedBitmapDrawableFactory.create(getResources(), bitmap);
                            circularBitmapDrawable.setCornerRadius(DisplayUtils.dip2px(4f));
                            iconView.setImageDrawable(circularBitmapDrawable);
                        }
                    });
            titleView.setText(discuss.getTitle());
            descView.setText(discuss.getDesc());
        }
    }

    /**
     * The "param_discuss" key must match the one onCreate reads; the analytics event is logged
     * right after the launch is requested.
     */
    public static void start(Context context, Discuss discuss) {
        Intent intent = new Intent(context, DiscussDetailActivity.class);
        intent.putExtra("param_discuss", discuss);
        context.startActivity(intent);

        AnalyticsLogger.logGotoDiscussDetail(discuss.getId());
    }

    /**
     * A tap on the content root scrolls the comment list to the top. commentFragment is
     * null-checked because it is created only in onCreate, and only when a valid Discuss arrived.
     */
    @Override
    protected void initToolbar() {
        super.initToolbar();
        View mContentView = findViewById(android.R.id.content);
        mContentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (commentFragment != null) {
                    commentFragment.scrollToTop();
                }
            }
        });


        setToolbarBackground(R.color.white);

        mContentView.setBackgroundColor(Color.TRANSPARENT);


    }

    @Override
    public int getLayout() {
        return R.layout.act_discuss_detail;
    }

    /**
     * Assigned only in onCreate when the Discuss is valid, so onCommentClicked relies on that path
     * having run.
     */
    private CommentLayout commentLayout;

    /**
     * Callback from CommentListFragment: the tapped comment becomes the reply target of the bottom
     * input box.
     */
    @Override
    public void onCommentClicked(Comment trunkComment, int pos) {
        commentLayout.setReplyComment(trunkComment);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // The assignment inside the condition reads the Discuss and null-checks it in a single
        // step.
        if (intent != null && (discuss = intent.getParcelableExtra("param_discuss")) != null) {

            // The intent's own extras are reused as the fragment arguments, so the fragment also
            // receives "param_discuss" along with the id and type. The same type 3 is passed to
            // commentLayout.setData below, so the list and the input box refer to the same data.
            Bundle bundle = intent.getExtras();
            bundle.putString(CommentListFragment.PARAM_DATA_ID, discuss.getId());
            bundle.putInt(CommentListFragment.PARAM_DATA_TYPE, 3);
            commentFragment = new CommentListFragment();
            commentFragment.setArguments(bundle);
            commentFragment.setHeaderBuilder(headerBuilder);
            commentFragment.showEmptyView(false);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, commentFragment)
                    .commit();

            commentLayout = (CommentLayout) findViewById(R.id.layout_bottom_comment);
            commentLayout.setData(discuss.getId(), 3);
            commentLayout.setOnActionListener(new CommentLayout.CommentActionListener() {
                @Override
                public void onComment(Comment toReplyData, Comment newComment) {
                    // The count is raised before bindHeader so the refreshed header sees it. The
                    // new comment is then placed at position 1 of the list.
                    discuss.addCmcount();
                    AppUtils.hideSoftKeyboard(thisActivity());
                    bindHeader();

                    // Position 1 is used rather than 0; it is passed unchanged to addCommentAtPos.
                    commentFragment.addCommentAtPos(toReplyData, newComment, 1);
                }
            });

        } else {
            ToastHelper.getInstance().showError(R.string.error_invalid_params);
            finish();
        }
    }
}

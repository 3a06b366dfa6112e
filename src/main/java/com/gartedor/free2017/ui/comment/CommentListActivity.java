/*
 * Hosts the comment list for one piece of content together with the bottom comment input. The data
 * id and type travel as Intent extras and are handed unchanged to CommentListFragment as its
 * arguments, and to CommentLayout. Choosing reply in the fragment targets the input at that
 * comment through OnCommentActionListener. A comment posted from the input is inserted back into
 * the fragment's list.
 */
package com.gartedor.free2017.ui.comment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.gartedor.free2017.data.model.Comment;
import com.gartedor.free2017.ui.base.ToolbarActivity;
import com.gartedor.free2017.ui.duanzi.CommentLayout;
import com.gartedor.free2017.util.ToastHelper;
import com.gartedor.qiqu.R;

public class CommentListActivity extends ToolbarActivity implements CommentListFragment.OnCommentActionListener {

    private Bundle extras;
    private CommentListFragment commentFragment;
    private CommentLayout commentLayout;


    /**
     * Puts the id and type under the fragment's own argument keys, so the extras bundle can be
     * passed straight to the fragment.
     */
    public static void start(Context context, String dataId, int dataType) {
        Intent starter = new Intent(context, CommentListActivity.class);
        starter.putExtra(CommentListFragment.PARAM_DATA_ID, dataId);
        starter.putExtra(CommentListFragment.PARAM_DATA_TYPE, dataType);
        context.startActivity(starter);
    }

    @Override
    protected void initToolbar() {
        super.initToolbar();
        setTitle(R.string.title_comment_list);

        // Tapping the toolbar scrolls the list to the top, but only once the fragment is attached.
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (commentFragment != null && commentFragment.isAdded()) {
                    commentFragment.scrollToTop();
                }
            }
        });
    }


    @Override
    public int getLayout() {
        return R.layout.act_comment_list;
    }

    /**
     * Called by the fragment when the user picks reply; the input then replies to that comment.
     */
    @Override
    public void onCommentClicked(Comment data, int pos) {
        commentLayout.setReplyComment(data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // A missing or empty data id closes the screen before any fragment or input is set up.
        if (intent == null || TextUtils.isEmpty(intent.getStringExtra(CommentListFragment.PARAM_DATA_ID))) {
            ToastHelper.getInstance().showError(R.string.error_invalid_params);
            finish();
            return;
        }

        extras = intent.getExtras();

        commentFragment = new CommentListFragment();
        // The whole extras bundle becomes the fragment's arguments, which initViews reads.
        commentFragment.setArguments(extras);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, commentFragment).commit();

        String dataId = extras.getString(CommentListFragment.PARAM_DATA_ID);
        int dataType = extras.getInt(CommentListFragment.PARAM_DATA_TYPE);

        commentLayout = (CommentLayout) findViewById(R.id.layout_bottom_comment);
        commentLayout.setData(dataId, dataType);
        // New comments are inserted into the list with offset 0, so the notified position equals
        // the list index.
        commentLayout.setOnActionListener(new CommentLayout.CommentActionListener() {
            @Override
            public void onComment(Comment toReplyData, Comment newComment) {
                commentFragment.addCommentAtPos(toReplyData, newComment, 0);
            }
        });
    }
}

/*
 * Provides the action bar shown under an article page. onFinishInflate inflates its own children,
 * and showArticle stores the current Article and redraws the shoucang icon and comment count from
 * it. Clicks on the share button, the shoucang button and the two comment views act on that stored
 * article. toggleShoucang and loadArticleInfo send network requests whose callbacks feed the reply
 * back through showArticle, and both are tagged with this view's hashCode(), which
 * onDetachedFromWindow uses to cancel them. showArticle needs the views found in onFinishInflate,
 * so it must not be called before inflation finishes.
 */
package com.gartedor.free2017.ui.article;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.gartedor.base.network.callback.ApiCallback;
import com.gartedor.net.http.request.RequestManager;
import com.gartedor.easyandroid.ui.lineview.DrawLineLinearLayout;
import com.gartedor.free2017.data.model.Article;
import com.gartedor.free2017.network.api.article.ArticleApi;
import com.gartedor.free2017.network.api.response.DataResponse;
import com.gartedor.free2017.network.api.social.CommonApi;
import com.gartedor.free2017.share.ShareData;
import com.gartedor.free2017.share2.ShareDialog;
import com.gartedor.free2017.ui.comment.CommentListActivity;
import com.gartedor.qiqu.R;

public class ArticlePageActionLayout extends DrawLineLinearLayout {
    private View shareButton;
    private View shoucangButton;
    private ImageView shoucangIcon;
    private TextView commentCount;

    /**
     * Holds the article last given to showArticle and stays null until a non-null one arrives.
     * While it is null, the shoucang toggle, the info reload and both comment links return without
     * doing anything.
     */
    private Article article;

    public ArticlePageActionLayout(Context context) {
        super(context);
    }

    public ArticlePageActionLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ArticlePageActionLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ArticlePageActionLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private void toggleShoucang() {
        // Nothing can be toggled until showArticle has supplied an article.
        if (article == null) return;
        // The spinning loading icon stays until a callback replaces it: onError restores the icon
        // of the unchanged article, and onFinish redraws it from the updated one.
        shoucangIcon.setImageResource(R.drawable.ic_loading_gray_20dp);
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.loading);
        shoucangIcon.startAnimation(animation);
        ApiCallback<DataResponse<Integer>> callback = new ApiCallback<DataResponse<Integer>>() {
            @Override
            public void onError(int code, String error) {
                super.onError(code, error);
                shoucangIcon.clearAnimation();
                showArticle(article);
            }

            @Override
            public void onFinish(DataResponse<Integer> result) {
                super.onFinish(result);
                shoucangIcon.clearAnimation();
                // Only a returned 1 marks the article as shoucang, and 0 or any other value clears
                // it, so the server's reply sets the new state instead of the old one being
                // flipped locally.
                article.setShoucang(result.getData() == 1);
                showArticle(article);
            }
        };
        CommonApi api = new CommonApi();
        // 201: 文章类型
        Request request = api.shoucang(article.getId(), 201, callback);
        // The hashCode() tag groups this request with the one in loadArticleInfo, so
        // onDetachedFromWindow can cancel both at once.
        RequestManager.runRequest(request, hashCode());
    }

    private void shareArticle() {
        ShareDialog dialog = new ShareDialog();
        ShareData shareData = new ShareData();
        shareData.setData(article);
        dialog.show(getContext(), shareData);
    }

    /**
     * Re-fetches the current article by id and hands the returned copy to showArticle, which
     * replaces the stored article and redraws the icon and count. If the reply carries no data,
     * showArticle ignores it and the old article stays. No onError is overridden here, so a failed
     * fetch leaves the display as it was.
     */
    public void loadArticleInfo() {
        if (article == null) return;
        ApiCallback<DataResponse<Article>> callback = new ApiCallback<DataResponse<Article>>() {
            @Override
            public void onFinish(DataResponse<Article> result) {
                super.onFinish(result);
                showArticle(result.getData());
            }
        };
        ArticleApi api = new ArticleApi();
        Request request = api.info(article.getId(), callback, true, true);
        RequestManager.runRequest(request, hashCode());
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels before calling super, using the same hashCode() tag as both requests, so the
        // requests this view started are cancelled when it leaves the window.
        RequestManager.cancelRequest(hashCode());
        super.onDetachedFromWindow();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Inflating with this view as the parent adds the layout's children to it directly, and
        // the findViewById calls below depend on that having happened.
        LayoutInflater.from(getContext()).inflate(R.layout.view_article_page_action, this);
        shareButton = findViewById(R.id.article_item_share);
        shoucangButton = findViewById(R.id.article_item_shoucang);
        shoucangIcon = (ImageView) findViewById(R.id.article_item_shoucang_iv);
        commentCount = (TextView) findViewById(R.id.article_item_comment);

        shareButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                shareArticle();
            }
        });

        shoucangButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleShoucang();
            }
        });

        // Both this count and the comment edit text below open the same comment list, passing the
        // article id and the same 201 code that the shoucang request uses.
        commentCount.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (article != null) {
                    CommentListActivity.start(getContext(), article.getId(), 201);
                }
            }
        });

        findViewById(R.id.article_item_comment_edittext).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (article != null) {
                    CommentListActivity.start(getContext(), article.getId(), 201);
                }
            }
        });
    }

    /**
     * Also ends a shoucang toggle: both callbacks call it, and setting the image here replaces the
     * loading drawable. A null argument is ignored, keeping the previous article and display.
     */
    public void showArticle(Article article) {
        if (article == null) return;
        this.article = article;
        shoucangIcon.setImageResource(article.isShoucang() ? R.drawable.ic_shoucang_primary_20dp : R.drawable.ic_shoucang_gray_20dp);
        // String concatenation turns the numeric count into its text form before display.
        commentCount.setText("" + article.getCmcount());
    }
}

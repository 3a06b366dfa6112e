/*
 * Shows a web page held by a WebObject passed in the "param_web_object" intent extra, inside a
 * WebViewFragment. parseInitData is the only place webObject is assigned, and it finishes the
 * screen when the extra is missing. onCreate then reads webObject to set the title and load the
 * URL. It also inflates an article action bar when the object is an article. Page titles from the
 * fragment replace the toolbar title, a toolbar tap scrolls the page to the top, and back goes
 * through web history first. Menu items open the original URL in a browser or copy the current
 * URL.
 */
package com.gartedor.free2017.ui.webview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.webkit.WebView;

import com.gartedor.free2017.data.model.Article;
import com.gartedor.free2017.data.model.WebObject;
import com.gartedor.free2017.ui.article.ArticlePageActionLayout;
import com.gartedor.free2017.ui.base.ToolbarActivity;
import com.gartedor.free2017.util.AppUtils;
import com.gartedor.free2017.util.DisplayUtils;
import com.gartedor.free2017.util.Logger;
import com.gartedor.free2017.util.ToastHelper;
import com.gartedor.qiqu.R;

public class WebViewActivity extends ToolbarActivity {
    View coordinatorLayout;
    private String title;
    private ArticlePageActionLayout articleLayout;
    private WebViewFragment webViewFragment;
    private WebObject webObject;
    private WebViewFragment.WebListener webListener = new WebViewFragment.WebListener() {
        @Override
        public void onReceivedTitle(WebView webView, String s) {
            super.onReceivedTitle(webView, s);

            // Empty page titles are skipped, so the title set from webObject in onCreate stays.
            if (!TextUtils.isEmpty(s)) {
                WebViewActivity.this.setTitle(s);
            }
        }
    };

    private void openInBrowser(String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Any failure to start the browser intent, e.g. when no app handles the URL, is caught and
        // only printed.
        try {
            startActivity(intent);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String getOriginUrl() {
        String url = webObject.getUrl();
        Parcelable data = webObject.getData();
        // Article data overrides the WebObject URL. With a WebObject URL of "a" and an Article URL
        // of "b", the result is "b".
        if (data != null && data instanceof Article) {
            url = ((Article) data).getUrl();
        }

        return url;
    }

    public static void start(Context context, WebObject webObject, boolean enableActionView) {
        // A null webObject is logged and nothing is started.
        if (webObject == null) {
            Logger.e(TAG, "url不能为空");
            return;
        }

        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("param_web_object", webObject);
        intent.putExtra("param_intercept", enableActionView);
        context.startActivity(intent);
    }

    @Override
    protected void initToolbar() {
        super.initToolbar();

        toolbar.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (webViewFragment != null) {
                    webViewFragment.scrollTo(0, 0);
                }
            }
        });
    }

    @Override
    public int getLayout() {
        return R.layout.act_webview;
    }

    protected int getMenuResId() {
        return R.menu.menu_webview;
    }

    @Override
    public void onBackPressed() {

        Logger.d(TAG, "kim----onBackPress before goBack " + webViewFragment.getUrl());
        // Back steps through the page history while there is any, and leaves the activity only
        // when the history is exhausted.
        if (webViewFragment.canGoBack()) {
            webViewFragment.goBack();
            Logger.d(TAG, "kim-----onBackPress after goBack " + webViewFragment.getUrl());
        } else {
            super.onBackPressed();
        }
    }

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        FragmentManager fragmentManager = getSupportFragmentManager();
        webViewFragment = (WebViewFragment) fragmentManager.findFragmentById(R.id.webview_fragment);
        webViewFragment.setOnWebListener(webListener);

        title = webObject.getTitle();
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }

        // Loads the original URL, which for article objects is the article's own URL.
        webViewFragment.loadUrl(getOriginUrl());

        coordinatorLayout = findViewById(R.id.coordinator_layout);
        coordinatorLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The difference is the root view height minus the coordinator height, e.g. 1920 -
                // 1200 = 720 px, and it is compared with 200dp converted to pixels.
                int heightDiff = coordinatorLayout.getRootView().getHeight() - coordinatorLayout.getHeight();
                if (heightDiff > DisplayUtils.dip2px(200.0F)) {
                }
            }
        });

        // Only article objects inflate the action layout from its ViewStub, so articleLayout stays
        // null for other pages.
        if (webObject.isArticle()) {
            Article article = (Article) webObject.getData();
            ViewStub viewStub = (ViewStub) findViewById(R.id.webview_article_layout_viewstub);
            articleLayout = (ArticlePageActionLayout) viewStub.inflate();
            articleLayout.showArticle(article);
            articleLayout.loadArticleInfo();
        }
    }

    public boolean onMenuItemClick(MenuItem menuItem) {

        switch (menuItem.getItemId()) {
            // View-original opens the origin URL rather than the fragment's current URL, which may
            // differ after in-page navigation.
            case R.id.webview_view_origin:
                openInBrowser(getOriginUrl());
                break;
            case R.id.webview_copy_url:
                AppUtils.copyToClipBoard(webViewFragment.getUrl());
                break;
        }

        // Both handled items still return the superclass result.
        return super.onMenuItemClick(menuItem);
    }

    public boolean parseInitData() {
        Intent intent = getIntent();
        boolean b = false;
        // webObject is assigned inside the condition. A missing intent or extra shows an error,
        // finishes and returns false, and a valid one returns the superclass result.
        if ((intent == null) || ((this.webObject = intent.getParcelableExtra("param_web_object")) == null)) {
            ToastHelper.getInstance().showError(R.string.error_invalid_params);
            finish();
            b = false;
        } else {
            return super.parseInitData();
        }
        return b;
    }

}

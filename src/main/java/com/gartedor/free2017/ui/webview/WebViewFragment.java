/*
 * Hosts a WebView with JavaScript and DOM storage on, keeps link navigation inside it, and for
 * selected pages replaces the network response with HTML rebuilt by WebInterceptor. Every URL that
 * is loaded, clicked or started as a page is recorded in pageUrls. shouldInterceptRequest rewrites
 * a request only when its URL is in that set and WebInterceptor.needIntercept accepts it, so
 * requests for other URLs such as images go out unchanged. The chrome client from setOnWebListener
 * is kept in a field, so it is applied whether it arrives before or after initViews.
 */
package com.gartedor.free2017.ui.webview;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.gartedor.free2017.ui.base.fragment.BaseFragment;
import com.gartedor.free2017.ui.webview.interceptor.WebInterceptor;
import com.gartedor.free2017.util.AppUtils;
import com.gartedor.free2017.util.Logger;
import com.gartedor.qiqu.R;

import org.jsoup.nodes.Document;

import java.io.ByteArrayInputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * 承载 WebView 的页面：开启 JS，链接在应用内打开，配置了拦截规则的网站由 WebInterceptor 处理正文后显示。
 */
public class WebViewFragment extends BaseFragment {

    private static final String TAG = WebViewFragment.class.getSimpleName();

    /**
     * 网页回调，子类复写需要的方法
     */
    public static class WebListener extends WebChromeClient {
    }

    private WebView webView;
    private WebListener webListener;

    /**
     * 在应用内打开的网页地址，只有这些主页面才交给 WebInterceptor，图片、样式等资源不处理
     */
    private final Set<String> pageUrls = Collections.synchronizedSet(new HashSet<String>());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any page can load, so the interceptor rules are ready when the first request
        // is checked.
        WebInterceptor.init();
    }

    @Override
    public int getLayout() {
        return R.layout.frag_webview;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void initViews() {
        webView = (WebView) findViewById(R.id.webview);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Appends the app's own part to the WebView's default user agent instead of replacing it.
        settings.setUserAgentString(settings.getUserAgentString() + AppUtils.getWebUserAgent(getContext()));

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 链接在当前 WebView 中打开
                pageUrls.add(url);
                // The URL is added to pageUrls before the load starts, so the request for that
                // page qualifies for interception.
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                pageUrls.add(url);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // The WebView calls this on a background thread, which is why pageUrls is a
                // synchronized set shared with the main-thread callbacks.
                if (pageUrls.contains(url) && WebInterceptor.needIntercept(url)) {
                    try {
                        Document doc = WebInterceptor.handleHtmlContent(url);
                        if (doc != null) {
                            // The rebuilt document is serialized and served as UTF-8 HTML. A null
                            // document or any exception falls through to the normal network load.
                            byte[] html = doc.outerHtml().getBytes("UTF-8");
                            return new WebResourceResponse("text/html", "UTF-8", new ByteArrayInputStream(html));
                        }
                    } catch (Exception e) {
                        Logger.e(TAG, "拦截网页失败 " + url);
                    }
                }
                return super.shouldInterceptRequest(view, url);
            }
        });

        if (webListener != null) {
            // Applies a listener that was set before the views existed.
            webView.setWebChromeClient(webListener);
        }
    }

    public void setOnWebListener(WebListener listener) {
        this.webListener = listener;
        if (webView != null) {
            // When the WebView already exists the listener takes effect at once. Otherwise
            // initViews applies it later.
            webView.setWebChromeClient(listener);
        }
    }

    public void loadUrl(String url) {
        // Recording the URL before loading lets shouldInterceptRequest treat it as a main page.
        pageUrls.add(url);
        webView.loadUrl(url);
    }

    /**
     * @return 当前显示的网页地址
     */
    public String getUrl() {
        return webView.getUrl();
    }

    public boolean canGoBack() {
        return webView.canGoBack();
    }

    public void goBack() {
        webView.goBack();
    }

    public void scrollTo(int x, int y) {
        webView.scrollTo(x, y);
    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            // After this, the other methods, which use webView without a null check, must not be
            // called.
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}

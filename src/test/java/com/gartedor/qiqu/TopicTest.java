/*
 * Robolectric tests drive the topic, volume, discussion and web/article screens against the local
 * API server in `server`, and read or edit its Store both to set up data and to check what the app
 * sent. Each test starts an activity with the extras its screen reads. It then polls with waitFor
 * until the asynchronous replies have reached the views, and asserts on rows, toolbar titles,
 * started intents, dialogs and toasts. The helpers at the end build those intents, log the test
 * user in, scroll lists to their end so paging fires, and collect joke ids or visible texts. Store
 * edits are made while holding the store object's monitor.
 */
package com.gartedor.qiqu;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartedor.base.network.callback.ApiCallback;
import com.gartedor.easyandroid.ui.pulltorefresh.PtrRecyclerView;
import com.gartedor.free2017.data.config.AppConfig;
import com.gartedor.free2017.data.model.Article;
import com.gartedor.free2017.data.model.Discuss;
import com.gartedor.free2017.data.model.Topic;
import com.gartedor.free2017.data.model.WebObject;
import com.gartedor.free2017.network.api.article.ArticleApi;
import com.gartedor.free2017.network.api.duanzi.DuanziApi;
import com.gartedor.free2017.network.api.response.DataResponse;
import com.gartedor.free2017.ui.base.adapter.AdRecyclerAdapter;
import com.gartedor.free2017.ui.comment.CommentListActivity;
import com.gartedor.free2017.ui.discuss.DiscussDetailActivity;
import com.gartedor.free2017.ui.listitem.impl.ArticleItem;
import com.gartedor.free2017.ui.listitem.impl.DuanziItem;
import com.gartedor.free2017.ui.topic.TopicDetailActivity;
import com.gartedor.free2017.ui.user.LoginActivity;
import com.gartedor.free2017.ui.volume.VolumeDetailActivity;
import com.gartedor.free2017.ui.volume.VolumeViewHolder;
import com.gartedor.free2017.ui.webview.WebViewActivity;
import com.gartedor.free2017.ui.webview.WebViewFragment;
import com.gartedor.free2017.ui.webview.interceptor.WebInterceptor;
import com.gartedor.net.http.request.RequestManager;
import com.gartedor.qiqu.publish.PublishDuanziActivity;
import com.gartedor.qiqu.splash.SplashActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import apiserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Topics, volumes, discussions and the web/article screen against the server stand-in.
 */
public class TopicTest extends AppTest {

    // ---------------------------------------------------------------- topics

    @Test
    public void topicScreenListsItsJokesAndPagesOn() {
        // More than one page (10) of jokes in topic t1.
        List<String> expected = new ArrayList<>();
        // Jokes with no topic are moved into t1 before the screen opens, so its very first request
        // already sees more than one page; expected keeps the ids in the store's time order, which
        // the list must reproduce.
        synchronized (server.store()) {
            for (Store.Joke j : server.store().jokesByTime()) {
                if (j.topic == null) j.topic = "t1";
                if ("t1".equals(j.topic)) expected.add(j.id);
            }
        }
        // A joke row's topic tag passes only id and name: the rest comes from topic/info.
        final TopicDetailActivity a = startTopic(new Topic("t1", "每日一笑"));
        final RecyclerView list = a.findViewById(R.id.duanzi_recyclerview);
        // The first page is exactly 10 ids; waitFor polls until the adapter's data count reaches
        // that, so later asserts see a settled list.
        waitFor("first page", () -> jokeIds(list).size() == 10);
        waitFor("topic info", () -> "每天都有新乐子".equals(text(a, R.id.topic_detail_desc)));
        // Comparing against the first ten of expected checks the order of the rows, not just which
        // jokes came.
        assertEquals(expected.subList(0, 10), jokeIds(list));
        // The list opens at its first row.
        run(100);
        assertEquals(0, list.getChildAdapterPosition(list.getChildAt(0)));
        assertEquals("每日一笑", ((Toolbar) a.findViewById(R.id.toolbar)).getTitle());
        // Topic tags are hidden inside the topic's own list.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.duanzi_item_topic).getVisibility());

        // The user scrolls to the end: the next page is appended, then paging stops.
        scrollToEnd(list);
        // The wait ends only when every t1 joke is present: if t1 held 14 jokes, the second page
        // adds 4 and the count goes from 10 to 14.
        waitFor("second page", () -> jokeIds(list).size() == expected.size());
        assertEquals(expected, jokeIds(list));
        // A second scroll to the end must fetch nothing: after 500 ms the count is unchanged, so
        // no extra page or duplicate rows were appended.
        scrollToEnd(list);
        run(500);
        assertEquals(expected.size(), jokeIds(list).size());
    }

    @Test
    public void topicPagesThatComeWithoutAListEndThePagingAndEmptyTheList() {
        // Same setup as the paging test: every topic-less joke joins t1 so the first page fills
        // with 10.
        synchronized (server.store()) {
            for (Store.Joke j : server.store().jokesByTime()) {
                if (j.topic == null) j.topic = "t1";
            }
        }
        final TopicDetailActivity a = startTopic(new Topic("t1", "每日一笑"));
        final PtrRecyclerView list = a.findViewById(R.id.duanzi_recyclerview);
        waitFor("first page", () -> jokeIds(list).size() == 10);
        // The server leaves out the list of an empty page.
        server.replyNext("duanzi/listbytopic", new JsonObject());
        scrollToEnd(list);
        // The end of paging shows as the load-more view going invisible, while the 10 rows already
        // loaded stay as they were.
        waitFor("the end of the pages", () -> !list.getLoadMoreView().isVisible());
        assertEquals(10, jokeIds(list).size());

        // A refresh that gets the same list-less reply replaces the rows instead of appending, so
        // no joke content view remains; the null toast shows the empty reply is not reported as an
        // error.
        server.replyNext("duanzi/listbytopic", new JsonObject());
        list.startRefresh();
        waitFor("the empty list", () -> list.findViewById(R.id.duanzi_item_content) == null);
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void topicHeaderTakesCoverColoursAndPublishesIntoTheTopic() {
        // t3 does not take posts: no publish button.
        TopicDetailActivity closed = startTopic(new Topic("t3", "萌宠日常"));
        // Waiting for the description means topic/info has been applied before the button's
        // visibility is checked.
        waitFor("topic info", () -> "猫猫狗狗的搞笑瞬间".equals(text(closed, R.id.topic_detail_desc)));
        assertEquals(View.GONE, closed.findViewById(R.id.topic_detail_fab_publish).getVisibility());

        final TopicDetailActivity a = startTopic(new Topic("t1", "每日一笑"));
        // The cover arrives through Glide, Palette tints the overlay over it.
        waitFor("cover", () -> ((ImageView) a.findViewById(R.id.topic_detail_bgimage)).getDrawable() != null);
        // Once the cover is set, the overlay's background must be a GradientDrawable.
        assertTrue(a.findViewById(R.id.topic_detail_bgimage_overlay).getBackground() instanceof GradientDrawable);
        FloatingActionButton fab = a.findViewById(R.id.topic_detail_fab_publish);
        assertEquals(View.VISIBLE, fab.getVisibility());

        // Logged out, publishing asks for the login first.
        fab.performClick();
        // getNextStartedActivity removes the intent it returns, so the read after the second click
        // sees only that click's intent.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The login screen is run from the very intent the first click started; after it finishes,
        // the same button goes straight to the publish screen.
        logIn(next);
        fab.performClick();
        next = shadowOf(a).getNextStartedActivity();
        assertEquals(PublishDuanziActivity.class.getName(), next.getComponent().getClassName());
        // The publish screen receives the topic as the parcelable extra_topic, with its id intact.
        assertEquals("t1", ((Topic) next.getParcelableExtra("extra_topic")).getId());
    }

    // ---------------------------------------------------------------- volumes

    @Test
    public void volumeCardOpensTheVolumesJokes() {
        // The volume card comes in the channel feed, as the main screen gets it.
        final List<DuanziItem> feed = new ArrayList<>();
        // The feed is fetched straight through DuanziApi from offset 0, with the test itself as
        // the request tag, the same reply the main screen works from.
        RequestManager.runRequest(new DuanziApi().list("chl_zuixin", 0, new ApiCallback<DataResponse<List<DuanziItem>>>() {
            @Override
            public void onFinish(DataResponse<List<DuanziItem>> r) {
                feed.addAll(r.getData());
            }
        }), this);
        waitFor("feed", () -> !feed.isEmpty());
        DuanziItem card = null;
        // The loop keeps the last volume item of the feed; the assert below fails the test if none
        // came.
        for (DuanziItem i : feed) {
            if (i.isVolume()) card = i;
        }
        assertNotNull("volume card in the feed", card);

        // A bare AppCompatActivity supplies a themed context to inflate the row into and records
        // the intent the row's click starts.
        Activity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        VolumeViewHolder row = new VolumeViewHolder(LayoutInflater.from(host)
                .inflate(R.layout.listitem_volume, new FrameLayout(host), false));
        // A null volume goes through showVolume first; the row must not throw and must still show
        // the real volume passed next.
        row.showVolume(null, null);
        row.showVolume(card.getVolume(), null);
        assertEquals(View.VISIBLE, row.itemView.getVisibility());
        assertEquals("本周人气合集", ((TextView) row.itemView.findViewById(R.id.volume_item_title)).getText().toString());
        row.itemView.performClick();

        Intent next = shadowOf(host).getNextStartedActivity();
        // The intent the card started is replayed into VolumeDetailActivity, so the screen gets
        // exactly the extras the card put in.
        final VolumeDetailActivity a = Robolectric.buildActivity(VolumeDetailActivity.class, next).setup().get();
        final RecyclerView list = a.findViewById(R.id.duanzi_recyclerview);
        waitFor("volume jokes", () -> !jokeIds(list).isEmpty());
        // The rows must equal, in order, the joke ids of the store's volume at index 1.
        assertEquals(server.store().volumes.get(1).jokes, jokeIds(list));
        assertEquals("本周人气合集", ((Toolbar) a.findViewById(R.id.activity_toolbar_id)).getTitle());
        // No paging: scrolling to the end asks for nothing more.
        scrollToEnd(list);
        run(500);
        // With five seeded jokes, the count after scrolling to the end stays 5, so no page request
        // was appended.
        assertEquals(5, jokeIds(list).size());

        // A joke added to the volume: a refresh adds its row.
        synchronized (server.store()) {
            // One more id is added under the store's lock, taking the volume from 5 jokes to 6.
            server.store().volumes.get(1).jokes.add("d2");
        }
        // rows counts what MainScreenTest.notifiedRows records on this list; after the refresh it
        // must equal the adapter's item count.
        AtomicInteger rows = MainScreenTest.notifiedRows(list);
        ((PtrRecyclerView) list).startRefresh();
        waitFor("the added joke", () -> jokeIds(list).size() == 6);
        assertEquals(list.getAdapter().getItemCount(), rows.get());
    }

    // ---------------------------------------------------------------- discussions

    @Test
    public void discussionShowsItsHeaderAndComments() {
        DiscussDetailActivity a = startDiscuss("ds1");
        final View content = a.findViewById(R.id.fragment_container);
        // The wait targets a comment text because comments load after the header; once it is
        // shown, the header is in place too.
        waitFor("comments", () -> texts(content).contains("上班路上鞋跟掉了"));
        List<String> shown = texts(content);
        // texts walks the views in order, depth first, so the discussion's title and then its
        // description come first.
        assertEquals("你遇到过最尴尬的事是什么？", shown.get(0));
        assertEquals("说出来让大家开心一下", shown.get(1));
        assertTrue(shown.contains("图图"));
        // Comments of other discussions and of jokes are not shown.
        assertFalse(shown.contains("笑出声了"));
    }

    @Test
    public void commentPostedInADiscussionBelongsToIt() {
        // The user is logged in before the screen opens, so the send button posts as u1001.
        logIn(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        DiscussDetailActivity a = startDiscuss("ds2");
        final View content = a.findViewById(R.id.fragment_container);
        waitFor("header", () -> texts(content).contains("上班摸鱼的正确姿势"));
        ((EditText) a.findViewById(R.id.duanzi_bottom_comment_edittext)).setText("带薪如厕");
        a.findViewById(R.id.duanzi_bottom_comment_send).performClick();
        waitFor("posted comment", () -> texts(content).contains("带薪如厕"));

        // The posted comment is found in the store by its content; it must carry the discussion
        // type, the discussion's id and the poster.
        Store.Comment posted = null;
        for (Store.Comment c : server.store().comments.values()) {
            if ("带薪如厕".equals(c.content)) posted = c;
        }
        assertEquals(Store.DT_DISCUSS, posted.dt);
        assertEquals("ds2", posted.did);
        assertEquals("u1001", posted.user);
    }

    // ---------------------------------------------------------------- web page and article

    @Test
    public void webScreenLoadsAnArticleAndTheConfigRuleRemovesItsAds() throws Exception {
        // The rules arrive with the config the splash screen fetches.
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The interceptor rules come in the config under web_interceptor; waiting for a rule text
        // makes sure the splash screen's fetch has been saved.
        waitFor("config", () -> AppConfig.getInstance().readString("web_interceptor").contains("page_ad"));
        // Rules cached by an earlier test are dropped so this screen builds them from the config
        // just fetched.
        resetInterceptors();

        Article article = firstArticle();
        assertEquals("笑一笑，真的能让人更健康吗", article.getTitle());
        // Article links point at the server's own page route, so the expected URL is built from
        // its base URL and the article id.
        String url = server.baseUrl() + "page/article?id=a1";
        assertEquals(url, article.getUrl());

        WebViewActivity a = startWeb(article);
        WebViewFragment page = webFragment(a);
        assertEquals(url, page.getUrl());
        assertEquals(article.getTitle(), ((Toolbar) a.findViewById(R.id.activity_toolbar_id)).getTitle());

        // The page itself goes through the interceptor: the id rule and the all-matches rule both apply.
        WebView webView = (WebView) page.getView();
        // shouldInterceptRequest is called directly because the WebView loads nothing under
        // Robolectric; its response body is the filtered HTML.
        String html = read(shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView, url));
        assertTrue(html.contains("开怀大笑可以放松肌肉"));
        assertFalse(html.contains("page_ad"));
        assertFalse(html.contains("推广"));
        // Resources of the page (its images) are left to the WebView.
        assertNull(shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView, server.baseUrl() + "files/pic_1.jpg"));

        // The page's own title replaces the toolbar title; an empty one does not.
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "网页标题");
        assertEquals("网页标题", ((Toolbar) a.findViewById(R.id.activity_toolbar_id)).getTitle());
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "");
        assertEquals("网页标题", ((Toolbar) a.findViewById(R.id.activity_toolbar_id)).getTitle());
    }

    @Test
    public void webScreenGoesBackThroughItsHistoryAndItsMenuOpensOrCopiesTheUrl() {
        Article article = firstArticle();
        WebViewActivity a = startWeb(article);
        WebViewFragment page = webFragment(a);
        // The WebView does not load pages under Robolectric: its history is filled as loads would fill it.
        WebView webView = (WebView) page.getView();
        // The article's URL becomes the first history entry and the followed link the second, as
        // two real loads would leave them.
        shadowOf(webView).pushEntryToHistory(article.getUrl());
        String link = server.baseUrl() + "page/duanzi/d1";
        page.loadUrl(link);
        shadowOf(webView).pushEntryToHistory(link);

        Toolbar toolbar = a.findViewById(R.id.activity_toolbar_id);
        // Copy URL takes the page's current address, the followed link, not the article's.
        toolbar.getMenu().performIdentifierAction(R.id.webview_copy_url, 0);
        ClipboardManager clipboard = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(link, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // "View origin" opens the article's own address in the browser.
        toolbar.getMenu().performIdentifierAction(R.id.webview_view_origin, 0);
        Intent browser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(article.getUrl(), browser.getDataString());

        // The first back steps the WebView back to the article and keeps the activity; the second,
        // with no history left, finishes it.
        a.onBackPressed();
        assertEquals(article.getUrl(), page.getUrl());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void articleBarShowsCommentCountFavouritesSharesAndOpensComments() {
        logIn(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        final WebViewActivity a = startWeb(firstArticle());
        // article/info brings the comment count (one seeded comment on a1).
        waitFor("article info", () -> "1".equals(text(a, R.id.article_item_comment)));

        // A favourite tap is checked in the store itself, for this user, type and article id.
        a.findViewById(R.id.article_item_shoucang).performClick();
        waitFor("favourite", () -> server.store().isShoucang("u1001", Store.DT_ARTICLE, "a1"));
        final ImageView star = a.findViewById(R.id.article_item_shoucang_iv);
        // The star changes to the filled primary drawable only after the favourite is saved.
        waitFor("star", () -> shadowOf(star.getDrawable()).getCreatedFromResId() == R.drawable.ic_shoucang_primary_20dp);

        // Share: the panel opens, and WeChat accepts the article (the panel closes, no failure toast).
        a.findViewById(R.id.article_item_share).performClick();
        // The share panel is the latest dialog; tapping the first target must close it.
        Dialog panel = ShadowDialog.getLatestDialog();
        assertTrue(panel.isShowing());
        panel.findViewById(R.id.share_item_wechat_friends).performClick();
        assertFalse(panel.isShowing());
        // No toast after sharing means the share went through without a failure message.
        assertNull(ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.article_item_comment).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(CommentListActivity.class.getName(), next.getComponent().getClassName());
        // The comment list receives the article's id and the type code 201.
        assertEquals("a1", next.getStringExtra("data_id"));
        assertEquals(201, next.getIntExtra("data_type", 0));
    }

    @Test
    public void articleBarTakesNoFavouriteTapBeforeItHasAnArticle() {
        // The action bar is inflated alone, so it holds no article; a favourite tap on it must
        // start no animation on the star.
        Activity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        View bar = LayoutInflater.from(host).inflate(R.layout.view_webview_article_action, new FrameLayout(host), false);
        bar.findViewById(R.id.article_item_shoucang).performClick();
        assertNull(bar.findViewById(R.id.article_item_shoucang_iv).getAnimation());
    }

    // ---------------------------------------------------------------- helpers

    private static TopicDetailActivity startTopic(Topic topic) {
        // TopicDetailActivity reads its topic from the parcelable extra extra_topic.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicDetailActivity.class);
        intent.putExtra("extra_topic", topic);
        return Robolectric.buildActivity(TopicDetailActivity.class, intent).setup().get();
    }

    /** A discussion as a server reply would carry it (its icon an absolute URL). */
    private DiscussDetailActivity startDiscuss(String id) {
        // The stored seed's icon is made absolute in place, then a Gson round trip turns the
        // Store.Discuss into the app's Discuss by matching field names.
        Store.Discuss seed = server.store().discussions.get(id);
        seed.icon = Store.abs(server.baseUrl(), seed.icon);
        Discuss discuss = new Gson().fromJson(new Gson().toJson(seed), Discuss.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DiscussDetailActivity.class);
        intent.putExtra("param_discuss", discuss);
        return Robolectric.buildActivity(DiscussDetailActivity.class, intent).setup().get();
    }

    /** The newest article of article/list. */
    private Article firstArticle() {
        // The list is read from offset 0; the first item's data is the newest article.
        final List<ArticleItem> articles = new ArrayList<>();
        RequestManager.runRequest(new ArticleApi().list(0, new ApiCallback<DataResponse<List<ArticleItem>>>() {
            @Override
            public void onFinish(DataResponse<List<ArticleItem>> r) {
                articles.addAll(r.getData());
            }
        }), this);
        waitFor("articles", () -> !articles.isEmpty());
        return articles.get(0).getData();
    }

    private static WebViewActivity startWeb(Article article) {
        // The WebObject carries title, URL and the Article itself; param_intercept set to true is
        // what sends page loads through the interceptor tested above.
        WebObject web = new WebObject.Builder().title(article.getTitle()).url(article.getUrl()).data(article).build();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class);
        intent.putExtra("param_web_object", web);
        intent.putExtra("param_intercept", true);
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    private static WebViewFragment webFragment(WebViewActivity a) {
        // The page is the fragment in webview_fragment; the cast fails if another fragment is
        // placed there.
        Fragment f = a.getSupportFragmentManager().findFragmentById(R.id.webview_fragment);
        return (WebViewFragment) f;
    }

    /** WebInterceptor keeps its rules for the whole process; drop what an earlier test of this JVM loaded. */
    private static void resetInterceptors() throws Exception {
        // The static field is reached by reflection and set to null, so the next use of the
        // interceptor reloads its rules.
        Field field = WebInterceptor.class.getDeclaredField("interceptors");
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Logs the test user in on the login screen the intent starts. */
    private static void logIn(Intent loginIntent) {
        // The fixed test credentials are typed in; the screen finishing is taken as the sign that
        // the login succeeded.
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
        ((EditText) login.findViewById(R.id.login_et_username)).setText("13800138000");
        ((EditText) login.findViewById(R.id.login_et_password)).setText("123456");
        login.findViewById(R.id.login_button).performClick();
        waitFor("login", login::isFinishing);
    }

    /** Scrolls the list to its last row; the scroll settles there, as after a user's fling. */
    private static void scrollToEnd(RecyclerView list) {
        // The list first jumps to the row before the last, then smooth-scrolls to the last, so
        // scroll listeners see a real scroll reaching the end: with 10 rows it jumps to 8, then
        // scrolls to 9; max keeps the jump at 0 or above for one or no rows.
        int last = list.getAdapter().getItemCount() - 1;
        list.scrollToPosition(Math.max(0, last - 1));
        run(100);
        list.smoothScrollToPosition(last);
        run(1000);
    }

    private static List<String> jokeIds(RecyclerView list) {
        // getDataCount counts only the adapter's data items, so ad and footer rows are left out;
        // each item is cast to DuanziItem and gives its joke's id.
        AdRecyclerAdapter<?> adapter = (AdRecyclerAdapter<?>) list.getAdapter();
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < adapter.getDataCount(); i++) {
            ids.add(((DuanziItem) adapter.getItem(i)).getData().getId());
        }
        return ids;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        // Only TextViews that are shown and not empty are collected, in depth-first order, so
        // hidden or blank views never shift the indexes tests read.
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }

    private static String read(WebResourceResponse response) throws Exception {
        // The response stream is read in 4096-byte chunks until read returns no more bytes, then
        // decoded as UTF-8.
        InputStream in = response.getData();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}

/*
 * Drives the joke screens end to end under Robolectric against the inherited server: the main
 * channel list, a joke's detail with its comments, the comment list screen, sharing to WeChat, the
 * image preview and the video and GIF players. Tests find views by matching the joke or comment
 * text the server holds, tap them, then use waitFor or run to let network replies and the main
 * looper settle before checking the screen, the server's Store and the local DuanziRepository
 * cache. Robolectric only records the activities the app starts, so startNext builds the next
 * requested screen from its intent. Tests that need a user log in directly as ME through
 * UserManager.onLogin.
 */
package com.gartedor.qiqu;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.gartedor.easyandroid.ui.pulltorefresh.PtrRecyclerView;
import com.gartedor.free2017.app.user.UserManager;
import com.gartedor.free2017.data.config.AppConfig;
import com.gartedor.free2017.data.database.dao.DuanziRepository;
import com.gartedor.free2017.data.model.Duanzi;
import com.gartedor.free2017.data.model.Image;
import com.gartedor.free2017.data.model.User;
import com.gartedor.free2017.ui.comment.CommentAdapter;
import com.gartedor.free2017.ui.comment.CommentListActivity;
import com.gartedor.free2017.ui.common.ImagePreviewActivity;
import com.gartedor.free2017.ui.duanzi.DuanziDetailActivity;
import com.gartedor.free2017.ui.duanzi.VideoPlayerActivity;
import com.gartedor.free2017.ui.main.MainActivity;
import com.gartedor.free2017.ui.shoucang.ShoucangActivity;
import com.gartedor.free2017.ui.user.LoginActivity;
import com.gartedor.free2017.ui.view.image.GifImageView;
import com.gartedor.free2017.ui.view.image.SquareImageGridLayout;
import com.gartedor.free2017.ui.view.video.QiVideoPlayer;
import com.gartedor.free2017.util.FileUtils;
import com.gartedor.free2017.util.StringEncoder;
import com.gartedor.free2017.util.VideoPlaybackTracker;
import com.google.android.exoplayer2.SimpleExoPlayer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import apiserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A joke and what a user does with it: like, favourite, comments, share, image preview, video. */
@Config(qualifiers = "w360dp-h1000dp")
public class DuanziTest extends AppTest {

    /**
     * The user tests log in as; its id u1001 is also the author of some server comments, such as
     * c4, which is why deleting c4 succeeds.
     */
    private static final User ME = new User("u1001", "测试用户", "files/avatar_1.png", 1, 100, 25);

    @Test
    public void likingAJokeRaisesItsCountOnTheServerInTheRowAndInTheCache() {
        // Opens the main screen and waits until d1's row is shown.
        RecyclerView list = channelList();
        // d1 starts with 12 likes.
        TextView like = row(list, "d1").findViewById(R.id.duanzi_item_like);
        assertEquals("12", like.getText().toString());

        // The row and the cache update only after the server's reply, so both are checked by
        // polling.
        like.performClick();
        waitFor("the like on the server", () -> server.joke("d1").likecnt == 13);
        waitFor("the row's count", () -> "13".equals(likes(row(list, "d1"))));
        // Loads the row straight from the greenDAO DAO, bypassing the screen, to check that the
        // cache got the liked flag and the new count.
        Duanzi cached = new DuanziRepository().getDao().load("d1");
        assertTrue(cached.isLiked());
        assertEquals(13, cached.getLikecnt());

        // only once: there is no unlike
        row(list, "d1").findViewById(R.id.duanzi_item_like).performClick();
        // Gives a second tap time to reach the server; the count staying at 13 shows a like cannot
        // be taken back or repeated.
        run(500);
        assertEquals(13, server.joke("d1").likecnt);
        assertEquals("13", likes(row(list, "d1")));

        // the detail's header likes another joke the same way
        DuanziDetailActivity detail = openDetail(list, "d5");
        // The detail header of d5 uses the same like control.
        detail.findViewById(R.id.duanzi_item_like).performClick();
        // The header already shows 8 right after the tap; the server and the cache are checked
        // after.
        assertEquals("8", likes(detail.getWindow().getDecorView()));
        waitFor("the like on the server", () -> server.joke("d5").likecnt == 8);
        assertEquals(8, new DuanziRepository().getDao().load("d5").getLikecnt());
    }

    @Test
    public void favouritingFromARowPutsTheJokeInTheFavouritesListAndTheDetailTakesItOut() {
        // Favouriting needs a user, so the test logs in directly.
        UserManager.getInstance().onLogin(ME);
        RecyclerView list = channelList();
        TextView shoucang = row(list, "d2").findViewById(R.id.duanzi_item_shoucang);
        shoucang.performClick();
        // The label switches to 已收藏 at the tap, ahead of the server's reply.
        assertEquals("已收藏", shoucang.getText().toString());
        waitFor("the favourite on the server", () -> server.store().isShoucang("u1001", Store.DT_DUANZI, "d2"));
        // The cached row carries the favourite flag too.
        assertTrue(new DuanziRepository().getDao().load("d2").isShoucang());

        // The favourites screen lists what the server holds, so the joke shows there only once the
        // server has stored it.
        Activity favourites = Robolectric.buildActivity(ShoucangActivity.class).setup().get();
        RecyclerView favouriteList = favourites.findViewById(R.id.duanzi_recyclerview);
        waitFor("the favourites list", () -> contents(favouriteList).contains(server.joke("d2").content));

        // The detail opened from the same list shows d2 as favourited; a tap on its header takes
        // it out again on the server.
        DuanziDetailActivity detail = openDetail(list, "d2");
        TextView header = detail.findViewById(R.id.duanzi_item_shoucang);
        assertEquals("已收藏", header.getText().toString());
        header.performClick();
        assertEquals("收藏", header.getText().toString());
        waitFor("the favourite gone from the server", () -> !server.store().isShoucang("u1001", Store.DT_DUANZI, "d2"));
    }

    @Test
    public void aLoggedOutUserIsAskedToLogInToFavouriteOrCommentAndNothingChanges() {
        // No user is logged in here, so each protected action must lead to the login screen.
        RecyclerView list = channelList();
        TextView rowShoucang = row(list, "d2").findViewById(R.id.duanzi_item_shoucang);
        rowShoucang.performClick();
        // The tap starts the login screen instead of favouriting.
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Waits until the row's label reads 收藏 again, since the list may redraw it.
        waitFor("the row redrawn", () -> "收藏".equals(((TextView) row(list, "d2").findViewById(R.id.duanzi_item_shoucang)).getText().toString()));

        DuanziDetailActivity detail = openDetail(list, "d2");
        TextView shoucang = detail.findViewById(R.id.duanzi_item_shoucang);
        shoucang.performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        // In the detail the same tap starts login and the label stays unchanged.
        assertEquals("收藏", shoucang.getText().toString());

        ((EditText) detail.findViewById(R.id.duanzi_bottom_comment_edittext)).setText("没登录也想说");
        // Sending a comment while logged out also starts login.
        detail.findViewById(R.id.duanzi_bottom_comment_send).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Gives any stray request time to arrive, so the absence checks below mean something.
        run(300);
        assertNull(comment("没登录也想说"));
        assertFalse(server.store().isShoucang("u1001", Store.DT_DUANZI, "d2"));
    }

    @Test
    public void aPostedCommentAndAReplyAppearInTheList() {
        UserManager.getInstance().onLogin(ME);
        DuanziDetailActivity detail = openDetail("d1");
        final RecyclerView comments = detail.findViewById(R.id.news_recyclerview);
        // The detail loads d1's comments after opening; the test waits for one of them.
        waitFor("the comments", () -> contents(comments).contains("哈哈哈，太真实了"));

        EditText input = detail.findViewById(R.id.duanzi_bottom_comment_edittext);
        input.setText("第一条评论");
        detail.findViewById(R.id.duanzi_bottom_comment_send).performClick();
        waitFor("the comment in the list", () -> contents(comments).contains("第一条评论"));
        // The header's count moves to 5 after the post.
        assertEquals("5评论", ((TextView) detail.findViewById(R.id.duanzi_item_comment)).getText().toString());
        // Index 0 is the joke's header row, so the new comment is placed first among the comments.
        assertEquals("第一条评论", contents(comments).get(1)); // right under the joke's header
        // The input is cleared after sending.
        assertEquals("", input.getText().toString());

        // reply to c1 (by another user) through the comment's menu
        openMenu(comments, "哈哈哈，太真实了");
        // Picking the reply item shows a bar naming the comment being answered.
        choose("回复");
        TextView replyTo = detail.findViewById(R.id.comment_replay_user);
        assertTrue(replyTo.isShown());
        // The bar's text ends with " : " and the quoted comment.
        assertTrue(replyTo.getText().toString().endsWith(" : 哈哈哈，太真实了"));
        input.setText("我来回复");
        detail.findViewById(R.id.duanzi_bottom_comment_send).performClick();
        waitFor("the reply in the list", () -> contents(comments).contains("我来回复"));
        // Sending hides the reply bar again.
        assertFalse(replyTo.isShown());

        // the reply follows the thread of c1 (c1, c2, c3), as the server lists it too
        List<String> shown = contents(comments);
        // The reply is shown right after 楼上段子手本人？, the last of c1's thread, not at the top.
        assertEquals(shown.indexOf("楼上段子手本人？") + 1, shown.indexOf("我来回复"));
        // On the server the reply has c1 as parent and belongs to u1001.
        Store.Comment reply = comment("我来回复");
        assertEquals("c1", reply.parent);
        assertEquals("u1001", reply.user);
        int count = server.store().comments.size();
        // The input was cleared by the reply, so this tap must send nothing; run gives a request
        // time to show up.
        detail.findViewById(R.id.duanzi_bottom_comment_send).performClick(); // empty input: nothing sent
        run(300);
        assertEquals(count, server.store().comments.size());
    }

    @Test
    public void deletingAnOwnCommentRemovesItOnTheServerAndFromTheList() {
        UserManager.getInstance().onLogin(ME);
        DuanziDetailActivity detail = openDetail("d1");
        final RecyclerView comments = detail.findViewById(R.id.news_recyclerview);
        waitFor("the comments", () -> contents(comments).contains("笑出声了"));
        ((EditText) detail.findViewById(R.id.duanzi_bottom_comment_edittext)).setText("第一句");
        detail.findViewById(R.id.duanzi_bottom_comment_send).performClick();
        waitFor("the new comment", () -> contents(comments).contains("第一句"));

        openMenu(comments, "笑出声了"); // c4, by u1001, under the new one and the joke's header
        choose("删除");
        // Waits for the deleted row to leave the list; the list then shows the header, the new
        // comment and the rest of d1's comments in order.
        waitFor("the row to go", () -> !contents(comments).contains("笑出声了"));
        assertEquals(Arrays.asList(server.joke("d1").content, "第一句", "哈哈哈，太真实了", "谢谢支持", "楼上段子手本人？"),
                contents(comments));
        assertEquals("5评论", ((TextView) detail.findViewById(R.id.duanzi_item_comment)).getText().toString());
        // c4 is gone on the server while c1 stays.
        assertFalse(server.store().comments.containsKey("c4"));
        assertTrue(server.store().comments.containsKey("c1"));

        // another user's comment: the server refuses, the row stays
        openMenu(comments, "哈哈哈，太真实了");
        choose("删除");
        // Deleting another user's comment is refused; the test waits for the server's message as a
        // toast.
        waitFor("the refusal", () -> "只能删除自己的评论".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // Both the server and the list still hold c1.
        assertTrue(server.store().comments.containsKey("c1"));
        assertTrue(contents(comments).contains("哈哈哈，太真实了"));
    }

    @Test
    public void theCommentsPageOnToTheEnd() {
        // Adds 15 comments to d9 while holding the store's lock.
        synchronized (server.store()) {
            for (int i = 1; i <= 15; i++) {
                Store.Comment c = new Store.Comment();
                c.id = "cp" + i;
                c.dt = Store.DT_DUANZI;
                c.did = "d9";
                c.user = "u1002";
                c.content = "第" + i + "楼";
                // Times sit just below c1's and grow with i, so cp15 is the newest and 第15楼 leads
                // the list; for example cp1 is 999 below c1's time.
                c.time = server.store().comments.get("c1").time - 1000 + i;
                server.store().comments.put(c.id, c);
            }
        }
        DuanziDetailActivity detail = openDetail("d9");
        final RecyclerView comments = detail.findViewById(R.id.news_recyclerview);
        final List<String> seen = new ArrayList<>();
        // The first page starts with the newest of them.
        waitFor("the first page", () -> contents(comments).contains("第15楼"));
        // Each round records every text not seen yet, in the order shown, then scrolls 400 pixels;
        // it stops once the oldest, 第1楼, has been seen.
        waitFor("all pages", () -> {
            for (String text : contents(comments)) if (!seen.contains(text)) seen.add(text);
            comments.smoothScrollBy(0, 400); // a fling: load-more is checked when it settles
            return seen.contains("第1楼");
        });
        // Expected order: the header, then 第15楼 down to 第1楼, each once, which shows that pages
        // neither repeat nor skip.
        List<String> expected = new ArrayList<>();
        expected.add(server.joke("d9").content);
        for (int i = 15; i >= 1; i--) expected.add("第" + i + "楼");
        assertEquals(expected, seen);
    }

    @Test
    public void aFailedPageOfCommentsIsAskedForAgainAndARefreshUnderTheJokeShowsTheFirstPage() {
        // The rows that may be on screen after the refresh: the header, d1's four own comments,
        // then the eight old comments the first page holds.
        List<String> page = new ArrayList<>(Arrays.asList(server.joke("d1").content, "笑出声了", "哈哈哈，太真实了", "谢谢支持", "楼上段子手本人？"));
        synchronized (server.store()) {
            for (int i = 1; i <= 12; i++) { // threads older than the joke's own
                Store.Comment c = new Store.Comment();
                c.id = "cx" + i;
                c.did = "d1";
                c.dt = Store.DT_DUANZI;
                c.user = "u1004";
                c.content = "旧评论" + i;
                // Each old comment is 100000 plus 60 per index older than now, so cx1 is the
                // newest of them and cx12 the oldest.
                c.time = Store.now() - 100000 - i * 60;
                server.store().comments.put(c.id, c);
                // Only cx1 to cx8 belong to the first page.
                if (i <= 8) page.add(c.content);
            }
        }
        DuanziDetailActivity detail = openDetail("d1");
        final PtrRecyclerView comments = detail.findViewById(R.id.news_recyclerview);
        final CommentAdapter adapter = (CommentAdapter) comments.getAdapter();
        // The first page holds 12 comments: d1's four and cx1 to cx8.
        waitFor("the first page", () -> adapter.getDataCount() == 12);

        // a page that fails to load is asked for again
        comments.scrollToPosition(adapter.getItemCount() - 1);
        // Lets the scroll settle before the host is changed.
        run(300);
        // Points the API at port 1 on the local host, where the connection fails, so the next page
        // fails to load.
        AppConfig.getInstance().save("api_host", "http://127.0.0.1:1/");
        comments.startLoadMore();
        // The load-more view stops loading once the failure is handled.
        waitFor("the failure", () -> !comments.getLoadMoreView().isLoading());
        // Restores the server's host; the same page asked for again brings the remaining four, cx9
        // to cx12, so 12 + 4 = 16.
        AppConfig.getInstance().save("api_host", server.baseUrl());
        comments.startLoadMore();
        waitFor("the second page", () -> adapter.getDataCount() == 16);

        // a refresh while the end shows: the rows shown are the first page's
        comments.scrollToPosition(adapter.getItemCount() - 1);
        run(300);
        // A refresh while scrolled to the end reloads the first page, so the count falls back to
        // 12.
        comments.startRefresh();
        waitFor("the first page again", () -> adapter.getDataCount() == 12);
        run(300);
        // The rows shown must be a contiguous run of the first page's rows; the message prints
        // them if not.
        assertTrue(contents(comments).toString(), Collections.indexOfSubList(page, contents(comments)) >= 0);
    }

    @Test
    public void theCommentListScreenListsAndTakesAnArticlesComments() {
        UserManager.getInstance().onLogin(ME);
        // Opens the comment list screen for article a1 with data type 201.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentListActivity.class);
        intent.putExtra("data_id", "a1");
        intent.putExtra("data_type", 201);
        CommentListActivity screen = Robolectric.buildActivity(CommentListActivity.class, intent).setup().get();
        final RecyclerView comments = screen.findViewById(R.id.news_recyclerview);
        // a1 has exactly one comment on the server, 有道理.
        waitFor("the article's comments", () -> contents(comments).equals(Collections.singletonList("有道理")));

        ((EditText) screen.findViewById(R.id.duanzi_bottom_comment_edittext)).setText("说得对");
        screen.findViewById(R.id.duanzi_bottom_comment_send).performClick();
        // A posted comment goes above the existing one.
        waitFor("the new comment on top", () -> contents(comments).equals(Arrays.asList("说得对", "有道理")));
        // The stored comment carries the screen's type and id.
        assertEquals(201, comment("说得对").dt);
        assertEquals("a1", comment("说得对").did);
    }

    @Test
    public void theCommentListScreenOpensAtItsFirstComment() {
        // Fifteen article comments on a2; each is 60 seconds per index older than now, so cl1 is
        // the newest.
        synchronized (server.store()) {
            for (int i = 1; i <= 15; i++) {
                Store.Comment c = new Store.Comment();
                c.id = "cl" + i;
                c.dt = Store.DT_ARTICLE;
                c.did = "a2";
                c.user = "u1002";
                c.content = "长评论第" + i + "条";
                c.time = Store.now() - i * 60;
                server.store().comments.put(c.id, c);
            }
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentListActivity.class);
        intent.putExtra("data_id", "a2");
        intent.putExtra("data_type", 201);
        CommentListActivity screen = Robolectric.buildActivity(CommentListActivity.class, intent).setup().get();
        final RecyclerView comments = screen.findViewById(R.id.news_recyclerview);
        final CommentAdapter adapter = (CommentAdapter) comments.getAdapter();
        // The first page holds 10 of the 15.
        waitFor("the first page", () -> adapter.getDataCount() == 10);
        run(100);
        // Once the page has arrived the list sits at its first position, so the newest comment,
        // 长评论第1条, is on top.
        assertEquals(0, comments.getChildAdapterPosition(comments.getChildAt(0)));
        assertEquals("长评论第1条", contents(comments).get(0));
    }

    @Test
    public void theShareDialogHandsAJokeToWeChat() throws Exception {
        // The WeChat SDK hands a request over only when it finds the WeChat package with the
        // signature it expects.
        installWeChat();
        // Points d3's image at a file whose picture does not load, for the last part of this test.
        server.joke("d3").images.get(0).url = "files/gone.gif";
        RecyclerView list = channelList();
        row(list, "d1").findViewById(R.id.duanzi_item_share).performClick();
        // The share panel is the latest dialog; choosing an item closes it.
        Dialog panel = ShadowDialog.getLatestDialog();
        assertTrue(panel.isShowing());
        panel.findViewById(R.id.share_item_wechat_friends).performClick();
        assertFalse(panel.isShowing());

        // The SDK's request is the next started intent aimed at the WeChat package; its extras
        // carry the message.
        Intent sent = toWeChat();
        // A text joke goes as text to a chat, scene 0.
        assertEquals(server.joke("d1").content, sent.getStringExtra("_wxtextobject_text"));
        assertEquals(0, sent.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1)); // WXSceneSession

        // an image joke goes to the moments as a web page with a thumbnail of its image
        row(list, "d2").findViewById(R.id.duanzi_item_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.share_item_wechat_circle).performClick();
        sent = toWeChat();
        assertEquals(1, sent.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1)); // WXSceneTimeline
        assertEquals(server.joke("d2").content, sent.getStringExtra("_wxobject_title"));
        assertTrue(sent.getStringExtra("_wxwebpageobject_webpageUrl").contains("d2"));
        // A non-empty thumbnail was made from the joke's image.
        assertTrue(sent.getByteArrayExtra("_wxobject_thumbdata").length > 0);

        // a joke whose picture does not load goes with the app's icon
        scrollTo(list, "d3").findViewById(R.id.duanzi_item_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.share_item_wechat_friends).performClick();
        sent = toWeChat();
        assertEquals(server.joke("d3").content, sent.getStringExtra("_wxobject_title"));
        // Even without its image, the joke is sent with a non-empty thumbnail.
        assertTrue(sent.getByteArrayExtra("_wxobject_thumbdata").length > 0);
    }

    @Test
    public void thePreviewPagesThroughAJokesImagesAndSavesOneToTheGallery() {
        RecyclerView list = channelList();
        View grid = scrollTo(list, "d6").findViewById(R.id.duanzi_item_multi_image);
        // With three cells across the grid, its middle point falls in the second cell.
        tap(grid, grid.getWidth() / 2, grid.getHeight() / 2); // the second of three cells
        // The tap asks for the preview screen; startNext builds it from that intent.
        ImagePreviewActivity preview = startNext(ImagePreviewActivity.class);
        ViewPager pager = preview.findViewById(R.id.image_preview_viewpager);
        Toolbar toolbar = preview.findViewById(R.id.activity_toolbar_id);
        assertEquals(3, pager.getAdapter().getCount());
        // The title shows the current page and the count, one-based, here " (2/3)".
        assertEquals(" (2/3)", toolbar.getTitle().toString());
        // Jumps without animation to the third image; the title follows.
        pager.setCurrentItem(2, false);
        run(100);
        assertEquals(" (3/3)", toolbar.getTitle().toString());
        assertTrue(pageView(pager, R.id.image_preview_photoview).isShown());

        preview.findViewById(R.id.image_preview_download).performClick();
        // The expected file sits in the gallery directory, named by StringEncoder.encode of the
        // image's full URL with ".jpg" added.
        final File saved = new File(FileUtils.getImageGalleryDir(), StringEncoder.encode(server.baseUrl() + "files/pic_6.jpg") + ".jpg");
        // The download runs in the background, so the test polls for a non-empty file and then for
        // the toast.
        waitFor("the saved image", () -> saved.length() > 0);
        waitFor("the toast", () -> "图片已保存到相册".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void aGifJokesImageOpensInTheGifView() {
        RecyclerView list = channelList();
        // d3's single image opens the preview.
        scrollTo(list, "d3").findViewById(R.id.duanzi_item_single_image).performClick();
        ImagePreviewActivity preview = startNext(ImagePreviewActivity.class);
        ViewPager pager = preview.findViewById(R.id.image_preview_viewpager);
        assertEquals(1, pager.getAdapter().getCount());
        // A single image gets an empty title, without a page counter.
        assertEquals("", ((Toolbar) preview.findViewById(R.id.activity_toolbar_id)).getTitle().toString());
        // A GIF page shows the GIF view and hides the photo view.
        assertTrue(pageView(pager, R.id.image_preview_gifview).isShown());
        assertFalse(pageView(pager, R.id.image_preview_photoview).isShown());
    }

    @Test
    public void aVideoRowPlaysAndReportsItsPosition() {
        RecyclerView list = channelList();
        View row = scrollTo(list, "d4");
        QiVideoPlayer player = row.findViewById(R.id.duanzi_item_video_player);
        String url = player.getDuanzi().getVideoUrl();
        // Gives Robolectric's metadata retriever a duration of 5000 ms for the video's URL.
        ShadowMediaMetadataRetriever.addMetadata(url, MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");

        player.findViewById(R.id.biu_videoplayer_btn_play).performClick();
        Dialog mobile = ShadowDialog.getLatestDialog(); // on mobile data (Robolectric's default): asks first
        ((MaterialDialog) mobile).getActionButton(DialogAction.POSITIVE).performClick();
        // Confirming the mobile data dialog starts playback.
        waitFor("playing", player::isPlaying);
        // Plays about 600 ms before the pause, so the recorded position should be at least 500 and
        // below the 5000 ms length.
        run(600);
        player.findViewById(R.id.biu_videoplayer_btn_play).performClick(); // pause
        assertFalse(player.isPlaying());
        // Pausing leaves the joke's id and position in VideoPlaybackTracker.
        long position = VideoPlaybackTracker.getVideoRecord().playPos;
        assertEquals("d4", VideoPlaybackTracker.getVideoRecord().id);
        assertTrue("position " + position, position >= 500 && position < 5000);

        // full screen resumes there
        player.findViewById(R.id.exo_fullscreen).performClick();
        VideoPlayerActivity full = startNext(VideoPlayerActivity.class);
        // The full-screen activity holds its player as the first child of the placeholder.
        final QiVideoPlayer fullPlayer = (QiVideoPlayer) ((ViewGroup) full.findViewById(R.id.video_player_placeholder)).getChildAt(0);
        waitFor("playing full screen", fullPlayer::isPlaying);
        // Full screen starts from at least the recorded position, not from zero.
        assertTrue(VideoPlaybackTracker.getVideoRecord().playPos >= position);
    }

    @Test
    public void aVideoThatCannotBeLoadedShowsTheErrorAndATapRetries() {
        // On Wi-Fi the player starts without the mobile data question.
        onWifi();
        RecyclerView list = channelList();
        QiVideoPlayer player = scrollTo(list, "d4").findViewById(R.id.duanzi_item_video_player);
        String url = player.getDuanzi().getVideoUrl();
        // Makes reading this URL's metadata throw, so loading fails.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(url), new IllegalArgumentException("unreadable"));

        player.findViewById(R.id.biu_videoplayer_btn_play).performClick();
        // Waits until a view with the load-failed text appears inside the player.
        waitFor("the error", () -> textView(player, R.string.duanzi_video_load_failed) != null);
        View error = textView(player, R.string.duanzi_video_load_failed);
        assertTrue(error.isShown());
        assertFalse(player.isPlaying());

        // Clears the failure and gives the URL a valid duration; a tap on the error then retries
        // and plays.
        ShadowMediaMetadataRetriever.reset();
        ShadowMediaMetadataRetriever.addMetadata(url, MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        error.performClick();
        waitFor("playing after the retry", player::isPlaying);
        assertFalse(error.isShown());
    }

    @Test
    public void aVideoRowLetsGoOfEachPlayerItIsDoneWithAndPlaysAgain() {
        onWifi();
        RecyclerView list = channelList();
        QiVideoPlayer player = scrollTo(list, "d4").findViewById(R.id.duanzi_item_video_player);
        ShadowMediaMetadataRetriever.addMetadata(player.getDuanzi().getVideoUrl(), MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");

        // Each play returns the player in use, already checked to be unreleased.
        SimpleExoPlayer first = play(player);
        // Binding the row again must release the player that was playing.
        player.showDuanziInfo(player.getDuanzi()); // the row bound again
        assertTrue(released(first));

        SimpleExoPlayer second = play(player);
        // An explicit release, as a host screen does, releases the second player.
        player.release(); // as a host does
        waitFor("the release", () -> released(second));
        SimpleExoPlayer third = play(player);

        // Scrolling 5000 pixels detaches the row; the player that was playing in it is released.
        list.scrollBy(0, 5000); // the row leaves the screen while playing
        run(100);
        assertFalse(player.isAttachedToWindow());
        waitFor("the release", () -> released(third));
    }

    @Test
    public void aGifRowBoundToAnotherGifPlaysTheNewOneWhenTapped() {
        GifImageView gif = scrollTo(channelList(), "d3").findViewById(R.id.duanzi_item_single_image);
        gif.showImage(gifImage("anim_1.gif"), true, false);
        // Keeps the first GifDrawable to compare with later.
        waitFor("the first GIF", () -> gif.getDrawable() instanceof GifDrawable);
        Drawable first = gif.getDrawable();

        gif.showImage(gifImage("anim_2.gif"), false, false); // bound to another GIF, shown still
        gif.showImage(gifImage("anim_2.gif"), true, false); // as its badge's tap does
        // A GifDrawable other than the first shows that the second GIF replaced it.
        waitFor("the second GIF", () -> gif.getDrawable() instanceof GifDrawable && gif.getDrawable() != first);
    }

    @Test
    public void anImageGridWithNothingToShowTakesNoHeight() {
        SquareImageGridLayout grid = new SquareImageGridLayout(RuntimeEnvironment.getApplication());
        // Exact width 300 and unspecified height: an empty grid measures to height 0.
        grid.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        assertEquals(0, grid.getMeasuredHeight());
    }

    // ------------------------------------------------------------------------------------------ helpers

    private static void onWifi() {
        // Sets the active network in the ConnectivityManager shadow to a connected Wi-Fi network.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)); // on Wi-Fi: no question
    }

    /** Taps play until the video plays; the player it plays on. */
    private static SimpleExoPlayer play(QiVideoPlayer player) {
        player.findViewById(R.id.biu_videoplayer_btn_play).performClick();
        waitFor("playing", player::isPlaying);
        // Reads QiVideoPlayer's private field "player" by reflection.
        SimpleExoPlayer playing = ReflectionHelpers.getField(player, "player");
        assertFalse("playing on a released player", released(playing));
        return playing;
    }

    private static boolean released(SimpleExoPlayer player) {
        // Reads SimpleExoPlayer's private "released" flag by reflection, so this depends on that
        // field's name in the library.
        return ReflectionHelpers.getField(player, "released");
    }

    private Image gifImage(String file) {
        Image image = new Image(server.baseUrl() + "files/" + file);
        // Marks the image as a GIF (1) so the view treats it as animated.
        image.setIsgif(1);
        return image;
    }


    private RecyclerView channelList() {
        // Builds MainActivity, finds the visible joke list and waits until d1's content is shown;
        // callers rely on d1 being on screen.
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView list = shown(main.getWindow().getDecorView());
        waitFor("the jokes", () -> contents(list).contains(server.joke("d1").content));
        return list;
    }

    private static Intent nextStarted() {
        // Takes the next started intent from the application's shadow; each call consumes one, so
        // an extra call loses an intent.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The next request started for WeChat (what the SDK hands to the WeChat app). */
    private static Intent toWeChat() {
        // A one-slot array lets the lambda hand out the intent it found.
        final Intent[] sent = new Intent[1];
        waitFor("a request to WeChat", () -> {
            Intent next = nextStarted();
            // Intents for other packages are consumed and dropped while polling.
            if (next != null && next.getComponent() != null && "com.tencent.mm".equals(next.getComponent().getPackageName())) sent[0] = next;
            return sent[0] != null;
        });
        return sent[0];
    }

    /** Starts the activity the app asked for last, as the OS would. */
    private static <T extends Activity> T startNext(Class<T> cls) {
        Intent intent = nextStarted();
        // Fails fast if the app asked for a different screen.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** A view of the pager's current page. */
    private static View pageView(ViewPager pager, int id) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // The current page is the child whose left edge equals the pager's scroll offset;
            // other loaded pages sit a page width away.
            if (page.getLeft() - pager.getScrollX() == 0 && page.findViewById(id) != null) return page.findViewById(id);
        }
        throw new AssertionError("no current page");
    }

    private DuanziDetailActivity openDetail(String id) {
        return openDetail(channelList(), id);
    }

    /** Opens a joke's detail as its row's comment icon does. */
    private DuanziDetailActivity openDetail(RecyclerView list, String id) {
        scrollTo(list, id).findViewById(R.id.duanzi_item_comment).performClick();
        return startNext(DuanziDetailActivity.class);
    }

    /** The joke list shown (the current channel's). */
    private static RecyclerView shown(View view) {
        // Depth-first search for a visible view with the joke list's id; hidden lists of other
        // channels are skipped.
        if (view.getId() == R.id.duanzi_recyclerview && view.isShown()) return (RecyclerView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView found = shown(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** The row of a joke, scrolled into view. */
    private View scrollTo(RecyclerView list, String id) {
        String content = server.joke(id).content;
        // Scrolls 300 pixels at a time, at most one step per adapter item, running the looper 50
        // ms after each so new rows are bound before the next look.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, id);
            if (row != null) return row;
            list.scrollBy(0, 300);
            run(50);
        }
        throw new AssertionError("no row for " + id + " " + content);
    }

    private View row(RecyclerView list, String id) {
        // Only rows currently attached are searched; null means the joke is not on screen.
        String content = server.joke(id).content;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.duanzi_item_content);
            if (text != null && content.equals(text.getText().toString())) return list.getChildAt(i);
        }
        return null;
    }

    /** The view under root showing the text of the string resource, or null. */
    private static View textView(View root, int text) {
        ArrayList<View> found = new ArrayList<>();
        // Collects views whose text contains the resolved string and returns the first.
        root.findViewsWithText(found, root.getResources().getString(text), View.FIND_VIEWS_WITH_TEXT);
        return found.isEmpty() ? null : found.get(0);
    }

    private static String likes(View row) {
        return ((TextView) row.findViewById(R.id.duanzi_item_like)).getText().toString();
    }

    private static View commentRow(RecyclerView list, String content) {
        // Unlike row, it fails the test when the comment is not shown.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.comment_item_content);
            if (text != null && content.equals(text.getText().toString())) return list.getChildAt(i);
        }
        throw new AssertionError("no comment " + content);
    }

    /** The joke texts or comment texts of the rows shown, in order. */
    private static List<String> contents(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Comment rows are read from their comment text; otherwise the joke text is used,
            // which covers the detail's header row.
            TextView text = row.findViewById(R.id.comment_item_content);
            if (text == null) text = row.findViewById(R.id.duanzi_item_content);
            if (text != null) texts.add(text.getText().toString());
        }
        return texts;
    }

    private Store.Comment comment(String content) {
        // Scans the server's comments by text under the store's lock; it returns the first match,
        // or null if none.
        synchronized (server.store()) {
            for (Store.Comment c : server.store().comments.values()) {
                if (c.content.equals(content)) return c;
            }
        }
        return null;
    }

    /** Taps a comment until its menu shows (a tap on a row that is being rebound is lost). */
    private static void openMenu(RecyclerView comments, String content) {
        // Each round checks for a showing list dialog and taps the row again if there is none, so
        // extra taps do no harm until the menu appears.
        waitFor("the menu of " + content, () -> {
            if (ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing()
                    && ((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView() != null) {
                return true;
            }
            commentRow(comments, content).performClick();
            return false;
        });
    }

    /** Picks an item of the latest list dialog. */
    private static void choose(String item) {
        // Waits until the list dialog is shown with its item rows laid out.
        waitFor("the list dialog", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ShadowDialog.getLatestDialog().isShowing()
                && ((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView() != null
                && ((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView().getChildCount() > 0);
        RecyclerView items = ((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView();
        for (int i = 0; i < items.getChildCount(); i++) {
            TextView text = items.getChildAt(i).findViewById(R.id.md_title);
            // Matches the item's title exactly, taps it and runs the looper 100 ms so the action
            // can start.
            if (text != null && item.equals(text.getText().toString())) {
                items.getChildAt(i).performClick();
                run(100);
                return;
            }
        }
        throw new AssertionError("no item " + item);
    }

    private static void tap(View view, float x, float y) {
        // Sends a down and an up at the same point 50 ms apart, so the view sees a tap at x, y
        // rather than a click on the whole view.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** WeChat as the device would have it: the package, signed with the certificate the SDK checks for. */
    private static void installWeChat() throws Exception {
        // Reads the signature the SDK checks for from its own class by reflection.
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        info.signatures = new Signature[]{new Signature((String) signature.get(null))};
        // Installs a package named com.tencent.mm signed with that signature in the shadow package
        // manager.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }
}

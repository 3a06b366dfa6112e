/*
 * Drives the main screen end to end under Robolectric against the test's server object: launch
 * through the splash screen, the channel lists with paging, refresh, cache and failed loads, the
 * topic tab, sign-in, back navigation, the first-run principle dialog with its permissions, the me
 * tab's login state and the about screen. The helpers at the end read back what the views show.
 * shownList finds the current channel page's RecyclerView, ids and texts read its joke ids and
 * visible text, footer reaches the load-more row, and notifiedRows counts rows as the adapter's
 * notifications report them. Several tests point api_host at a refused local port to force
 * failures, then restore the server's base URL.
 */
package com.gartedor.qiqu;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.gartedor.easyandroid.ui.pulltorefresh.BaseLoadMoreAdapter;
import com.gartedor.easyandroid.ui.pulltorefresh.PtrRecyclerView;
import com.gartedor.easyandroid.ui.pulltorefresh.impl.PtrLoadMoreView;
import com.gartedor.free2017.app.user.UserManager;
import com.gartedor.free2017.broadcast.Broadcasts;
import com.gartedor.free2017.data.config.AppConfig;
import com.gartedor.free2017.data.config.SignInConfig;
import com.gartedor.free2017.data.database.dao.ChannelRepository;
import com.gartedor.free2017.data.model.User;
import com.gartedor.free2017.ui.listitem.impl.DuanziItem;
import com.gartedor.free2017.ui.main.MainActivity;
import com.gartedor.free2017.ui.setting.AboutActivity;
import com.gartedor.free2017.ui.user.EditUserProfileActivity;
import com.gartedor.free2017.ui.user.LoginActivity;
import com.gartedor.free2017.util.AppUtils;
import com.gartedor.free2017.util.Logger;
import com.gartedor.lib.net.AppDebug;
import com.gartedor.qiqu.splash.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import apiserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher's path to the main screen and its three tabs, against the API server stand-in. */
public class MainScreenTest extends AppTest {

    @Test
    public void launcherReachesMainAndTheChannelTabListsTheServersJokes() {
        MainActivity main = startFromLauncher();
        // The splash image is configured as a relative path and is read back with the server's
        // base URL in front of it.
        assertEquals(server.baseUrl() + "files/splash.jpg", AppConfig.getInstance().getSplashImageUrl());
        // The channels from the server have been saved to the database by the time the launch
        // finishes.
        assertEquals(5, new ChannelRepository().getList().size());

        final RecyclerView list = shownList(main);
        // The first page must be the first PAGE_SIZE ids in the order jokesByTime returns them.
        final List<String> firstPage = jokeIds(server.store().jokesByTime()).subList(0, Store.PAGE_SIZE);
        waitFor("the first page", () -> ids(list).equals(firstPage));
        assertTrue(texts(list).contains(server.joke(firstPage.get(0)).content));

        // the next launch shows the configured splash image
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        final ImageView image = splash.findViewById(R.id.app_splash_bg);
        // The check on the drawable's class waits for Glide to set the loaded bitmap rather than
        // any placeholder.
        waitFor("the splash image", () -> image.getDrawable() instanceof GlideBitmapDrawable);
        splash.finish();

        // the 段子 tab lists its channel's jokes; the next start shows them from the cache, with no server reply
        List<String> textJokes = new ArrayList<>();
        // The jokes of type 4 are the ones this channel is expected to list.
        for (Store.Joke j : server.store().jokesByTime()) if (j.type == 4) textJokes.add(j.id);
        final List<String> duanziPage = textJokes.subList(0, Store.PAGE_SIZE);
        selectChannel(main, "段子");
        final RecyclerView duanzi = shownList(main);
        waitFor("the 段子 page", () -> ids(duanzi).equals(duanziPage));
        main.finish();
        // Port 1 on loopback refuses connections, so the list the new activity shows can only come
        // from the cache.
        AppConfig.getInstance().save("api_host", "http://127.0.0.1:1/");
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        selectChannel(again, "段子");
        final RecyclerView cached = shownList(again);
        waitFor("the cached page", () -> ids(cached).equals(duanziPage));
    }

    @Test
    public void loadMoreAppendsTheNextPagesUntilTheServerHasNoMore() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView list = shownList(main);
        final List<String> all = jokeIds(server.store().jokesByTime());
        // 26 jokes with 10 per page give 10, then 20, then all 26 rows, so the third page is the
        // last.
        assertEquals(26, all.size());
        waitFor("page 1", () -> ids(list).equals(all.subList(0, 10)));

        // scrolling to the end loads page 2
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        waitFor("page 2", () -> ids(list).equals(all.subList(0, 20)));

        // a failed load turns the footer into a retry; its tap loads the page again
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        run(100);
        final PtrLoadMoreView footer = (PtrLoadMoreView) footer(list);
        final TextView footerText = footer.findViewById(R.id.loading_layout_textview);
        // Breaking the host before the tap makes the retried load fail.
        AppConfig.getInstance().save("api_host", "http://127.0.0.1:1/");
        footer.performClick();
        waitFor("the failure", () -> main.getString(R.string.error_load_failed).equals(footerText.getText().toString()));
        // A failed load leaves the 20 rows already shown unchanged.
        assertEquals(all.subList(0, 20), ids(list));
        AppConfig.getInstance().save("api_host", server.baseUrl());
        footer.performClick();
        // With the host restored, the same tap loads the last 6 jokes.
        waitFor("page 3", () -> ids(list).equals(all));
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        run(100);
        // Once the server has no more pages, the load-more text is no longer shown.
        assertFalse(texts(list).contains(main.getString(R.string.str_load_more))); // no more: no footer
    }

    @Test
    public void theTopicTabListsTheTopicsAndPagesOn() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_topic).performClick();
        run(100);
        assertEquals(main.getString(R.string.title_topic), ((Toolbar) main.findViewById(R.id.activity_toolbar_id)).getTitle().toString());
        final PtrRecyclerView list = main.findViewById(R.id.discover_recyclerview);
        // The three topics the server starts with must appear before the test adds more.
        waitFor("the topics", () -> texts(list).containsAll(Arrays.asList("每日一笑", "冷笑话", "萌宠日常")));
        run(100);
        assertFalse(texts(list).contains(main.getString(R.string.str_load_more))); // the server has no more

        // ten more on the server: a refresh shows the first page, the footer's tap the rest
        synchronized (server.store()) {
            // Ten topics, t4 to t13, join the three seeded ones to make 13. A page of 10 then
            // leaves 3 for the second page.
            for (int i = 4; i <= 13; i++) {
                Store.Topic t = new Store.Topic();
                t.id = "t" + i;
                t.title = "话题" + i;
                t.desc = "第" + i + "个话题";
                server.store().topics.put(t.id, t);
            }
        }
        // The counter starts before the refresh, so it follows every notification the refresh
        // sends.
        AtomicInteger rows = notifiedRows(list);
        list.startRefresh();
        final BaseLoadMoreAdapter<?, ?> adapter = (BaseLoadMoreAdapter<?, ?>) list.getAdapter();
        waitFor("the first page", () -> adapter.getDataCount() == 10);
        // The notified count matching the adapter's count means the refresh reported every row it
        // added or removed.
        assertEquals(list.getAdapter().getItemCount(), rows.get());
        // Position 10 is just past the ten data rows, where the footer sits.
        list.scrollToPosition(10);
        run(100);
        assertTrue(texts(list).contains(main.getString(R.string.str_load_more)));
        footer(list).performClick();
        // The footer's tap brings in the remaining 3 topics, for 13 in all.
        waitFor("the second page", () -> adapter.getDataCount() == 13);
        list.scrollToPosition(13);
        run(100);
        assertTrue(texts(list).contains("话题13"));
        assertFalse(texts(list).contains(main.getString(R.string.str_load_more)));
    }

    @Test
    public void aChannelRefreshWithANewJokeAddsItsRow() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        selectChannel(main, "GIF");
        final PtrRecyclerView list = (PtrRecyclerView) shownList(main);
        // Four jokes are seeded for the GIF channel.
        waitFor("the GIF page", () -> ids(list).size() == 4);
        synchronized (server.store()) {
            Store.Joke j = new Store.Joke();
            j.id = "d99";
            // Type 6 matches the jokes the GIF page lists. The time set to now puts this joke at
            // the top of a list ordered by time.
            j.type = 6;
            j.author = "u1004";
            j.content = "又一张动图";
            j.time = Store.now();
            // Reusing the images of joke d3 gives the new joke images like the page's other jokes.
            j.images = server.joke("d3").images;
            server.store().jokes.put(j.id, j);
        }
        AtomicInteger rows = notifiedRows(list);
        list.startRefresh();
        waitFor("the new joke", () -> ids(list).size() == 5);
        // The new joke is inserted at the head of the list.
        assertEquals("d99", ids(list).get(0));
        // The refresh's notifications must account for the added row as well as the full count.
        assertEquals(list.getAdapter().getItemCount(), rows.get());
        run(100);
        assertTrue(texts(list).contains("又一张动图"));
    }

    @Test
    public void recreatedMainScreenShowsOnePageAndClosesItsDialog() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Idling the main looper for 1600 ms lets the delayed principle dialog appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        Dialog principle = ShadowDialog.getLatestDialog();
        assertTrue(principle.isShowing());
        controller.get().findViewById(R.id.main_tab_topic).performClick();
        controller.recreate();
        // Tearing down the old activity during recreate must dismiss its dialog.
        assertFalse(principle.isShowing());
        ViewGroup pages = controller.get().findViewById(R.id.main_fragment_container);
        // The recreated screen must hold one page in its container, not a page restored on top of
        // a new one.
        assertEquals(1, pages.getChildCount());
    }

    @Test
    public void signInRaisesTheScoreOnceADay() {
        UserManager.getInstance().onLogin(new User("u1001", "测试用户", "files/avatar_1.png", 1, 100, 25));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A positive time under this key shows that the screen's refresh of the user's data has
        // finished.
        waitFor("the user's refresh", () -> SignInConfig.getInstance().readLong("update_user_info_time_v154") > 0);
        main.findViewById(R.id.main_tab_me).performClick();
        run(100);
        final TextView button = main.findViewById(R.id.user_center_btn_qiandao);
        final TextView score = main.findViewById(R.id.user_center_tv_score);
        assertEquals("测试用户", ((TextView) main.findViewById(R.id.user_center_name)).getText().toString());
        assertEquals("100分", score.getText().toString());
        assertTrue(button.isEnabled());

        button.performClick();
        // One sign-in adds 5 points, so the score goes from 100 to 105.
        waitFor("the new score", () -> "105分".equals(score.getText().toString()));
        assertEquals(105, server.user("u1001").score);
        assertEquals(main.getString(R.string.str_has_qiandao), button.getText().toString());
        assertFalse(button.isEnabled());

        // the next start the same day: signed in already, the new score kept
        main.finish();
        // Re-initialising UserManager reloads the saved user, which acts as the next start.
        UserManager.getInstance().init();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_me).performClick();
        run(100);
        assertFalse(main.findViewById(R.id.user_center_btn_qiandao).isEnabled());
        assertEquals("105分", ((TextView) main.findViewById(R.id.user_center_tv_score)).getText().toString());

        // where the app forgot it (another phone), the server refuses a second sign-in the same day
        SignInConfig.getInstance().save("last_qiandao_time" + "u1001", 0L);
        main.findViewById(R.id.main_tab_channel).performClick();
        // Leaving the me tab and coming back makes it read the sign-in state again, so the button
        // is enabled.
        main.findViewById(R.id.main_tab_me).performClick();
        run(100);
        final TextView again = main.findViewById(R.id.user_center_btn_qiandao);
        again.performClick();
        // The button is enabled again once the server's refusal has been handled.
        waitFor("the refusal", () -> again.isEnabled());
        assertEquals("今天已经签到过了，明天再来吧", String.valueOf(ShadowToast.getTextOfLatestToast()));
        assertEquals(105, server.user("u1001").score);
    }

    @Test
    public void tappingTheCurrentTabScrollsToTheTopAndBackTwiceQuits() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView list = shownList(main);
        waitFor("page 1", () -> ids(list).size() == 10);
        final LinearLayoutManager layout = (LinearLayoutManager) list.getLayoutManager();
        // Scrolling to the last of the 10 rows moves the first visible row away from 0.
        list.scrollToPosition(9);
        run(100);
        assertTrue(layout.findFirstVisibleItemPosition() > 0);
        // Tapping the channel tab while it is already current scrolls its list to the top.
        main.findViewById(R.id.main_tab_channel).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // the smooth scroll's frames
        assertEquals(0, layout.findFirstCompletelyVisibleItemPosition());

        // on another tab, the first back returns to the channel tab; a second one within 800 ms quits
        main.findViewById(R.id.main_tab_me).performClick();
        // On the me tab, the first back press switches to the channel tab and shows the
        // double-back toast instead of quitting.
        main.onBackPressed();
        assertEquals(main.getString(R.string.double_back_quit), String.valueOf(ShadowToast.getTextOfLatestToast()));
        assertTrue(main.findViewById(R.id.main_tab_channel).isActivated());
        assertFalse(main.isFinishing());
        // The second press comes straight after the first, inside the window, so the activity
        // finishes.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void thePrincipleDialogShowsOnceAndDecliningAMustHavePermissionClosesTheApp() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        Dialog principle = ShadowDialog.getLatestDialog();
        assertTrue(principle.isShowing());
        // The dialog shows the default principle text, which is collected only from views that are
        // shown.
        assertTrue(texts(principle.getWindow().getDecorView()).contains(main.getString(R.string.principle_default)));
        principle.findViewById(R.id.dialog_principle_button).performClick();
        assertFalse(principle.isShowing());

        // Accepting the principle asks for storage and phone state together, in that order.
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE),
                Arrays.asList(asked.requestedPermissions));
        // the user refuses storage: a guide dialog, and no new request while it shows
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        MaterialDialog guide = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(guide.isShowing());
        // Pausing and resuming would be a point to ask again. assertSame proves no new request was
        // made while the guide dialog showed.
        controller.pause().resume();
        assertSame(asked, shadowOf(main).getLastRequestedPermission());
        // Declining the guide dialog finishes the activity, because storage is required.
        guide.getActionButton(DialogAction.NEGATIVE).performClick();
        assertTrue(main.isFinishing());

        // the next start: the principle is not offered again; granted permissions are not asked for
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        // The count of shown dialogs taken before the new start shows whether the next launch
        // opens any dialog.
        int shown = ShadowDialog.getShownDialogs().size();
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        // With both permissions granted, the new activity makes no request at all.
        assertNull(shadowOf(again).getLastRequestedPermission());
    }

    @Test
    public void theMeTabFollowsTheLoginAndItsMenuEditsTheProfile() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_me).performClick();
        run(100);
        Toolbar toolbar = main.findViewById(R.id.activity_toolbar_id);
        // While logged out, the toolbar has no edit item.
        assertNull(toolbar.getMenu().findItem(R.id.act_me_edit));
        assertEquals(View.GONE, main.findViewById(R.id.user_center_score).getVisibility());
        assertEquals(AppUtils.getVersionName(main), ((TextView) main.findViewById(R.id.user_center_check_update_version)).getText().toString());
        main.findViewById(R.id.user_center_notlogin).performClick();
        // Tapping the not-logged-in row starts LoginActivity.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // logged in (as LoginActivity does it): the user's row, score and the edit item
        UserManager.getInstance().onLogin(new User("u1001", "测试用户", "files/avatar_1.png", 1, 100, 25));
        // The account-changed broadcast is what makes the open me tab refresh its rows and menu.
        Broadcasts.sendAccountChanged();
        run(100);
        assertEquals(View.GONE, main.findViewById(R.id.user_center_notlogin).getVisibility());
        assertEquals("测试用户", ((TextView) main.findViewById(R.id.user_center_name)).getText().toString());
        // The edit item exists only after the login.
        toolbar.getMenu().performIdentifierAction(R.id.act_me_edit, 0);
        assertEquals(EditUserProfileActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // logout, confirmed: back to the login row
        main.findViewById(R.id.user_center_logout).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The confirmed logout is handled through the main looper before the views change.
        run(100);
        assertFalse(UserManager.getInstance().isLogin());
        assertEquals(View.VISIBLE, main.findViewById(R.id.user_center_notlogin).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.user_center_logout).getVisibility());
        assertNull(toolbar.getMenu().findItem(R.id.act_me_edit));
    }

    @Test
    public void aboutShowsTheConfiguredSloganAndContactAndTenTapsTurnOnDebug() {
        // Launching through the splash screen loads the server config, which supplies the slogan
        // and contact text.
        startFromLauncher();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        TextView slogan = about.findViewById(R.id.about_app_slogan);
        assertEquals("每天一笑，烦恼全消", slogan.getText().toString());
        assertEquals("客服邮箱：kefu@example.com", ((TextView) about.findViewById(R.id.about_app_contact)).getText().toString());
        try {
            // Nine taps must leave debug off; the tenth turns it on.
            for (int i = 0; i < 9; i++) slogan.performClick();
            assertFalse(Logger.isDebug());
            slogan.performClick();
            assertTrue(Logger.isDebug());
        } finally {
            // the switch is static: close it again for the other tests
            ReflectionHelpers.setStaticField(Logger.class, "debugEnabled", false);
            // The network layer's debug switch is reset as well as the logger's.
            AppDebug.setDebuggable(false);
        }
    }

    // ------------------------------------------------------------------------------------------ helpers

    /** The list's row count as the adapter's notices from now on give it to the RecyclerView. */
    static AtomicInteger notifiedRows(RecyclerView list) {
        final RecyclerView.Adapter<?> adapter = list.getAdapter();
        // The counter starts at the adapter's current count and from then on changes only through
        // notifications.
        final AtomicInteger rows = new AtomicInteger(adapter.getItemCount());
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                // A full change notice resets the count to the adapter's real count.
                rows.set(adapter.getItemCount());
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                // Insert and remove notices adjust the count by their size, for example 10 rows
                // plus an insert of 10 gives 20. Item-changed notices leave it as it is.
                rows.addAndGet(itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                rows.addAndGet(-itemCount);
            }
        });
        return rows;
    }

    static View footer(RecyclerView list) {
        // The wrapped view is the footer row that tests tap to retry or load more.
        return ((BaseLoadMoreAdapter<?, ?>) list.getAdapter()).getLoadMoreView().getWrappedView();
    }

    /** Starts the launcher activity as the OS would and follows it to MainActivity. */
    private MainActivity startFromLauncher() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The wait covers both the config and the channel table matching the server's channel
        // count, so MainActivity starts with complete data.
        waitFor("the config and the channels", () -> !AppConfig.getInstance().readString("app_slogan").isEmpty()
                && new ChannelRepository().getList().size() == DataTest.serverChannelNames(server).size());
        // Idling for 2600 ms lets the splash screen's delay run out, so it starts MainActivity and
        // finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Building MainActivity with the splash screen's intent passes along whatever extras the
        // splash screen set.
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    /** The list of the channel page the pager shows. */
    static RecyclerView shownList(MainActivity main) {
        ViewPager pager = main.findViewById(R.id.viewpager);
        // The view is read straight from getItem's fragment, so this relies on the adapter
        // returning the instance the pager shows rather than a new fragment with no view.
        Fragment page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
        return page.getView().findViewById(R.id.duanzi_recyclerview);
    }

    /** Taps the channel's tab. */
    static void selectChannel(MainActivity main, String name) {
        TabLayout tabs = main.findViewById(R.id.main_channel_tablayout);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // Tabs are matched by their text with no break, so the last tab with that name is the
            // one left selected.
            if (name.contentEquals(tabs.getTabAt(i).getText())) tabs.getTabAt(i).select();
        }
        // Running the looper lets the pager switch pages and the page start its load.
        run(100);
    }

    /** The ids of the jokes the list holds, in order (topics and volumes left out). */
    static List<String> ids(RecyclerView list) {
        List<String> ids = new ArrayList<>();
        BaseLoadMoreAdapter<?, ?> adapter = (BaseLoadMoreAdapter<?, ?>) list.getAdapter();
        // An adapter that is not set yet gives an empty list instead of an exception.
        for (int i = 0; adapter != null && i < adapter.getDataCount(); i++) {
            DuanziItem item = (DuanziItem) adapter.getItem(i);
            // Rows whose data is null are skipped.
            if (item.getData() != null) ids.add(item.getData().getId());
        }
        return ids;
    }

    static List<String> jokeIds(List<Store.Joke> jokes) {
        List<String> ids = new ArrayList<>();
        for (Store.Joke j : jokes) ids.add(j.id);
        return ids;
    }

    /** The texts shown under view. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // isShown also checks the ancestors, so a hidden view and everything under it are left
        // out.
        if (!view.isShown()) return;
        // Empty texts are not added, so blank labels do not show up in the list.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            // Children are visited depth-first in child order, so the texts appear in layout
            // order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}

/*
 * Robolectric tests that run the app's splash, main and ad test screens against a local ApiServer
 * and check update handling, APK downloads and ad rows in lists. The update tests set version
 * codes in the server's store, press the update dialog's positive button, and compare the
 * installed file byte for byte with the one the server holds. The ad tests walk the view tree to
 * find ad views and move the main looper's clock to drive timed page switches. Both groups check
 * events logged under the "Answers" tag. Replies come in on HTTP threads, so most steps poll with
 * waitFor instead of asserting right away.
 */
package com.gartedor.qiqu;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.gartedor.free2017.ad.AdTestActivity;
import com.gartedor.free2017.data.config.SecondaryConfig;
import com.gartedor.free2017.ui.main.MainActivity;
import com.gartedor.free2017.util.AppUtils;
import com.gartedor.maxad.model.BannerAd;
import com.gartedor.maxad.model.BgImageAd;
import com.gartedor.maxad.model.PagerAd;
import com.gartedor.maxad.widget.impl.BannerAdView;
import com.gartedor.maxad.widget.impl.PagerAdView;
import com.gartedor.qiqu.splash.SplashActivity;
import com.gartedor.tools.download.DownloadTask;
import com.gartedor.tools.download.DownloadTaskListener;
import com.gartedor.tools.task.Task;
import com.gartedor.tools.task.TaskManager;
import com.gartedor.tools.update.ApkDownloadView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import apiserver.ApiServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Update check (splash's client/config and the Me tab's client/checkupdate), APK download and install; ads in lists.
 */
public class UpdateAndAdTest extends AppTest {

    /**
     * Name of the install package in the server folder's files/. ApiServer sends any name ending
     * in .apk in 8 KB chunks about 20 ms apart, which is what gives the download overlay and the
     * queue test a progress phase to observe.
     */
    private static final String APK = "qiqu-1.1.0.apk";

    @Before
    public void onWifi() {
        // Every test starts on Wi-Fi. The off-Wi-Fi test switches it off itself and back on before
        // its second half.
        setWifi(true);
    }

    // ------------------------------------------------------------------------------------------------ update

    /** A newer version from the splash's config: the dialog, the download with progress, the whole file installed. */
    @Test
    public void newerVersionFromSplashIsDownloadedWholeAndInstalled() throws Exception {
        // mainFromSplash clears the saved config time, so the splash requests client/config. That
        // reply carries app_update whenever the request's vs header is below
        // store.update.versionCode.
        MainActivity main = mainFromSplash();

        MaterialDialog dialog = waitForUpdateDialog();
        assertEquals("发现新版本 1.1.0", dialog.getTitleView().getText().toString());
        assertTrue(dialog.getContentView().getText().toString().contains("新增夜间模式"));
        // The positive button starts the download, shown in the ApkDownloadView overlay on the
        // main screen.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();

        // MainActivity also starts permission requests, so nextInstall skips every started intent
        // that is not ACTION_VIEW.
        Intent install = waitForInstall(main);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        // The saved file must equal the server folder's file byte for byte, which shows every
        // chunk of the slow send arrived and was written.
        byte[] served = Files.readAllBytes(new File(ApiServer.serverDir(), "files/" + APK).toPath());
        assertArrayEquals(served, Files.readAllBytes(apk.toPath()));

        // the overlay showed the version and the progress ring reached 100 %, and is hidden again
        waitFor("the overlay hidden", () -> overlay(main).getVisibility() == View.GONE);
        // The overlay is hidden only after the install intent, so the wait above comes before
        // these checks of its final state.
        ApkDownloadView overlay = overlay(main);
        assertEquals("1.1.0", ((TextView) overlay.findViewById(R.id.apk_dowloader_version)).getText().toString());
        // Reads the progress view's private field "progress" by reflection, so renaming that field
        // breaks this assertion.
        assertEquals(100, (int) ReflectionHelpers.getField(overlay.findViewById(R.id.apk_dowloader_progress), "progress"));
        assertEquals(View.GONE, overlay.getVisibility());

        // assertLogged matches by prefix, so the fields after version_code are not checked.
        assertLogged("check_update_new_version_option {download=1, version_name=1.1.0, version_code=2");
    }

    /** The Me tab's check: "already newest" when the stand-in's version is the app's own, else the dialog. */
    @Test
    public void meTabCheckSaysNewestOrOffersNewerVersion() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // store() asks callers to lock it; api() dispatches under the same lock, so the change
        // cannot land in the middle of a request.
        synchronized (server.store()) {
            // With versionCode equal to the app's own, client/checkupdate answers with empty data
            // unless vs is lower, and the app is expected to toast that it is up to date.
            server.store().update.versionCode = AppUtils.getVersionCode(main);
        }
        main.findViewById(R.id.main_tab_me).performClick();
        run(100);
        View check = main.findViewById(R.id.user_center_check_update);
        check.performClick();
        waitFor("newest toast", () -> "已经是最新版本".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // No update dialog may come up on an "already newest" answer.
        assertNull(updateDialog());
        assertLogged("check_update_by_user");

        synchronized (server.store()) {
            // One above the app's code makes vs < versionCode true, so checkupdate returns
            // store.updateJson and the dialog appears.
            server.store().update.versionCode = AppUtils.getVersionCode(main) + 1;
        }
        check.performClick();
        assertEquals("发现新版本 1.1.0", waitForUpdateDialog().getTitleView().getText().toString());
        assertLogged("check_update_has_new {byuser=1");
    }

    /** Off Wi-Fi the splash's update info shows no dialog; a download that cannot reach the server fails visibly. */
    @Test
    public void updateRulesOffWifiAndFailedDownload() {
        // Off Wi-Fi the config reply may still carry app_update; the assertion below checks only
        // that no dialog is shown.
        setWifi(false);
        MainActivity main = mainFromSplash();
        run(300);
        assertNull("no update dialog off Wi-Fi", updateDialog());

        // a failed download: toast, the overlay goes away, nothing to install
        setWifi(true);
        main = mainFromSplash();
        MaterialDialog dialog = waitForUpdateDialog();
        // Stopping the server after the dialog is up but before the click makes the download fail
        // to connect while the update info is already in hand.
        server.stop();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        waitFor("failure toast", () -> "安装包下载失败".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        run(300);
        assertEquals(View.GONE, overlay(main).getVisibility());
        // No ACTION_VIEW intent was started, so nothing was installed.
        assertNull(nextInstall(main));
        // A new server on a free port replaces the stopped one in the shared field for whatever
        // runs next.
        server = ApiServer.start(0);
    }

    /** The download queue: one canceled while it reads fails; one queued meanwhile waits its turn; none runs twice. */
    @Test
    public void canceledDownloadFailsAndTheQueueRunsEachOnce() {
        List<String> events = Collections.synchronizedList(new ArrayList<String>());
        // first carries second as its next: on its first chunk first queues second and cancels
        // itself, while second has no next and runs through.
        TaskManager.getInstance().addTask(download("first", events, download("second", events, null)));
        // Waits only for the two final events. A second "start" would come from a retry, since
        // retryTimes is 2.
        waitFor("both downloads", () -> events.contains("done second") && events.contains("failed first"));
        // The extra time lets any late retry or duplicate callback reach the list before it is
        // compared.
        run(300);
        List<String> sorted = new ArrayList<>(events);
        Collections.sort(sorted);
        // Sorted because the two tasks report from other threads in no fixed order. The exact list
        // shows one start each, one failure, one success and nothing repeated.
        assertEquals("[done second, failed first, start first, start second]", sorted.toString());
    }

    // ------------------------------------------------------------------------------------------------ ads

    /** The 图片 channel's page carries a banner ad: it is a row; its close button removes it. */
    @Test
    public void bannerAdRowShowsAndCloses() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        selectChannel(main, "图片");
        final List<BannerAdView> banners = new ArrayList<>();
        waitFor("banner ad row", () -> {
            // the ad is the page's second row: scroll to it as a user would
            List<RecyclerView> lists = new ArrayList<>();
            find(main.getWindow().getDecorView(), RecyclerView.class, lists);
            for (RecyclerView list : lists) {
                // Only visible lists with more than two items are scrolled, so position 1 is sure
                // to exist; scrolling brings the ad row into the layout.
                if (list.isShown() && list.getAdapter() != null && list.getAdapter().getItemCount() > 2) {
                    list.scrollToPosition(1);
                }
            }
            banners.clear();
            find(main.getWindow().getDecorView(), BannerAdView.class, banners);
            // The list is rebuilt on each poll because rows are created and recycled as the page
            // loads and scrolls.
            return !banners.isEmpty() && banners.get(0).isShown();
        });
        BannerAdView banner = banners.get(0);
        assertEquals("周边商城，新人领券", ((TextView) banner.findViewById(R.id.banner_title)).getText().toString());
        // A height above zero shows the row was laid out, not just created.
        assertTrue(banner.getHeight() > 0);

        banner.performClick();
        assertLogged("ad_action_click {ad_id=ad101, ad_type=1}");

        // The close action is on the view with id banner_url. After it the row must be hidden and
        // collapsed to zero height.
        banner.findViewById(R.id.banner_url).performClick();
        run(100);
        assertFalse(banner.isShown());
        assertEquals(0, banner.getHeight());
        assertLogged("ad_action_close {ad_id=ad101, ad_type=1}");
    }

    /** The GIF channel's page carries a pager ad: pages "1/3", switching on their own every switchtime. */
    @Test
    public void pagerAdRowSwitchesPages() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        selectChannel(main, "GIF");
        final List<PagerAdView> pagers = new ArrayList<>();
        waitFor("pager ad row", () -> {
            pagers.clear();
            find(main.getWindow().getDecorView(), PagerAdView.class, pagers);
            return !pagers.isEmpty() && pagers.get(0).isShown();
        });
        PagerAdView pager = pagers.get(0);
        List<String> texts = texts(pager);
        assertTrue(texts.toString(), texts.contains("1/3") && texts.contains("每日一笑，好运相随"));

        // Moves the main looper's clock 4.1 s so the pager's timed switch runs and the counter
        // goes from "1/3" to "2/3".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4100));
        assertTrue(texts(pager).toString(), texts(pager).contains("2/3"));

        // The ViewPager is the ad view's first child. The loop finds the page holding the second
        // ad's title, so the click below hits the child ad ad201-2.
        ViewPager pages = (ViewPager) pager.getChildAt(0);
        View shown = null;
        for (int i = 0; i < pages.getChildCount(); i++) {
            if (texts(pages.getChildAt(i)).contains("萌宠大赛火热报名中")) {
                shown = pages.getChildAt(i);
            }
        }
        assertNotNull(shown);
        shown.performClick();
        assertLogged("ad_action_click {ad_id=ad201, ad_type=3, child_ad_id=ad201-2}");
    }

    /** The ad test screen shows two banners and a pager of four pages. */
    @Test
    public void adTestScreenShowsBannersAndPager() {
        Activity screen = Robolectric.buildActivity(AdTestActivity.class).setup().get();
        List<String> texts = texts(screen.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("测试Banner") && texts.contains("1/4")
                && texts.contains("测试Pager广告 1"));
        List<BannerAdView> banners = new ArrayList<>();
        find(screen.getWindow().getDecorView(), BannerAdView.class, banners);
        // The second banner must also be visible, not only present in the tree.
        assertEquals(2, banners.size());
        assertTrue(banners.get(1).isShown());
    }

    /** Ad views cleared show the same ad again; a pager of two pages keeps the page it moves to. */
    @Test
    public void adViewsShowAgainAfterClearAndTwoPagesKeepTheirViews() {
        Activity screen = Robolectric.buildActivity(AdTestActivity.class).setup().get();
        BannerAdView banner = screen.findViewById(R.id.ad_banner_view1);
        BannerAd ad = bannerAd("b1", "再来一次");
        // Show, clear and show the same ad again: clear must not leave the view in a state that
        // hides a repeat of the same ad.
        banner.showAd(ad);
        banner.clear();
        banner.showAd(ad);
        assertTrue(banner.isShown());

        PagerAdView pager = screen.findViewById(R.id.ad_pager_view);
        PagerAd two = new PagerAd();
        two.setType(3);
        two.setAdlist(Arrays.<BgImageAd>asList(bannerAd("p1", "第一页"), bannerAd("p2", "第二页")));
        pager.clear();
        pager.showAd(two);
        assertTrue(pager.isShown());
        // Each 4.1 s step should move one page. With two pages the counter wraps 2/2, 1/2, 2/2,
        // and both the counter and the title must be visible texts.
        for (String page : new String[]{"2/2 第二页", "1/2 第一页", "2/2 第二页"}) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4100));
            List<String> texts = texts(pager);
            assertTrue(page + " in " + texts, texts.containsAll(Arrays.asList(page.split(" "))));
        }
    }

    // ------------------------------------------------------------------------------------------------ helpers

    private static BannerAd bannerAd(String id, String title) {
        // Only id and title are set. The same objects serve as pager pages, since BannerAd can be
        // passed where a BgImageAd list is expected.
        BannerAd ad = new BannerAd();
        ad.setId(id);
        ad.setTitle(title);
        return ad;
    }

    /** A download of the stand-in's APK that may run twice; with next, its first chunk queues next and cancels it. */
    private Task download(final String name, final List<String> events, final Task next) {
        // Each download saves to the cache dir as name.apk, so first and second never write the
        // same file.
        return new DownloadTask.Builder().name(name).url(server.baseUrl() + "files/" + APK)
                .saveFile(new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".apk"))
                .listener(new DownloadTaskListener<Object, DownloadTask>(this) {
                    @Override
                    public void onStartedCallback(DownloadTask task, Object target) {
                        events.add("start " + name);
                    }

                    @Override
                    public void onDownloadingCallback(DownloadTask task, File file, long total, Object target) {
                        // Only the first task has a next, so only it cancels itself here. It does
                        // so on its first chunk, while it is still reading.
                        if (next != null) {
                            TaskManager.getInstance().addTask(next);
                            // The next task is queued before the cancel, so the manager holds
                            // second while first is being canceled.
                            TaskManager.getInstance().cancelTask(task);
                        }
                    }

                    @Override
                    public void onSuccessCallback(DownloadTask task, Object target) {
                        events.add("done " + name);
                    }

                    @Override
                    public void onFailedCallback(DownloadTask task, Object target) {
                        events.add("failed " + name);
                    }
                }).retryTimes(2).build();
    }

    private static void setWifi(boolean wifi) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the network type changes between calls. Both states report CONNECTED, so the app
        // sees a live connection either way and tells Wi-Fi from mobile by type.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true,
                NetworkInfo.State.CONNECTED));
    }

    /** Starts the splash, lets its config request come in, then follows it to MainActivity. */
    private MainActivity mainFromSplash() {
        // A zero time makes the splash fetch client/config. The loop below treats a positive saved
        // time as the sign that the reply has been stored.
        SecondaryConfig.getInstance().save("app_config_update_time", 0L);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // the splash's timer must not fire before its config reply is in: run the looper without moving its clock
        long end = System.currentTimeMillis() + 10000;
        // Waits in real time, up to 10 s, with idleNow leaving the looper clock alone, so the
        // splash timer cannot fire early.
        while (SecondaryConfig.getInstance().readLong("app_config_update_time") <= 0) {
            assertTrue("timed out waiting for the config", System.currentTimeMillis() < end);
            idleNow(20);
        }
        // Lets the steps queued after the config reply run before the clock moves.
        idleNow(200);
        // Moving the clock 3 s lets the splash timer fire and start the main screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull("splash opened the main screen", next);
        // The main screen is built from the splash's own intent, so any extras the splash passes
        // come along.
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    /** Runs what is due on the main looper for about ms of real time, without moving its clock. */
    private static void idleNow(long ms) {
        // The do-while runs the looper at least once even when ms is 0. The 10 ms sleeps give the
        // HTTP threads time to post their results.
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        } while (System.currentTimeMillis() < end);
    }

    /** The update dialog showing, or null (the main screen's principle dialog may have come up after it). */
    private static MaterialDialog updateDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Searches from the newest shown dialog back, so a dialog that opens later does not hide
        // an update dialog that is still showing.
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            if (d instanceof MaterialDialog && d.isShowing()
                    && ((MaterialDialog) d).getTitleView().getText().toString().startsWith("发现新版本")) {
                return (MaterialDialog) d;
            }
        }
        return null;
    }

    private static MaterialDialog waitForUpdateDialog() {
        waitFor("update dialog", () -> updateDialog() != null);
        return updateDialog();
    }

    private static ApkDownloadView overlay(MainActivity main) {
        // A null progress view means the overlay was never added to the main screen.
        View progress = main.findViewById(R.id.apk_dowloader_progress);
        assertNotNull("download overlay shown", progress);
        return (ApkDownloadView) progress.getParent();
    }

    /** The next started activity that installs a package (MainActivity also asks for permissions), or null. */
    private static Intent nextInstall(Activity activity) {
        Intent next;
        // Each started intent read here is used up, so non-install intents before the install one
        // are dropped for later callers.
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            if (Intent.ACTION_VIEW.equals(next.getAction())) {
                return next;
            }
        }
        return null;
    }

    private static Intent waitForInstall(Activity activity) {
        final Intent[] started = new Intent[1];
        // The one-element array lets the lambda hand out the intent it found, because a lambda
        // cannot assign a local variable.
        waitFor("install intent", () -> (started[0] = nextInstall(activity)) != null);
        return started[0];
    }

    private static void selectChannel(MainActivity main, String name) {
        // Tabs appear only after the channel list is loaded, so the search repeats until the named
        // tab exists and has been selected.
        waitFor("channel tab " + name, () -> {
            TabLayout tabs = main.findViewById(R.id.main_channel_tablayout);
            for (int i = 0; i < tabs.getTabCount(); i++) {
                if (name.equals(String.valueOf(tabs.getTabAt(i).getText()))) {
                    tabs.getTabAt(i).select();
                    return true;
                }
            }
            return false;
        });
    }

    private static void assertLogged(String event) {
        List<String> logged = new ArrayList<>();
        // Returns on the first logged message starting with event. On failure the message lists
        // every Answers line that was seen.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Answers")) {
            logged.add(item.msg);
            if (item.msg.startsWith(event)) {
                return;
            }
        }
        throw new AssertionError("not logged: " + event + " in " + logged);
    }

    private static <V extends View> void find(View view, Class<V> type, List<V> into) {
        // Depth-first and pre-order, with the root included, so a parent is added before its
        // children.
        if (type.isInstance(view)) {
            into.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), type, into);
            }
        }
    }

    private static List<String> texts(View root) {
        List<TextView> views = new ArrayList<>();
        find(root, TextView.class, views);
        List<String> texts = new ArrayList<>();
        for (TextView t : views) {
            // Only texts of shown views count, which leaves out pager pages that are built but off
            // screen.
            if (t.isShown()) {
                texts.add(t.getText().toString());
            }
        }
        return texts;
    }
}

/*
 * Exercises the app's base layers under Robolectric: local broadcasts against an open login
 * screen, saving configs and settings across a simulated process restart, the image file helpers,
 * collapsing an app bar, a line-drawing layout, an overlay image view and the in-memory bitmap
 * cache. restartApp is the shared step: it flushes queued preference writes, empties the
 * framework's SharedPreferences cache and reruns CoreApp.onCreate, so that later reads of
 * AppConfig, SignInConfig and ApiConfig come from the files. The inherited run and waitFor calls
 * let queued main-thread work and background replies progress before each assertion.
 */
package com.gartedor.qiqu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;

import com.gartedor.easyandroid.ui.lineview.DrawLineLinearLayout;
import com.gartedor.free2017.app.CoreApp;
import com.gartedor.free2017.app.config.ApiConfig;
import com.gartedor.free2017.broadcast.Broadcasts;
import com.gartedor.free2017.data.config.AppConfig;
import com.gartedor.free2017.data.config.SecondaryConfig;
import com.gartedor.free2017.data.config.SignInConfig;
import com.gartedor.free2017.ui.user.LoginActivity;
import com.gartedor.free2017.ui.view.image.ImageMemoryCache;
import com.gartedor.free2017.ui.view.image.OverlayImageView;
import com.gartedor.free2017.util.AppUtils;
import com.gartedor.free2017.util.ImageUtils;
import com.gartedor.free2017.util.UiUtils;
import com.gartedor.qiqu.splash.SplashActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Issue 2: in-app broadcasts reach the screens' receivers; the configs keep their values over a restart.
 */
public class FoundationTest extends AppTest {

    /**
     * Restarts the app as after its process ended: pending preference writes reach the disk, the cached
     * preferences are dropped, and CoreApp starts again (configs, database and UserManager read what was saved).
     */
    static void restartApp() {
        try {
            // QueuedWork holds the writes that apply() has queued. Waiting for it puts the latest
            // values into the files, so the restart does not read stale data.
            ReflectionHelpers.callStaticMethod(Class.forName("android.app.QueuedWork"), "waitToFinish");
            // Nulling the framework's per-process cache makes the next getSharedPreferences build
            // new instances that reload from the files instead of returning the in-memory maps.
            ReflectionHelpers.setStaticField(Class.forName("android.app.ContextImpl"), "sSharedPrefsCache", null);
        } catch (ClassNotFoundException e) {
            // Both framework classes are looked up by name at runtime. A missing class is rethrown
            // unchecked because restartApp declares no exceptions.
            throw new RuntimeException(e);
        }
        ((CoreApp) RuntimeEnvironment.getApplication()).onCreate();
    }

    @Test
    public void accountBroadcastReachesTheOpenLoginScreen() {
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        // mReceivers is LocalBroadcastManager's private registration map. Its size with the screen
        // open is the baseline for proving the receiver is removed on destroy.
        Map<?, ?> receivers = ReflectionHelpers.getField(LocalBroadcastManager.getInstance(CoreApp.getInstance()), "mReceivers");
        int registered = receivers.size();

        Broadcasts.sendAccountLogout();
        // LocalBroadcastManager.sendBroadcast dispatches through a main-thread handler, so the
        // looper must run before the receiver's effect can be seen.
        run(50);
        assertFalse("the login screen does not listen for logout", login.get().isFinishing());

        // another screen logged the user in (e.g. by QQ): the login screen closes
        Broadcasts.sendAccountChanged();
        run(50);
        assertTrue(login.get().isFinishing());

        login.pause().stop().destroy();
        // Destroying the screen must remove exactly one registration. For example, 3 entries while
        // it is open must drop to 2.
        assertEquals("its receiver goes with the screen", registered - 1, receivers.size());
    }

    @Test
    public void serverConfigAndSettingsSurviveARestart() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // A non-empty slogan shows that the splash screen's config request has returned and been
        // applied.
        waitFor("the server's config", () -> !AppConfig.getInstance().readString("app_slogan").isEmpty());
        run(100); // the reply's thread queues the config's disk write just after the values show
        long signedIn = System.currentTimeMillis();
        SignInConfig.getInstance().save(SignInConfig.KEY_LAST_QIANDAO_TIME, signedIn);
        ApiConfig.playOnlyWifi();

        restartApp();

        JsonObject served = server.store().config;
        AppConfig config = AppConfig.getInstance();
        // The values read after the restart are compared with the JSON the server sent, so each
        // one must have come back from the saved preferences.
        assertEquals(served.get("version").getAsInt(), config.getConfigVersion());
        assertEquals(served.get("app_slogan").getAsString(), config.getAppSlogan());
        // The server's integer flag is stored so that 1 reads back as true.
        assertEquals(served.get("qq_login_enable").getAsInt() == 1, config.enableQQLogin());
        // The about page is served as a relative path and is read back with the server's base URL
        // in front of it.
        assertEquals(server.baseUrl() + served.get("about_page_url").getAsString(), config.getAboutPageUrl());
        assertEquals(signedIn, SignInConfig.getInstance().readLong(SignInConfig.KEY_LAST_QIANDAO_TIME));
        assertEquals(ApiConfig.PLAY_ONLY_WIFI, ApiConfig.getPlaySetting());
        // A positive time shows that the config fetch also recorded when it last updated.
        assertTrue(SecondaryConfig.getInstance().readLong("app_config_update_time") > 0);
    }

    @Test
    public void configFromTheServerIsStoredAsItsReadersExpect() {
        AppConfig config = AppConfig.getInstance();
        // The first save carries a version, a float 1.0, a nested JSON object and an integer. The
        // second save leaves these keys out, so they must keep their first values.
        config.saveConfigs(JsonParser.parseString("{\"version\":7,\"app_slogan\":\"旧标语\",\"ad_splash_show\":1.0,"
                + "\"web_interceptor\":{\"hosts\":[\"a.com\"]},\"mi_ad_splash_duration\":5}").getAsJsonObject());
        // A JSON null and an empty string exercise the removal and fallback paths.
        JsonObject next = JsonParser.parseString("{\"app_slogan\":null,\"api_host\":\"\"}").getAsJsonObject();
        config.saveConfigs(next);
        restartApp();

        config = AppConfig.getInstance();
        assertEquals(7, config.getConfigVersion());
        // 1.0 from the server must have been stored as the int 1 for the flag to read as true.
        assertTrue("a number is kept as int", config.showAdOfSplash());
        assertEquals(5, config.getMiAdSplashDuration());
        // A nested object is kept as its compact JSON text.
        assertEquals("{\"hosts\":[\"a.com\"]}", config.readString("web_interceptor"));
        assertEquals("null removes the value",
                CoreApp.getInstance().getString(R.string.default_app_slogan), config.getAppSlogan());
        // an empty api_host falls back to the host that ships with the app; a host without "/" gets one
        assertEquals(CoreApp.getInstance().getString(R.string.net_default_api_host), ApiConfig.getAPIHost());
        config.save("api_host", server.baseUrl().replaceAll("/$", ""));
        assertEquals(server.baseUrl(), ApiConfig.getAPIHost());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes as a device does: a file that is no image gives no bitmap
    public void imageFilesOfAnyShapeOrNoneAtAll() throws Exception {
        File dir = CoreApp.getInstance().getCacheDir();
        File tall = new File(dir, "tall.png");
        // The 50x300 bitmap is three times taller than it is wide.
        ImageUtils.saveImage(Bitmap.createBitmap(50, 300, Bitmap.Config.ARGB_8888), tall, true);
        Bitmap thumb = ImageUtils.getImageThumb(tall.getPath(), 100);
        // The expected size is not a uniform scale. Shrinking 300 to 100 by a factor of 3 would
        // give about 17x100, so the width is kept at 50.
        assertEquals("50x100", thumb.getWidth() + "x" + thumb.getHeight());

        File notAnImage = new File(dir, "notes.jpg");
        // Text bytes under a .jpg name must fail to decode, so that the optimizer returns null
        // instead of a bitmap.
        Files.write(notAnImage.toPath(), "只是文字".getBytes("UTF-8"));
        assertNull(ImageUtils.optimizeImageSize(notAnImage, 720, 1080));

        // a picture the gallery holds no more
        assertNull(AppUtils.getFileFromUri(CoreApp.getInstance(), Uri.parse("content://media/external/images/media/7")));
    }

    @Test
    public void anExpandedAppBarCollapses() {
        View root = LayoutInflater.from(new ContextThemeWrapper(CoreApp.getInstance(), R.style.AppTheme))
                .inflate(R.layout.act_topic_detail, null);
        // An EXACTLY spec of 720x1280 gives the coordinator real sizes, without which the app
        // bar's scroll range would be zero.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        AppBarLayout appBar = root.findViewById(R.id.appbar);
        assertEquals(0, appBar.getTop());
        assertTrue(appBar.getTotalScrollRange() > 0);
        UiUtils.collapseAppBarLayout((CoordinatorLayout) root, appBar);
        // When fully collapsed, the app bar's top sits at minus its whole scroll range, for
        // example -400 for a range of 400.
        assertEquals(-appBar.getTotalScrollRange(), appBar.getTop());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aLineTurnedOnInCodeIsDrawnInTheLayoutsColour() {
        Context app = RuntimeEnvironment.getApplication();
        // The attributes turn the bottom line off and set the colour to opaque red.
        AttributeSet noSides = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.drawBottomLine, "false").addAttribute(R.attr.dlw_lineColor, "#ffff0000").build();
        DrawLineLinearLayout layout = new DrawLineLinearLayout(app, noSides);
        layout.layout(0, 0, 100, 20);
        // Only the fourth flag is true; the pixel checked in the bottom row shows it switches the
        // line back on in the colour from the attributes.
        layout.setDrawLine(false, false, false, true);
        Bitmap bitmap = Bitmap.createBitmap(100, 20, Bitmap.Config.ARGB_8888);
        layout.draw(new Canvas(bitmap));
        // Anti-aliasing can leave partial alpha in the bottom row. ORing in 0xff000000 forces full
        // alpha, so for example 0x80ff0000 compares as 0xffff0000, which is Color.RED.
        assertEquals(Color.RED, bitmap.getPixel(50, 19) | 0xff000000); // anti-aliased: partly covered
    }

    @Test
    public void anOverlayTintsTheLayoutsImageAndNoOtherViewsCopy() {
        Context app = RuntimeEnvironment.getApplication();
        OverlayImageView view = new OverlayImageView(app, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.src, "@drawable/ic_warning").build());
        assertEquals(new PorterDuffColorFilter(Color.LTGRAY, PorterDuff.Mode.MULTIPLY), view.getDrawable().getColorFilter());
        // A drawable freshly loaded from the same resource has no filter, so the view tinted a
        // copy of its own and left the shared drawable untouched.
        assertNull(app.getDrawable(R.drawable.ic_warning).getColorFilter());
    }

    @Test
    public void theImageCacheHoldsSixteenMegabytesOfBitmaps() {
        ImageMemoryCache cache = ImageMemoryCache.getInstance();
        for (int i = 0; i < 5; i++) {
            // At 4 bytes per pixel, 1024*1024 pixels is 4,194,304 bytes. Five of them make 20 MB,
            // which is over 16 MB, so the oldest entries are evicted.
            cache.put("b" + i, Bitmap.createBitmap(1024, 1024, Bitmap.Config.ARGB_8888)); // 4 MB each
        }
        // b0 went in first and so is evicted first, while b4, the latest, is kept.
        assertNull(cache.get("b0"));
        assertNotNull(cache.get("b4"));
        // The cache is a singleton, so clearing it keeps these bitmaps out of other tests.
        cache.clearAll();
    }
}

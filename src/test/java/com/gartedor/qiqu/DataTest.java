/*
 * Checks that what the app stores locally outlasts a restart: the channel list fetched at splash,
 * jokes saved through DuanziRepository and the logged-in user, plus two small model behaviours (a
 * topic's fallback description and a WebObject list through a Parcel). Each test writes through
 * the app's own code, calls restartApp, then reads back through freshly built repositories or
 * UserManager, so only what was persisted can pass. Values on the server side come from the
 * inherited server, and waitFor polls until asynchronous work has landed.
 */
package com.gartedor.qiqu;

import android.content.Intent;
import android.os.Parcel;
import android.widget.EditText;

import com.gartedor.free2017.app.CoreApp;
import com.gartedor.free2017.app.user.UserManager;
import com.gartedor.free2017.broadcast.ActionReceiver;
import com.gartedor.free2017.broadcast.BroadcastManager;
import com.gartedor.free2017.broadcast.Broadcasts;
import com.gartedor.free2017.data.database.dao.ChannelRepository;
import com.gartedor.free2017.data.database.dao.DuanziRepository;
import com.gartedor.free2017.data.model.Channel;
import com.gartedor.free2017.data.model.Duanzi;
import com.gartedor.free2017.data.model.Image;
import com.gartedor.free2017.data.model.Topic;
import com.gartedor.free2017.data.model.User;
import com.gartedor.free2017.data.model.Video;
import com.gartedor.free2017.data.model.WebObject;
import com.gartedor.free2017.ui.user.LoginActivity;
import com.gartedor.qiqu.splash.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import apiserver.ApiServer;
import apiserver.Store;

import static com.gartedor.qiqu.FoundationTest.restartApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 3: channels and jokes cached in SQLite (greenDAO) and the logged-in user, over restarts of the app.
 */
public class DataTest extends AppTest {

    /**
     * Maps channels to their names, keeping list order so that equality checks also check order.
     */
    private static List<String> names(List<Channel> channels) {
        List<String> names = new ArrayList<>();
        for (Channel channel : channels) {
            names.add(channel.getName());
        }
        return names;
    }

    /** The channels' names in the order the server lists them. */
    static List<String> serverChannelNames(ApiServer server) {
        List<String> names = new ArrayList<>();
        // Reads the store under its monitor, the same lock other tests take when they edit it, so
        // the iteration never sees a half-made change.
        synchronized (server.store()) {
            for (Store.Channel channel : server.store().channels.values()) {
                names.add(channel.name);
            }
        }
        return names;
    }

    /**
     * Builds a joke whose text is "段子 " plus the id and whose author is always u1001 "小明";
     * counters are zero and media fields null, so callers add images or video themselves.
     */
    private static Duanzi joke(String id, int type, long time) {
        return new Duanzi(id, type, time, "段子 " + id, new User("u1001", "小明", "", 1, 0, 20), null, null,
                0, 0, 0, 0, null, null, 0);
    }

    @Test
    public void channelsFromTheServerComeBackInTheirOrder() {
        // Running the splash screen fetches the channels; the wait ends once the local table holds
        // as many rows as the server lists.
        Robolectric.buildActivity(SplashActivity.class).setup();
        waitFor("the server's channels", () -> new ChannelRepository().getList().size() == serverChannelNames(server).size());

        // After the restart only rows written to the database can be read back.
        restartApp();
        ChannelRepository repository = new ChannelRepository();
        List<String> served = serverChannelNames(server);
        assertEquals(served, names(repository.getList()));
        // Guards the check above: if the server's list equalled the built-in defaults, a
        // repository that fell back to the defaults would pass too.
        assertFalse("not the built-in list", served.equals(names(repository.getDefaultChannels())));

        // a new list from the server replaces the whole table
        repository.saveList(Arrays.asList(new Channel("chl_gif", "GIF", 6, 2), new Channel("chl_new", "新频道", 9, 2)));
        // Neither old server channel remains, so saveList clears the table before inserting rather
        // than merging.
        assertEquals(Arrays.asList("GIF", "新频道"), names(new ChannelRepository().getList()));
        // A null list is refused with false.
        assertFalse("no list saves nothing", repository.saveList(null));
    }

    @Test
    public void jokesComeBackByTypeNewestFirst() {
        // A base time; each joke's time is this plus an offset, so the expected order is known in
        // advance.
        long t0 = 1500000000L;
        DuanziRepository repository = new DuanziRepository();
        List<Duanzi> first = new ArrayList<>();
        List<Duanzi> second = new ArrayList<>();
        // Spreads 25 text jokes over two saves, even indices (13) into the first batch and odd
        // (12) into the second, so the result shows that a later save adds rows instead of
        // replacing the table.
        for (int i = 0; i < 25; i++) {
            (i % 2 == 0 ? first : second).add(joke("t" + i, Duanzi.TYPE_TEXT, t0 + i));
        }
        // The image and video jokes are newer than every text joke, so they would lead the text
        // list if the type filter failed.
        Duanzi image = joke("i1", Duanzi.TYPE_IMAGE, t0 + 100);
        image.setImages(new ArrayList<>(Arrays.asList(new Image("http://h/a.jpg"), new Image("http://h/b.jpg"))));
        Duanzi video = joke("v1", Duanzi.TYPE_VIDEO, t0 + 200);
        Video clip = new Video();
        clip.url = "http://h/v.mp4";
        video.setVideo(clip);
        second.add(image);
        second.add(video);
        // Two separate saves; both batches must be readable afterwards.
        repository.saveList(first);
        repository.saveList(second);
        // the same joke again (now liked) replaces its row
        Duanzi liked = joke("t24", Duanzi.TYPE_TEXT, t0 + 24);
        liked.setLiked(1);
        repository.saveList(Arrays.asList(liked));

        restartApp();
        repository = new DuanziRepository();
        List<Duanzi> texts = repository.listDuanzi(Duanzi.TYPE_TEXT);
        // 25 text rows are stored but one read returns 20: t24 down to t5, newest first, so t0 to
        // t4 stay out.
        assertEquals(20, texts.size());
        for (int i = 0; i < 20; i++) {
            // Position i holds t(24 - i) with time t0 + 24 - i; for example index 3 is t21 at t0 +
            // 21.
            assertEquals("t" + (24 - i), texts.get(i).getId());
            assertEquals(t0 + 24 - i, texts.get(i).getTime());
        }
        // The first row is t24 and carries the liked flag from the overwriting save.
        assertTrue(texts.get(0).isLiked());
        assertEquals("小明", texts.get(0).getAuthor().getName());
        List<Duanzi> images = repository.listDuanzi(Duanzi.TYPE_IMAGE);
        assertEquals(1, images.size());
        // Image order is kept: the second URL saved is the second one read.
        assertEquals("http://h/b.jpg", images.get(0).getImages().get(1).url);
        assertEquals("http://h/v.mp4", repository.listDuanzi(Duanzi.TYPE_VIDEO).get(0).getVideoUrl());
        // Nothing of the GIF type was saved, so its list is empty rather than null.
        assertTrue(repository.listDuanzi(Duanzi.TYPE_GIF).isEmpty());
    }

    @Test
    public void aTopicWithoutDescShowsItsCountAndPagesWithoutArticleParcelInAList() {
        // A topic built from only an id and a name has no description, so the text falls back to
        // the post count, here zero.
        assertEquals(" 总贴数0", new Topic("t1", "每日一笑").getDescStr().toString());

        // Writes two WebObjects as a typed list and reads them back through their CREATOR.
        Parcel parcel = Parcel.obtain();
        parcel.writeTypedList(Arrays.asList(new WebObject.Builder().title("关于").url("http://h/about").build(),
                new WebObject.Builder().title("我的积分").url("http://h/score").build()));
        // Rewinds the parcel; without this the read would start after the written data.
        parcel.setDataPosition(0);
        List<WebObject> read = parcel.createTypedArrayList(WebObject.CREATOR);
        // The list is already built, so the parcel can be recycled before the assertions.
        parcel.recycle();
        assertEquals("我的积分", read.get(1).getTitle());
        assertEquals("http://h/score", read.get(1).getUrl());
    }

    @Test
    public void loginSurvivesARestartAndLogoutEndsIt() {
        // Logs in through the real screen with a phone number and password that the server
        // accepts.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_et_username)).setText("13800138000");
        ((EditText) login.findViewById(R.id.login_et_password)).setText("123456");
        login.findViewById(R.id.login_button).performClick();
        // The login request is asynchronous, so the test polls UserManager instead of checking
        // right after the click.
        waitFor("login", () -> UserManager.getInstance().isLogin());
        // A successful login closes the login screen.
        assertTrue(login.isFinishing());

        restartApp();
        assertTrue(UserManager.getInstance().isLogin());
        assertEquals("u1001", UserManager.getInstance().getLoginUserID());
        // After the restart the user's name still matches the server's user u1001.
        assertEquals(server.user("u1001").name, UserManager.getInstance().getLoginUser().getName());
        // checkLogin passes for a logged-in user; at the end of the test, with no user, it opens
        // the login screen instead.
        assertTrue(UserManager.checkLogin(CoreApp.getInstance()));

        final List<String> heard = new ArrayList<>();
        // Records every logout broadcast delivered to this receiver.
        BroadcastManager.registerBroadcast(new ActionReceiver() {
            @Override
            public void handleAction(Intent intent) {
                heard.add(intent.getAction());
            }
        }, Broadcasts.ACTION_ACCOUNT_LOGOUT);
        UserManager.getInstance().logout();
        // Lets the main looper run so the broadcast is delivered before the list is checked;
        // exactly one is expected.
        run(50);
        assertEquals(Arrays.asList(Broadcasts.ACTION_ACCOUNT_LOGOUT), heard);
        assertFalse(UserManager.getInstance().isLogin());

        restartApp();
        // After logout and a restart no user is stored.
        assertNull(UserManager.getInstance().getLoginUser());
        // now a screen that needs a user opens the login screen
        assertFalse(UserManager.checkLogin(CoreApp.getInstance()));
        // The intent checkLogin started is taken from the application's shadow.
        Intent next = shadowOf(CoreApp.getInstance()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}

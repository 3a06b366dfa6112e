/*
 * Checks search, the favourites list and the user's own jokes against the data the test server
 * holds, reading lists through helpers shared with MainScreenTest. ids and texts read what a list
 * currently shows. notifiedRows returns a counter that is compared with the adapter's item count
 * after a search or refresh. Both user lists are first opened logged out and must refuse. The user
 * then logs in, each test changes the server's data under its lock, and a refresh must put the new
 * row first.
 */
package com.gartedor.qiqu;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;

import com.gartedor.easyandroid.ui.pulltorefresh.PtrRecyclerView;
import com.gartedor.free2017.app.user.UserManager;
import com.gartedor.free2017.data.model.User;
import com.gartedor.free2017.ui.duanzi.UserDuanziListActivity;
import com.gartedor.free2017.ui.main.MainActivity;
import com.gartedor.free2017.ui.search.SearchActivity;
import com.gartedor.free2017.ui.shoucang.ShoucangActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

import static com.gartedor.qiqu.MainScreenTest.ids;
import static com.gartedor.qiqu.MainScreenTest.notifiedRows;
import static com.gartedor.qiqu.MainScreenTest.shownList;
import static com.gartedor.qiqu.MainScreenTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Search (from the main menu), favourites and "my jokes" (from the Me tab). */
public class SearchAndShoucangTest extends AppTest {

    @Test
    public void searchFindsAJokeByAWordOfItAndRefusesAnEmptyKeyword() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((Toolbar) main.findViewById(R.id.activity_toolbar_id)).getMenu().performIdentifierAction(R.id.act_search, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        EditText input = search.findViewById(R.id.input_search);
        final RecyclerView list = search.findViewById(R.id.duanzi_recyclerview);

        input.setText("   ");
        search.findViewById(R.id.btn_search).performClick();
        // String.valueOf keeps the comparison from throwing if no toast was shown.
        assertEquals("请输入搜索的关键字", String.valueOf(ShadowToast.getTextOfLatestToast()));

        input.setText("晚霞");
        AtomicInteger rows = notifiedRows(list);
        search.findViewById(R.id.btn_search).performClick();
        // The word is expected to match only d2, so the result must be exactly that one joke.
        waitFor("the result", () -> ids(list).equals(Collections.singletonList("d2")));
        // Every row the adapter now holds must have been reported to it, matching the counter
        // against the item count.
        assertEquals(list.getAdapter().getItemCount(), rows.get());
        run(100);
        assertTrue(texts(list).contains("今天的晚霞颜色好奇怪"));

        // a word in no joke: the list empties and says so
        input.setText("没有这个词");
        search.findViewById(R.id.btn_search).performClick();
        // A search that matches nothing empties the ids and shows the empty-result text instead.
        waitFor("the empty result", () -> texts(list).contains(search.getString(R.string.empty_search_result)));
        assertTrue(ids(list).isEmpty());
    }

    @Test
    public void theFavouritesListShowsWhatTheUserFavourited() {
        login();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView channel = shownList(main);
        // Waits for both the ids and attached rows, since the favourite button is clicked on the
        // first row.
        waitFor("the channel list", () -> !ids(channel).isEmpty() && channel.getChildCount() > 0);
        assertEquals("d1", ids(channel).get(0));
        channel.getChildAt(0).findViewById(R.id.duanzi_item_shoucang).performClick();
        // Waits for the server to record the favourite for this user.
        waitFor("the favourite on the server", () -> server.store().favourites("u1001").contains("2:d1"));

        main.findViewById(R.id.main_tab_me).performClick();
        run(100);
        main.findViewById(R.id.user_center_shoucang).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ShoucangActivity.class.getName(), intent.getComponent().getClassName());
        ShoucangActivity shoucang = Robolectric.buildActivity(ShoucangActivity.class, intent).setup().get();
        final RecyclerView list = shoucang.findViewById(R.id.duanzi_recyclerview);
        // d12 and d3 were already this user's favourites on the server, and the new d1 comes
        // first.
        waitFor("the favourites", () -> ids(list).equals(Arrays.asList("d1", "d12", "d3")));

        // one more favourite (from another device): a refresh adds its row
        synchronized (server.store()) {
            // Added straight to the store under its lock, as a favourite made elsewhere would be;
            // the app only sees it after a refresh.
            server.store().favourites("u1001").add("2:d2");
        }
        AtomicInteger rows = notifiedRows(list);
        ((PtrRecyclerView) list).startRefresh();
        waitFor("the new favourite", () -> ids(list).equals(Arrays.asList("d2", "d1", "d12", "d3")));
        assertEquals(list.getAdapter().getItemCount(), rows.get());
    }

    @Test
    public void myJokesListTheUsersOwnJokesAndBothListsNeedALogin() {
        // (finish() in onCreate: the OS goes on to onDestroy, so only create() is driven)
        ShoucangActivity shoucang = Robolectric.buildActivity(ShoucangActivity.class).create().get();
        // The favourites screen refuses a logged-out user with a toast and finishes at once.
        assertEquals("账号未登录", String.valueOf(ShadowToast.getTextOfLatestToast()));
        assertTrue(shoucang.isFinishing());
        UserDuanziListActivity mine = Robolectric.buildActivity(UserDuanziListActivity.class).create().get();
        assertEquals(mine.getString(R.string.error_not_login), String.valueOf(ShadowToast.getTextOfLatestToast()));
        assertTrue(mine.isFinishing());

        login();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_me).performClick();
        run(100);
        main.findViewById(R.id.user_center_mine_duanzi).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        mine = Robolectric.buildActivity(UserDuanziListActivity.class, intent).setup().get();
        final RecyclerView list = mine.findViewById(R.id.duanzi_recyclerview);
        // d13 and d26 are this user's jokes on the server.
        waitFor("my jokes", () -> ids(list).equals(Arrays.asList("d13", "d26")));

        // a joke of the user's posted elsewhere: a refresh adds its row
        synchronized (server.store()) {
            // Reassigning d2's author makes it the user's newest joke, so after the refresh it is
            // expected first.
            server.joke("d2").author = "u1001";
        }
        AtomicInteger rows = notifiedRows(list);
        ((PtrRecyclerView) list).startRefresh();
        waitFor("the new joke", () -> ids(list).equals(Arrays.asList("d2", "d13", "d26")));
        assertEquals(list.getAdapter().getItemCount(), rows.get());
    }

    /**
     * Logs in the same user that PublishTest uses, so the favourites and jokes checked above
     * belong to u1001.
     */
    private static void login() {
        UserManager.getInstance().onLogin(new User("u1001", "测试用户", "files/avatar_1.png", 1, 100, 25));
    }
}

/*
 * Drives the publish and feedback screens under Robolectric against the test server, and checks
 * both what the server stored and what the app then shows. Each test starts logged in, builds an
 * activity, acts through its views, and waits with waitFor or run while network replies arrive. It
 * then reads server.store() under its lock, because the server thread may change it. pick feeds
 * temporary image files back to the activity as a photo picker result, and row finds a list entry
 * by its text after forcing a layout, so a test needs no device for either.
 */
package com.gartedor.qiqu;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gartedor.base.network.callback.ApiCallback;
import com.gartedor.free2017.app.user.UserManager;
import com.gartedor.free2017.data.model.User;
import com.gartedor.free2017.network.api.duanzi.DuanziApi;
import com.gartedor.free2017.network.api.response.DataResponse;
import com.gartedor.easyandroid.ui.pulltorefresh.PtrRecyclerView;
import com.gartedor.free2017.data.model.Topic;
import com.gartedor.free2017.ui.feedback.FeedbackActivity;
import com.gartedor.free2017.ui.feedback.FeedbackAdapter;
import com.gartedor.free2017.ui.topic.TopicDetailActivity;
import com.gartedor.free2017.ui.listitem.impl.DuanziItem;
import com.gartedor.net.http.request.RequestManager;
import com.gartedor.qiqu.publish.PublishDuanziActivity;
import com.gartedor.tools.photopicker.PhotoPickerActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import apiserver.Store;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Publishing a joke (text, images uploaded to the Qiniu stand-in, topic) and posting/listing feedback. */
public class PublishTest extends AppTest {

    /**
     * Holds the files that image() writes; JUnit deletes the folder after each test, so no image
     * carries over to the next one.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Runs before every test, because publishing and feedback need a logged-in user; the author
     * and uid u1001 asserted later come from this user.
     */
    @Before
    public void login() {
        UserManager.getInstance().onLogin(new User("u1001", "测试用户", "files/avatar_1.png", 1, 100, 25));
    }

    @Test
    public void publishedJokeWithTwoImagesIsStoredWithItsUploadsAndListedInItsTopic() throws Exception {
        // setup() drives create, start and resume, so the views exist and respond to clicks.
        PublishDuanziActivity activity = Robolectric.buildActivity(PublishDuanziActivity.class).setup().get();

        // the topic, chosen in the popup
        activity.findViewById(R.id.publish_duanzi_topic_layout).performClick();
        // The topic list lives in a PopupWindow, outside the activity's view tree, so it is
        // reached through the application's shadow.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        final View content = popup.getContentView();
        // The rows fill in only once the topic request returns, and row returns null until then,
        // so the test waits before clicking.
        waitFor("the topic rows", () -> row(content, "每日一笑") != null);
        row(content, "每日一笑").performClick();
        // Lets the work posted by the click run, so the popup can close and the topic label can
        // update.
        run(100);
        assertFalse(popup.isShowing());
        assertEquals("#每日一笑", ((TextView) activity.findViewById(R.id.publish_duanzi_topic)).getText().toString());

        ((EditText) activity.findViewById(R.id.publish_duanzi_input)).setText("  两张图的段子  ");

        // the add tile opens the picker; its result comes back the app's way
        File a = image("a.png", 40, 30), b = image("b.jpg", 20, 50);
        // Two files make the grid hold three items, the two images and the add tile, which pick
        // checks.
        pick(activity, a, b);

        // The test takes finishing as the end of the whole chain of uploads and post, so it waits
        // for that rather than for a fixed time.
        activity.findViewById(R.id.publish_duanzi_btn_publish).performClick();
        waitFor("the post", activity::isFinishing);

        // The input had spaces at both ends, and joke() matches text exactly, so finding it also
        // shows the content was trimmed before posting.
        Store.Joke joke = joke("两张图的段子");
        assertEquals("u1001", joke.author);
        assertEquals("t1", joke.topic);
        assertEquals(2, joke.images.size());
        // Each upload must come back byte for byte and in pick order, with a first and b second.
        assertArrayEquals(Files.readAllBytes(a.toPath()), server.upload(joke.images.get(0).url.substring(6)));
        assertArrayEquals(Files.readAllBytes(b.toPath()), server.upload(joke.images.get(1).url.substring(6)));
        // a is 40 by 30 and b is 20 by 50, so the first width and the second height can only match
        // if each image kept its own size.
        assertEquals(40, joke.images.get(0).width);
        assertEquals(50, joke.images.get(1).height);

        // the topic's list, as the app reads it
        final List<DuanziItem> list = new ArrayList<>();
        // Reads the topic's list through the app's own API and parsing, so the check sees the joke
        // as the app would.
        RequestManager.runRequest(new DuanziApi().listbytopic("t1", 0,
                new ApiCallback<DataResponse<List<DuanziItem>>>() {
                    @Override
                    public void onFinish(DataResponse<List<DuanziItem>> response) {
                        super.onFinish(response);
                        list.addAll(response.getData());
                    }
                }), this);
        // The callback fills the list, so the wait ends once the reply has been parsed.
        waitFor("the topic's list", () -> !list.isEmpty());
        // The new joke is expected first in the list, and its id and image count must match what
        // the server stored.
        assertEquals(joke.id, list.get(0).getData().getId());
        assertEquals(2, list.get(0).getData().getImageCount());
    }

    @Test
    public void emptyJokeIsRefusedAndThePrincipleDialogIsOfferedOnce() {
        PublishDuanziActivity activity = Robolectric.buildActivity(PublishDuanziActivity.class).setup().get();
        // The principle dialog may appear after a delay on a first visit, so the test waits for it
        // instead of asserting at once.
        waitFor("the principle dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog principle = ShadowDialog.getLatestDialog();
        assertNotNull(principle);
        assertTrue(principle.isShowing());
        assertNotNull(principle.findViewById(R.id.dialog_principle_content));
        principle.dismiss();

        EditText input = (EditText) activity.findViewById(R.id.publish_duanzi_input);
        View publish = activity.findViewById(R.id.publish_duanzi_btn_publish);
        // Publish is disabled for empty and for whitespace-only input, and is enabled as soon as
        // any non-space text appears.
        assertFalse(publish.isEnabled());
        input.setText("x");
        assertTrue(publish.isEnabled());
        input.setText("   ");
        assertFalse(publish.isEnabled());
        // The count is taken before the click, so the later comparison shows that nothing was
        // posted.
        int jokes = server.store().jokes.size();
        // performClick calls the listener even on a disabled view, so the click reaches the
        // handler's own empty check, which shows a toast, clears the spaces and posts nothing.
        publish.performClick();
        run(300);
        assertEquals("请输入要说的话", ShadowToast.getTextOfLatestToast());
        assertEquals("", input.getText().toString());
        assertEquals(jokes, server.store().jokes.size());
        assertFalse(activity.isFinishing());

        // a second visit does not offer the principle dialog again
        ShadowDialog.reset();
        // Only the test's record of dialogs was reset, so a dialog shown now would register; the
        // app is expected to remember that it already offered one.
        Robolectric.buildActivity(PublishDuanziActivity.class).setup();
        // 1200 ms gives a delayed dialog time to appear before the test asserts that none did.
        run(1200);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void postedFeedbackAppearsInTheFeedbackList() {
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        run(100);
        int count = server.store().feedback.size();
        EditText content = (EditText) activity.findViewById(R.id.publish_feedback_et_content);
        // Whitespace-only feedback is refused with a toast, and the server's feedback count stays
        // the same.
        content.setText("  ");
        activity.findViewById(R.id.publish_feedback_btn_send).performClick();
        run(300);
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        assertEquals(count, server.store().feedback.size());

        // Chooses the bug type; the stored type 1 and the row label 错误 both follow from this
        // choice.
        activity.findViewById(R.id.publish_feedback_type_bug).performClick();
        content.setText("图片加载太慢了");
        activity.findViewById(R.id.publish_feedback_btn_send).performClick();

        // After sending, the screen switches to the list, which may not be in the view tree yet,
        // so the null check keeps the wait polling.
        waitFor("the feedback list", () -> {
            RecyclerView list = (RecyclerView) activity.findViewById(R.id.feedback_recyclerview);
            return list != null && row(list, "图片加载太慢了") != null;
        });
        View row = row(activity.findViewById(R.id.feedback_recyclerview), "图片加载太慢了");
        assertEquals("错误", ((TextView) row.findViewById(R.id.feedback_label)).getText().toString());
        assertEquals(activity.getString(R.string.title_feedback_list), title(activity));
        synchronized (server.store()) {
            // The entry added last is the one just posted.
            Store.Feedback last = server.store().feedback.get(server.store().feedback.size() - 1);
            assertEquals("u1001", last.uid);
            assertEquals(1, last.type);
        }
    }

    @Test
    public void failedUploadPostsNothingAndThePublishCanBeRetried() throws Exception {
        PublishDuanziActivity activity = Robolectric.buildActivity(PublishDuanziActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.publish_duanzi_input)).setText("上传失败的段子");
        File a = image("a.png", 40, 30), b = image("b.png", 30, 30);
        pick(activity, a, b);
        byte[] bBytes = Files.readAllBytes(b.toPath());
        // Deleting b makes its upload fail while a's upload can succeed, so one failed image must
        // be enough to stop the post.
        assertTrue(b.delete()); // gone before the upload

        int jokes = server.store().jokes.size();
        activity.findViewById(R.id.publish_duanzi_btn_publish).performClick();
        waitFor("the failure toast", () -> "上传图片失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        // Gives a late post time to arrive before the joke count is compared.
        run(500);
        assertEquals(jokes, server.store().jokes.size());
        assertFalse(activity.isFinishing());

        // Puts back the same bytes, so the same picked paths can be published again without a new
        // pick.
        Files.write(b.toPath(), bBytes);
        activity.findViewById(R.id.publish_duanzi_btn_publish).performClick();
        waitFor("the post", activity::isFinishing);
        assertEquals(jokes + 1, server.store().jokes.size());
    }

    @Test
    public void aTextOnlyTopicFromItsScreenTakesNoImages() {
        TopicDetailActivity topicScreen = Robolectric.buildActivity(TopicDetailActivity.class,
                new Intent().putExtra("extra_topic", new Topic("t2", "冷笑话"))).setup().get();
        final View fab = topicScreen.findViewById(R.id.topic_detail_fab_publish);
        // The publish button becomes visible only after the topic screen has loaded, so the test
        // waits before tapping it.
        waitFor("the topic's publish button", () -> fab.getVisibility() == View.VISIBLE);
        run(300);
        fab.performClick();
        Intent intent = shadowOf(topicScreen).getNextStartedActivity();
        assertEquals(PublishDuanziActivity.class.getName(), intent.getComponent().getClassName());

        // Built from the intent the topic screen started, so the topic reaches the publish screen
        // the same way the app passes it.
        PublishDuanziActivity activity = Robolectric.buildActivity(PublishDuanziActivity.class, intent).setup().get();
        assertEquals("#冷笑话", ((TextView) activity.findViewById(R.id.publish_duanzi_topic)).getText().toString());
        // For this topic the image grid is gone, so images cannot be added at all.
        assertEquals(View.GONE, activity.findViewById(R.id.publish_duanzi_image_layout).getVisibility());
        ((EditText) activity.findViewById(R.id.publish_duanzi_input)).setText("一个冷笑话");
        activity.findViewById(R.id.publish_duanzi_btn_publish).performClick();
        waitFor("the post", activity::isFinishing);
        Store.Joke joke = joke("一个冷笑话");
        assertEquals("t2", joke.topic);
        assertTrue(joke.images.isEmpty());
    }

    @Test
    public void feedbackListOpensFromTheMenuAndPagesByTime() {
        // Counts this user's feedback already on the server, so the total expected after paging is
        // known.
        int mine = 0;
        synchronized (server.store()) {
            for (Store.Feedback f : server.store().feedback) if ("u1001".equals(f.uid)) mine++;
            for (int i = 1; i <= 12; i++) {
                Store.Feedback f = new Store.Feedback();
                f.id = "fx" + i;
                f.uid = "u1001";
                f.type = 4;
                f.content = "旧反馈" + i;
                // Every added entry is more than 100000 older than now and each is 60 older than
                // the one before: i=1 gives now-100060 and i=12 gives now-100720, so fx12 is the
                // oldest.
                f.time = Store.now() - 100000 - i * 60;
                server.store().feedback.add(f);
            }
        }
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.activity_toolbar_id);
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.action_feedback_list, 0));
        // The menu item opens the list, and a full first page of Store.PAGE_SIZE rows marks that
        // it has loaded.
        waitFor("the first page", () -> items(activity) == Store.PAGE_SIZE);
        assertEquals(activity.getString(R.string.title_feedback_list), title(activity));
        // While the list is shown, the item that opens it is no longer in the menu.
        assertNull(toolbar.getMenu().findItem(R.id.action_feedback_list));

        // scrolled to the end, the footer asks for the items older than the last one shown
        PtrRecyclerView list = (PtrRecyclerView) activity.findViewById(R.id.feedback_recyclerview);
        // Scrolling only takes effect after a layout, so the list is laid out before loading more.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        layout(list);
        // a page that comes without its list does not keep the footer loading
        server.replyNext("feedback/list", new JsonObject());
        // The next feedback/list reply is an empty JSON object with no list.
        list.startLoadMore();
        // The footer must leave its loading state even when the page has no list, or the second
        // load below could not start.
        waitFor("the footer to stop loading", () -> !list.getLoadMoreView().isLoading());
        list.startLoadMore();
        // The expected total is the user's earlier entries plus the twelve added, which assumes
        // the second page holds all the rest.
        final int all = mine + 12;
        waitFor("the second page", () -> items(activity) == all);
        list.scrollToPosition(all - 1);
        // fx12 is the oldest entry, so finding its row shows that paging reached the end.
        assertNotNull(row(list, "旧反馈12"));

        // Back from the list returns to the form, and the activity stays open.
        activity.onBackPressed();
        run(300);
        assertNotNull(activity.findViewById(R.id.publish_feedback_et_content));
        assertEquals(activity.getString(R.string.str_feedback), title(activity));
    }

    /** The joke on the server with this text. */
    private Store.Joke joke(String content) {
        synchronized (server.store()) {
            for (Store.Joke j : server.store().jokes.values()) {
                if (content.equals(j.content)) return j;
            }
        }
        // Throws instead of returning null, so a post that never arrived fails with the missing
        // text.
        throw new AssertionError("no joke " + content);
    }

    private static int items(FeedbackActivity activity) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.feedback_recyclerview);
        // Returns -1 while the list is not in the view tree, which never equals a page size, so a
        // wait keeps polling.
        return list == null ? -1 : ((FeedbackAdapter) list.getAdapter()).getDataCount();
    }

    private static String title(Activity activity) {
        // String.valueOf turns a null title into the text "null" rather than throwing.
        return String.valueOf(((Toolbar) activity.findViewById(R.id.activity_toolbar_id)).getTitle());
    }

    /** Taps the add tile and hands the files back as the picker's result. */
    private static void pick(PublishDuanziActivity activity, File... files) {
        // A RecyclerView has no children until it is laid out, so the layout comes first; the last
        // child is the add tile.
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.publish_duanzi_image_layout);
        layout(grid);
        grid.getChildAt(grid.getChildCount() - 1).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PhotoPickerActivity.class.getName(), picker.getComponent().getClassName());
        ArrayList<String> paths = new ArrayList<>();
        for (File f : files) paths.add(f.getAbsolutePath());
        // Delivers the paths to the activity's result handler with RESULT_OK, as the picker would.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(PhotoPickerActivity.EXTRA_SELECTED_PHOTOS, paths));
        // The grid is laid out again so that the adapter count and the rows reflect the new
        // images.
        layout(grid);
        assertEquals(files.length + 1, grid.getAdapter().getItemCount()); // the images and the add tile
    }

    /** A small image file of the given size. */
    private File image(String name, int w, int h) throws Exception {
        File f = tmp.newFile(name);
        // The format follows the extension, so b.jpg holds real JPEG data; the pixels keep their
        // default zero, giving a black image.
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), name.endsWith(".png") ? "png" : "jpg", f);
        return f;
    }

    private static void layout(View v) {
        // Width is exactly 1080 and height at most 1920; layout then uses the measured height.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        v.layout(0, 0, 1080, v.getMeasuredHeight());
    }

    /** The row of a list (in a laid-out view tree) that shows the text, or null. */
    private static View row(View root, String text) {
        // Only the RecyclerView's attached rows are searched, after a layout, and the first row
        // that shows the text is returned.
        if (root instanceof RecyclerView) {
            layout(root);
            RecyclerView list = (RecyclerView) root;
            for (int i = 0; i < list.getChildCount(); i++) {
                if (shows(list.getChildAt(i), text)) return list.getChildAt(i);
            }
            return null;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                // Other groups are searched depth first until a list yields a row.
                View r = row(((ViewGroup) root).getChildAt(i), text);
                if (r != null) return r;
            }
        }
        return null;
    }

    private static boolean shows(View v, String text) {
        // Uses contains rather than equals, so a row matches when any TextView in it includes the
        // text, as "#每日一笑" does for 每日一笑.
        if (v instanceof TextView) return ((TextView) v).getText().toString().contains(text);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}

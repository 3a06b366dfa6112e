/*
 * Runs the account screens end to end under Robolectric against the ApiServer that the base class
 * starts for each test. The flows covered are login, registration and password reset with SMS
 * codes the server records, name and avatar edits, and logout. Tests build activities, type into
 * fields and click views directly, then use waitFor or run until network replies reach the main
 * looper. Only then do they assert on UserManager, toasts, dialogs and the server's stored users.
 * The helpers at the end chain the shared steps; pickAndCropAvatar, for example, hands the
 * picker's and the cropper's results back to the profile screen by hand.
 */
package com.gartedor.qiqu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.gartedor.free2017.app.user.UserManager;
import com.gartedor.free2017.broadcast.ActionReceiver;
import com.gartedor.free2017.broadcast.BroadcastManager;
import com.gartedor.free2017.broadcast.Broadcasts;
import com.gartedor.free2017.data.config.AppConfig;
import com.gartedor.free2017.data.config.SignInConfig;
import com.gartedor.free2017.ui.main.MainActivity;
import com.gartedor.free2017.ui.user.EditUserProfileActivity;
import com.gartedor.free2017.ui.user.FindPasswordActivity;
import com.gartedor.free2017.ui.user.LoginActivity;
import com.gartedor.free2017.ui.user.RegisterActivity;
import com.gartedor.free2017.ui.user.RegisterInfoFragment;
import com.gartedor.free2017.ui.user.ResetPwdFragment;
import com.gartedor.free2017.ui.user.SmsCode;
import com.gartedor.free2017.ui.view.image.crop.CropImageActivity;
import com.gartedor.tools.photopicker.PhotoPickerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

import apiserver.ApiServer;
import apiserver.Store;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Accounts against the server stand-in: password login, register and password reset with an SMS code, editing
 * the profile (name, avatar upload through the Qiniu SDK to the stand-in) and logout from the Me tab.
 */
public class AccountTest extends AppTest {

    // ---------------------------------------------------------------- login

    @Test
    public void logInWithPhoneAndPassword() {
        // A one-element array works as a counter that the anonymous receiver can change, since the
        // locals it captures must be effectively final.
        final int[] changed = {0};
        BroadcastManager.registerBroadcast(new ActionReceiver() {
            @Override
            public void handleAction(Intent intent) {
                changed[0]++;
            }
        }, Broadcasts.ACTION_ACCOUNT_CHANGED);

        LoginActivity login = logIn("13800138000", "123456");

        assertTrue(login.isFinishing());
        // The login screen reports success to its starter with RESULT_OK and closes itself.
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("u1001", UserManager.getInstance().getLoginUserID());
        assertEquals("测试用户", UserManager.getInstance().getLoginUser().getName());
        // Exactly one account-changed broadcast is expected per login; a duplicate would show up
        // as 2.
        assertEquals(1, changed[0]);
    }

    @Test
    public void wrongPasswordIsRefusedWithTheServersMessage() {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_et_username, "13800138000");
        type(login, R.id.login_et_password, "wrong1");
        login.findViewById(R.id.login_button).performClick();
        // The click only starts the request and the refusal arrives on the main looper later, so
        // the test polls until a MaterialDialog is the latest dialog.
        waitFor("the refusal", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);

        MaterialDialog alert = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The alert shows the message text the server returned for a bad password.
        assertEquals("账号或密码错误", alert.getContentView().getText().toString());
        assertFalse(UserManager.getInstance().isLogin());
        assertFalse(login.isFinishing());

        // An empty password never reaches the server.
        type(login, R.id.login_et_password, "");
        login.findViewById(R.id.login_button).performClick();
        // No wait is needed: the empty check runs inside the click, so the toast already exists.
        assertEquals(login.getString(R.string.error_empty_password), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void weiboAndQqButtonsFollowTheConfigAndNeverSignInByThemselves() {
        // Without the config flags, both third-party buttons are hidden.
        LoginActivity hidden = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(View.GONE, hidden.findViewById(R.id.login_btn_weibo).getVisibility());
        assertEquals(View.GONE, hidden.findViewById(R.id.login_btn_qq).getVisibility());

        AppConfig.getInstance().save("weibo_login_enable", 1);
        AppConfig.getInstance().save("qq_login_enable", 1);
        // A new screen is built after saving the flags; the flags take effect on screens set up
        // after they are saved.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_btn_weibo).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_btn_qq).getVisibility());

        login.findViewById(R.id.login_btn_weibo).performClick();
        // Gives whatever the click posted time to play out before the failure toast is checked.
        run(100);
        assertEquals(login.getString(R.string.login_failed), ShadowToast.getTextOfLatestToast());
        login.findViewById(R.id.login_btn_qq).performClick();
        run(100);
        assertFalse(UserManager.getInstance().isLogin());
        assertFalse(login.isFinishing());
        // Whichever dialog was opened last during these attempts must no longer be showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    // ---------------------------------------------------------------- register, reset password

    @Test
    public void registerANewPhoneWithTheSmsCode() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        String code = requestCode(register, "13500135000");

        // A wrong code is refused on the device and the input is cleared.
        enterCode(register, code.equals("000000") ? "111111" : "000000");
        waitFor("the refusal", () -> register.getString(R.string.error_sms_code).equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the code field has been emptied.
        assertEquals("", this.<EditText>view(register, R.id.signup_et_verifycode).getText().toString());

        enterCode(register, code);
        waitFor("the info step", () -> visible(register, RegisterInfoFragment.class));
        type(register, R.id.signup_info_tv_nickname, "新用户");
        type(register, R.id.signup_info_tv_pwd, "abc123");
        // Female is stored as gender 0, which the last assertion checks.
        register.findViewById(R.id.signup_info_radio_female).performClick();
        register.findViewById(R.id.sign_up_btn_register).performClick();
        // Registration ends by logging the new user in, so the wait is on UserManager rather than
        // on the screen.
        waitFor("the login", () -> UserManager.getInstance().isLogin());

        assertTrue(register.isFinishing());
        assertEquals("新用户", UserManager.getInstance().getLoginUser().getName());
        // The server's record for the new user ID shows what the app actually sent.
        Store.User user = server.user(UserManager.getInstance().getLoginUserID());
        assertEquals("13500135000", user.phone);
        // The stored password must equal ApiServer.md5 of the typed one, so a plain-text password
        // would fail this check.
        assertEquals(ApiServer.md5("abc123"), user.pwd);
        assertEquals(0, user.gender);
    }

    @Test
    public void anAlreadyRegisteredPhoneIsSentToLogin() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.signup_et_phone_number, "13800138000");
        register.findViewById(R.id.sign_up_btn_countdown).performClick();
        // For an already registered phone, the send button shows an alert instead of sending a
        // code, so the server has no code recorded for that number.
        waitFor("the alert", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ShadowDialog.getLatestDialog().isShowing());
        assertNull(server.lastSmsCode("13800138000"));

        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Confirming the alert opens the login screen with the phone passed as EXTRA_LOGIN_ID, and
        // registration closes.
        Intent next = shadowOf(register).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("13800138000", next.getStringExtra(LoginActivity.EXTRA_LOGIN_ID));
        assertTrue(register.isFinishing());
    }

    @Test
    public void smsCodeIsCheckedOnTheDeviceAgainstPhoneAndExpiry() {
        // SmsCode expiry is in seconds, so the current time is converted from milliseconds.
        long now = System.currentTimeMillis() / 1000;
        // The expected hash is ApiServer.md5 over the phone, the fixed text in the middle and the
        // code, so a change to any part breaks the match.
        String hash = ApiServer.md5("13500135000&_8123456");
        // Worked cases: the right phone and code with expiry 60 s ahead pass. Code 123457 or phone
        // 13500135001 fails, an expiry one second in the past fails, and a null SmsCode fails.
        assertTrue(SmsCode.validate(new SmsCode(hash, now + 60), "13500135000", "123456"));
        assertFalse(SmsCode.validate(new SmsCode(hash, now + 60), "13500135000", "123457"));
        assertFalse(SmsCode.validate(new SmsCode(hash, now + 60), "13500135001", "123456"));
        assertFalse(SmsCode.validate(new SmsCode(hash, now - 1), "13500135000", "123456"));
        assertFalse(SmsCode.validate(null, "13500135000", "123456"));
    }

    @Test
    public void resetThePasswordAndLogInWithTheNewOne() {
        // the login screen hands a typed phone number on, one starting 17 too
        LoginActivity from = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(from, R.id.login_et_username, "17712345678");
        from.findViewById(R.id.login_tv_forgot_password).performClick();
        // The forgot-password link passes the username field's text on as the extra that
        // FindPasswordActivity reads.
        assertEquals("17712345678", shadowOf(from).getNextStartedActivity().getStringExtra("extra_phone_no"));

        Intent start = new Intent(app(), FindPasswordActivity.class).putExtra("extra_phone_no", "13900139000");
        FindPasswordActivity find = Robolectric.buildActivity(FindPasswordActivity.class, start).setup().get();
        // The phone is null here because the number preset through the intent is already in the
        // field, so requestCode only clicks send.
        String code = requestCode(find, null);
        enterCode(find, code);
        waitFor("the reset step", () -> visible(find, ResetPwdFragment.class));
        type(find, R.id.reset_pwd_et_1, "newpwd88");
        find.findViewById(R.id.reset_pwd_btn_confirm).performClick();
        // After the reset the screen shows a success toast, starts the login screen and finishes.
        waitFor("the login screen", () -> find.isFinishing());

        assertEquals(find.getString(R.string.set_pwd_success), ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(find).getNextStartedActivity();
        // The login screen receives the phone as EXTRA_LOGIN_ID and fills its username field from
        // it.
        assertEquals("13900139000", next.getStringExtra(LoginActivity.EXTRA_LOGIN_ID));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertEquals("13900139000", this.<EditText>view(login, R.id.login_et_username).getText().toString());
        type(login, R.id.login_et_password, "newpwd88");
        login.findViewById(R.id.login_button).performClick();
        waitFor("the login", () -> UserManager.getInstance().isLogin());
        // The new password logs in the account the server holds for 13900139000.
        assertEquals("u1002", UserManager.getInstance().getLoginUserID());
    }

    @Test
    public void registerKeepsTheInfoStepWhenTheScreenIsRecreated() {
        ActivityController<RegisterActivity> controller = Robolectric.buildActivity(RegisterActivity.class).setup();
        enterCode(controller.get(), requestCode(controller.get(), "13500135000"));
        waitFor("the info step", () -> visible(controller.get(), RegisterInfoFragment.class));

        // recreate() tears the activity down and rebuilds it from saved state, as a rotation
        // would; the info step must come back visible.
        RegisterActivity register = controller.recreate().get();
        assertTrue(visible(register, RegisterInfoFragment.class));
        // Pressing back on the info step asks for confirmation in a dialog instead of leaving.
        register.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(register.isFinishing());
    }

    @Test
    public void findPasswordKeepsItsStepsWhenTheScreenIsRecreated() {
        Intent start = new Intent(app(), FindPasswordActivity.class).putExtra("extra_phone_no", "13900139000");
        ActivityController<FindPasswordActivity> controller = Robolectric.buildActivity(FindPasswordActivity.class, start).setup();
        enterCode(controller.get(), requestCode(controller.get(), null));
        waitFor("the reset step", () -> visible(controller.get(), ResetPwdFragment.class));

        // The rebuilt screen must still know the phone, since the reset that follows has to change
        // the password of u1002.
        FindPasswordActivity find = controller.recreate().get();
        assertTrue(visible(find, ResetPwdFragment.class));
        type(find, R.id.reset_pwd_et_1, "newpwd88");
        find.findViewById(R.id.reset_pwd_btn_confirm).performClick();
        waitFor("the reset", () -> find.isFinishing());
        assertEquals(ApiServer.md5("newpwd88"), server.user("u1002").pwd);
    }

    // ---------------------------------------------------------------- profile, logout

    @Test
    public void editTheNameAndSeeItOnTheMeTab() {
        logIn("13800138000", "123456");
        MainActivity main = meTab();
        // The edit item lives on the toolbar menu, and the intent it starts is used to build the
        // profile screen.
        menu(main, R.id.act_me_edit);
        Intent edit = shadowOf(main).getNextStartedActivity();
        EditUserProfileActivity profile = Robolectric.buildActivity(EditUserProfileActivity.class, edit).setup().get();

        profile.findViewById(R.id.profile_user_account_nickname).performClick();
        MaterialDialog input = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The new name goes into the input dialog and is confirmed there; the server sees it only
        // after the profile is saved.
        input.getInputEditText().setText("改过的名字");
        input.getActionButton(DialogAction.POSITIVE).performClick();
        menu(profile, R.id.act_profile_save);
        waitFor("the save", () -> profile.isFinishing());

        assertEquals("改过的名字", server.user("u1001").name);
        // Gives the Me tab, which is still open, time to show the new name.
        run(100);
        assertEquals("改过的名字", this.<TextView>view(main, R.id.user_center_name).getText().toString());
    }

    @Test
    public void changeTheAvatarAndSeeTheUploadedFileServed() throws Exception {
        logIn("13800138000", "123456");
        EditUserProfileActivity profile = pickAndCropAvatar();

        // The test saves only after the upload-finished toast, so the profile sends the uploaded
        // file's address.
        waitFor("the upload", () -> "上传完毕".equals(ShadowToast.getTextOfLatestToast()));
        menu(profile, R.id.act_profile_save);
        waitFor("the save", () -> profile.isFinishing());

        String avatar = UserManager.getInstance().getLoginUser().getAvatar();
        // The server stores a path relative to its base URL, while the app keeps the full URL.
        assertEquals(server.baseUrl() + server.user("u1001").avatar, avatar);
        // The upload key is the stored path without its files/ prefix; for example, files/abc
        // gives abc.
        String key = server.user("u1001").avatar.substring("files/".length());
        byte[] served;
        // Fetches the avatar over HTTP and compares it with the bytes the server recorded under
        // that key, which shows the served file is the uploaded one.
        try (InputStream in = new URL(avatar).openStream()) {
            served = readAll(in);
        }
        assertTrue(served.length > 0);
        assertArrayEquals(server.upload(key), served);
    }

    @Test
    public void aFailedAvatarUploadIsNotSaved() throws Exception {
        logIn("13800138000", "123456");
        String before = server.user("u1001").avatar;
        EditUserProfileActivity profile = pickAndCropAvatar();
        // The upload token is on its way; the upload host (the API host) is gone by the time the file goes.
        AppConfig.getInstance().save("api_host", "http://127.0.0.1:1/");

        waitFor("the failure", () -> "上传图片失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        menu(profile, R.id.act_profile_save);
        // The save closes the screen at once. The later run(200) gives any stray request time to
        // land before checking that nothing was uploaded and the old avatar stayed.
        assertTrue(profile.isFinishing());
        run(200);
        assertTrue(server.store().uploads.isEmpty());
        assertEquals(before, server.user("u1001").avatar);
    }

    @Test
    public void logOutFromTheMeTab() {
        logIn("13800138000", "123456");
        MainActivity main = meTab();
        // While logged in, the not-logged-in panel is hidden.
        assertEquals(View.GONE, main.findViewById(R.id.user_center_notlogin).getVisibility());

        main.findViewById(R.id.user_center_logout).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Lets the logout confirmed in the dialog run through before the checks.
        run(100);

        assertFalse(UserManager.getInstance().isLogin());
        // After logout the panels swap: the login prompt shows and the logout button hides.
        assertEquals(View.VISIBLE, main.findViewById(R.id.user_center_notlogin).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.user_center_logout).getVisibility());
        main.findViewById(R.id.user_center_notlogin).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    // ---------------------------------------------------------------- steps

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Fills in and submits the login form, then waits until UserManager reports a login. The
     * screen is returned so callers can check its result.
     */
    private LoginActivity logIn(String phone, String pwd) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_et_username, phone);
        type(login, R.id.login_et_password, pwd);
        login.findViewById(R.id.login_button).performClick();
        waitFor("the login", () -> UserManager.getInstance().isLogin());
        return login;
    }

    /** Main screen on the Me tab (once the main screen's refresh of the logged-in user is in). */
    private MainActivity meTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The refresh counts as done once the sign-in config holds a nonzero update time under
        // that key.
        waitFor("the user's refresh", () -> SignInConfig.getInstance().readLong("update_user_info_time_v154") > 0);
        main.findViewById(R.id.main_tab_me).performClick();
        // Gives the tab switch time to settle.
        run(100);
        return main;
    }

    /** Edit profile: the picker (request 16) hands back a photo of the device, the crop screen (6709) crops it. */
    private EditUserProfileActivity pickAndCropAvatar() throws Exception {
        EditUserProfileActivity profile = Robolectric.buildActivity(EditUserProfileActivity.class,
                new Intent(app(), EditUserProfileActivity.class)).setup().get();
        profile.findViewById(R.id.profile_user_account_avatar).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(PhotoPickerActivity.class.getName(), pick.intent.getComponent().getClassName());
        // A real 200 by 150 PNG is written to the cache directory, so the crop screen and the
        // upload work on an actual image file.
        File photo = new File(app().getCacheDir(), "photo.png");
        Bitmap bitmap = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent picked = new Intent().putStringArrayListExtra(PhotoPickerActivity.EXTRA_SELECTED_PHOTOS,
                new ArrayList<>(Arrays.asList(photo.getAbsolutePath())));
        // Hands the picker's result straight to the profile screen, as if the picker had returned
        // this path.
        shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, picked);

        // The profile then starts the crop screen for result; its request code is checked before
        // the cropper is built from that intent.
        ShadowActivity.IntentForResult crop = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(6709, crop.requestCode);
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        cropper.findViewById(R.id.crop_btn_done).performClick();
        assertTrue(cropper.isFinishing());
        // The cropper's result code and intent are relayed to the profile screen, which leads to
        // the upload the callers wait for.
        shadowOf(profile).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        return profile;
    }

    /** Asks for a code (phone typed unless preset) and returns the one the stand-in sent. */
    private String requestCode(AppCompatActivity activity, String phone) {
        // With a null phone, the field keeps the number preset through the intent.
        if (phone != null) type(activity, R.id.signup_et_phone_number, phone);
        String number = this.<EditText>view(activity, R.id.signup_et_phone_number).getText().toString();
        activity.findViewById(R.id.sign_up_btn_countdown).performClick();
        // Sending shows a dialog; the helper waits for it and dismisses it before reading the
        // code.
        waitFor("the code", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        // The phone field is disabled once a code has been sent.
        assertFalse(view(activity, R.id.signup_et_phone_number).isEnabled());
        // The code is read from the server's record for the number exactly as typed.
        String code = server.lastSmsCode(number);
        assertNotNull(code);
        return code;
    }

    private void enterCode(AppCompatActivity activity, String code) {
        type(activity, R.id.signup_et_verifycode, code);
        activity.findViewById(R.id.verify_phone_btn_next).performClick();
    }

    private static boolean visible(AppCompatActivity activity, Class<? extends Fragment> type) {
        // Returns true only if a fragment of that type is currently visible, so a hidden earlier
        // step does not count.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.isVisible()) return true;
        }
        return false;
    }

    private static void menu(Activity activity, int id) {
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.activity_toolbar_id);
        // Fails early if the screen's toolbar menu lacks the item.
        assertNotNull(toolbar.getMenu().findItem(id));
        // Runs the item's action as a tap would.
        toolbar.getMenu().performIdentifierAction(id, 0);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T view(Activity activity, int id) {
        // This is an unchecked cast: asking for the wrong view type fails with ClassCastException
        // where the result is used.
        return (T) activity.findViewById(id);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }
}

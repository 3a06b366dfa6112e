/*
 * Static helpers used across the app: they build web URLs and user-agent strings tagged with
 * version, market and login data, read and cache package info and a device identifier, generate
 * image keys and UUIDs, and drive the clipboard, soft keyboard, vibrator and APK-install intent.
 * Version code, version name, market name and device ID sit in static fields that are filled on
 * the first successful read, and later calls return the cached value. buildClientUrl and
 * getWebUserAgent both take their version and market parts from getVersionCode and getMarketName.
 * Several helpers reach the application context through the CoreApp singleton, so it must exist
 * before they run.
 */
package com.gartedor.free2017.util;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.gartedor.free2017.app.CoreApp;
import com.gartedor.free2017.app.user.UserManager;
import com.gartedor.free2017.data.config.AppConfig;
import com.gartedor.free2017.data.config.SecondaryConfig;
import com.gartedor.free2017.data.model.Article;
import com.gartedor.free2017.data.model.Duanzi;
import com.gartedor.qiqu.R;

import java.io.File;
import java.util.Calendar;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppUtils {
    /**
     * Holds the cached device ID. It is null until getDeviceID fills it, either from the value
     * stored in SecondaryConfig or from a fresh computation.
     */
    private static String deviceId = null;
    /**
     * A value of -1 means not yet read. getVersionCode reads the package again whenever this is <=
     * 0, including after a failed lookup has set it to 0.
     */
    private static int versionCode = -1;
    private static String versionName = "";
    /**
     * "none" is the not-found marker. getMarketName reads the manifest again while the field holds
     * it, and returns it unchanged if the manifest has no market entry.
     */
    private static String marketName = "none";

    /**
     * Package-private source of the application context; getResources depends on it.
     */
    static Context getAppContext() {
        return CoreApp.getInstance().getApplicationContext();
    }

    /**
     * 构建客户端访问的URL
     * 根据现有的url，添加平台，用户信息等，构造客户端访问网页必须加入的一些信息
     */
    public static String buildClientUrl(Context context, String url) {
        // A null or empty input yields "" instead of a URL that holds only the client parameters.
        if (TextUtils.isEmpty(url))
            return "";

        // Rebuilds the URI from its parts so the client parameters are appended after the existing
        // query. getQueryParameter returns only the first value for a name, so a repeated key such
        // as a=1&a=2 comes out once, as a=1.
        Uri uri = Uri.parse(url);
        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme(uri.getScheme())
                .encodedAuthority(uri.getEncodedAuthority())
                .path(uri.getPath());
        Set<String> parameterNames = uri.getQueryParameterNames();
        for (String name : parameterNames) {
            uriBuilder.appendQueryParameter(name, uri.getQueryParameter(name));
        }

        //拼接一些信息
        //版本信息
        uriBuilder.appendQueryParameter("vc", "" + getVersionCode(context));
        //用户信息
        String userId = UserManager.getInstance().getLoginUserID();
        if (!TextUtils.isEmpty(userId)) {
            // The login user ID is wrapped in fixed text and run through StringEncoder, the same
            // encoder used for passwords and the device ID. The result is sent as uenc next to the
            // plain uid.
            String uenc = "<UENC_SALT_PREFIX>" + userId + "<UENC_SALT_SUFFIX>";
            uenc = StringEncoder.encode(uenc);
            uriBuilder.appendQueryParameter("uid", UserManager.getInstance().getLoginUserID());
            uriBuilder.appendQueryParameter("uenc", uenc);
        }
        uriBuilder.appendQueryParameter("os", "1");
        //市场
        uriBuilder.appendQueryParameter("mk", AppUtils.getMarketName());
        String encodedFragment = uri.getEncodedFragment();
        if (!TextUtils.isEmpty(encodedFragment)) {
            uriBuilder.encodedFragment(encodedFragment);
        }
        uri = uriBuilder.build();
        url = uri.toString();
        return url;
    }

    /**
     * 构建读者福利协议
     */
    public static Dialog buildPrincipleDialog(final Context context) {
        // Stays null and is returned as null when no context is given.
        Dialog dialog = null;
        if (null != context) {

            // 获取协议
            String content = AppConfig.getInstance().getAppPrinciple();

            // 加载界面
            LayoutInflater inflater = LayoutInflater.from(context);
            View contentView = inflater.inflate(R.layout.dialog_app_principle, null);
            // 界面赋值
            TextView message = (TextView) contentView.findViewById(R.id.dialog_principle_content);
            // An empty principle text from config leaves the layout's own text in place.
            if (!TextUtils.isEmpty(content)) {
                message.setText(content);
            }
            final View button = contentView.findViewById(R.id.dialog_principle_button);

            // 构造dialog
            com.afollestad.materialdialogs.MaterialDialog.Builder builder = new com.afollestad.materialdialogs.MaterialDialog.Builder(context);
            // Because it is neither cancelable nor cancelled on an outside touch, the button
            // listener attached below is the dismissal path set up here.
            builder.autoDismiss(true)
                    .backgroundColorRes(R.color.md_blue_500)
                    .cancelable(false)
                    .canceledOnTouchOutside(false)
                    .customView(contentView, true);
            dialog = builder.build();
            // The dialog only exists after build(), so the listener is attached afterwards and
            // captures this final copy.
            final Dialog principleDialog = dialog;
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != principleDialog) {
                        principleDialog.dismiss();
                    }
                }
            });
        }
        return dialog;
    }


    /**
     * 复制文本到剪贴板
     */
    public static boolean copyToClipBoard(String str) {
        boolean isSuccess = false;
        // Null or empty text copies nothing, shows no toast and returns false.
        if (!TextUtils.isEmpty(str)) {
            Application application = CoreApp.getInstance();
            Context context = application.getApplicationContext();

            ClipboardManager clipboard = (ClipboardManager) context
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText(null, str);
            clipboard.setPrimaryClip(clip);
            ToastHelper.getInstance().showInfo(R.string.str_copy_tip);
            isSuccess = true;
        }
        return isSuccess;
    }

    public static String encodePhoneNo(String phone) {
        String code = "";
        // Inputs with fewer than 11 characters after trimming return "".
        if (TextUtils.getTrimmedLength(phone) < 11) {
            return code;
        }
        String[] codes = {"ab", "de", "gh", "ij", "kl", "mw", "op", "qr", "st", "uv"};
        char[] datas = phone.toCharArray();
        try {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < phone.length(); i++) {
                // Each character must be a digit, which indexes the two-letter table; for example,
                // digit 1 appends codes[1], "de". Any other character, including a space inside
                // the untrimmed string, throws, and the catch leaves the result as "".
                int index = Integer.parseInt("" + datas[i]);
                builder.append(codes[index]);
            }
            // The suffix is appended once, after all the digit codes.
            builder.append("__1");
            code = builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return code;
    }

    /**
     * Delegates to StringEncoder, the same encoder used for uenc and the device ID.
     */
    public static String encodePwd(String pwd) {
        return StringEncoder.encode(pwd);
    }

    /**
     * 生成图片的唯一键值
     */
    public static String generateImageKey() {
        Calendar calendar = Calendar.getInstance();
        // The prefix is the arithmetic sum year + (MONTH + 1) + DAY_OF_MONTH rather than a
        // concatenation, so different days can give the same prefix. Uniqueness rests on the UUID
        // that follows.
        long dateSum = (calendar.get(Calendar.MONTH) + 1) + calendar.get(Calendar.YEAR);
        dateSum = dateSum + calendar.get(Calendar.DAY_OF_MONTH);
        StringBuilder builder = new StringBuilder();
        builder.append(dateSum).append(generateUUID());
        return builder.toString();
    }

    public static String generateUUID() {
        // Removing the four dashes leaves 32 hex characters.
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static String getAppName() {
        return CoreApp.getInstance().getString(R.string.app_name);
    }

    @Deprecated
    public static String getDeviceID() {
        if (!TextUtils.isEmpty(deviceId))
            return deviceId;

        try {
            Context applicationContext = CoreApp.getInstance().getApplicationContext();
            final String key = "bestnews_user_device_id";
            // Returning the stored ID first keeps the value stable across launches once it has
            // been saved.
            String savedDeviceId = SecondaryConfig.getInstance().readString(key);
            if (!TextUtils.isEmpty(savedDeviceId)) {
                deviceId = savedDeviceId;
                return deviceId;
            }

            // The Android ID and the IMEI are concatenated and encoded. Java string concatenation
            // turns a null part into the text "null".
            String androidID = Settings.Secure.getString(applicationContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            // 手机IMEI和设备号的MD5加密。
            TelephonyManager tm = (TelephonyManager) applicationContext.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getDeviceId();
            if (!TextUtils.isEmpty(androidID) && TextUtils.isEmpty(imei)) {
            }
            deviceId = StringEncoder.encode(androidID + imei);
            Logger.d("TEST", "rowan-----androidID " + androidID + "  imei " + imei + "   最后生成的DeviceID是 " + deviceId);
            //存储
            SecondaryConfig.getInstance().save(key, deviceId);
        } catch (Exception e) {
            // Any exception, for example a SecurityException from getDeviceId without phone-state
            // permission, is swallowed, and the method returns whatever deviceId holds, possibly
            // null.
            e.printStackTrace();
        }
        return deviceId;
    }

    public static String getDuanziUrl(Duanzi duanzi, String source) {
        String url = AppConfig.getInstance().getDuanziUrlPrefix();
        StringBuilder builder = new StringBuilder(url);
        if (!url.endsWith("/")) {
            builder.append("/");
        }
        url = builder.append(duanzi.getId()).append("?psource=" + source).toString();
        return url;
    }

    public static File getFileFromUri(Context context, Uri uri) {
        File file = null;
        // Asks the content resolver for the MediaStore DATA column. Null is returned when the
        // cursor is null, has no row, lacks the column or holds an empty path.
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(uri, filePathColumn, null,
                null, null);
        if (cursor != null) {
            boolean found = cursor.moveToFirst();
            String columnIndex = filePathColumn[0];
            int iColIdx = cursor.getColumnIndex(columnIndex);
            String path = found && iColIdx >= 0 ? cursor.getString(iColIdx) : null;
            cursor.close();
            if (!TextUtils.isEmpty(path)) {
                file = new File(path);
            }
        }
        return file;
    }

    public static String getMarketName() {
        if (TextUtils.isEmpty(marketName) || TextUtils.equals(marketName, "none")) {
            try {
                Application context = CoreApp.getInstance();
                // Reads the APP_MARKET_NAME meta-data entry of this package from the manifest.
                ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (null != appInfo.metaData) {
                    String value = appInfo.metaData.getString("APP_MARKET_NAME");
                    if (!TextUtils.isEmpty(value)) {
                        marketName = value;
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return marketName;
    }

    public static Resources getResources() {
        return getAppContext().getResources();
    }

    public static String getShareArticleUrl(Article article, String source) {
        String url = "";
        if (null != article && !TextUtils.isEmpty(article.getUrl())) {
            url = article.getUrl() + "&psource=" + source;
        }
        return url;
    }

    public static int getVersionCode(Context context) {
        if (versionCode <= 0) {
            PackageManager packageManager = context.getPackageManager();
            // Returns 0 without caching, so a later call tries again.
            if (packageManager == null)
                return 0;
            try {
                PackageInfo info = packageManager.getPackageInfo(context.getPackageName(), 0);
                if (null != info)
                    versionCode = info.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                // Setting 0 keeps the cache invalid, so the next call retries the lookup.
                versionCode = 0;
            }
        }
        return versionCode;
    }

    public static String getVersionName(Context context) {
        // Cached unless empty. A null versionName from PackageInfo keeps it empty, and the next
        // call looks it up again.
        if (TextUtils.isEmpty(versionName)) {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager == null)
                return "";
            try {
                PackageInfo info = packageManager.getPackageInfo(context.getPackageName(), 0);
                if (null != info)
                    versionName = info.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                versionName = "";
            }
        }
        return versionName;
    }

    public static String getWebUserAgent(Context context) {
        // Produces ";qqclient=qiqu;qqmk=M;qqvc=N;" with M from getMarketName and N from
        // getVersionCode.
        StringBuilder builder = new StringBuilder(";qqclient=qiqu");
        String marketName = getMarketName();
        builder.append(";qqmk=" + marketName).append(";qqvc=" + getVersionCode(context)).append(";");
        return builder.toString();
    }

    /**
     * Does nothing when the activity is null or no view in it has focus.
     */
    public static void hideSoftKeyboard(Activity activity) {
        if (activity != null) {
            View currentFocus = activity.getCurrentFocus();
            if (currentFocus != null) {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                IBinder windowToken = activity.getCurrentFocus().getWindowToken();
                imm.hideSoftInputFromWindow(windowToken, 0);
            }
        }
    }

    public static void installApk(Context context, Uri data) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK is required when the context passed in is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(data, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    public static boolean isAboveKitkat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean isAboveLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * True only on API levels 19 and 20.
     */
    public static boolean isBetweenKitkat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT &&
                Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isPhoneNumber(String mobiles) {
        if (TextUtils.isEmpty(mobiles))
            return false;

        boolean isPhone = false;
        // Accepts exactly 11 digits whose first is 1 and second is 3 to 9. For example,
        // 13000000000 matches and 12000000000 does not.
        String telRegex = "^[1][3-9][0-9]{9}$";// "[1]"代表第1位为数字1
        try {
            Pattern pattern = Pattern.compile(telRegex);
            Matcher m = pattern.matcher(mobiles);
            isPhone = m.matches();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isPhone;
    }

    public static boolean isQiqu(Context context) {
        String packageName = context.getPackageName();
        // True for either the release package name or its .dev variant.
        return TextUtils.equals("com.gartedor.qiqu", packageName) ||
                TextUtils.equals("com.gartedor.qiqu.dev", packageName);
    }

    public static int parseColor(String color) {
        // Only strings starting with '#' are parsed. Anything else, such as "red", or a parse
        // failure falls back to rgb(0, 190, 144).
        if (!TextUtils.isEmpty(color) && color.startsWith("#")) {
            try {
                return Color.parseColor(color);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return Color.rgb(0, 190, 144);
    }

    public static void printIsMainLooper() {
        // Compares the current thread's looper with the main looper. The result is only written
        // when Logger debug output is enabled.
        boolean b = Looper.myLooper() == Looper.getMainLooper();
        Logger.d("DEBUG", "rowan-----printIsMainLooper " + b);
    }

    public static void showSoftKeyboard(Context context, View view) {
        // The keyboard is requested only if the view actually took focus.
        if (view.requestFocus()) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void startVibrator(Context context) {
        if (null != context) {
            // Wait 100 milliseconds, vibrate for 400 milliseconds,
            // wait 100 milliseconds, vibrate for 400 milliseconds
            long[] pattern = {100, 400, 100, 400};

            Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            // The '-1' here means to vibrate once, as '-1' is out of bounds in the pattern array
            v.vibrate(pattern, -1);
        }
    }
}

/*
 * Shows a full-screen splash, refreshes remote data in the background and then moves on to
 * MainActivity. onCreate starts a config update check and a channel list refresh, each skipped
 * when its stored timestamp is recent, and schedules message 17 on SplashHandler. Handling that
 * message opens MainActivity with whatever UpdateInfo has arrived and finishes this activity. Back
 * presses are ignored, so the timer is the only way forward.
 */
package com.gartedor.free2017.ui.splash;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.widget.ImageView;

import com.android.volley.Request;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.gartedor.base.network.callback.ApiCallback;
import com.gartedor.free2017.analytics.AnalyticsLogger;
import com.gartedor.free2017.app.thread.WeakHandler;
import com.gartedor.free2017.data.config.AppConfig;
import com.gartedor.free2017.data.config.SecondaryConfig;
import com.gartedor.free2017.data.database.dao.ChannelRepository;
import com.gartedor.free2017.data.model.Channel;
import com.gartedor.free2017.network.api.channel.ChannelApi;
import com.gartedor.free2017.network.api.response.DataResponse;
import com.gartedor.free2017.network.api.update.UpdateApi;
import com.gartedor.free2017.network.api.update.UpdateResponse;
import com.gartedor.free2017.ui.base.ToolbarActivity;
import com.gartedor.free2017.ui.main.MainActivity;
import com.gartedor.free2017.util.DisplayUtils;
import com.gartedor.free2017.util.Logger;
import com.gartedor.free2017.util.UrlUtil;
import com.gartedor.qiqu.R;
import com.gartedor.tools.update.UpdateInfo;

import java.util.List;

public abstract class SplashActivity extends ToolbarActivity {

    /**
     * Filled in by the config update's onFinish. gotoMainActivity passes whatever it holds at that
     * moment, which is null if the reply has not finished or the check was skipped.
     */
    private UpdateInfo updateInfo;
    private SplashHandler handler = new SplashHandler(this);

    @Override
    protected boolean isLoadingEnabled() {
        return false;
    }

    @Override
    public void beforeSetContentView() {
        super.beforeSetContentView();
        DisplayUtils.showAsFullScreen(this);
    }

    @Override
    public int getLayout() {
        return R.layout.act_splash;
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkConfigUpdate();
        refreshChannelList();
        showSplashImage();
    }

    private void gotoMainActivity() {
        // Removes any other pending message 17 so a second delayed message cannot start
        // MainActivity again.
        handler.removeMessages(17);
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra(MainActivity.CHECK_UPDATE_INFO, updateInfo);
        startActivity(intent);
        finish();
    }

    private void showSplashImage() {
        String url = AppConfig.getInstance().getSplashImageUrl();
        if (UrlUtil.isUrl(url)) {
            ImageView imageView = (ImageView) findViewById(R.id.app_splash_bg);
            Glide.with(this).load(url)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(imageView);
            // With a splash image URL both messages are queued. The 2500 ms one below arrives
            // first, and removeMessages in gotoMainActivity drops this 3000 ms one.
            handler.sendEmptyMessageDelayed(17, 3000);
        }
        handler.sendEmptyMessageDelayed(17, 2500);
    }

    private void checkConfigUpdate() {
        SecondaryConfig sc = SecondaryConfig.getInstance();
        long lastTime = sc.readLong("app_config_update_time");
        // 12 * 60 * 60 * 1000 is 43,200,000 ms, so the config is fetched at most every twelve
        // hours, except in debug builds, where it is fetched on every launch.
        boolean needUpdate = Logger.isDebug() || System.currentTimeMillis() - lastTime > 12 * 60 * 60 * 1000;
        if (!needUpdate) {
            return;
        }

        ApiCallback<UpdateResponse> callback = new ApiCallback<UpdateResponse>() {
            @Override
            public void onExecuteRequest(UpdateResponse result) {
                super.onExecuteRequest(result);
                if (result.getDataJson() != null) {
                    // The timestamp is saved only when config data came back, so an empty reply
                    // lets the next launch retry.
                    SecondaryConfig.getInstance().save("app_config_update_time", System.currentTimeMillis());
                    AppConfig.getInstance().saveConfigs(result.getDataJson());
                }
            }

            @Override
            public void onFinish(UpdateResponse result) {
                super.onFinish(result);
                updateInfo = result.getUpdateInfo();
            }
        };
        int configVersion = AppConfig.getInstance().getConfigVersion();
        UpdateApi api = new UpdateApi();
        Request request = api.updateConfig(configVersion, callback);
        executeRequest(request);
    }

    private void refreshChannelList() {
        SecondaryConfig sc = SecondaryConfig.getInstance();
        final long now = System.currentTimeMillis();
        long lastTime = sc.readLong("refresh_channel_list_time");
        Logger.d(TAG, "last update channel 时间戳 " + lastTime);

        // A stored time of zero or less counts as never refreshed. Otherwise 24 * 60 * 60 * 1000 =
        // 86,400,000 ms, one day, must have passed.
        boolean needUpdate = lastTime <= 0 || now - lastTime > 24 * 60 * 60 * 1000;
        if (!needUpdate) {
            return;
        }

        ApiCallback<DataResponse<List<Channel>>> callback = new ApiCallback<DataResponse<List<Channel>>>() {
            @Override
            public void onError(int code, String error) {
                super.onError(code, error);
                AnalyticsLogger.logRefreshChannelFailed(false);
            }

            @Override
            public void onExecuteRequest(DataResponse<List<Channel>> result) {
                super.onExecuteRequest(result);
                if (result == null || result.getData().isEmpty()) {
                    return;
                }
                // Saving the time only after a non-empty list means errors or empty replies let
                // the next launch retry.
                SecondaryConfig.getInstance().save("refresh_channel_list_time", System.currentTimeMillis());
                ChannelRepository repository = new ChannelRepository();
                repository.saveList(result.getData());
            }
        };

        ChannelApi api = new ChannelApi();
        Request request = api.getChannelList(callback);
        executeRequest(request);
    }

    private static class SplashHandler extends WeakHandler<SplashActivity> {

        public SplashHandler(SplashActivity ref) {
            super(ref);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Navigation is skipped when getRef() returns null.
            if (getRef() == null) {
                return;
            }
            switch (msg.what) {
                case 17:
                    getRef().gotoMainActivity();
                    break;

                default:
                    break;
            }
        }
    }
}

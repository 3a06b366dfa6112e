/*
 * Plays a duanzi's video full screen, with a toolbar that follows the player's controls.
 * beforeSetContentView reads the duanzi from the intent, keeps the screen on and forces landscape
 * for RATIO_169 videos. onCreate finishes when no duanzi arrived and otherwise finds the
 * placeholder container. Each onResume attaches the player to that container and starts playback,
 * while onPause and onDestroy stop, release and detach it, so the player sits in the container
 * only between a resume and the next pause.
 */
package com.gartedor.free2017.ui.duanzi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.ui.PlaybackControlView;
import com.gartedor.free2017.data.model.Duanzi;
import com.gartedor.free2017.data.model.Video;
import com.gartedor.free2017.ui.base.ToolbarActivity;
import com.gartedor.free2017.ui.view.video.QiVideoPlayer;
import com.gartedor.free2017.util.DisplayUtils;
import com.gartedor.free2017.util.ToastHelper;
import com.gartedor.free2017.util.VideoPlaybackTracker;
import com.gartedor.qiqu.R;

public class VideoPlayerActivity extends ToolbarActivity {

    private Duanzi duanzi;
    private QiVideoPlayer videoPlayer;
    /**
     * Null until onCreate finds the placeholder; releasePlayer checks it before removing the
     * player.
     */
    FrameLayout playerContainer;


    /**
     * A null duanzi launches nothing.
     */
    public static void start(Context context, Duanzi duanzi) {
        if (duanzi != null) {
            Intent intent = new Intent(context, VideoPlayerActivity.class);
            intent.putExtra("extra_duanzi", duanzi);
            context.startActivity(intent);
        }
    }

    private void attachPlayer() {
        // The player object is created once and reused across later resumes.
        if (videoPlayer == null) {
            videoPlayer = new QiVideoPlayer(this);
        }
        // 视频播放器
        FrameLayout.LayoutParams playerContainerParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        playerContainer.addView(videoPlayer, playerContainerParams);
        // A one-shot listener: on the first layout it sets the width to the screen width and the
        // height from VideoPlaybackTracker.getVideoHeight for that width, then removes itself.
        videoPlayer.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                ViewGroup.LayoutParams layoutParams = videoPlayer.getLayoutParams();
                if (layoutParams != null) {
                    int screenWidth = DisplayUtils.getScreenWidth(thisActivity());
                    layoutParams.width = screenWidth;
                    layoutParams.height = VideoPlaybackTracker.getVideoHeight(duanzi.getVideo(), screenWidth, false);
                }
                videoPlayer.removeOnLayoutChangeListener(this);
            }
        });
        videoPlayer.setShowFullScreenBtn(false);
        videoPlayer.setDuanzi(duanzi);
        videoPlayer.start(duanzi.getVideoUrl());
        // Visible controls slide the toolbar in; hidden controls slide it out and set it to GONE.
        videoPlayer.setControllerVisibilityListener(new PlaybackControlView.VisibilityListener() {
            @Override
            public void onVisibilityChange(int visibility) {
                if (visibility == View.VISIBLE) {
                    toolbar.startAnimation(AnimationUtils.loadAnimation(VideoPlayerActivity.this, R.anim.top_enter));
                    toolbar.setVisibility(View.VISIBLE);
                } else {
                    toolbar.startAnimation(AnimationUtils.loadAnimation(VideoPlayerActivity.this, R.anim.top_exit));
                    toolbar.setVisibility(View.GONE);
                }
            }
        });
    }

    private void releasePlayer() {
        if (videoPlayer != null) {
            // The player is stopped and released before leaving the container; this runs on both
            // pause and destroy.
            videoPlayer.stop();
            videoPlayer.release();
        }
        if (playerContainer != null) {
            playerContainer.removeView(videoPlayer);
        }
    }

    @Override
    public void beforeSetContentView() {
        super.beforeSetContentView();
        // The duanzi is read here, before the content view, so the orientation can be chosen
        // first.
        getWindow().getDecorView().setKeepScreenOn(true);
        Intent intent = getIntent();
        if (intent != null) {
            duanzi = intent.getParcelableExtra("extra_duanzi");
        }
        // 如果是横屏视频，处理屏幕的方向是横屏
        Video video = duanzi != null ? duanzi.getVideo() : null;
        // Only RATIO_169 videos force landscape; any other ratio, or a missing video, leaves the
        // orientation unchanged.
        if (video != null && video.ratio == Video.RATIO_169) { // 横屏视频
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    @Override
    protected void initToolbar() {
        super.initToolbar();
        setTitle(duanzi != null ? duanzi.getContent() : "");
        setStatusBarColorRes(R.color.toolbar_bg_dark);
    }

    @Override
    public int getLayout() {
        return R.layout.act_video_player_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Full screen is applied before super.onCreate runs.
        DisplayUtils.showAsFullScreen(this);
        super.onCreate(savedInstanceState);
        if (duanzi == null) {
            ToastHelper.getInstance().showError(R.string.error_invalid_params);
            finish();
            return;
        }
        playerContainer = (FrameLayout) findViewById(R.id.video_player_placeholder);
    }

    @Override
    protected void onDestroy() {
        releasePlayer();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Releasing on pause pairs with attachPlayer in onResume, so each resume adds the player
        // to an empty container.
        releasePlayer();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        attachPlayer();
    }
}

// Stand-in for ExoPlayer r2.x's ui.PlaybackControlView: the controller over the player (the app's exo_playback_control_view layout), with play/pause, position/duration and its visibility listener.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import java.util.Locale;

/**
 * Inflates the layout named exo_playback_control_view from the app's resources. Views with the ids
 * exo_play, exo_pause, exo_position and exo_duration are used when the layout has them; any other view
 * (e.g. the app's exo_fullscreen) is left to the app.
 */
public class PlaybackControlView extends FrameLayout {

    /**
     * 控制器显示/隐藏的监听
     */
    public interface VisibilityListener {
        void onVisibilityChange(int visibility);
    }

    public static final int DEFAULT_SHOW_TIMEOUT_MS = 5000;

    private SimpleExoPlayer player;
    private VisibilityListener visibilityListener;
    private int showTimeoutMs = DEFAULT_SHOW_TIMEOUT_MS;

    private final View playButton;
    private final View pauseButton;
    private final TextView positionView;
    private final TextView durationView;

    private final Runnable hideAction = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    private final Runnable updateProgressAction = new Runnable() {
        @Override
        public void run() {
            updateProgress();
        }
    };

    private final ExoPlayer.EventListener playerListener = new ExoPlayer.EventListener() {
        @Override
        public void onLoadingChanged(boolean isLoading) {
        }

        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest) {
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            updatePlayPauseButton();
            updateProgress();
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
        }

        @Override
        public void onPositionDiscontinuity() {
            updateProgress();
        }
    };

    public PlaybackControlView(Context context) {
        super(context);
        // With no app layout of this name the view stays empty and every button lookup gives null,
        // whereas ExoPlayer's library ships its own layout under this name.
        int layoutId = getResources().getIdentifier("exo_playback_control_view", "layout", context.getPackageName());
        if (layoutId != 0) {
            LayoutInflater.from(context).inflate(layoutId, this);
        }
        playButton = findViewById(appId("exo_play"));
        pauseButton = findViewById(appId("exo_pause"));
        positionView = (TextView) findViewById(appId("exo_position"));
        durationView = (TextView) findViewById(appId("exo_duration"));

        OnClickListener clickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player != null) {
                    player.setPlayWhenReady(v == playButton);
                }
                hideAfterTimeout();
            }
        };
        if (playButton != null) {
            playButton.setOnClickListener(clickListener);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(clickListener);
        }
    }

    private int appId(String name) {
        int id = getResources().getIdentifier(name, "id", getContext().getPackageName());
        return id != 0 ? id : View.NO_ID;
    }

    public void setPlayer(SimpleExoPlayer player) {
        if (this.player == player) {
            return;
        }
        if (this.player != null) {
            this.player.removeListener(playerListener);
        }
        this.player = player;
        if (player != null) {
            player.addListener(playerListener);
        }
        updatePlayPauseButton();
        updateProgress();
    }

    public void setVisibilityListener(VisibilityListener listener) {
        this.visibilityListener = listener;
    }

    public void setShowTimeoutMs(int showTimeoutMs) {
        this.showTimeoutMs = showTimeoutMs;
    }

    /**
     * 显示控制器，showTimeoutMs 毫秒后自动隐藏（不大于 0 时不自动隐藏）
     */
    public void show() {
        if (!isVisible()) {
            setVisibility(VISIBLE);
            if (visibilityListener != null) {
                visibilityListener.onVisibilityChange(getVisibility());
            }
            updatePlayPauseButton();
            updateProgress();
        }
        hideAfterTimeout();
    }

    public void hide() {
        if (isVisible()) {
            setVisibility(GONE);
            if (visibilityListener != null) {
                visibilityListener.onVisibilityChange(getVisibility());
            }
            removeCallbacks(updateProgressAction);
            removeCallbacks(hideAction);
        }
    }

    public boolean isVisible() {
        return getVisibility() == VISIBLE;
    }

    private void hideAfterTimeout() {
        removeCallbacks(hideAction);
        if (showTimeoutMs > 0) {
            postDelayed(hideAction, showTimeoutMs);
        }
    }

    private void updatePlayPauseButton() {
        boolean playing = player != null && player.getPlayWhenReady();
        if (playButton != null) {
            playButton.setVisibility(playing ? GONE : VISIBLE);
        }
        if (pauseButton != null) {
            pauseButton.setVisibility(playing ? VISIBLE : GONE);
        }
    }

    private void updateProgress() {
        removeCallbacks(updateProgressAction);
        long position = player != null ? player.getCurrentPosition() : 0;
        long duration = player != null ? player.getDuration() : C.TIME_UNSET;
        if (positionView != null) {
            positionView.setText(formatTime(position));
        }
        if (durationView != null) {
            durationView.setText(formatTime(duration));
        }
        if (isVisible() && player != null && player.getPlayWhenReady()
                && player.getPlaybackState() == ExoPlayer.STATE_READY) {
            // Refreshes on a flat 1000 ms period, whereas ExoPlayer times the next refresh to the
            // coming whole second of the position.
            postDelayed(updateProgressAction, 1000);
        }
    }

    private static String formatTime(long timeMs) {
        if (timeMs == C.TIME_UNSET || timeMs < 0) {
            timeMs = 0;
        }
        long totalSeconds = timeMs / 1000;
        // Minutes are never rolled into hours: 3725000 ms gives 3725 s, then 62:05, where
        // ExoPlayer shows 1:02:05.
        return String.format(Locale.US, "%02d:%02d", totalSeconds / 60, totalSeconds % 60);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(hideAction);
        removeCallbacks(updateProgressAction);
        super.onDetachedFromWindow();
    }
}

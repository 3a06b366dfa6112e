/*
 * Plays one item's video inline with ExoPlayer, showing a cover image and play button until
 * playback starts and mapping player callbacks to a set of UI states. The usual order is
 * showDuanziInfo (or setDuanzi), then a tap on the play button or cover, which goes through an
 * optional mobile-data dialog into resumeOrStart and then start. start creates the player and its
 * view on demand in initPlayer and prepares the media in prepareMedia. After that,
 * playerEventListener drives onPlayerLoading, onPlayerStart, onPlayerStopped and onPlayerEnd, all
 * of which funnel into refreshViewsByPlayerState. Playback positions are reported to
 * VideoPlaybackTracker and read back by getLastPlayingPosition, so a later start or resume
 * continues from where the same item stopped.
 */
package com.gartedor.free2017.ui.view.video;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlaybackControlView;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.gartedor.free2017.app.thread.BackgroundExecutor;
import com.gartedor.free2017.data.model.Duanzi;
import com.gartedor.free2017.data.model.Video;
import com.gartedor.free2017.ui.duanzi.VideoPlayerActivity;
import com.gartedor.free2017.util.Logger;
import com.gartedor.free2017.util.NetworkUtils;
import com.gartedor.free2017.util.ToastHelper;
import com.gartedor.free2017.util.UiUtils;
import com.gartedor.free2017.util.VideoPlaybackTracker;
import com.gartedor.qiqu.R;

/**
 * 视频播放器
 */
public class QiVideoPlayer extends FrameLayout {

    private static final String TAG = QiVideoPlayer.class.getSimpleName();

    private ImageView coverImage;
    private ImageView playButton;


    /**
     * Supplied by the caller; the playerView's own visibility listener forwards each controller
     * show or hide to it after adjusting the play button.
     */
    private PlaybackControlView.VisibilityListener controllerVisibilityListener;


    /**
     * Created once in initPlayer inside placeholderLayout and kept across stop(), while player may
     * be null; isPlayerReady needs both.
     */
    private SimpleExoPlayerView playerView;
    private SimpleExoPlayer player;
    private PlayerListener playerListener;

    /**
     * Holds the inflated player layout; resetState removes playerView from it so the next
     * initPlayer inflates a fresh one.
     */
    private FrameLayout placeholderLayout;

    /**
     * Inflated lazily the first time playback ends and reset in resetState, because it lives
     * inside the old playerView's overlay frame.
     */
    private View shareOverlay;
    private View shareButton;
    private View replayButton;
    private View fullScreenButton;

    private View loadingView;
    /**
     * Inflated from a ViewStub on the first error and cached, because the stub is no longer in the
     * hierarchy after inflation.
     */
    private View errorView;
    // 播放的url
    private String currentUrl;

    /**
     * The current item; the play button, replay, error retry and the tracker calls all read it,
     * and a tap does nothing while it is null.
     */
    private Duanzi duanzi;


    /**
     * Both are cleared by every state callback and by start, and either one makes isPlaying false.
     */
    private boolean loading = false;
    private boolean error = false;

    /**
     * Set by pause and cleared by start and resumeOrStart; while set, BUFFERING and READY
     * callbacks leave the paused UI alone instead of redrawing it.
     */
    private boolean pausedByUser = false;

    /**
     * Kept so that an earlier dialog is dismissed before a new one is shown, and again on detach.
     */
    private Dialog mobileDialog;

    // player状态
    private int playerState = -1;

    @Override
    protected void onDetachedFromWindow() {
        // Releases the player, shows the stopped UI and drops the player view, so a reattached
        // view starts from scratch.
        resetState();
        if (mobileDialog != null && mobileDialog.isShowing()) {
            mobileDialog.dismiss();
        }
        super.onDetachedFromWindow();
    }

    /**
     * Each constructor ends in initView, so the child views exist before any other method runs.
     */
    public QiVideoPlayer(Context context) {
        super(context);
        initView(context);
    }

    public QiVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public QiVideoPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public QiVideoPlayer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    /**
     * 初始化
     */
    private void initView(Context context) {

        // Passing this as the root attaches the layout's children directly to this FrameLayout.
        LayoutInflater.from(context).inflate(R.layout.view_qi_video_player, this);

        coverImage = (ImageView) findViewById(R.id.biu_videoplayer_cover);
        playButton = (ImageView) findViewById(R.id.biu_videoplayer_btn_play);

        loadingView = findViewById(R.id.biu_videoplayer_btn_loading);

        placeholderLayout = (FrameLayout) findViewById(R.id.biu_videoplayer_placeholder);

        // The button and the cover share one handler, so tapping the cover also toggles playback.
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onPlayButtonClick(v);
            }
        });

        coverImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onPlayButtonClick(v);
            }
        });
    }

    // ==============================================================================================================================
    // 播放回调
    // ==============================================================================================================================


    private ExoPlayer.EventListener playerEventListener = new ExoPlayer.EventListener() {

        @Override
        public void onLoadingChanged(boolean isLoading) {
            Logger.w(TAG, "onLoadingChanged " + isLoading);
        }

        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest) {
            Logger.w(TAG, "onTimelineChanged " + timeline);
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            Logger.w(TAG, "onTracksChanged ");
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

            // playerState is stored before isPlaying is read, because isPlaying depends on it;
            // clearing error lets a fresh state after a failure count as playing again.
            loading = playbackState == ExoPlayer.STATE_BUFFERING;
            playerState = playbackState;
            error = false;
            boolean playing = isPlaying();

            Logger.w(TAG, "onPlayerStateChanged " + playWhenReady + "  " + playbackState + "  isPlaying " + playing + "  " + pausedByUser);

            switch (playbackState) {
                case ExoPlayer.STATE_BUFFERING:
                    // After a user pause, a BUFFERING callback must not replace the paused UI with
                    // the spinner.
                    if (!pausedByUser) {
                        onPlayerLoading();
                    }
                    break;
                case ExoPlayer.STATE_READY:// 准备好开始播放
                    if (!pausedByUser) {
                        // Example: playWhenReady true, READY and not loading makes playing true,
                        // so the playing UI is shown; READY with playWhenReady false shows the
                        // stopped UI instead.
                        if (playing) {
                            onPlayerStart();
                        } else {
                            onPlayerStopped();
                        }
                    }
                    break;
                case ExoPlayer.STATE_ENDED:// 播放结束
                    // The tracker is told the item stopped whether or not the user had paused it.
                    if (duanzi != null) {
                        VideoPlaybackTracker.onPlayerStopped(duanzi.getId());
                    }
                    onPlayerEnd();
                    break;
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            QiVideoPlayer.this.onPlayerError();
        }

        @Override
        public void onPositionDiscontinuity() {


            Logger.w(TAG, "onPositionDiscontinuity ");

            // Records the position after a seek or jump so a later resume continues from it.
            if (player != null && duanzi != null) {
                VideoPlaybackTracker.onPlayerSeekTo(duanzi.getId(), player.getCurrentPosition());
            }
        }
    };

    /**
     * 播放器状态
     *
     * @param playing   播放
     * @param loading   加载中
     * @param error     错误
     * @param ended     播放完成
     * @param paused    暂停
     * @param stopped   停止
     * @param buffering 缓存中
     */
    private void refreshViewsByPlayerState(boolean playing, boolean loading, boolean error,
                                           boolean ended, boolean paused, boolean stopped, boolean buffering) {


        Logger.d(TAG, "refreshViewsByPlayerState  " + playing + "  " +
                loading + "  " +
                error + "  " +
                ended + "  " +
                paused + "  " +
                stopped + "  " +
                buffering);

        // The flags are checked in a fixed order (playing, loading, ended, error, paused, stopped,
        // buffering) and only the first true one applies. For example, resetState passes only
        // stopped, which gives the cover with the play icon. All false falls to the last branch,
        // which also hides the player view.
        if (playing) {
            // 正在播放，显示player，取消cover
            if (playerView != null) {
                playerView.setVisibility(VISIBLE);
            }
            // The pause icon is shown while playing, so the same button works as the pause toggle
            // in onPlayButtonClick.
            playButton.setImageResource(R.drawable.ic_video_pause_white_48dp);
            this.setPlayButtonVisible(true);
            coverImage.setVisibility(INVISIBLE);
            if (errorView != null) {
                errorView.setVisibility(INVISIBLE);
            }

            if (shareOverlay != null) {
                shareOverlay.setVisibility(INVISIBLE);
            }

            if (loadingView != null) {
                loadingView.clearAnimation();
                loadingView.setVisibility(INVISIBLE);
            }

            showErrorView(false);
        } else if (loading) {
            // 正在加载中
            this.setPlayButtonVisible(false);
            coverImage.setVisibility(INVISIBLE);
            if (errorView != null) {
                errorView.setVisibility(INVISIBLE);
            }

            if (shareOverlay != null) {
                shareOverlay.setVisibility(INVISIBLE);
            }

            if (loadingView != null) {
                loadingView.setVisibility(VISIBLE);
                // The animation is loaded again on each call, which restarts the spin.
                Animation operatingAnim = AnimationUtils.loadAnimation(getContext(), R.anim.loading);
                loadingView.startAnimation(operatingAnim);
            }

            showErrorView(false);
        } else if (ended) {
            // 播放结束
            playButton.setImageResource(R.drawable.ic_video_play_white_48dp);
            this.setPlayButtonVisible(false);
            coverImage.setVisibility(INVISIBLE);

            if (errorView != null) {
                errorView.setVisibility(VISIBLE);
            }

            if (loadingView != null) {
                loadingView.clearAnimation();
                loadingView.setVisibility(INVISIBLE);
            }
            showErrorView(false);
            // Adds the replay and share layer over the finished video.
            showShareOverlay();
        } else if (error) {
            // 错误
            this.setPlayButtonVisible(false);
            coverImage.setVisibility(VISIBLE);
            if (shareOverlay != null) {
                shareOverlay.setVisibility(INVISIBLE);
            }

            if (loadingView != null) {
                loadingView.clearAnimation();
                loadingView.setVisibility(INVISIBLE);
            }

            showErrorView(true);
        } else if (paused) {
            // 暂停播放
            playButton.setImageResource(R.drawable.ic_video_play_white_48dp);
            this.setPlayButtonVisible(true);
            // Paused and stopped both bring back the cover over the video, with the play icon on
            // the button.
            coverImage.setVisibility(VISIBLE);
            if (shareOverlay != null) {
                shareOverlay.setVisibility(INVISIBLE);
            }

            if (loadingView != null) {
                loadingView.clearAnimation();
                loadingView.setVisibility(INVISIBLE);
            }
            showErrorView(false);
        } else if (stopped) {
            // 停止播放
            playButton.setVisibility(VISIBLE);
            playButton.setImageResource(R.drawable.ic_video_play_white_48dp);
            this.setPlayButtonVisible(true);
            coverImage.setVisibility(VISIBLE);
            if (shareOverlay != null) {
                shareOverlay.setVisibility(INVISIBLE);
            }

            if (loadingView != null) {
                loadingView.clearAnimation();
                loadingView.setVisibility(INVISIBLE);
            }
            showErrorView(false);
        } else if (buffering) {
            // 缓存中
            this.setPlayButtonVisible(false);
            coverImage.setVisibility(VISIBLE);
            if (shareOverlay != null) {
                shareOverlay.setVisibility(INVISIBLE);
            }

            if (loadingView != null) {
                loadingView.setVisibility(VISIBLE);
                Animation operatingAnim = AnimationUtils.loadAnimation(getContext(), R.anim.loading);
                loadingView.startAnimation(operatingAnim);
            }

            showErrorView(false);
        } else {
            // 没有播放，没有错误，显示播放按钮，显示cover
            playButton.setImageResource(R.drawable.ic_video_play_white_48dp);
            playButton.setVisibility(VISIBLE);
            coverImage.setVisibility(VISIBLE);


            if (playerView != null) {
                // The controller is hidden first, so its visibility listener also hides the play
                // button before playButton is set visible above.
                playerView.hideController();
                playerView.setVisibility(INVISIBLE);
            }
            showErrorView(false);

            if (shareOverlay != null) {
                shareOverlay.setVisibility(INVISIBLE);
            }

            if (loadingView != null) {
                loadingView.clearAnimation();
                loadingView.setVisibility(INVISIBLE);
            }

        }
    }


    /**
     * 显示重新播放,分享蒙层
     */
    private void showShareOverlay() {
        // Needs a playerView, because the overlay is placed into that view's overlay frame; if the
        // frame is missing nothing is shown.
        if (playerView != null) {
            if (shareOverlay == null) {
                FrameLayout overlayLayout = playerView.getOverlayFrameLayout();
                if (overlayLayout == null) {
                    return;
                }
                // With a root given, inflate returns the root, so shareOverlay is the overlay
                // frame itself holding the inflated layout.
                shareOverlay = LayoutInflater.from(getContext()).inflate(R.layout.viewstub_qi_player_share, overlayLayout);

                shareOverlay.setBackgroundColor(getResources().getColor(R.color.biu_video_player_overlay));
                // Clickable and focusable, so taps on the overlay are consumed rather than
                // reaching the player beneath it.
                shareOverlay.setClickable(true);
                shareOverlay.setFocusable(true);

                shareButton = shareOverlay.findViewById(R.id.biu_videoplayer_btn_share);
                replayButton = shareOverlay.findViewById(R.id.biu_videoplayer_btn_replay);

                shareButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (playerListener != null) {
                            playerListener.onShare(v, duanzi);
                        }
                    }
                });

                replayButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (duanzi != null) {
                            // Replay runs start with the same URL: after the end the player state
                            // is ENDED, so isPlaying is false and the media is prepared again from
                            // the tracked position.
                            start(duanzi.getVideoUrl());
                        }
                    }
                });
            }

            // The 200 ms fade runs only when the overlay is not yet visible, so repeated end
            // callbacks do not restart it.
            if (shareOverlay != null && shareOverlay.getVisibility() != VISIBLE) {
                AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
                alphaAnimation.setDuration(200);
                shareOverlay.startAnimation(alphaAnimation);
                shareOverlay.setVisibility(VISIBLE);
            }
        }

    }


    // ==============================================================================================================================
    // 播放器控制
    // ==============================================================================================================================


    /**
     * 准备播放
     */
    private void prepareMedia(Uri url, long seekToPos) {

        Context context = getContext();

        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        // A new data source chain is built on every prepare, tagged with a user agent made from
        // the app context.
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context, Util.getUserAgent(context, "biuvideo"), bandwidthMeter);
        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        ExtractorMediaSource mediaSource = new ExtractorMediaSource(url, dataSourceFactory, extractorsFactory, null, null);

        // A loop count of 1 plays the source once.
        player.prepare(new LoopingMediaSource(mediaSource, 1));
        // Removing before adding keeps a single registration when the same player is prepared
        // again, for example on replay.
        player.removeListener(playerEventListener);
        player.addListener(playerEventListener);

        // A position of 0 or less means starting from the beginning, so no seek is done.
        if (seekToPos > 0) {
            player.seekTo(seekToPos);
        }

        // Playback begins as soon as the player reaches READY, which the listener then reports.
        player.setPlayWhenReady(true);
    }


    /**
     * 播放/暂停按钮的回调
     *
     * @param v view
     */
    private void onPlayButtonClick(View v) {

        if (duanzi == null) {
            // 不应在此刻显示视频
            return;
        }

        if (Logger.isDebug()) {
            Logger.d(TAG, "mika------播放按钮 " + isPlaying());
        }

        // Acts as a toggle: pause when playing, otherwise resume or start.
        if (isPlaying()) {
            pause();

        } else {
            // A connection that is not Wi-Fi needs a confirmation dialog before playing; with no
            // connection at all, playback is attempted directly.
            if (NetworkUtils.isNetworkConnected() && !NetworkUtils.isWifi(getContext())) {
                if (mobileDialog != null) {
                    mobileDialog.dismiss();
                }

                mobileDialog = UiUtils.buildSimpleAlertDialog(getContext(), R.string.str_tip, R.string.not_wifi_play_video_tip, new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);

                        // The positive button plays the item's URL, reading duanzi at the time of
                        // the click.
                        resumeOrStart(duanzi.getVideoUrl());
                    }
                });

                // If showing the dialog throws, the exception is printed and nothing plays.
                try {
                    mobileDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                resumeOrStart(duanzi.getVideoUrl());
            }
        }

    }

    private void resumeOrStart(String url) {

        // TextUtils.equals also treats two null strings as equal.
        boolean noChangedUrl = TextUtils.equals(url, currentUrl);

        // The existing player is reused only when both player and view exist and the URL is the
        // same and non-empty; after stop() the player is null, so this falls through to start.
        if (isPlayerReady() && noChangedUrl && !TextUtils.isEmpty(url)) {

            if (isPlaying()) {
                // if is already playing, just return
                Logger.d(TAG, "mika-----正在播放此视频，返回");
                return;
            }

            // 恢复状态
            pausedByUser = false;
            // Example: a pause at 12000 ms stored a record for this item through onPlayerPaused,
            // so playback seeks back to 12000 ms.
            long playPos = getLastPlayingPosition();
            Logger.d(TAG, "重新播放位置是 " + playPos);
            player.seekTo(playPos);
            player.setPlayWhenReady(true);
            // The playing UI and listener callback are issued at once, without waiting for the
            // READY callback.
            onPlayerStart();

        } else {
            start(url);
        }


    }

    /**
     * 错误View
     *
     * @param show 是否显示
     */
    private void showErrorView(boolean show) {

        if (!show) {
            if (errorView != null) {
                // Hiding uses GONE, so the error view takes no layout space.
                errorView.setVisibility(GONE);
            }
        } else {
            if (errorView == null) {
                ViewStub vs = (ViewStub) findViewById(R.id.biu_videoplayer_error_viewstub);
                errorView = vs.inflate();

                if (errorView != null) {
                    errorView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (duanzi != null) {
                                Logger.d(TAG, "mika-----错误，重新播放 " + isPlaying());
                                // A tap on the error view retries only when nothing is playing.
                                if (!isPlaying()) {
                                    start(duanzi.getVideoUrl());
                                }
                            }
                        }
                    });
                }

            }
            if (errorView != null) {
                errorView.setVisibility(VISIBLE);
            }
        }

    }

    /**
     * 初始化
     * player
     */
    private boolean initPlayer() {
        // Returns true when the player was created and bound to the view. On any exception it
        // shows the error UI and returns false.
        boolean result = false;
        try {
            DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
            AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
            DefaultTrackSelector trackSelector = new DefaultTrackSelector(trackSelectionFactory);
            DefaultLoadControl loadControl = new DefaultLoadControl();

            // A new player is built on every call. The view is inflated only when missing, and
            // only the player is swapped in through setPlayer.
            player = ExoPlayerFactory.newSimpleInstance(getContext(), trackSelector, loadControl);


            if (playerView == null) {
                LayoutInflater.from(getContext()).inflate(R.layout.exo_video_player_custom, placeholderLayout);

                playerView = (SimpleExoPlayerView) placeholderLayout.findViewById(R.id.simple_exo_player);

                // The controller hides itself 2000 ms after the last interaction.
                playerView.setControllerShowTimeoutMs(2000);
                playerView.showController();

                fullScreenButton = playerView.findViewById(R.id.exo_fullscreen);
                if (!showFullScreenBtn) {
                    fullScreenButton.setVisibility(GONE);
                }
                // The listener gets the first chance to handle full screen; if it returns false,
                // VideoPlayerActivity opens for the item and this inline player pauses.
                if (fullScreenButton != null) {
                    fullScreenButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (Logger.isDebug()) {
                                ToastHelper.getInstance().showInfo("进入全屏");
                            }

                            boolean consumed = false;
                            if (playerListener != null) {
                                consumed = playerListener.onFullScreen(v, duanzi);
                            }

                            if (!consumed) {
                                // other handle full screen ui
                                VideoPlayerActivity.start(getContext(), duanzi);
                                pause();
                            }
                        }
                    });
                }


                // The play button follows the controller, but stays hidden while loading so it
                // does not sit over the spinner.
                playerView.setControllerVisibilityListener(new PlaybackControlView.VisibilityListener() {
                    @Override
                    public void onVisibilityChange(int visibility) {
                        if (visibility != VISIBLE) {
                            // 隐藏播放按钮
                            setPlayButtonVisible(false);
                        } else {
                            if (!isLoading()) {
                                setPlayButtonVisible(true);
                            }
                        }

                        // 下发操作给调用者
                        if (controllerVisibilityListener != null) {
                            controllerVisibilityListener.onVisibilityChange(visibility);
                        }
                    }
                });
            }
            playerView.setPlayer(player);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();

            onPlayerError();
        }
        return result;
    }

    private boolean isPlayerReady() {
        // Both objects are needed: stop() drops the player but keeps the view.
        return playerView != null && player != null;
    }

    private void resetState() {
        // release already sets player to null, so the listener removal below finds no player.
        release();
        refreshViewsByPlayerState(false, false, false, false, false, true, false);

        if (player != null) {
            player.removeListener(playerEventListener);
        }
        player = null;

        // The share overlay is dropped with the view, since it was inflated inside it.
        placeholderLayout.removeView(playerView);
        playerView = null;
        shareOverlay = null;

        loading = false;
        error = false;
        currentUrl = null;

    }

    // ==============================================================================================================================
    //   视频播放操作
    // ==============================================================================================================================

    /**
     * 获取最新的视频播放记录，如果记录中的id相同，从记录的位置继续播放。
     */
    private long getLastPlayingPosition() {
        // Returns 0 unless the tracker's latest record belongs to the current item. For example,
        // with record ("a", 5000), item id "a" gives 5000 and id "b" gives 0. duanzi and the
        // record id must be non-null here.
        long lastPlayPos = 0;


        VideoRecord vr = VideoPlaybackTracker.getVideoRecord();
        if (vr != null && vr.id.equals(duanzi.getId())) {
            lastPlayPos = vr.playPos;
        }

        return lastPlayPos;
    }

    public Duanzi getDuanzi() {
        return duanzi;
    }

    /**
     * show Duanzi
     *
     * @param duanzi 段子
     */
    public void showDuanziInfo(Duanzi duanzi) {
        // The previous player is stopped first; a null item leaves the current duanzi in place
        // with the stopped UI.
        stop();
        if (duanzi != null) {
            this.duanzi = duanzi;

            // All flags false selects the idle branch: cover and play button shown, player view
            // hidden.
            refreshViewsByPlayerState(false, false, false, false, false, false, false);

            Video video = duanzi.getVideo();
            if (video != null) {
                // The cover comes from video.url2, cached on disk by Glide.
                Glide.with(getContext())
                        .load(video.url2)
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                        .into(coverImage);
            }

        }
    }


    /**
     * 获取正在加载状态
     *
     * @return true:正在加载
     */
    public boolean isLoading() {
        return loading;
    }


    /**
     * 播放
     * <p>
     * if not playing will start
     * </p>
     *
     * @param playUrl 播放url
     */
    public void start(String playUrl) {


        // A null or empty URL is ignored.
        if (!TextUtils.isEmpty(playUrl)) {
            Logger.d(TAG, "start play " + playUrl);

            // Same URL and playing: nothing to do. Same URL but not playing: the current player is
            // prepared again. A different URL releases the old player first.
            if (TextUtils.equals(playUrl, currentUrl)) {
                if (isPlaying()) {
                    // 正在播放，直接返回
                    Logger.d(TAG, "mika-----正在播放此视频，返回");
                    return;
                }
            } else {
                release();
            }

            pausedByUser = false;
            error = false;

            currentUrl = playUrl;

            // The buffering branch shows the cover with the spinner while the player is set up.
            refreshViewsByPlayerState(false, false, false, false, false, false, true);

            if (!isPlayerReady()) {
                initPlayer();
            }

            // Continues from the tracked position when the latest record is for this item,
            // otherwise from 0.
            long seekTo = getLastPlayingPosition();
            Logger.d(TAG, "开始播放位置是 " + seekTo);

            prepareMedia(Uri.parse(playUrl), seekTo);
            // Switches to the playing UI and notifies the listener at once; later player callbacks
            // correct it, for example to the loading UI while buffering.
            onPlayerStart();

        }
    }

    /**
     * set the seek position
     *
     * @param positionMs 播放位置
     */
    public void seekTo(long positionMs) {
        // Does nothing until both player and view exist.
        if (isPlayerReady()) {
            player.seekTo(positionMs);
        }
    }

    /**
     * 是否在播放中
     *
     * @return boolean
     */
    public boolean isPlaying() {
        // All conditions must hold; for example, playWhenReady true while buffering gives false,
        // because the state is not READY and loading is set.
        return player != null && player.getPlayWhenReady() &&
                playerState == ExoPlayer.STATE_READY &&
                (!isLoading()) &&
                !error;
    }

    /**
     * 停止播放
     */
    public void stop() {
        // The stopped UI is drawn first. Afterwards the player is released and gone but its view
        // stays, so the next start() creates a new player for that view.
        onPlayerStopped();
        // currentUrl is kept, so a later start with the same URL skips release and builds a new
        // player in initPlayer.
        if (isPlayerReady()) {
            long start = System.currentTimeMillis();
            player.stop();
            player.release();
            player = null;
            Logger.e(TAG, "mika-----stop 耗时 " + (System.currentTimeMillis() - start));
        }
    }

    /**
     * 暂停播放
     */
    public void pause() {
        // 标记暂停,是用户暂停，从手势或界面控制
        pausedByUser = true;
        // The UI and tracker are updated before playWhenReady is cleared, so the tracker gets the
        // position at the moment of the pause.
        onPlayerPaused();

        if (isPlayerReady()) {
            player.setPlayWhenReady(false);
        }
    }

    /**
     * 释放
     */
    public void release() {

        if (player != null) {

            // While playing or loading, the player call runs on BackgroundExecutor; otherwise it
            // runs on this thread. The task releases the player it was handed, since the field is
            // dropped (with the listener) right away and the next start builds a new player.
            final SimpleExoPlayer releasedPlayer = player;
            // The isPlaying and isLoading checks still see the old player here, since the field is
            // cleared only after this.
            if (isPlaying() || isLoading()) {
                BackgroundExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        releasedPlayer.release();
                    }
                });
            } else {
                player.release();
            }
            player.removeListener(playerEventListener);
            player = null;
        }
        // Cleared so that the next start treats any URL as new.
        currentUrl = null;
    }


    /**
     * 显示 播放/暂停 按钮
     */
    private void setPlayButtonVisible(boolean visible) {
        // GONE rather than INVISIBLE, so the button takes no layout space while hidden.
        playButton.setVisibility(visible ? VISIBLE : GONE);
    }


    // ==============================================================================================================================
    //   状态辅助
    // ==============================================================================================================================
    private boolean showFullScreenBtn = true;

    public void setShowFullScreenBtn(boolean showFullScreenBtn) {
        this.showFullScreenBtn = showFullScreenBtn;
        // Applies at once if the button exists; otherwise initPlayer reads the flag when it
        // creates the button.
        if (fullScreenButton != null) {
            fullScreenButton.setVisibility(showFullScreenBtn ? VISIBLE : GONE);
        }
    }


    public void setDuanzi(Duanzi duanzi) {
        // Only sets the item; unlike showDuanziInfo, it does not stop the player, redraw the UI or
        // load a cover.
        this.duanzi = duanzi;
    }

    /**
     * 视频暂停
     */
    public void onPlayerPaused() {
        Logger.d(TAG, "mika------暂停播放");
        refreshViewsByPlayerState(false, false, false, false, true, false, false);

        if (playerListener != null) {
            // The listener is called even when no player exists yet.
            playerListener.onPause(this, duanzi);
        }

        if (duanzi != null && player != null) {
            // The stored position is what getLastPlayingPosition returns when the same item is
            // resumed.
            VideoPlaybackTracker.onPlayerPaused(duanzi.getId(), player.getCurrentPosition());

        }
    }


    /**
     * 视频错误
     */
    public void onPlayerError() {
        refreshViewsByPlayerState(false, false, true, false, false, false, false);

        Logger.d(TAG, "mika------播放错误");
        // error is set after the redraw and stays set until the next state callback or start,
        // keeping isPlaying false.
        error = true;
    }

    /**
     * 视频加载中
     */
    public void onPlayerLoading() {
        Logger.d(TAG, "mika------正在加载");
        // Shows the spinner with the cover hidden.
        refreshViewsByPlayerState(false, true, false, false, false, false, false);

    }


    /**
     * 一视频进入到开始播放的状态
     */
    public void onPlayerStart() {
        Logger.d(TAG, "mika------开始播放");
        refreshViewsByPlayerState(true, false, false, false, false, false, false);


        if (playerListener != null) {
            playerListener.onStartPlay(this, duanzi);
        }

        if (duanzi != null && player != null) {
            // Records the start position for the item in the tracker.
            VideoPlaybackTracker.onPlayerSeekTo(duanzi.getId(), player.getCurrentPosition());
        }

    }

    /**
     * 视频播放结束
     */
    public void onPlayerEnd() {
        Logger.d(TAG, "mika------播放结束");
        // The end UI, with its share overlay, needs both the view and the player.
        if (isPlayerReady()) {
            refreshViewsByPlayerState(false, false, false, true, false, false, false);
        }
    }


    /**
     * 视频播放停止
     */
    public void onPlayerStopped() {
        Logger.d(TAG, "mika------停止播放");
        // All flags false selects the idle branch of refreshViewsByPlayerState.
        refreshViewsByPlayerState(false, false, false, false, false, false, false);
    }


    public void setPlayerListener(PlayerListener playerListener) {
        // Receives share, pause, full-screen and start callbacks; it may be null.
        this.playerListener = playerListener;
    }

    public void setControllerVisibilityListener(
            PlaybackControlView.VisibilityListener controllerVisibilityListener) {
        // Called after the internal handling of each controller visibility change.
        this.controllerVisibilityListener = controllerVisibilityListener;
    }
}

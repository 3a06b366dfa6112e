// Stand-in for ExoPlayer r2.x's SimpleExoPlayer: states, playWhenReady, a clock-driven position, seek and listeners; nothing is decoded or drawn.
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * prepare() goes to BUFFERING and reads the media's duration off the calling thread (the platform's
 * MediaMetadataRetriever); then READY, or an error and IDLE when the media cannot be read. While READY
 * with playWhenReady the position follows the clock, and it reaches ENDED at the duration (when known).
 * Events are delivered on the looper of the thread that created the player.
 */
public class SimpleExoPlayer implements ExoPlayer {

    private final Context context;
    private final Handler handler;
    private final CopyOnWriteArraySet<EventListener> listeners = new CopyOnWriteArraySet<>();

    private int playbackState = STATE_IDLE;
    private boolean playWhenReady = false;
    private long durationMs = C.TIME_UNSET;
    // 位置：positionMs 是 positionTimeMs（elapsedRealtime）时刻的位置
    private long positionMs = 0;
    private long positionTimeMs = 0;
    // 每次 prepare/stop/release 加一，过期的加载结果被丢弃
    private volatile int preparation = 0;
    private volatile boolean released = false;

    private final Runnable endAction = new Runnable() {
        @Override
        public void run() {
            positionMs = durationMs;
            positionTimeMs = SystemClock.elapsedRealtime();
            setPlaybackState(STATE_ENDED);
        }
    };

    SimpleExoPlayer(Context context) {
        this.context = context.getApplicationContext();
        Looper looper = Looper.myLooper();
        this.handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    public void prepare(MediaSource mediaSource) {
        if (released) {
            return;
        }
        final int token = ++preparation;
        handler.removeCallbacks(endAction);
        positionMs = 0;
        positionTimeMs = SystemClock.elapsedRealtime();
        durationMs = C.TIME_UNSET;
        setPlaybackState(STATE_BUFFERING);

        int loopCount = 1;
        MediaSource source = mediaSource;
        if (source instanceof LoopingMediaSource) {
            loopCount = ((LoopingMediaSource) source).getLoopCount();
            source = ((LoopingMediaSource) source).getChildSource();
        }
        // In this stub only an ExtractorMediaSource, bare or wrapped in a LoopingMediaSource, can
        // be prepared, and any other source fails this cast; ExoPlayer accepts any MediaSource.
        final ExtractorMediaSource extractorSource = (ExtractorMediaSource) source;
        final int loops = loopCount;
        Thread loader = new Thread(new Runnable() {
            @Override
            public void run() {
                long duration = C.TIME_UNSET;
                Exception failure = null;
                try {
                    duration = readDurationMs(extractorSource.getUri(), extractorSource.getUserAgent());
                } catch (Exception e) {
                    failure = e;
                }
                final long loadedDuration = duration != C.TIME_UNSET && loops > 0 ? duration * loops : duration;
                final Exception loadFailure = failure;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (token != preparation || released) {
                            return;
                        }
                        if (loadFailure != null) {
                            ExoPlaybackException error = new ExoPlaybackException(loadFailure);
                            for (EventListener listener : listeners) {
                                listener.onPlayerError(error);
                            }
                            setPlaybackState(STATE_IDLE);
                        } else {
                            durationMs = loadedDuration;
                            if (durationMs != C.TIME_UNSET && positionMs > durationMs) {
                                positionMs = durationMs;
                            }
                            setPlaybackState(STATE_READY);
                        }
                    }
                });
            }
        }, "SimpleExoPlayer:Loader");
        loader.setDaemon(true);
        loader.start();
    }

    /**
     * 读取媒体的时长（毫秒），不知道时返回 C.TIME_UNSET；读不到媒体时抛出异常
     */
    private long readDurationMs(Uri uri, String userAgent) {
        if (uri == null || TextUtils.isEmpty(uri.toString())) {
            throw new IllegalArgumentException("no media uri");
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            String scheme = uri.getScheme();
            if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                Map<String, String> headers = new HashMap<>();
                if (userAgent != null) {
                    headers.put("User-Agent", userAgent);
                }
                retriever.setDataSource(uri.toString(), headers);
            } else {
                retriever.setDataSource(context, uri);
            }
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return TextUtils.isEmpty(duration) ? C.TIME_UNSET : Long.parseLong(duration.trim());
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (released || this.playWhenReady == playWhenReady) {
            return;
        }
        positionMs = getCurrentPosition();
        positionTimeMs = SystemClock.elapsedRealtime();
        this.playWhenReady = playWhenReady;
        scheduleEnd();
        notifyStateChanged();
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public int getPlaybackState() {
        return playbackState;
    }

    public void seekTo(long positionMs) {
        if (released) {
            return;
        }
        long position = Math.max(0, positionMs);
        if (durationMs != C.TIME_UNSET && position > durationMs) {
            position = durationMs;
        }
        this.positionMs = position;
        this.positionTimeMs = SystemClock.elapsedRealtime();
        if (playbackState == STATE_ENDED && (durationMs == C.TIME_UNSET || position < durationMs)) {
            setPlaybackState(STATE_READY);
        } else {
            scheduleEnd();
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (released) {
                    return;
                }
                for (EventListener listener : listeners) {
                    listener.onPositionDiscontinuity();
                }
            }
        });
    }

    public long getCurrentPosition() {
        long position = positionMs;
        if (isAdvancing()) {
            position += SystemClock.elapsedRealtime() - positionTimeMs;
        }
        if (durationMs != C.TIME_UNSET && position > durationMs) {
            position = durationMs;
        }
        return position;
    }

    /**
     * 时长（毫秒），不知道时为 C.TIME_UNSET
     */
    public long getDuration() {
        return durationMs;
    }

    public void stop() {
        if (released) {
            return;
        }
        preparation++;
        positionMs = getCurrentPosition();
        positionTimeMs = SystemClock.elapsedRealtime();
        setPlaybackState(STATE_IDLE);
    }

    /**
     * May run on any thread. No event is delivered afterwards.
     */
    public void release() {
        released = true;
        preparation++;
        handler.removeCallbacksAndMessages(null);
        listeners.clear();
    }

    private boolean isAdvancing() {
        return playbackState == STATE_READY && playWhenReady;
    }

    private void setPlaybackState(int state) {
        positionMs = getCurrentPosition();
        positionTimeMs = SystemClock.elapsedRealtime();
        boolean changed = playbackState != state;
        playbackState = state;
        scheduleEnd();
        if (changed) {
            notifyStateChanged();
        }
    }

    private void scheduleEnd() {
        handler.removeCallbacks(endAction);
        if (isAdvancing() && durationMs != C.TIME_UNSET) {
            handler.postDelayed(endAction, Math.max(0, durationMs - positionMs));
        }
    }

    private void notifyStateChanged() {
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }
}

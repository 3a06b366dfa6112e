// Stand-in for ExoPlayer r2.x's com.google.android.exoplayer2.ExoPlaybackException: a playback failure.
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception {

    public ExoPlaybackException(Throwable cause) {
        super(cause);
    }
}

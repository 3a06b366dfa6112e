// Stand-in for ExoPlayer r2.x's com.google.android.exoplayer2.ExoPlayerFactory: builds the stand-in SimpleExoPlayer.
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

public final class ExoPlayerFactory {

    private ExoPlayerFactory() {
    }

    public static SimpleExoPlayer newSimpleInstance(Context context, DefaultTrackSelector trackSelector,
                                                    DefaultLoadControl loadControl) {
        // Drops trackSelector and loadControl; ExoPlayer's factory uses both.
        return new SimpleExoPlayer(context);
    }
}

// Stand-in for ExoPlayer r2.x's com.google.android.exoplayer2.DefaultLoadControl: nothing is buffered here.
package com.google.android.exoplayer2;

public final class DefaultLoadControl {

    public DefaultLoadControl() {
    }
}

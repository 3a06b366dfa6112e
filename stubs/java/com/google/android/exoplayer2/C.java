// Stand-in for ExoPlayer r2.x's com.google.android.exoplayer2.C: the constant for an unknown time.
package com.google.android.exoplayer2;

public final class C {

    /**
     * 未知的时间（例如还不知道的时长）
     */
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;

    private C() {
    }
}

// Stand-in for ExoPlayer r2.x's com.google.android.exoplayer2.Timeline: a type for the listener only.
package com.google.android.exoplayer2;

public abstract class Timeline {
}

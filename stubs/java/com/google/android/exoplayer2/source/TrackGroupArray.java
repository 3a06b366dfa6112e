// Stand-in for ExoPlayer r2.x's source.TrackGroupArray: a type for the listener only.
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {
}

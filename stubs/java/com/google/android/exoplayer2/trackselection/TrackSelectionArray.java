// Stand-in for ExoPlayer r2.x's trackselection.TrackSelectionArray: a type for the listener only.
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
}

// Stand-in for ExoPlayer r2.x's source.LoopingMediaSource: plays its child source loopCount times.
package com.google.android.exoplayer2.source;

public final class LoopingMediaSource implements MediaSource {

    private final MediaSource childSource;
    private final int loopCount;

    public LoopingMediaSource(MediaSource childSource, int loopCount) {
        this.childSource = childSource;
        this.loopCount = loopCount;
    }

    public MediaSource getChildSource() {
        return childSource;
    }

    public int getLoopCount() {
        return loopCount;
    }
}

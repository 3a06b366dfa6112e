// Stand-in for ExoPlayer r2.x's upstream.DefaultBandwidthMeter: nothing is measured here.
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter {

    public DefaultBandwidthMeter() {
    }
}

// Stand-in for ExoPlayer r2.x's extractor.DefaultExtractorsFactory: nothing is extracted here.
package com.google.android.exoplayer2.extractor;

public final class DefaultExtractorsFactory {

    public DefaultExtractorsFactory() {
    }
}

// Stand-in for ExoPlayer r2.x's source.ExtractorMediaSource: a media file at a Uri, read with a user agent.
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

/**
 * Ignores the extractors factory, handler and listener ExoPlayer uses for loading media and
 * reporting events.
 */
public final class ExtractorMediaSource implements MediaSource {

    /**
     * 加载事件的监听
     */
    public interface EventListener {
    }

    private final Uri uri;
    private final DefaultDataSourceFactory dataSourceFactory;

    public ExtractorMediaSource(Uri uri, DefaultDataSourceFactory dataSourceFactory,
                                DefaultExtractorsFactory extractorsFactory, Handler eventHandler,
                                EventListener eventListener) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
    }

    public Uri getUri() {
        return uri;
    }

    public String getUserAgent() {
        return dataSourceFactory != null ? dataSourceFactory.getUserAgent() : null;
    }
}

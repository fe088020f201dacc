/*
 * Stand-in for ExoPlayer (not served here at the version the service calls): media at a Uri.
 */
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;

public class ExtractorMediaSource implements MediaSource
{
    private final Uri uri;

    public interface EventListener
    {
    }

    public ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory, ExtractorsFactory extractorsFactory,
                                Handler eventHandler, EventListener eventListener)
    {
        this.uri = uri;
    }

    public Uri getUri()
    {
        return uri;
    }
}

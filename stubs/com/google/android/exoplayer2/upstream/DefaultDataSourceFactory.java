/*
 * Stand-in for ExoPlayer (not served here at the version the service calls): the default data source factory.
 */
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public class DefaultDataSourceFactory implements DataSource.Factory
{
    public DefaultDataSourceFactory(Context context, String userAgent, BandwidthMeter bandwidthMeter)
    {
    }
}

/*
 * Stand-in for ExoPlayer (not served here at the version the service calls): where media bytes come from; the player opens assets itself.
 */
package com.google.android.exoplayer2.upstream;

public interface DataSource
{
    interface Factory
    {
    }
}

/*
 * Stand-in for ExoPlayer (not served here at the version the service calls): track selection; one audio track here.
 */
package com.google.android.exoplayer2.trackselection;

public interface TrackSelection
{
    interface Factory
    {
    }
}

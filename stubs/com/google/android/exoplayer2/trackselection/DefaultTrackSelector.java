/*
 * Stand-in for ExoPlayer (not served here at the version the service calls): the default track selector.
 */
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector
{
    public DefaultTrackSelector(TrackSelection.Factory adaptiveTrackSelectionFactory)
    {
    }
}

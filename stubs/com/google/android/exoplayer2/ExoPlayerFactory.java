/*
 * Stand-in for ExoPlayer (not served here at the version the service calls): makes the player.
 */
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

public final class ExoPlayerFactory
{
    private ExoPlayerFactory()
    {
    }

    public static SimpleExoPlayer newSimpleInstance(Context context, DefaultTrackSelector trackSelector, LoadControl loadControl)
    {
        return new SimpleExoPlayer(context);
    }
}

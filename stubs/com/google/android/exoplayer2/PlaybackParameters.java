/*
 * Stand-in for ExoPlayer (not served here at the version the service calls): speed and pitch, which this player leaves as they are.
 */
package com.google.android.exoplayer2;

public final class PlaybackParameters
{
}

/*
 * Stand-in for ExoPlayer (not served here at the version the service calls): what the player prepares.
 */
package com.google.android.exoplayer2.source;

public interface MediaSource
{
}

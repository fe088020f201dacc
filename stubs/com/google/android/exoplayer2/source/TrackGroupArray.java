/*
 * Stand-in for ExoPlayer (not served here at the version the service calls): track groups; listeners get null.
 */
package com.google.android.exoplayer2.source;

public final class TrackGroupArray
{
}

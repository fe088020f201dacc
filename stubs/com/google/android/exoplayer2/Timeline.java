/*
 * Stand-in for ExoPlayer (not served here at the version the service calls): the media structure, one item here; listeners get null.
 */
package com.google.android.exoplayer2;

public final class Timeline
{
}

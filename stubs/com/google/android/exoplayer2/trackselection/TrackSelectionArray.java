/*
 * Stand-in for ExoPlayer (not served here at the version the service calls): selected tracks; listeners get null.
 */
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray
{
}

/*
 * Stand-in for ExoPlayer (not served here at the version the service calls): bandwidth estimates, unused for local assets.
 */
package com.google.android.exoplayer2.upstream;

public interface BandwidthMeter
{
}

/*
 * Stand-in for ExoPlayer (not served here at the version the service calls): the default bandwidth meter.
 */
package com.google.android.exoplayer2.upstream;

public class DefaultBandwidthMeter implements BandwidthMeter
{
}

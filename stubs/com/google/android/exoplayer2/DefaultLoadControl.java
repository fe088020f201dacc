/*
 * Stand-in for ExoPlayer (not served here at the version the service calls): the default buffering policy.
 */
package com.google.android.exoplayer2;

public class DefaultLoadControl implements LoadControl
{
}

/*
 * Stand-in for ExoPlayer (not served here at the version the service calls): buffering policy; this player buffers as MediaPlayer does.
 */
package com.google.android.exoplayer2;

public interface LoadControl
{
}

/*
 * Stand-in for ExoPlayer (not served here at the version the service calls): a playback failure.
 */
package com.google.android.exoplayer2;

public class ExoPlaybackException extends Exception
{
    public ExoPlaybackException(Throwable cause)
    {
        super(cause.getMessage(), cause);
    }
}

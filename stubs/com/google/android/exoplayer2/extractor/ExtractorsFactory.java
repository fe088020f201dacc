/*
 * Stand-in for ExoPlayer (not served here at the version the service calls): container extractors; MediaPlayer reads the container itself.
 */
package com.google.android.exoplayer2.extractor;

public interface ExtractorsFactory
{
}

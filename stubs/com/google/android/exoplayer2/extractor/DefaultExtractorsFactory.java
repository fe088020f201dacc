/*
 * Stand-in for ExoPlayer (not served here at the version the service calls): the default extractors.
 */
package com.google.android.exoplayer2.extractor;

public class DefaultExtractorsFactory implements ExtractorsFactory
{
}

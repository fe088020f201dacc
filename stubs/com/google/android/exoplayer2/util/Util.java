/*
 * Stand-in for ExoPlayer (not served here at the version the service calls): helpers.
 */
package com.google.android.exoplayer2.util;

import android.content.Context;
import android.os.Build;

public final class Util
{
    private Util()
    {
    }

    /**
     * "applicationName (Linux;Android release)".
     */
    public static String getUserAgent(Context context, String applicationName)
    {
        return applicationName + " (Linux;Android " + Build.VERSION.RELEASE + ")";
    }
}

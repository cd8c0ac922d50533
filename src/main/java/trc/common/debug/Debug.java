/*
 * Sends every message at debug level through android.util.Log, under the caller's tag.
 */
package trc.common.debug;

import android.util.Log;

/**
 * Writes the application's messages to Android's log.
 */
public class Debug
{
    public static void log(String tag, String message)
    {
        Log.d(tag, message);
    }
}

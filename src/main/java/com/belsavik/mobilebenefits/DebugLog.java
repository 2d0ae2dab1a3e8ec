package com.belsavik.mobilebenefits;

import android.util.Log;

/**
 * Debug logging, each line naming the class of the object it is about.
 */
public final class DebugLog
{
    private DebugLog()
    {
    }

    public static void log(String tag, Object source, String message)
    {
        Log.d(tag, source.getClass().getSimpleName() + ": " + message);
    }
}

/*
 * Keeps two running counts in the app's private preferences file, so they last across launches:
 * one raised per screen shown and one per completed transaction. Each getInstance call builds a
 * new manager, but every one reads and writes the same file.
 */
package com.belsavik.mobilebenefits.manager;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Counts the screens shown and the transactions completed, the measures of when to ask the member
 * to rate the app.
 */
public class RateTheAppManager
{
    private static final String PREFERENCES = "ratetheapp";
    static final String SCREENS_SHOWN = "screensShown";
    static final String SUCCESSFUL_TRANSACTIONS = "successfulTransactions";

    private final SharedPreferences preferences;

    private RateTheAppManager(Context context)
    {
        // The application context is used to open the file, so the preferences object holds no
        // reference to the caller's activity.
        preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static RateTheAppManager getInstance(Context context)
    {
        return new RateTheAppManager(context);
    }

    public void onScreenShown(Activity activity)
    {
        increment(SCREENS_SHOWN);
    }

    public void recordSuccessfulTransaction()
    {
        increment(SUCCESSFUL_TRANSACTIONS);
    }

    /**
     * A missing key reads as 0, so the first call stores 1; apply writes to disk in the background
     * and reports no failure.
     */
    private void increment(String key)
    {
        preferences.edit().putInt(key, preferences.getInt(key, 0) + 1).apply();
    }
}

package com.belsavik.mobilebenefits.analytics;

import com.belsavik.mobilebenefits.DebugLog;

/**
 * Records screen views, named events and logouts. No analytics service is named, so they go to
 * the debug log.
 */
public class AnalyticsTracker
{
    private static final String TAG = "Analytics";
    private static final AnalyticsTracker INSTANCE = new AnalyticsTracker();

    private AnalyticsTracker()
    {
    }

    public static AnalyticsTracker getInstance()
    {
        return INSTANCE;
    }

    public void trackScreen(String analyticsScreenName)
    {
        DebugLog.log(TAG, this, "screen " + analyticsScreenName);
    }

    public void trackEvent(String eventName)
    {
        DebugLog.log(TAG, this, "event " + eventName);
    }

    public void trackLogout()
    {
        DebugLog.log(TAG, this, "logout");
    }
}

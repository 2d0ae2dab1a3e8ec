package com.belsavik.mobilebenefits.core;

import android.net.Uri;

/**
 * The service addresses the app starts from, built from the service's base address setting.
 */
public class AppConfig
{
    private static final AppConfig INSTANCE = new AppConfig();

    private AppConfig()
    {
    }

    public static AppConfig getInstance()
    {
        return INSTANCE;
    }

    public Uri getLoginUri()
    {
        return getServiceUri("login");
    }

    public Uri getHomeUri()
    {
        return getServiceUri("home");
    }

    /**
     * The screen that raises the session's permissions to what the status asks for.
     */
    public String getElevatePermissionsUri(String status)
    {
        return getServiceUri(ConfigSettings.getInstance().getString(ConfigSettings.ELEVATE_PERMISSIONS_PATH))
                .buildUpon().appendQueryParameter("status", status).build().toString();
    }

    /**
     * The receipt organizer, opened for the given action type (none when null); null when the
     * organizer is not offered.
     */
    public Uri getReceiptOrganizerUri(String actionType)
    {
        String path = ConfigSettings.getInstance().getString(ConfigSettings.RECEIPT_ORGANIZER_PATH);
        if (path.isEmpty())
            return null;
        Uri uri = getServiceUri(path);
        return actionType == null ? uri : uri.buildUpon().appendQueryParameter("actionType", actionType).build();
    }

    private static Uri getServiceUri(String path)
    {
        return Uri.parse(ConfigSettings.getInstance().getString(ConfigSettings.SERVICE_BASE_URI)).buildUpon().appendPath(path).build();
    }
}

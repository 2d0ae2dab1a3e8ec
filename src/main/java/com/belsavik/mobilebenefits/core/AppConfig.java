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

    private static Uri getServiceUri(String path)
    {
        return Uri.parse(ConfigSettings.getInstance().getString(ConfigSettings.SERVICE_BASE_URI)).buildUpon().appendPath(path).build();
    }
}

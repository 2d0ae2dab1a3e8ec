package com.belsavik.mobilebenefits;

import android.app.Application;
import android.content.Context;

/**
 * The application: at start it gives its context to the parts that read the app's settings
 * and system services outside any screen (ConfigSettings and the request layer).
 */
public class MobileBenefitsApplication extends Application
{
    private static Context context;

    @Override
    public void onCreate()
    {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext()
    {
        return context;
    }
}

package com.belsavik.mobilebenefits.shadows;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Play services as a test sets them: a device here has none that Google signed.
 */
@Implements(GoogleApiAvailability.class)
public class ShadowGoogleApiAvailability
{
    public static int availability = ConnectionResult.SUCCESS;

    @Implementation
    protected int isGooglePlayServicesAvailable(Context context)
    {
        return availability;
    }

    @Resetter
    public static void reset()
    {
        availability = ConnectionResult.SUCCESS;
    }
}

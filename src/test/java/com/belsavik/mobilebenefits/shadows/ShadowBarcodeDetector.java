package com.belsavik.mobilebenefits.shadows;

import com.google.android.gms.vision.barcode.BarcodeDetector;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * The barcode detector as a test sets it: here its native part never loads.
 */
@Implements(BarcodeDetector.class)
public class ShadowBarcodeDetector
{
    public static boolean operational;

    @Implementation
    protected boolean isOperational()
    {
        return operational;
    }

    @Resetter
    public static void reset()
    {
        operational = false;
    }
}

package com.belsavik.mobilebenefits.shadows;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets TabHost run as Android's own: Robolectric's stand-in looks its tabs up in the activity,
 * where a fragment's layout is not yet attached.
 */
@Implements(TabHost.class)
public class ShadowRealTabHost extends ShadowViewGroup
{
    /** Its tab specs as Android's own too. */
    @Implements(TabHost.TabSpec.class)
    public static class ShadowRealTabSpec
    {
    }
}

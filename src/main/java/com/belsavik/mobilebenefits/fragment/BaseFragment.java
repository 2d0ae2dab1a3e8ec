package com.belsavik.mobilebenefits.fragment;

import androidx.fragment.app.Fragment;

/**
 * Base of the app's fragments.
 */
public class BaseFragment extends Fragment
{
    /**
     * The name the screen is tracked under; null when the fragment tracks none.
     */
    public String getAnalyticsScreenName()
    {
        return null;
    }
}

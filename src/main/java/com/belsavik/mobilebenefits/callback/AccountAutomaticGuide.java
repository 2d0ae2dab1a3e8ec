package com.belsavik.mobilebenefits.callback;

import com.belsavik.mobilebenefits.activity.ScreenActivity;
import com.belsavik.mobilebenefits.bel.R;

/**
 * The automatic account guide: the steps it shows on the Accounts screen of an activity.
 */
public class AccountAutomaticGuide
{
    private final ScreenActivity activity;

    public AccountAutomaticGuide(ScreenActivity activity)
    {
        this.activity = activity;
    }

    public String getTitle()
    {
        return activity.getString(R.string.accountautomaticguide_title);
    }

    public String[] getSteps()
    {
        return activity.getResources().getStringArray(R.array.accountautomaticguide_steps);
    }
}

package com.belsavik.mobilebenefits.activity;

import com.belsavik.mobilebenefits.bel.R;
import com.belsavik.mobilebenefits.fragment.ScreenListFragment;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.Screen;

/**
 * Hosts a screen whose list and form a fragment runs (the dashboard expense form): the activity
 * loads the screen and hands it to the fragment.
 */
public class ScreenFragmentActivity extends ScreenActivity
{
    @Override
    public void showScreen(Screen screen, boolean restoring)
    {
        if (findViewById(R.id.fragment_container) == null)
            setContentView(R.layout.activity_fragment_container);
        setToolbarTitle(screen.title);
        setupToolbar();
        applySerializedScreen(screen);

        // A fragment restored with the activity is reused.
        ScreenListFragment fragment = (ScreenListFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment == null)
        {
            fragment = new ScreenListFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commitNow();
        }
        fragment.bindScreen(screen);
    }
}

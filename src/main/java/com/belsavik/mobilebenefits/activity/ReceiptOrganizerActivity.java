package com.belsavik.mobilebenefits.activity;

import android.os.Bundle;

import com.belsavik.mobilebenefits.bel.R;
import com.belsavik.mobilebenefits.fragment.ReceiptOrganizerFragment;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.Screen;

/**
 * The receipt organizer, opened on the organizer's URI. Its fragment reads the screen only when it
 * creates its view, so every load or reload of the screen puts a new fragment in the container.
 */
public class ReceiptOrganizerActivity extends ScreenActivity
{
    @Override
    public void showScreen(Screen screen, boolean restoring)
    {
        setContentView(R.layout.activity_fragment_container);
        setToolbarTitle(screen.title);
        setupToolbar();

        applySerializedScreen(screen);

        // On restore the fragment manager puts the kept fragment back in the container itself.
        if (!restoring)
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new ReceiptOrganizerFragment()).commit();
    }

    /**
     * The organizer is no form, but its fragment needs the screen again when the activity is
     * recreated.
     */
    @Override
    void saveScreenToBundle(Bundle outState)
    {
        outState.putSerializable("screen", getScreen());
    }
}

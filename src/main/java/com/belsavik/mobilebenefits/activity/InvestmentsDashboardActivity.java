package com.belsavik.mobilebenefits.activity;

import androidx.fragment.app.FragmentTransaction;

import com.belsavik.mobilebenefits.bel.R;
import com.belsavik.mobilebenefits.fragment.InvestmentsDashboardFragment;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.Screen;

import java.io.Serializable;

/**
 * Hosts the investments dashboard's cards; their buttons and rows open their targets through
 * this activity's navigation.
 */
public class InvestmentsDashboardActivity extends ScreenActivity {

  private InvestmentsDashboardFragment currentFragment;

  @Override
  public void showScreen(Screen screen, boolean restore) {
    // Content view
    if (findViewById(R.id.fragment_container) == null) {
      setContentView(R.layout.activity_fragment_container);
    }

    setToolbarTitle(screen.title);
    setupToolbar();

    // Apply serialized fields
    applySerializedScreen((Serializable) screen);

    // Add the fragment to the 'fragment_container'
    if (restore) {
      currentFragment = (InvestmentsDashboardFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    } else if (findViewById(R.id.fragment_container) != null) {
      FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

      // Drop the current fragment if any
      if (currentFragment != null) {
        ft.remove(currentFragment);
      }

      currentFragment = new InvestmentsDashboardFragment();
      ft.add(R.id.fragment_container, currentFragment);
      ft.commit();
    }

    // Bind screen object
    if (currentFragment != null) {
      currentFragment.bindScreen(screen);
    }
  }
}

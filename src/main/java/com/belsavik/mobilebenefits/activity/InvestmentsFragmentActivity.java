package com.belsavik.mobilebenefits.activity;

import androidx.fragment.app.FragmentTransaction;

import com.belsavik.mobilebenefits.bel.R;
import com.belsavik.mobilebenefits.fragment.ScreenBaseFragment;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.Screen;

/**
 * Hosts the one fragment of an investments screen in the fragment container, titled by the screen;
 * each subclass names its fragment.
 */
abstract class InvestmentsFragmentActivity extends ScreenActivity {

  private ScreenBaseFragment currentFragment;

  abstract ScreenBaseFragment createFragment();

  String getToolbarTitle(Screen screen) {
    return screen.title;
  }

  @Override
  public void showScreen(Screen screen, boolean restore) {
    // Content view
    if (findViewById(R.id.fragment_container) == null) {
      setContentView(R.layout.activity_fragment_container);
    }

    setToolbarTitle(getToolbarTitle(screen));
    setupToolbar();

    // Apply serialized fields
    applySerializedScreen(screen);

    // Add the fragment to the 'fragment_container'
    if (restore) {
      currentFragment = (ScreenBaseFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    } else {
      FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

      // Drop the current fragment if any
      if (currentFragment != null) {
        ft.remove(currentFragment);
      }

      currentFragment = createFragment();
      ft.add(R.id.fragment_container, currentFragment);
      ft.commit();
    }

    // Bind screen object
    if (currentFragment != null) {
      currentFragment.bindScreen(screen);
    }
  }
}

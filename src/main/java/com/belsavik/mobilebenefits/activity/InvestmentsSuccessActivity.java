package com.belsavik.mobilebenefits.activity;

import androidx.fragment.app.FragmentTransaction;

import com.belsavik.mobilebenefits.bel.R;
import com.belsavik.mobilebenefits.fragment.InvestmentsSuccessFragment;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.Screen;

/**
 * Closing screen of an investments transaction, titled from a string resource.
 */
public class InvestmentsSuccessActivity extends ScreenActivity {

  private InvestmentsSuccessFragment currentFragment;

  @Override
  public void showScreen(Screen screen, boolean restore) {
    // Content view
    setContentView(R.layout.activity_fragment_container);

    configureToolbar(getString(R.string.investmentssuccess_transactionsuccessful), false, true);

    setupToolbar();

    // Apply serialized fields
    applySerializedScreen(screen);

    // Add the fragment to the 'fragment_container'
    if (findViewById(R.id.fragment_container) != null) {
      try {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        // Drop the current fragment if any, including one restored with the activity
        currentFragment = (InvestmentsSuccessFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (currentFragment != null) {
          ft.remove(currentFragment);
        }

        // Create a new fragment and put it in the container
        currentFragment = new InvestmentsSuccessFragment();
        ft.add(R.id.fragment_container, currentFragment);

        ft.commit();

      } catch (Exception e) {
        e.printStackTrace();
        currentFragment = null;
      }
    }

  }

  @Override
  public void onBackPressed() {
    // Back calls navigateToHome instead of the default back handling, so it never steps back into
    // the transaction screens.
    navigateToHome();
  }
}

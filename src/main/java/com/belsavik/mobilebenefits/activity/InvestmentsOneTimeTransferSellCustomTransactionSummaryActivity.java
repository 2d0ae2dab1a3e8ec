/*
 * Hosts the summary fragment for the custom sell flow. showScreen creates the container layout
 * only when it is absent, takes the toolbar title from what ResourceQuery.getFirstList returns for
 * the custom summary key, applies serialized fields, then adopts a restored fragment or replaces
 * the old one before binding the screen.
 */
package com.belsavik.mobilebenefits.activity;

import androidx.fragment.app.FragmentTransaction;

import com.belsavik.mobilebenefits.bel.R;
import com.belsavik.mobilebenefits.fragment.InvestmentsOneTimeTransferSellCustomTransactionSummaryFragment;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.Screen;
import com.belsavik.mobilebenefits.webservice.datacontract.helper.ResourceQuery;

// Transaction Summary
public class InvestmentsOneTimeTransferSellCustomTransactionSummaryActivity extends ScreenActivity {

  /**
   * The summary fragment bound by showScreen. It is cleared when the transaction throws, so no
   * screen is bound in that case.
   */
  private InvestmentsOneTimeTransferSellCustomTransactionSummaryFragment currentFragment;

  @Override
  public void showScreen(Screen screen, boolean restore) {
    // Content view
    if (findViewById(R.id.fragment_container) == null) {
      setContentView(R.layout.activity_fragment_container);
    }

    setToolbarTitle(ResourceQuery.getFirstList("InvestmentsOneTimeTransferSellCustomSummaryScreen", screen).title);
    setupToolbar();

    // Apply serialized fields
    applySerializedScreen(screen);

    // Add the fragment to the 'fragment_container'
    if (restore) {
      // A restored activity already has its fragment back in the container, so reusing it avoids
      // stacking a duplicate.
      currentFragment = (InvestmentsOneTimeTransferSellCustomTransactionSummaryFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    } else if (findViewById(R.id.fragment_container) != null) {
      try {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        // Drop the current fragment if any
        if (currentFragment != null) {
          ft.remove(currentFragment);
        }

        // Create a new fragment and put it in the container
        currentFragment = new InvestmentsOneTimeTransferSellCustomTransactionSummaryFragment();
        ft.add(R.id.fragment_container, currentFragment);

        ft.commit();

      } catch (Exception e) {
        e.printStackTrace();
        // After any exception, the null field stops bindScreen from running on a fragment that may
        // never have been added.
        currentFragment = null;
      }
    }

    // Bind screen object
    if (currentFragment != null) {
      currentFragment.bindScreen(screen);
    }
  }

}

/*
 * Shows one summary fragment for a screen. showScreen inflates the container layout only when it
 * is missing, titles the toolbar from the title of the entry ResourceQuery.getFirstList returns
 * for the summary key, and applies serialized fields. It then either adopts the fragment the
 * framework restored or swaps in a new one, and passes the screen to whichever fragment it ends up
 * holding.
 */
package com.belsavik.mobilebenefits.activity;

import androidx.fragment.app.FragmentTransaction;

import com.belsavik.mobilebenefits.bel.R;
import com.belsavik.mobilebenefits.fragment.InvestmentsOneTimeTransferSellCurrentElectionsTransactionSummaryFragment;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.Screen;
import com.belsavik.mobilebenefits.webservice.datacontract.helper.ResourceQuery;

// Transaction Summary
public class InvestmentsOneTimeTransferSellCurrentElectionsTransactionSummaryActivity extends ScreenActivity {

  /**
   * The summary fragment last added or adopted. It is null after a failed transaction, which makes
   * showScreen skip bindScreen.
   */
  private InvestmentsOneTimeTransferSellCurrentElectionsTransactionSummaryFragment currentFragment;

  @Override
  public void showScreen(Screen screen, boolean restore) {
    // Content view
    if (findViewById(R.id.fragment_container) == null) {
      setContentView(R.layout.activity_fragment_container);
    }

    setToolbarTitle(ResourceQuery.getFirstList("InvestmentsOneTimeTransferSellCurrentElectionsSummaryScreen", screen).title);
    setupToolbar();

    // Apply serialized fields
    applySerializedScreen(screen);

    // Add the fragment to the 'fragment_container'
    if (restore) {
      // When restoring, the fragment manager has already recreated the fragment in the container,
      // so it is looked up here instead of being added a second time.
      currentFragment = (InvestmentsOneTimeTransferSellCurrentElectionsTransactionSummaryFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    } else if (findViewById(R.id.fragment_container) != null) {
      try {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        // Drop the current fragment if any
        if (currentFragment != null) {
          ft.remove(currentFragment);
        }

        // Create a new fragment and put it in the container
        currentFragment = new InvestmentsOneTimeTransferSellCurrentElectionsTransactionSummaryFragment();
        ft.add(R.id.fragment_container, currentFragment);

        // commit only schedules the transaction, so bindScreen below reaches the new fragment
        // object before it is attached.
        ft.commit();

      } catch (Exception e) {
        e.printStackTrace();
        currentFragment = null;
      }
    }

    // Bind screen object
    if (currentFragment != null) {
      currentFragment.bindScreen(screen);
    }
  }

}

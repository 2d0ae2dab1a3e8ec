/*
 * Drives a realignment flow with a fund list fragment and a percent entry fragment sharing one
 * container. Selecting a fund pushes the entry fragment on the back stack. Saving pops it
 * synchronously and writes the chosen percent into the matching list row. showScreen leaves the
 * container alone while the entry fragment is on top, and the toolbar title follows whichever
 * fragment last resumed.
 */
package com.belsavik.mobilebenefits.activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.belsavik.mobilebenefits.bel.R;
import com.belsavik.mobilebenefits.fragment.InvestmentsRealignEnterPercentFragment;
import com.belsavik.mobilebenefits.fragment.InvestmentsRealignFragment;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.Screen;

public class InvestmentsRealignActivity extends ScreenActivity
  implements InvestmentsRealignFragment.InvestmentsRealignListener, InvestmentsRealignEnterPercentFragment.InvestmentsRealignEnterPercentListener, BaseActivity.BackNavigable {

  /**
   * Refers to the realign list fragment only. It keeps pointing at it while the entry fragment
   * covers it.
   */
  private InvestmentsRealignFragment currentFragment;

  @Override
  public void showScreen(Screen screen, boolean restore) {
    // Content view
    if (findViewById(R.id.fragment_container) == null) {
      setContentView(R.layout.activity_fragment_container);
    }

    setupToolbar();

    // Apply serialized fields
    applySerializedScreen(screen);

    // Skip if the enter percent fragment is showing
    if (isEntryFragmentShown()) {
      // Re-running the setup below would tear down the percent entry the user is editing, so the
      // screen is applied but no fragment is touched.
      return;
    }

    // Add the fragment to the 'fragment_container'
    if (restore) {
      // Only the list fragment can be here, since the entry-fragment case returned earlier.
      currentFragment = (InvestmentsRealignFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    } else if (findViewById(R.id.fragment_container) != null) {
      try {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        // Drop the current fragment if any
        if (currentFragment != null) {
          ft.remove(currentFragment);
        }

        // Create a new fragment and put it in the container
        currentFragment = new InvestmentsRealignFragment();
        ft.add(R.id.fragment_container, currentFragment);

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

  private boolean isEntryFragmentShown() {
    Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    // A null container yields false, so showScreen goes on to add the list fragment.
    return (fragment instanceof InvestmentsRealignEnterPercentFragment);
  }

  @Override
  public boolean canGoBack() {
    // True only while the percent entry fragment is showing, so back from the list fragment is not
    // handled here.
    return isEntryFragmentShown();
  }

  @Override
  public void goBack() {
    // Pops the entry added by item selection. The list fragment comes back with its own rows, and
    // no percent is written.
    getSupportFragmentManager().popBackStack();
  }

  @Override
  public void attachListener(Fragment fragment) {
    // Either fragment type gets this activity as listener. Other types pass through unchanged.
    if (fragment instanceof InvestmentsRealignFragment) {
      ((InvestmentsRealignFragment)fragment).setListener(this);
    } else if (fragment instanceof InvestmentsRealignEnterPercentFragment) {
      ((InvestmentsRealignEnterPercentFragment)fragment).setListener(this);
    }
  }

  @Override
  public void onInvestmentsRealignItemSelected(String fundName, String listItemContentWithId, String currentBalanceLabel, String currentBalance, String tickerSymbolLabel, String tickerSymbolValue, String detailsButtonLabel, String detailsButtonUri, String detailsButtonScreenTitle, String detailsButtonListItemContent, String saveNewPercentTitle, int remainingPercent, int newPercentInitialValue, String newPercentHint, String newPercentHelperText, double newPercentMinValue, double newPercentMaxValue, int newPercentMaxLength) {

    // All values, including remainingPercent, the int initial value and the double min and max, go
    // into the entry fragment exactly as the list passed them.
    InvestmentsRealignEnterPercentFragment fragment = InvestmentsRealignEnterPercentFragment.newInstance(fundName, listItemContentWithId, currentBalanceLabel, currentBalance, tickerSymbolLabel, tickerSymbolValue, detailsButtonLabel, detailsButtonUri, detailsButtonScreenTitle, detailsButtonListItemContent, saveNewPercentTitle, remainingPercent, newPercentInitialValue, newPercentHint, newPercentHelperText, newPercentMinValue, newPercentMaxValue, newPercentMaxLength);
    // Add transaction
    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
    ft.replace(R.id.fragment_container, fragment);
    // This is the one back stack entry that goBack and the save handler each pop.
    ft.addToBackStack(null);
    ft.commit();
  }

  @Override
  public void onInvestmentsRealignEnterPercentSaveButtonClick(String listItemContentWithId, int percent) {
    // Close fragment
    getSupportFragmentManager().popBackStackImmediate();

    // Set new percent
    Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    // Because the pop above was immediate, the container already holds the list fragment again.
    // For example, saving 40 for row "fund-3" calls
    // setInputTextFieldValueUsingNewPercent("fund-3", 40). Any other fragment type here means
    // nothing is written.
    if(currentFragment instanceof InvestmentsRealignFragment){
        ((InvestmentsRealignFragment)currentFragment).setInputTextFieldValueUsingNewPercent(listItemContentWithId, percent);
    }
  }

  @Override
  public void onInvestmentsRealignBlockedItemSelected(String detailsUri, String detailsTitle,
                                                                      String detailsContent) {
    // Blocked funds show details at the Other navigation level instead of opening percent entry.
    showDetails(detailsUri, detailsTitle, detailsContent, BaseActivity.NavigationLevel.Other);
  }

  @Override
  public void onInvestmentsRealignResume() {
    // Runs on every list resume, so the screen title returns after the entry fragment's title was
    // shown.
    setToolbarTitle(getScreen().title);
  }

  @Override
  public void onInvestmentsRealignEnterPercentResume(String title) {
    // Shows the title the entry fragment received from newInstance.
    setToolbarTitle(title);
  }

  @Override
  public void onInvestmentsRealignEnterPercentDetailsButtonClick(String detailsUri, String detailsTitle,
                                                                      String detailsContent) {
    // Uses the same details call and navigation level as the blocked-item handler.
    showDetails(detailsUri, detailsTitle, detailsContent, BaseActivity.NavigationLevel.Other);
  }


}

package com.belsavik.mobilebenefits.activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.belsavik.mobilebenefits.bel.R;
import com.belsavik.mobilebenefits.fragment.InvestmentsRealignAndUpdateEnterPercentFragment;
import com.belsavik.mobilebenefits.fragment.InvestmentsRealignAndUpdateFragment;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.Screen;

import java.io.Serializable;

/**
 * List of funds to realign, plus a percent-entry fragment stacked above it that returns a
 * whole-number percent to the list.
 */
public class InvestmentsRealignAndUpdateActivity extends ScreenActivity
  implements InvestmentsRealignAndUpdateFragment.InvestmentsRealignAndUpdateListener, InvestmentsRealignAndUpdateEnterPercentFragment.InvestmentsRealignAndUpdateEnterPercentListener, BaseActivity.BackNavigable {

  private InvestmentsRealignAndUpdateFragment currentFragment;

  @Override
  public void showScreen(Screen screen, boolean restore) {
    // Content view
    if (findViewById(R.id.fragment_container) == null) {
      // Inflate only when missing, so calling showScreen again does not rebuild the layout.
      setContentView(R.layout.activity_fragment_container);
    }

    setupToolbar();

    // Apply serialized fields
    applySerializedScreen((Serializable) screen);

    // Skip if the enter percent fragment is showing
    if (loadScreen()) {
      // Return early while the entry fragment is on top, so the list is neither re-added nor cast
      // from the wrong fragment.
      return;
    }

    // Add the fragment to the 'fragment_container'
    if (restore) {
      // Reuse the restored fragment; if the container is empty, binding is skipped.
      currentFragment = (InvestmentsRealignAndUpdateFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    } else if (findViewById(R.id.fragment_container) != null) {
      try {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        // Drop the current fragment if any
        if (currentFragment != null) {
          ft.remove(currentFragment);
        }

        // Create a new fragment and put it in the container
        currentFragment = new InvestmentsRealignAndUpdateFragment();
        ft.add(R.id.fragment_container, currentFragment);

        ft.commit();

      } catch (Exception e) {
        // Logged, and the field is cleared so binding is skipped.
        e.printStackTrace();
        currentFragment = null;
      }
    }

    // Bind screen object
    if (currentFragment != null) {
      currentFragment.bindScreen(screen);
    }
  }

  /**
   * True exactly when the percent-entry fragment is in the container.
   */
  private boolean loadScreen() {
    Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    return (fragment instanceof InvestmentsRealignAndUpdateEnterPercentFragment);
  }

  @Override
  public boolean canGoBack() {
    // Back is handled here only while the percent-entry fragment shows.
    return loadScreen();
  }

  @Override
  public void goBack() {
    getSupportFragmentManager().popBackStack();
  }

  @Override
  public void attachListener(Fragment fragment) {
    // Any other fragment type is left without a listener.
    if (fragment instanceof InvestmentsRealignAndUpdateFragment) {
      ((InvestmentsRealignAndUpdateFragment)fragment).setListener(this);
    } else if (fragment instanceof InvestmentsRealignAndUpdateEnterPercentFragment) {
      ((InvestmentsRealignAndUpdateEnterPercentFragment)fragment).setListener(this);
    }
  }

  @Override
  public void onInvestmentsRealignAndUpdateItemSelected(String id, String category, String categoryLabel, String name, String value, String vested, String contributionPercentage, String date, String note, String token, String increment, int minimum, int maximum, String incrementUnits, String remainders, double balance, double rebalance, int buyback) {

      // The values pass through unchanged. Minimum and maximum are ints, and balance and rebalance
      // are doubles, as the list supplies them.
      InvestmentsRealignAndUpdateEnterPercentFragment fragment = InvestmentsRealignAndUpdateEnterPercentFragment.newInstance(id, category, categoryLabel, name, value, vested, contributionPercentage, date, note,token, increment, minimum, maximum, incrementUnits, remainders, balance, rebalance, buyback);
    // Add transaction
    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
    ft.replace(R.id.fragment_container, fragment);
    // Recorded on the back stack, so Back returns to the list.
    ft.addToBackStack((String)null);
    ft.commit();
  }

  @Override
  public void onInvestmentsRealignAndUpdateEnterPercentSaveButtonClick(String fundName, int percent) {
    // Close fragment
    getSupportFragmentManager().popBackStackImmediate();

    // Set new percent
    Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    // The lookup follows the call above. The percent is applied only if the list fragment is in
    // the container again; otherwise it is dropped.
    if(currentFragment instanceof InvestmentsRealignAndUpdateFragment){
        ((InvestmentsRealignAndUpdateFragment)currentFragment).setInputTextFieldValueUsingNewPercent(fundName, percent);
    }
  }

  @Override
  public void onInvestmentsRealignAndUpdateBlockedItemSelected(String details, String buttonCaption,
                                                                      String buttonDestination) {
    showDetails(details, buttonCaption, buttonDestination, BaseActivity.NavigationLevel.Other);
  }

  @Override
  public void onInvestmentsRealignAndUpdateResume() {
    // Restores the screen title after the entry fragment had set its own.
    setToolbarTitle(getScreen().title);
  }

  @Override
  public void onInvestmentsRealignAndUpdateEnterPercentResume(String title) {
    setToolbarTitle(title);
  }

  @Override
  public void onInvestmentsRealignAndUpdateEnterPercentDetailsButtonClick(String details, String buttonCaption,
                                                                      String buttonDestination) {
    showDetails(details, buttonCaption, buttonDestination, BaseActivity.NavigationLevel.Other);
  }


}

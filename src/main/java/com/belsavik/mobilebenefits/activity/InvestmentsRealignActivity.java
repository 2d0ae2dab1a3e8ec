package com.belsavik.mobilebenefits.activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.belsavik.mobilebenefits.bel.R;
import com.belsavik.mobilebenefits.fragment.InvestmentsRealignEnterPercentFragment;
import com.belsavik.mobilebenefits.fragment.InvestmentsRealignFragment;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.Screen;

import java.io.Serializable;

/**
 * Hosts the realign list and a percent-entry fragment pushed over it. The percent chosen there is
 * handed back to the list.
 */
public class InvestmentsRealignActivity extends ScreenActivity
  implements InvestmentsRealignFragment.InvestmentsRealignListener, InvestmentsRealignEnterPercentFragment.InvestmentsRealignEnterPercentListener, BaseActivity.BackNavigable {

  private InvestmentsRealignFragment currentFragment;

  @Override
  public void showScreen(Screen screen, boolean restore) {
    // Content view
    if (findViewById(R.id.fragment_container) == null) {
      setContentView(R.layout.activity_fragment_container);
    }

    setupToolbar();

    // Apply serialized fields
    applySerializedScreen((Serializable) screen);

    // Skip if the enter percent fragment is showing
    if (loadScreen()) {
      // Leave the entry fragment showing. This also keeps the restore cast below from meeting it.
      return;
    }

    // Add the fragment to the 'fragment_container'
    if (restore) {
      // On restore, reuse the fragment the manager kept; a null result skips binding.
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
        // The failure is logged and the field cleared, so nothing is bound.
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
    return (fragment instanceof InvestmentsRealignEnterPercentFragment);
  }

  @Override
  public boolean canGoBack() {
    // Back is handled here only while the entry fragment is showing.
    return loadScreen();
  }

  @Override
  public void goBack() {
    getSupportFragmentManager().popBackStack();
  }

  @Override
  public void attachListener(Fragment fragment) {
    // Any other fragment type gets no listener.
    if (fragment instanceof InvestmentsRealignFragment) {
      ((InvestmentsRealignFragment)fragment).setListener(this);
    } else if (fragment instanceof InvestmentsRealignEnterPercentFragment) {
      ((InvestmentsRealignEnterPercentFragment)fragment).setListener(this);
    }
  }

  @Override
  public void onInvestmentsRealignItemSelected(String id, String category, String categoryLabel, String name, String value, String vested, String contributionPercentage, String date, String note, String token, String increment, int minimum, int maximum, String incrementUnits, String remainders, double balance, double rebalance, int buyback) {

    InvestmentsRealignEnterPercentFragment fragment = InvestmentsRealignEnterPercentFragment.newInstance(id, category, categoryLabel, name, value, vested, contributionPercentage, date, note,token, increment, minimum, maximum, incrementUnits, remainders, balance, rebalance, buyback);
    // Add transaction
    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
    ft.replace(R.id.fragment_container, fragment);
    // An unnamed back-stack entry, so Back brings the list fragment back.
    ft.addToBackStack((String)null);
    ft.commit();
  }

  @Override
  public void onInvestmentsRealignEnterPercentSaveButtonClick(String fundName, int percent) {
    // Close fragment
    getSupportFragmentManager().popBackStackImmediate();

    // Set new percent
    Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    // Checked after the call above. If the list fragment is not in the container at that point,
    // the percent is dropped.
    if(currentFragment instanceof InvestmentsRealignFragment){
        ((InvestmentsRealignFragment)currentFragment).setInputTextFieldValueUsingNewPercent(fundName, percent);
    }
  }

  @Override
  public void onInvestmentsRealignBlockedItemSelected(String details, String buttonCaption,
                                                                      String buttonDestination) {
    showDetails(details, buttonCaption, buttonDestination, BaseActivity.NavigationLevel.Other);
  }

  @Override
  public void onInvestmentsRealignResume() {
    // Resuming the list restores the screen title that the entry fragment had replaced.
    setToolbarTitle(getScreen().title);
  }

  @Override
  public void onInvestmentsRealignEnterPercentResume(String title) {
    setToolbarTitle(title);
  }

  @Override
  public void onInvestmentsRealignEnterPercentDetailsButtonClick(String details, String buttonCaption,
                                                                      String buttonDestination) {
    showDetails(details, buttonCaption, buttonDestination, BaseActivity.NavigationLevel.Other);
  }


}

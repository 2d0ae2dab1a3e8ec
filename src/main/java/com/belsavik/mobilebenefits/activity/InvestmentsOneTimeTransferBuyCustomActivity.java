package com.belsavik.mobilebenefits.activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.belsavik.mobilebenefits.bel.R;
import com.belsavik.mobilebenefits.fragment.InvestmentsOneTimeTransferBuyCustomEnterDollarAmountFragment;
import com.belsavik.mobilebenefits.fragment.InvestmentsOneTimeTransferBuyCustomFragment;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.Screen;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Hosts the funds to buy and, pushed over them, the entry of one fund's dollar amount. The entry
 * fragment reports its amount back here, and the amount is handed to the list.
 */
public class InvestmentsOneTimeTransferBuyCustomActivity extends ScreenActivity
  implements InvestmentsOneTimeTransferBuyCustomFragment.InvestmentsOneTimeTransferBuyCustomListener, InvestmentsOneTimeTransferBuyCustomEnterDollarAmountFragment.InvestmentsOneTimeTransferBuyCustomEnterDollarAmountListener, BaseActivity.BackNavigable {

  private InvestmentsOneTimeTransferBuyCustomFragment currentFragment;

  @Override
  public void showScreen(Screen screen, boolean restore) {
    // Content view
    if (findViewById(R.id.fragment_container) == null) {
      setContentView(R.layout.activity_fragment_container);
    }

    setupToolbar();

    // Apply serialized fields
    applySerializedScreen((Serializable) screen);

    // Leave the entry fragment in place while it shows
    if (isEnteringDollarAmount()) {
      return;
    }

    // Add the fragment to the 'fragment_container'
    if (restore) {
      currentFragment = (InvestmentsOneTimeTransferBuyCustomFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    } else {
      FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

      // Drop the current fragment if any
      if (currentFragment != null) {
        ft.remove(currentFragment);
      }

      currentFragment = new InvestmentsOneTimeTransferBuyCustomFragment();
      ft.add(R.id.fragment_container, currentFragment);
      ft.commit();
    }

    // Bind screen object
    if (currentFragment != null) {
      currentFragment.bindScreen(screen);
    }
  }

  private boolean isEnteringDollarAmount() {
    return getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof InvestmentsOneTimeTransferBuyCustomEnterDollarAmountFragment;
  }

  @Override
  public boolean canGoBack() {
    return isEnteringDollarAmount();
  }

  @Override
  public void goBack() {
    getSupportFragmentManager().popBackStack();
  }

  @Override
  public void attachListener(Fragment fragment) {
    if (fragment instanceof InvestmentsOneTimeTransferBuyCustomFragment) {
      ((InvestmentsOneTimeTransferBuyCustomFragment) fragment).setListener(this);
    } else if (fragment instanceof InvestmentsOneTimeTransferBuyCustomEnterDollarAmountFragment) {
      ((InvestmentsOneTimeTransferBuyCustomEnterDollarAmountFragment) fragment).setListener(this);
    }
  }

  @Override
  public void onInvestmentsOneTimeTransferBuyCustomItemSelected(String invstId, String fundContent, String inputBalanceLabel,
      String inputBalanceValue, String tickerLabel, String tickerValue, String detailsLabel, String uri, String screenTitle,
      String content, String inputTitleLabel, BigDecimal remainingDollarAmount, String totalLabel, BigDecimal buyFundInputValue, String buyFundHint,
      String inputTitle, BigDecimal minAvailableAmount, int maxAvailableLength, String inputMustBeGreaterWarning, String inputMustBeMonetaryWarning,
      String saveLabel) {
    InvestmentsOneTimeTransferBuyCustomEnterDollarAmountFragment fragment = InvestmentsOneTimeTransferBuyCustomEnterDollarAmountFragment.newInstance(invstId, fundContent,
        inputBalanceLabel, inputBalanceValue, tickerLabel, tickerValue, detailsLabel, uri, screenTitle, content, inputTitleLabel, remainingDollarAmount,
        totalLabel, buyFundInputValue, buyFundHint, inputTitle, minAvailableAmount, maxAvailableLength, inputMustBeGreaterWarning,
        inputMustBeMonetaryWarning, saveLabel);
    // An unnamed back-stack entry, so Back brings the list fragment back.
    getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).addToBackStack(null).commit();
  }

  @Override
  public void onInvestmentsOneTimeTransferBuyCustomEnterDollarAmountSaveButtonClick(String listItemContentWithId, BigDecimal buyDollarAmount) {
    // The list fragment must be back in the container before it takes the amount
    getSupportFragmentManager().popBackStackImmediate();

    Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    if (fragment instanceof InvestmentsOneTimeTransferBuyCustomFragment) {
      ((InvestmentsOneTimeTransferBuyCustomFragment) fragment).setInputTextFieldValueUsingBuyDollarAmount(listItemContentWithId, buyDollarAmount);
    }
  }

  @Override
  public void onInvestmentsOneTimeTransferBuyCustomResume() {
    setToolbarTitle(getScreen().title);
  }

  @Override
  public void onInvestmentsOneTimeTransferBuyCustomEnterDollarAmountResume(String fundName) {
    setToolbarTitle(fundName);
  }

  @Override
  public void onInvestmentsOneTimeTransferBuyCustomEnterDollarAmountDetailsButtonClick(String detailsButtonUri, String detailsButtonScreenTitle,
      String detailsButtonListItemContent) {
    showDetails(detailsButtonUri, detailsButtonScreenTitle, detailsButtonListItemContent, BaseActivity.NavigationLevel.Other);
  }
}

/*
 * Runs a custom one-time buy in two levels. The fund list reports a chosen fund along with the
 * texts, limits and current value the entry needs, and the activity opens the dollar-amount entry
 * with them. On save, the entry closes and the amount is written into the list row named by its
 * content-with-id string. Each fragment reports when it resumes, so the toolbar shows the screen
 * title for the list and the fund name for the entry.
 */
package com.belsavik.mobilebenefits.activity;

import androidx.fragment.app.Fragment;

import com.belsavik.mobilebenefits.fragment.InvestmentsOneTimeTransferBuyCustomEnterDollarAmountFragment;
import com.belsavik.mobilebenefits.fragment.InvestmentsOneTimeTransferBuyCustomFragment;

import java.math.BigDecimal;

/**
 * Hosts the funds to buy and, pushed over them, the entry of one fund's dollar amount. The entry
 * fragment reports its amount back here, and the amount is handed to the list.
 */
public class InvestmentsOneTimeTransferBuyCustomActivity extends InvestmentsFundListActivity<InvestmentsOneTimeTransferBuyCustomFragment>
  implements InvestmentsOneTimeTransferBuyCustomFragment.InvestmentsOneTimeTransferBuyCustomListener, InvestmentsOneTimeTransferBuyCustomEnterDollarAmountFragment.InvestmentsOneTimeTransferBuyCustomEnterDollarAmountListener {

  @Override
  InvestmentsOneTimeTransferBuyCustomFragment createFragment() {
    return new InvestmentsOneTimeTransferBuyCustomFragment();
  }

  @Override
  public void attachListener(Fragment fragment) {
    // Sets this activity as the listener of whichever of the two fragment types it is given; a
    // fragment of any other type gets no listener here.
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
    // Passes every argument unchanged and in the same order to the entry's factory, so limits such
    // as minAvailableAmount and maxAvailableLength reach the entry exactly as the list sent them.
    showEntryFragment(InvestmentsOneTimeTransferBuyCustomEnterDollarAmountFragment.newInstance(invstId, fundContent,
        inputBalanceLabel, inputBalanceValue, tickerLabel, tickerValue, detailsLabel, uri, screenTitle, content, inputTitleLabel, remainingDollarAmount,
        totalLabel, buyFundInputValue, buyFundHint, inputTitle, minAvailableAmount, maxAvailableLength, inputMustBeGreaterWarning,
        inputMustBeMonetaryWarning, saveLabel));
  }

  @Override
  public void onInvestmentsOneTimeTransferBuyCustomEnterDollarAmountSaveButtonClick(String listItemContentWithId, BigDecimal buyDollarAmount) {
    // The entry is closed first, and the list fragment it returns receives the amount; if none
    // comes back, the amount is dropped and the row keeps its old value.
    InvestmentsOneTimeTransferBuyCustomFragment listFragment = closeEntryFragment();
    if (listFragment != null) {
      listFragment.setInputTextFieldValueUsingBuyDollarAmount(listItemContentWithId, buyDollarAmount);
    }
  }

  @Override
  public void onInvestmentsOneTimeTransferBuyCustomResume() {
    // Puts the screen title back each time the list resumes, replacing the fund name the entry
    // showed.
    setToolbarTitle(getScreen().title);
  }

  @Override
  public void onInvestmentsOneTimeTransferBuyCustomEnterDollarAmountResume(String fundName) {
    // While the entry is shown, the toolbar names the fund being edited.
    setToolbarTitle(fundName);
  }

  @Override
  public void onInvestmentsOneTimeTransferBuyCustomEnterDollarAmountDetailsButtonClick(String detailsButtonUri, String detailsButtonScreenTitle,
      String detailsButtonListItemContent) {
    // Opens the fund details with the uri, title and content the entry passed.
    showDetails(detailsButtonUri, detailsButtonScreenTitle, detailsButtonListItemContent, BaseActivity.NavigationLevel.Other);
  }
}

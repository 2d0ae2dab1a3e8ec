package com.belsavik.mobilebenefits.activity;

import androidx.fragment.app.Fragment;

import com.belsavik.mobilebenefits.fragment.InvestmentsTransferDollarToPercentSellEnterDollarAmountFragment;
import com.belsavik.mobilebenefits.fragment.InvestmentsTransferDollarToPercentSellFragment;

import java.math.BigDecimal;

/**
 * Hosts the sell list of a dollar-to-percent transfer and the dollar-amount entry fragment pushed
 * over it. The entered amount is handed back to the list for the named fund.
 */
public class InvestmentsTransferDollarToPercentSellActivity extends InvestmentsFundListActivity<InvestmentsTransferDollarToPercentSellFragment>
  implements InvestmentsTransferDollarToPercentSellFragment.InvestmentsTransferDollarToPercentSellListener, InvestmentsTransferDollarToPercentSellEnterDollarAmountFragment.InvestmentsTransferDollarToPercentSellEnterDollarAmountListener {

  @Override
  InvestmentsTransferDollarToPercentSellFragment newListFragment() {
    return new InvestmentsTransferDollarToPercentSellFragment();
  }

  @Override
  public void attachListener(Fragment fragment) {
    if (fragment instanceof InvestmentsTransferDollarToPercentSellFragment) {
      ((InvestmentsTransferDollarToPercentSellFragment)fragment).setListener(this);
    } else if (fragment instanceof InvestmentsTransferDollarToPercentSellEnterDollarAmountFragment) {
      ((InvestmentsTransferDollarToPercentSellEnterDollarAmountFragment)fragment).setListener(this);
    }
  }

  @Override
  public void onInvestmentsTransferDollarToPercentSellItemSelected(String fundName, String listItemContentWithId, String currentBalanceLabel, String currentBalance, String tickerSymbolLabel, String tickerSymbol, String detailsLabel, String detailsUri, String detailsTitle, String detailsContent, String title, BigDecimal sellDollarAmount, String hint, String helperText, BigDecimal min, BigDecimal max, String overBalanceError, int maxLength) {
    showEntryFragment(InvestmentsTransferDollarToPercentSellEnterDollarAmountFragment.newInstance(fundName, listItemContentWithId, currentBalanceLabel, currentBalance, tickerSymbolLabel, tickerSymbol, detailsLabel, detailsUri, detailsTitle, detailsContent, title, sellDollarAmount, hint, helperText, min, max, overBalanceError, maxLength));
  }

  @Override
  public void onInvestmentsTransferDollarToPercentSellEnterDollarAmountSaveButtonClick(String listItemContentWithId, BigDecimal sellDollarAmount) {
    InvestmentsTransferDollarToPercentSellFragment listFragment = closeEntryFragment();
    if (listFragment != null) {
      listFragment.setInputTextFieldValueUsingSellDollarAmount(listItemContentWithId, sellDollarAmount);
    }
  }

  @Override
  public void onInvestmentsTransferDollarToPercentSellBlockedItemSelected(String detailsUri, String detailsTitle, String detailsContent) {
    showDetails(detailsUri, detailsTitle, detailsContent, BaseActivity.NavigationLevel.Other);
  }

  @Override
  public void onInvestmentsTransferDollarToPercentSellResume() {
    setToolbarTitle(getScreen().title);
  }

  @Override
  public void onInvestmentsTransferDollarToPercentSellEnterDollarAmountResume(String fundName) {
    setToolbarTitle(fundName);
  }

  @Override
  public void onInvestmentsTransferDollarToPercentSellEnterDollarAmountDetailsButtonClick(String detailsUri, String detailsTitle, String detailsContent) {
    showDetails(detailsUri, detailsTitle, detailsContent, BaseActivity.NavigationLevel.Other);
  }
}

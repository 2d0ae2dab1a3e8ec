package com.belsavik.mobilebenefits.activity;

import androidx.fragment.app.Fragment;

import com.belsavik.mobilebenefits.fragment.InvestmentsTransferPercentToPercentSellEnterPercentFragment;
import com.belsavik.mobilebenefits.fragment.InvestmentsTransferPercentToPercentSellFragment;

/**
 * Hosts the sell list of a percent-to-percent transfer and the percent entry fragment pushed over
 * it. The entered percent is handed back to the list for the named fund.
 */
public class InvestmentsTransferPercentToPercentSellActivity extends InvestmentsFundListActivity<InvestmentsTransferPercentToPercentSellFragment>
  implements InvestmentsTransferPercentToPercentSellFragment.InvestmentsTransferPercentToPercentSellListener, InvestmentsTransferPercentToPercentSellEnterPercentFragment.InvestmentsTransferPercentToPercentSellEnterPercentListener {

  @Override
  InvestmentsTransferPercentToPercentSellFragment newListFragment() {
    return new InvestmentsTransferPercentToPercentSellFragment();
  }

  @Override
  public void attachListener(Fragment fragment) {
    if (fragment instanceof InvestmentsTransferPercentToPercentSellFragment) {
      ((InvestmentsTransferPercentToPercentSellFragment)fragment).setListener(this);
    } else if (fragment instanceof InvestmentsTransferPercentToPercentSellEnterPercentFragment) {
      ((InvestmentsTransferPercentToPercentSellEnterPercentFragment)fragment).setListener(this);
    }
  }

  @Override
  public void onInvestmentsTransferPercentToPercentSellItemSelected(String fundName, String listItemContentWithId, String currentBalanceLabel, String currentBalance, String tickerSymbolLabel, String tickerSymbol, String detailsLabel, String detailsUri, String detailsTitle, String detailsContent, String title, int sellPercent, String hint, String helperText, double min, double max, int maxLength) {
    showEntryFragment(InvestmentsTransferPercentToPercentSellEnterPercentFragment.newInstance(fundName, listItemContentWithId, currentBalanceLabel, currentBalance, tickerSymbolLabel, tickerSymbol, detailsLabel, detailsUri, detailsTitle, detailsContent, title, sellPercent, hint, helperText, min, max, maxLength));
  }

  @Override
  public void onInvestmentsTransferPercentToPercentSellEnterPercentSaveButtonClick(String listItemContentWithId, int sellPercent) {
    InvestmentsTransferPercentToPercentSellFragment listFragment = closeEntryFragment();
    if (listFragment != null) {
      listFragment.setInputTextFieldValueUsingSellPercent(listItemContentWithId, sellPercent);
    }
  }

  @Override
  public void onInvestmentsTransferPercentToPercentSellBlockedItemSelected(String detailsUri, String detailsTitle, String detailsContent) {
    showDetails(detailsUri, detailsTitle, detailsContent, BaseActivity.NavigationLevel.Other);
  }

  @Override
  public void onInvestmentsTransferPercentToPercentSellResume() {
    setToolbarTitle(getScreen().title);
  }

  @Override
  public void onInvestmentsTransferPercentToPercentSellEnterPercentResume(String fundName) {
    setToolbarTitle(fundName);
  }

  @Override
  public void onInvestmentsTransferPercentToPercentSellEnterPercentDetailsButtonClick(String detailsUri, String detailsTitle, String detailsContent) {
    showDetails(detailsUri, detailsTitle, detailsContent, BaseActivity.NavigationLevel.Other);
  }
}

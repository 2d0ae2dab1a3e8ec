package com.belsavik.mobilebenefits.activity;

import androidx.fragment.app.Fragment;

import com.belsavik.mobilebenefits.bel.R;
import com.belsavik.mobilebenefits.fragment.InvestmentsTransferPercentToPercentBuyEnterPercentFragment;
import com.belsavik.mobilebenefits.fragment.InvestmentsTransferPercentToPercentBuyFragment;

/**
 * Hosts the buy list of a percent-to-percent transfer and the percent entry fragment pushed over
 * it. The entered percent is handed back to the list for the named fund.
 */
public class InvestmentsTransferPercentToPercentBuyActivity extends InvestmentsFundListActivity<InvestmentsTransferPercentToPercentBuyFragment>
  implements InvestmentsTransferPercentToPercentBuyFragment.InvestmentsTransferPercentToPercentBuyListener, InvestmentsTransferPercentToPercentBuyEnterPercentFragment.InvestmentsTransferPercentToPercentBuyEnterPercentListener {

  @Override
  InvestmentsTransferPercentToPercentBuyFragment newListFragment() {
    return new InvestmentsTransferPercentToPercentBuyFragment();
  }

  @Override
  public void attachListener(Fragment fragment) {
    if (fragment instanceof InvestmentsTransferPercentToPercentBuyFragment) {
      ((InvestmentsTransferPercentToPercentBuyFragment)fragment).setListener(this);
    } else if (fragment instanceof InvestmentsTransferPercentToPercentBuyEnterPercentFragment) {
      ((InvestmentsTransferPercentToPercentBuyEnterPercentFragment)fragment).setListener(this);
    }
  }

  @Override
  public void onInvestmentsTransferPercentToPercentBuyItemSelected(String fundName, String listItemContentWithId, String currentBalanceLabel, String currentBalance, String tickerSymbolLabel, String tickerSymbol, String detailsLabel, String detailsUri, String detailsTitle, String detailsContent, String title, int remainingPercent, int buyPercent, String hint, String helperText, double min, double max, int maxLength) {
    showEntryFragment(InvestmentsTransferPercentToPercentBuyEnterPercentFragment.newInstance(fundName, listItemContentWithId, currentBalanceLabel, currentBalance, tickerSymbolLabel, tickerSymbol, detailsLabel, detailsUri, detailsTitle, detailsContent, title, remainingPercent, buyPercent, hint, helperText, min, max, maxLength));
  }

  @Override
  public void onInvestmentsTransferPercentToPercentBuyEnterPercentSaveButtonClick(String listItemContentWithId, int buyPercent) {
    InvestmentsTransferPercentToPercentBuyFragment listFragment = closeEntryFragment();
    if (listFragment != null) {
      listFragment.setInputTextFieldValueUsingBuyPercent(listItemContentWithId, buyPercent);
    }
  }

  @Override
  public void onInvestmentsTransferPercentToPercentBuyBlockedItemSelected(String detailsUri, String detailsTitle, String detailsContent) {
    showDetails(detailsUri, detailsTitle, detailsContent, BaseActivity.NavigationLevel.Other);
  }

  @Override
  public void onInvestmentsTransferPercentToPercentBuyResume() {
    // A fixed title, as this host receives the sell step's screen and title.
    setToolbarTitle(getString(R.string.investmentstransferpercenttopercentbuy_toolbartitle));
  }

  @Override
  public void onInvestmentsTransferPercentToPercentBuyEnterPercentResume(String fundName) {
    setToolbarTitle(fundName);
  }

  @Override
  public void onInvestmentsTransferPercentToPercentBuyEnterPercentDetailsButtonClick(String detailsUri, String detailsTitle, String detailsContent) {
    showDetails(detailsUri, detailsTitle, detailsContent, BaseActivity.NavigationLevel.Other);
  }
}

package com.belsavik.mobilebenefits.activity;

import androidx.fragment.app.Fragment;

import com.belsavik.mobilebenefits.bel.R;
import com.belsavik.mobilebenefits.fragment.InvestmentsTransferDollarToPercentBuyEnterPercentFragment;
import com.belsavik.mobilebenefits.fragment.InvestmentsTransferDollarToPercentBuyFragment;

/**
 * Hosts the buy list of a dollar-to-percent transfer and the percent entry fragment pushed over
 * it. The entered percent is handed back to the list for the named fund.
 */
public class InvestmentsTransferDollarToPercentBuyActivity extends InvestmentsFundListActivity<InvestmentsTransferDollarToPercentBuyFragment>
  implements InvestmentsTransferDollarToPercentBuyFragment.InvestmentsTransferDollarToPercentBuyListener, InvestmentsTransferDollarToPercentBuyEnterPercentFragment.InvestmentsTransferDollarToPercentBuyEnterPercentListener {

  @Override
  InvestmentsTransferDollarToPercentBuyFragment newListFragment() {
    return new InvestmentsTransferDollarToPercentBuyFragment();
  }

  @Override
  public void attachListener(Fragment fragment) {
    if (fragment instanceof InvestmentsTransferDollarToPercentBuyFragment) {
      ((InvestmentsTransferDollarToPercentBuyFragment)fragment).setListener(this);
    } else if (fragment instanceof InvestmentsTransferDollarToPercentBuyEnterPercentFragment) {
      ((InvestmentsTransferDollarToPercentBuyEnterPercentFragment)fragment).setListener(this);
    }
  }

  @Override
  public void onInvestmentsTransferDollarToPercentBuyItemSelected(String fundName, String listItemContentWithId, String currentBalanceLabel, String currentBalance, String tickerSymbolLabel, String tickerSymbol, String detailsLabel, String detailsUri, String detailsTitle, String detailsContent, String title, int remainingPercent, int buyPercent, String hint, String helperText, double min, double max, int maxLength) {
    showEntryFragment(InvestmentsTransferDollarToPercentBuyEnterPercentFragment.newInstance(fundName, listItemContentWithId, currentBalanceLabel, currentBalance, tickerSymbolLabel, tickerSymbol, detailsLabel, detailsUri, detailsTitle, detailsContent, title, remainingPercent, buyPercent, hint, helperText, min, max, maxLength));
  }

  @Override
  public void onInvestmentsTransferDollarToPercentBuyEnterPercentSaveButtonClick(String listItemContentWithId, int buyPercent) {
    InvestmentsTransferDollarToPercentBuyFragment listFragment = closeEntryFragment();
    if (listFragment != null) {
      listFragment.setInputTextFieldValueUsingBuyPercent(listItemContentWithId, buyPercent);
    }
  }

  @Override
  public void onInvestmentsTransferDollarToPercentBuyBlockedItemSelected(String detailsUri, String detailsTitle, String detailsContent) {
    showDetails(detailsUri, detailsTitle, detailsContent, BaseActivity.NavigationLevel.Other);
  }

  @Override
  public void onInvestmentsTransferDollarToPercentBuyResume() {
    // A fixed title, as this host receives the sell step's screen and title.
    setToolbarTitle(getString(R.string.investmentstransferdollartopercentbuy_toolbartitle));
  }

  @Override
  public void onInvestmentsTransferDollarToPercentBuyEnterPercentResume(String fundName) {
    setToolbarTitle(fundName);
  }

  @Override
  public void onInvestmentsTransferDollarToPercentBuyEnterPercentDetailsButtonClick(String detailsUri, String detailsTitle, String detailsContent) {
    showDetails(detailsUri, detailsTitle, detailsContent, BaseActivity.NavigationLevel.Other);
  }
}

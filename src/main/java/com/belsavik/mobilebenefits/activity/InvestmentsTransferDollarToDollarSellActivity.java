package com.belsavik.mobilebenefits.activity;

import androidx.fragment.app.Fragment;

import com.belsavik.mobilebenefits.fragment.InvestmentsTransferDollarToDollarSellEnterDollarAmountFragment;
import com.belsavik.mobilebenefits.fragment.InvestmentsTransferDollarToDollarSellFragment;

import java.math.BigDecimal;

/**
 * Hosts the sell list of a dollar-to-dollar transfer and the dollar-amount entry fragment pushed
 * over it. The entered amount is handed back to the list for the named fund.
 */
public class InvestmentsTransferDollarToDollarSellActivity extends InvestmentsFundListActivity<InvestmentsTransferDollarToDollarSellFragment>
  implements InvestmentsTransferDollarToDollarSellFragment.InvestmentsTransferDollarToDollarSellListener, InvestmentsTransferDollarToDollarSellEnterDollarAmountFragment.InvestmentsTransferDollarToDollarSellEnterDollarAmountListener {

  @Override
  InvestmentsTransferDollarToDollarSellFragment newListFragment() {
    return new InvestmentsTransferDollarToDollarSellFragment();
  }

  @Override
  public void attachListener(Fragment fragment) {
    if (fragment instanceof InvestmentsTransferDollarToDollarSellFragment) {
      ((InvestmentsTransferDollarToDollarSellFragment)fragment).setListener(this);
    } else if (fragment instanceof InvestmentsTransferDollarToDollarSellEnterDollarAmountFragment) {
      ((InvestmentsTransferDollarToDollarSellEnterDollarAmountFragment)fragment).setListener(this);
    }
  }

  @Override
  public void onInvestmentsTransferDollarToDollarSellItemSelected(String fundName, String listItemContentWithId, String currentBalanceLabel, String currentBalance, String tickerSymbolLabel, String tickerSymbol, String detailsLabel, String detailsUri, String detailsTitle, String detailsContent, String title, BigDecimal sellDollarAmount, String hint, String helperText, BigDecimal min, BigDecimal max, String overBalanceError, int maxLength) {
    showEntryFragment(InvestmentsTransferDollarToDollarSellEnterDollarAmountFragment.newInstance(fundName, listItemContentWithId, currentBalanceLabel, currentBalance, tickerSymbolLabel, tickerSymbol, detailsLabel, detailsUri, detailsTitle, detailsContent, title, sellDollarAmount, hint, helperText, min, max, overBalanceError, maxLength));
  }

  @Override
  public void onInvestmentsTransferDollarToDollarSellEnterDollarAmountSaveButtonClick(String listItemContentWithId, BigDecimal sellDollarAmount) {
    InvestmentsTransferDollarToDollarSellFragment listFragment = closeEntryFragment();
    if (listFragment != null) {
      listFragment.setInputTextFieldValueUsingSellDollarAmount(listItemContentWithId, sellDollarAmount);
    }
  }

  @Override
  public void onInvestmentsTransferDollarToDollarSellBlockedItemSelected(String detailsUri, String detailsTitle, String detailsContent) {
    showDetails(detailsUri, detailsTitle, detailsContent, BaseActivity.NavigationLevel.Other);
  }

  @Override
  public void onInvestmentsTransferDollarToDollarSellResume() {
    setToolbarTitle(getScreen().title);
  }

  @Override
  public void onInvestmentsTransferDollarToDollarSellEnterDollarAmountResume(String fundName) {
    setToolbarTitle(fundName);
  }

  @Override
  public void onInvestmentsTransferDollarToDollarSellEnterDollarAmountDetailsButtonClick(String detailsUri, String detailsTitle, String detailsContent) {
    showDetails(detailsUri, detailsTitle, detailsContent, BaseActivity.NavigationLevel.Other);
  }
}

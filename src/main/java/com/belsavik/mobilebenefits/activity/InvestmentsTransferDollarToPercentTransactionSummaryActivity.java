package com.belsavik.mobilebenefits.activity;

import com.belsavik.mobilebenefits.bel.R;
import com.belsavik.mobilebenefits.fragment.InvestmentsTransferDollarToPercentTransactionSummaryFragment;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.Screen;

/**
 * Hosts the summary of a transfer before it is submitted.
 */
public class InvestmentsTransferDollarToPercentTransactionSummaryActivity extends InvestmentsFundListActivity<InvestmentsTransferDollarToPercentTransactionSummaryFragment> {

  @Override
  public void showScreen(Screen screen, boolean restore) {
    // A fixed title, as this host receives the sell step's screen and title.
    setToolbarTitle(getString(R.string.investmentstransferdollartopercenttransactionsummary_toolbartitle));
    super.showScreen(screen, restore);
  }

  @Override
  InvestmentsTransferDollarToPercentTransactionSummaryFragment newListFragment() {
    return new InvestmentsTransferDollarToPercentTransactionSummaryFragment();
  }
}

package com.belsavik.mobilebenefits.activity;

import com.belsavik.mobilebenefits.bel.R;
import com.belsavik.mobilebenefits.fragment.InvestmentsTransferDollarToDollarTransactionSummaryFragment;
import com.belsavik.mobilebenefits.fragment.ScreenBaseFragment;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.Screen;

/**
 * Summary of a transfer, titled by a string resource as this host receives the sell step's
 * screen; it posts the transfer.
 */
public class InvestmentsTransferDollarToDollarTransactionSummaryActivity extends InvestmentsFragmentActivity {

  @Override
  ScreenBaseFragment createFragment() {
    return new InvestmentsTransferDollarToDollarTransactionSummaryFragment();
  }

  @Override
  String getToolbarTitle(Screen screen) {
    return getString(R.string.investmentstransferdollartodollartransactionsummary_toolbartitle);
  }
}

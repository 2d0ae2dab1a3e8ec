package com.belsavik.mobilebenefits.activity;

import com.belsavik.mobilebenefits.fragment.InvestmentsOneTimeTransferBuyCurrentElectionsTransactionSummaryFragment;
import com.belsavik.mobilebenefits.fragment.ScreenBaseFragment;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.Screen;
import com.belsavik.mobilebenefits.webservice.datacontract.helper.ResourceQuery;

/**
 * Summary of a buy by the current elections, titled by its summary list; it posts the buy.
 */
public class InvestmentsOneTimeTransferBuyCurrentElectionsTransactionSummaryActivity extends InvestmentsFragmentActivity {

  @Override
  ScreenBaseFragment createFragment() {
    return new InvestmentsOneTimeTransferBuyCurrentElectionsTransactionSummaryFragment();
  }

  @Override
  String getToolbarTitle(Screen screen) {
    return ResourceQuery.getFirstList("InvestmentsOneTimeTransferBuyCurrentElectionsSummaryScreen", screen).title;
  }
}

/*
 * Ties the custom-buy summary screen to its fragment. It also overrides the toolbar title, using
 * the title of the first list found under the summary-screen key instead of the screen's own
 * title.
 */
package com.belsavik.mobilebenefits.activity;

import com.belsavik.mobilebenefits.fragment.InvestmentsOneTimeTransferBuyCustomTransactionSummaryFragment;
import com.belsavik.mobilebenefits.fragment.ScreenBaseFragment;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.Screen;
import com.belsavik.mobilebenefits.webservice.datacontract.helper.ResourceQuery;

/**
 * Summary of a custom buy, titled by its summary list; it posts the buy.
 */
public class InvestmentsOneTimeTransferBuyCustomTransactionSummaryActivity extends InvestmentsFragmentActivity {

  @Override
  ScreenBaseFragment createFragment() {
    // Builds a new fragment on each call; this class keeps no instance.
    return new InvestmentsOneTimeTransferBuyCustomTransactionSummaryFragment();
  }

  @Override
  String getToolbarTitle(Screen screen) {
    return ResourceQuery.getFirstList("InvestmentsOneTimeTransferBuyCustomSummaryScreen", screen).title;
  }
}

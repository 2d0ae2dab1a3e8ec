/*
 * Hosts the auto-invest change screen: InvestmentsFragmentActivity puts the fragment made here
 * into its container and binds the screen to it.
 */
package com.belsavik.mobilebenefits.activity;

import com.belsavik.mobilebenefits.fragment.InvestmentsOneTimeTransferBuyAutoInvestChangeFragment;
import com.belsavik.mobilebenefits.fragment.ScreenBaseFragment;

/**
 * Changes the cash balance above which auto-invest buys funds.
 */
public class InvestmentsOneTimeTransferBuyAutoInvestChangeActivity extends InvestmentsFragmentActivity {

  @Override
  ScreenBaseFragment createFragment() {
    return new InvestmentsOneTimeTransferBuyAutoInvestChangeFragment();
  }
}

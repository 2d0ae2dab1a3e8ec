/*
 * Ties the screen that changes the auto-invest sell threshold to its fragment by overriding
 * createFragment, which builds a new InvestmentsOneTimeTransferSellAutoInvestChangeFragment on
 * each call.
 */
package com.belsavik.mobilebenefits.activity;

import com.belsavik.mobilebenefits.fragment.InvestmentsOneTimeTransferSellAutoInvestChangeFragment;
import com.belsavik.mobilebenefits.fragment.ScreenBaseFragment;

/**
 * Changes the cash balance below which auto-invest sells funds.
 */
public class InvestmentsOneTimeTransferSellAutoInvestChangeActivity extends InvestmentsFragmentActivity {

  @Override
  ScreenBaseFragment createFragment() {
    return new InvestmentsOneTimeTransferSellAutoInvestChangeFragment();
  }
}

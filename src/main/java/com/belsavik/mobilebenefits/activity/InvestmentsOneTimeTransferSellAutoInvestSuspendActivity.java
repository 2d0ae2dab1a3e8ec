package com.belsavik.mobilebenefits.activity;

import com.belsavik.mobilebenefits.fragment.InvestmentsOneTimeTransferSellAutoInvestSuspendFragment;
import com.belsavik.mobilebenefits.fragment.ScreenBaseFragment;

/**
 * Suspends auto-invest selling until a date, with the threshold to resume with.
 */
public class InvestmentsOneTimeTransferSellAutoInvestSuspendActivity extends InvestmentsFragmentActivity {

  @Override
  ScreenBaseFragment createFragment() {
    return new InvestmentsOneTimeTransferSellAutoInvestSuspendFragment();
  }
}

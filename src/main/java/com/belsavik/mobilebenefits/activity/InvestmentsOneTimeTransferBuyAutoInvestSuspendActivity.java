package com.belsavik.mobilebenefits.activity;

import com.belsavik.mobilebenefits.fragment.InvestmentsOneTimeTransferBuyAutoInvestSuspendFragment;
import com.belsavik.mobilebenefits.fragment.ScreenBaseFragment;

/**
 * Suspends auto-invest buying until a date, with the threshold to resume with.
 */
public class InvestmentsOneTimeTransferBuyAutoInvestSuspendActivity extends InvestmentsFragmentActivity {

  @Override
  ScreenBaseFragment createFragment() {
    return new InvestmentsOneTimeTransferBuyAutoInvestSuspendFragment();
  }
}

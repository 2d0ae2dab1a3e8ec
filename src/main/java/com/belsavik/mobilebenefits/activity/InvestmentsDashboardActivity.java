package com.belsavik.mobilebenefits.activity;

import com.belsavik.mobilebenefits.fragment.InvestmentsDashboardFragment;
import com.belsavik.mobilebenefits.fragment.ScreenBaseFragment;

/**
 * Hosts the investments dashboard's cards; their buttons and rows open their targets through
 * this activity's navigation.
 */
public class InvestmentsDashboardActivity extends InvestmentsFragmentActivity {

  @Override
  ScreenBaseFragment createFragment() {
    return new InvestmentsDashboardFragment();
  }
}

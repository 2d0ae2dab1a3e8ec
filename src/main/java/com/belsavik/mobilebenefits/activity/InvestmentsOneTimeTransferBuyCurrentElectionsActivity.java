/*
 * Ties the current-elections buy screen to its fragment by overriding createFragment, which builds
 * a new InvestmentsOneTimeTransferBuyCurrentElectionsFragment on every call.
 */
package com.belsavik.mobilebenefits.activity;

import com.belsavik.mobilebenefits.fragment.InvestmentsOneTimeTransferBuyCurrentElectionsFragment;
import com.belsavik.mobilebenefits.fragment.ScreenBaseFragment;

/**
 * The amount of a buy by the current elections.
 */
public class InvestmentsOneTimeTransferBuyCurrentElectionsActivity extends InvestmentsFragmentActivity {

  @Override
  ScreenBaseFragment createFragment() {
    return new InvestmentsOneTimeTransferBuyCurrentElectionsFragment();
  }
}

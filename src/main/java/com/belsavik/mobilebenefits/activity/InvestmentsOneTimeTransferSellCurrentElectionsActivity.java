/*
 * Ties the current-elections sale screen to its fragment by overriding createFragment, which
 * builds a new InvestmentsOneTimeTransferSellCurrentElectionsFragment on every call.
 */
package com.belsavik.mobilebenefits.activity;

import com.belsavik.mobilebenefits.fragment.InvestmentsOneTimeTransferSellCurrentElectionsFragment;
import com.belsavik.mobilebenefits.fragment.ScreenBaseFragment;

/**
 * The amount of a sale by the current elections.
 */
public class InvestmentsOneTimeTransferSellCurrentElectionsActivity extends InvestmentsFragmentActivity {

  @Override
  ScreenBaseFragment createFragment() {
    return new InvestmentsOneTimeTransferSellCurrentElectionsFragment();
  }
}

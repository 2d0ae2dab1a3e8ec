package com.belsavik.mobilebenefits.activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.belsavik.mobilebenefits.bel.R;
import com.belsavik.mobilebenefits.fragment.ScreenBaseFragment;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.Screen;

/**
 * Hosts the fund list of a transfer step and, pushed over it, the entry fragment of one fund, as
 * InvestmentsTransferDollarToDollarBuyActivity does. A saved entry goes back to the list through
 * closeEntryFragment.
 */
public abstract class InvestmentsFundListActivity<F extends ScreenBaseFragment> extends InvestmentsFragmentActivity
  implements BaseActivity.BackNavigable {

  @Override
  abstract F createFragment();

  @Override
  public void showScreen(Screen screen, boolean restore) {
    if (!isEntryFragmentShown()) {
      super.showScreen(screen, restore);
      return;
    }

    // While an entry fragment is on top, keep it.
    if (findViewById(R.id.fragment_container) == null) {
      setContentView(R.layout.activity_fragment_container);
    }
    setupToolbar();
    applySerializedScreen(screen);
  }

  /**
   * The container holds either the list (a screen fragment) or an entry fragment.
   */
  private boolean isEntryFragmentShown() {
    Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    return fragment != null && !(fragment instanceof ScreenBaseFragment);
  }

  @Override
  public boolean canGoBack() {
    return isEntryFragmentShown();
  }

  @Override
  public void goBack() {
    getSupportFragmentManager().popBackStack();
  }

  /**
   * Shows the entry fragment of one fund over the list; Back returns to the list.
   */
  void showEntryFragment(Fragment fragment) {
    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
    ft.replace(R.id.fragment_container, fragment);
    ft.addToBackStack(null);
    ft.commit();
  }

  /**
   * Takes the entry fragment off at once and returns the list fragment then in the container, or
   * null when there is none.
   */
  @SuppressWarnings("unchecked")
  F closeEntryFragment() {
    getSupportFragmentManager().popBackStackImmediate();
    Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    return fragment instanceof ScreenBaseFragment ? (F) fragment : null;
  }
}

package com.belsavik.mobilebenefits.activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.belsavik.mobilebenefits.bel.R;
import com.belsavik.mobilebenefits.fragment.ScreenBaseFragment;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.Screen;

import java.io.Serializable;

/**
 * Hosts the fragment of one transfer step (a fund list or a summary) and, pushed over a fund list,
 * the entry fragment of one fund, as InvestmentsTransferDollarToDollarBuyActivity does. A saved
 * entry goes back to the list through closeEntryFragment.
 */
public abstract class InvestmentsFundListActivity<F extends ScreenBaseFragment> extends ScreenActivity
  implements BaseActivity.BackNavigable {

  private F currentFragment;

  /**
   * A new fragment of the step.
   */
  abstract F newListFragment();

  @Override
  @SuppressWarnings("unchecked")
  public void showScreen(Screen screen, boolean restore) {
    if (findViewById(R.id.fragment_container) == null) {
      setContentView(R.layout.activity_fragment_container);
    }

    setupToolbar();

    applySerializedScreen((Serializable) screen);

    // While an entry fragment is on top, keep it.
    if (isEntryFragmentShown()) {
      return;
    }

    if (restore) {
      currentFragment = (F) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    } else {
      FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
      if (currentFragment != null) {
        ft.remove(currentFragment);
      }
      currentFragment = newListFragment();
      ft.add(R.id.fragment_container, currentFragment);
      ft.commit();
    }

    if (currentFragment != null) {
      currentFragment.bindScreen(screen);
    }
  }

  /**
   * The container holds either the step's fragment (a screen fragment) or an entry fragment.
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
    ft.addToBackStack((String)null);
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

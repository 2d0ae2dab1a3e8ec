/*
 * Runs a two-step sell flow inside one container: a list fragment and a dollar-amount entry
 * fragment. Picking an item replaces the list with the entry fragment on the back stack. Saving
 * pops back synchronously and writes the amount into the list row named by listItemContentWithId.
 * Back navigation and the early return in showScreen both depend on which fragment is currently in
 * the container. The toolbar title is set by each fragment's resume callback, not by showScreen.
 */
package com.belsavik.mobilebenefits.activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.belsavik.mobilebenefits.bel.R;
import com.belsavik.mobilebenefits.fragment.InvestmentsOneTimeTransferSellCustomEnterDollarAmountFragment;
import com.belsavik.mobilebenefits.fragment.InvestmentsOneTimeTransferSellCustomFragment;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.Screen;

import java.math.BigDecimal;

public class InvestmentsOneTimeTransferSellCustomActivity extends ScreenActivity
  implements InvestmentsOneTimeTransferSellCustomFragment.InvestmentsOneTimeTransferSellCustomListener, InvestmentsOneTimeTransferSellCustomEnterDollarAmountFragment.InvestmentsOneTimeTransferSellCustomEnterDollarAmountListener, BaseActivity.BackNavigable {

  /**
   * Holds only the list fragment. It is not changed when the entry fragment replaces it, so it
   * still points at the list instance kept by the back stack.
   */
  private InvestmentsOneTimeTransferSellCustomFragment currentFragment;

  @Override
  public void showScreen(Screen screen, boolean restore) {
    // Content view
    if (findViewById(R.id.fragment_container) == null) {
      setContentView(R.layout.activity_fragment_container);
    }

    setupToolbar();

    // Apply serialized fields
    applySerializedScreen(screen);

    // Skip if the enter dollar amount fragment is showing
    if (isEntryFragmentShown()) {
      // While the entry fragment is on top, rebuilding here would remove or replace it. The list
      // fragment is also not rebound with this screen until a later showScreen call.
      return;
    }

    // Add the fragment to the 'fragment_container'
    if (restore) {
      // This cast assumes the container holds the list fragment, which is true here because the
      // entry-fragment case has already returned.
      currentFragment = (InvestmentsOneTimeTransferSellCustomFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    } else if (findViewById(R.id.fragment_container) != null) {
      try {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        // Drop the current fragment if any
        if (currentFragment != null) {
          ft.remove(currentFragment);
        }

        // Create a new fragment and put it in the container
        currentFragment = new InvestmentsOneTimeTransferSellCustomFragment();
        ft.add(R.id.fragment_container, currentFragment);

        ft.commit();

      } catch (Exception e) {
        e.printStackTrace();
        currentFragment = null;
      }
    }

    // Bind screen object
    if (currentFragment != null) {
      // The fragment is given the screen even though the transaction above has not run yet,
      // because commit only schedules it.
      currentFragment.bindScreen(screen);
    }
  }

  /**
   * Tells the two flow steps apart by the type of fragment in the container. It returns false when
   * the container is empty.
   */
  private boolean isEntryFragmentShown() {
    Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    return (fragment instanceof InvestmentsOneTimeTransferSellCustomEnterDollarAmountFragment);
  }

  @Override
  public boolean canGoBack() {
    // Back is handled here only while the entry fragment is showing. On the list fragment this
    // returns false.
    return isEntryFragmentShown();
  }

  @Override
  public void goBack() {
    // Undoes the single back stack entry that item selection pushed, bringing the list fragment
    // back. It runs asynchronously, unlike the pop on save.
    getSupportFragmentManager().popBackStack();
  }

  @Override
  public void attachListener(Fragment fragment) {
    // Registers this activity as listener for either flow fragment. Any other fragment type passed
    // in is left without a listener.
    if (fragment instanceof InvestmentsOneTimeTransferSellCustomFragment) {
      ((InvestmentsOneTimeTransferSellCustomFragment)fragment).setListener(this);
    } else if (fragment instanceof InvestmentsOneTimeTransferSellCustomEnterDollarAmountFragment) {
      ((InvestmentsOneTimeTransferSellCustomEnterDollarAmountFragment)fragment).setListener(this);
    }
  }

  @Override
  public void onInvestmentsOneTimeTransferSellCustomItemSelected(String fundName, String listItemContentWithId, String currentBalanceLabel, String currentBalance, String tickerSymbolLabel, String tickerSymbolValue, String detailsButtonLabel, String detailsButtonUri, String detailsButtonScreenTitle, String detailsButtonListItemContent, String title, BigDecimal sellDollarAmountInitialValue, String sellDollarAmountHint, String sellDollarAmountHelperText, BigDecimal sellDollarAmountMinValueCanonical, BigDecimal sellDollarAmountMaxValueCanonical, String sellDollarAmountMaxValueError, int sellDollarAmountMaxLength, String sellDollarAmountMinValueError, String sellDollarAmountGenericError, String sellDollarAmountLiquidationError, String saveLabel) {
    // replace removes the list fragment from view, and addToBackStack lets back or save restore
    // it. Every value the list supplies, including the BigDecimal limits and the int max length,
    // is handed to the entry fragment unchanged.
    InvestmentsOneTimeTransferSellCustomEnterDollarAmountFragment fragment = InvestmentsOneTimeTransferSellCustomEnterDollarAmountFragment.newInstance(fundName, listItemContentWithId, currentBalanceLabel, currentBalance, tickerSymbolLabel, tickerSymbolValue, detailsButtonLabel, detailsButtonUri, detailsButtonScreenTitle, detailsButtonListItemContent, title, sellDollarAmountInitialValue, sellDollarAmountHint, sellDollarAmountHelperText, sellDollarAmountMinValueCanonical, sellDollarAmountMaxValueCanonical, sellDollarAmountMaxValueError, sellDollarAmountMaxLength, sellDollarAmountMinValueError, sellDollarAmountGenericError, sellDollarAmountLiquidationError, saveLabel);
    // Add transaction
    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
    ft.replace(R.id.fragment_container, fragment);
    // Without this entry, popping on save or back would find nothing to undo, and the list
    // fragment would not return.
    ft.addToBackStack(null);
    ft.commit();
  }

  @Override
  public void onInvestmentsOneTimeTransferSellCustomEnterDollarAmountSaveButtonClick(String listItemContentWithId, BigDecimal dollarAmount) {
    // Close fragment
    getSupportFragmentManager().popBackStackImmediate();

    // Set custom dollar amount
    Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    // popBackStackImmediate has just run the pop synchronously, so the lookup finds the list
    // fragment again. For example, saving 25.00 for a row writes 25.00 into that row. If the
    // asynchronous pop were used, the lookup would still see the entry fragment, this check would
    // fail, and the amount would be dropped.
    if(currentFragment instanceof InvestmentsOneTimeTransferSellCustomFragment){
        ((InvestmentsOneTimeTransferSellCustomFragment)currentFragment).setInputTextFieldValueUsingSellDollarAmount(listItemContentWithId, dollarAmount);
    }
  }

  @Override
  public void onInvestmentsOneTimeTransferSellCustomBlockedItemSelected(String detailsUri, String detailsTitle,
                                                                      String detailsContent) {
    // An item the list blocks from selection opens a details screen at the Other navigation level
    // instead of the entry fragment.
    showDetails(detailsUri, detailsTitle, detailsContent, BaseActivity.NavigationLevel.Other);
  }

  @Override
  public void onInvestmentsOneTimeTransferSellCustomResume() {
    // Restores the screen title each time the list resumes, including after the entry fragment,
    // which sets its own title, is popped.
    setToolbarTitle(getScreen().title);
  }

  @Override
  public void onInvestmentsOneTimeTransferSellCustomEnterDollarAmountResume(String title) {
    // The entry fragment supplies its own title, which it got from newInstance.
    setToolbarTitle(title);
  }

  @Override
  public void onInvestmentsOneTimeTransferSellCustomEnterDollarAmountDetailsButtonClick(String detailsUri, String detailsTitle,
                                                                      String detailsContent) {
    // Details opened from the entry fragment use the same Other navigation level as blocked items.
    showDetails(detailsUri, detailsTitle, detailsContent, BaseActivity.NavigationLevel.Other);
  }


}

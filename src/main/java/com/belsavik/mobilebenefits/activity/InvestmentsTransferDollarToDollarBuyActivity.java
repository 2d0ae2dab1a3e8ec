/*
 * Coordinates a dollar-to-dollar buy flow: a fund list fragment and a dollar-amount entry fragment
 * share one container. Picking a fund replaces the list with the entry fragment on the back stack.
 * Saving pops immediately and writes the BigDecimal amount into the list row named by
 * listItemContentWithId. showScreen skips any fragment work while entry is showing. Unlike the
 * screen-titled flows, the list's toolbar title comes from a string resource.
 */
package com.belsavik.mobilebenefits.activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.belsavik.mobilebenefits.bel.R;
import com.belsavik.mobilebenefits.fragment.InvestmentsTransferDollarToDollarBuyEnterDollarAmountFragment;
import com.belsavik.mobilebenefits.fragment.InvestmentsTransferDollarToDollarBuyFragment;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.Screen;

import java.math.BigDecimal;

public class InvestmentsTransferDollarToDollarBuyActivity extends ScreenActivity
  implements InvestmentsTransferDollarToDollarBuyFragment.InvestmentsTransferDollarToDollarBuyListener, InvestmentsTransferDollarToDollarBuyEnterDollarAmountFragment.InvestmentsTransferDollarToDollarBuyEnterDollarAmountListener, BaseActivity.BackNavigable {

  /**
   * Tracks the list fragment only. It still refers to it while the entry fragment is on top.
   */
  private InvestmentsTransferDollarToDollarBuyFragment currentFragment;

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
      // Rebuilding now would remove the amount entry in progress. The screen is still applied
      // above, but the list is not rebound until a later call.
      return;
    }

    // Add the fragment to the 'fragment_container'
    if (restore) {
      // Safe to cast as the list type only because the entry-fragment case returned before this
      // point.
      currentFragment = (InvestmentsTransferDollarToDollarBuyFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    } else if (findViewById(R.id.fragment_container) != null) {
      try {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        // Drop the current fragment if any
        if (currentFragment != null) {
          ft.remove(currentFragment);
        }

        // Create a new fragment and put it in the container
        currentFragment = new InvestmentsTransferDollarToDollarBuyFragment();
        ft.add(R.id.fragment_container, currentFragment);

        ft.commit();

      } catch (Exception e) {
        e.printStackTrace();
        currentFragment = null;
      }
    }

    // Bind screen object
    if (currentFragment != null) {
      // commit only schedules the transaction, so the screen reaches the new fragment object
      // before it is attached.
      currentFragment.bindScreen(screen);
    }
  }

  private boolean isEntryFragmentShown() {
    Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    // Returns false for an empty container and for the list fragment. Both canGoBack and
    // showScreen rely on this test.
    return (fragment instanceof InvestmentsTransferDollarToDollarBuyEnterDollarAmountFragment);
  }

  @Override
  public boolean canGoBack() {
    // Back is taken over only while the amount entry fragment is showing.
    return isEntryFragmentShown();
  }

  @Override
  public void goBack() {
    // Removes the entry fragment by popping the single entry added on item selection. It is
    // asynchronous, and no amount is written.
    getSupportFragmentManager().popBackStack();
  }

  @Override
  public void attachListener(Fragment fragment) {
    // Sets this activity as listener for whichever of the two fragments is passed. Other fragments
    // are untouched.
    if (fragment instanceof InvestmentsTransferDollarToDollarBuyFragment) {
      ((InvestmentsTransferDollarToDollarBuyFragment)fragment).setListener(this);
    } else if (fragment instanceof InvestmentsTransferDollarToDollarBuyEnterDollarAmountFragment) {
      ((InvestmentsTransferDollarToDollarBuyEnterDollarAmountFragment)fragment).setListener(this);
    }
  }


  /**
   * Moves from the list to amount entry for one fund. remainingDollarAmount and the other limits
   * come from the list, not from this activity.
   */
  @Override
  public void onInvestmentsTransferDollarToDollarBuyItemSelected(String fundName, String listItemContentWithId, String currentBalanceLabel, String currentBalance, String tickerSymbolLabel, String tickerSymbolValue, String detailsButtonLabel, String detailsButtonUri, String detailsButtonScreenTitle, String detailsButtonListItemContent, String title, BigDecimal remainingDollarAmount, BigDecimal buyDollarAmountInitialValue, String buyDollarAmountHint, String buyDollarAmountHelperText, BigDecimal buyDollarAmountMinValue, int buyDollarAmountMaxLength) {

    // All values pass through unchanged, including the BigDecimal amounts and the int
    // buyDollarAmountMaxLength.
    InvestmentsTransferDollarToDollarBuyEnterDollarAmountFragment fragment = InvestmentsTransferDollarToDollarBuyEnterDollarAmountFragment.newInstance(fundName, listItemContentWithId, currentBalanceLabel, currentBalance, tickerSymbolLabel, tickerSymbolValue, detailsButtonLabel, detailsButtonUri, detailsButtonScreenTitle, detailsButtonListItemContent, title, remainingDollarAmount, buyDollarAmountInitialValue, buyDollarAmountHint, buyDollarAmountHelperText, buyDollarAmountMinValue, buyDollarAmountMaxLength);
    // Add transaction
    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
    ft.replace(R.id.fragment_container, fragment);
    // Lets back or save return to the list fragment that replace has just removed.
    ft.addToBackStack(null);
    ft.commit();

  }

  @Override
  public void onInvestmentsTransferDollarToDollarBuyEnterDollarAmountSaveButtonClick(String listItemContentWithId, BigDecimal dollarAmount) {
    // Close fragment
    getSupportFragmentManager().popBackStackImmediate();

    // Set custom dollar amount
    Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    // popBackStackImmediate has already restored the list fragment, so it is found here. For
    // example, saving 150.00 sets that row's buy amount to 150.00. If the pop were still pending,
    // the entry fragment would be found and the amount skipped.
    if(currentFragment instanceof InvestmentsTransferDollarToDollarBuyFragment){
        ((InvestmentsTransferDollarToDollarBuyFragment)currentFragment).setInputTextFieldValueUsingBuyDollarAmount(listItemContentWithId, dollarAmount);
    }
  }

  @Override
  public void onInvestmentsTransferDollarToDollarBuyBlockedItemSelected(String detailsUri, String detailsTitle,
                                                                        String detailsContent) {
    // Blocked funds lead to a details screen at the Other navigation level.
    showDetails(detailsUri, detailsTitle, detailsContent, BaseActivity.NavigationLevel.Other);
  }

  @Override
  public void onInvestmentsTransferDollarToDollarBuyResume() {
    // The list title is a fixed string resource, not getScreen().title as in the other flows. It
    // is reapplied on every list resume.
    setToolbarTitle(getString(R.string.investmentstransferdollartodollarbuy_toolbartitle));
  }

  @Override
  public void onInvestmentsTransferDollarToDollarBuyEnterDollarAmountResume(String title) {
    // The entry fragment's own title, passed in through newInstance.
    setToolbarTitle(title);
  }

  @Override
  public void onInvestmentsTransferDollarToDollarBuyEnterDollarAmountDetailsButtonClick(String detailsUri, String detailsTitle,
                                                                                        String detailsContent) {
    // Same details call and navigation level as blocked items.
    showDetails(detailsUri, detailsTitle, detailsContent, BaseActivity.NavigationLevel.Other);
  }


}

/*
 * Handles a realign-and-update flow in one container: a list fragment showing current elections,
 * and a percent entry fragment pushed on top when an item is picked. Saving pops the entry
 * synchronously and sets the percent on the list row identified by listItemContentWithId.
 * showScreen binds the screen only to the list fragment and does nothing to the container while
 * the entry fragment is showing. Toolbar titles come from the two resume callbacks.
 */
package com.belsavik.mobilebenefits.activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.belsavik.mobilebenefits.bel.R;
import com.belsavik.mobilebenefits.fragment.InvestmentsRealignAndUpdateEnterPercentFragment;
import com.belsavik.mobilebenefits.fragment.InvestmentsRealignAndUpdateFragment;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.Screen;

public class InvestmentsRealignAndUpdateActivity extends ScreenActivity
  implements InvestmentsRealignAndUpdateFragment.InvestmentsRealignAndUpdateListener, InvestmentsRealignAndUpdateEnterPercentFragment.InvestmentsRealignAndUpdateEnterPercentListener, BaseActivity.BackNavigable {

  /**
   * Only ever the list fragment. The entry fragment is never stored here, only found through the
   * fragment manager.
   */
  private InvestmentsRealignAndUpdateFragment currentFragment;

  @Override
  public void showScreen(Screen screen, boolean restore) {
    // Content view
    if (findViewById(R.id.fragment_container) == null) {
      setContentView(R.layout.activity_fragment_container);
    }

    setupToolbar();

    // Apply serialized fields
    applySerializedScreen(screen);

    // Skip if the enter percent fragment is showing
    if (isEntryFragmentShown()) {
      // Returning keeps the entry fragment and its input in place. Replacing the container now
      // would discard them.
      return;
    }

    // Add the fragment to the 'fragment_container'
    if (restore) {
      // The entry-fragment case has returned already, so a restored container here holds the list
      // fragment.
      currentFragment = (InvestmentsRealignAndUpdateFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    } else if (findViewById(R.id.fragment_container) != null) {
      try {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        // Drop the current fragment if any
        if (currentFragment != null) {
          ft.remove(currentFragment);
        }

        // Create a new fragment and put it in the container
        currentFragment = new InvestmentsRealignAndUpdateFragment();
        ft.add(R.id.fragment_container, currentFragment);

        ft.commit();

      } catch (Exception e) {
        e.printStackTrace();
        currentFragment = null;
      }
    }

    // Bind screen object
    if (currentFragment != null) {
      // bindScreen reaches the fragment object before the scheduled transaction has run, since
      // commit does not run it at once.
      currentFragment.bindScreen(screen);
    }
  }

  private boolean isEntryFragmentShown() {
    Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    // The container's current fragment decides the step. Null means neither step is showing.
    return (fragment instanceof InvestmentsRealignAndUpdateEnterPercentFragment);
  }

  @Override
  public boolean canGoBack() {
    // Returns true only during percent entry. From the list fragment, back is not taken over here.
    return isEntryFragmentShown();
  }

  @Override
  public void goBack() {
    // Reverses the replace done on item selection, without saving a percent.
    getSupportFragmentManager().popBackStack();
  }

  @Override
  public void attachListener(Fragment fragment) {
    // Fragments of other types are not given a listener.
    if (fragment instanceof InvestmentsRealignAndUpdateFragment) {
      ((InvestmentsRealignAndUpdateFragment)fragment).setListener(this);
    } else if (fragment instanceof InvestmentsRealignAndUpdateEnterPercentFragment) {
      ((InvestmentsRealignAndUpdateEnterPercentFragment)fragment).setListener(this);
    }
  }

  /**
   * Opens percent entry for the chosen item in place of the list, keeping the list on the back
   * stack so back or save can return to it.
   */
  @Override
  public void onInvestmentsRealignAndUpdateItemSelected(String fundName, String listItemContentWithId, String currentElectionLabel, String currentElection, String tickerSymbolLabel, String tickerSymbolValue, String detailsButtonLabel, String detailsButtonUri, String detailsButtonScreenTitle, String detailsButtonListItemContent, String title, int remainingPercent, int newPercentInitialValue, String newPercentHint, String newPercentHelperText, double newPercentMinValue, double newPercentMaxValue, int newPercentMaxLength) {

      // The values pass through unchanged. remainingPercent and newPercentInitialValue are ints, and
      // newPercentMinValue and newPercentMaxValue are doubles, as the list supplies them.
      InvestmentsRealignAndUpdateEnterPercentFragment fragment = InvestmentsRealignAndUpdateEnterPercentFragment.newInstance(fundName, listItemContentWithId, currentElectionLabel, currentElection, tickerSymbolLabel, tickerSymbolValue, detailsButtonLabel, detailsButtonUri, detailsButtonScreenTitle, detailsButtonListItemContent, title, remainingPercent, newPercentInitialValue, newPercentHint, newPercentHelperText, newPercentMinValue, newPercentMaxValue, newPercentMaxLength);
    // Add transaction
    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
    ft.replace(R.id.fragment_container, fragment);
    // Without this entry, the pops in goBack and in the save handler would have nothing to
    // reverse.
    ft.addToBackStack(null);
    ft.commit();
  }

  @Override
  public void onInvestmentsRealignAndUpdateEnterPercentSaveButtonClick(String listItemContentWithId, int percent) {
    // Close fragment
    getSupportFragmentManager().popBackStackImmediate();

    // Set new percent
    Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    // The synchronous pop above means this lookup already sees the list fragment. For example,
    // saving 30 sets row listItemContentWithId to 30. With an asynchronous pop, this check would
    // fail and the value would be lost.
    if(currentFragment instanceof InvestmentsRealignAndUpdateFragment){
        ((InvestmentsRealignAndUpdateFragment)currentFragment).setInputTextFieldValueUsingNewPercent(listItemContentWithId, percent);
    }
  }

  @Override
  public void onInvestmentsRealignAndUpdateBlockedItemSelected(String detailsUri, String detailsTitle,
                                                                      String detailsContent) {
    // A blocked item opens its details at the Other navigation level.
    showDetails(detailsUri, detailsTitle, detailsContent, BaseActivity.NavigationLevel.Other);
  }

  @Override
  public void onInvestmentsRealignAndUpdateResume() {
    // Puts the screen title back whenever the list resumes, for example after a pop from percent
    // entry.
    setToolbarTitle(getScreen().title);
  }

  @Override
  public void onInvestmentsRealignAndUpdateEnterPercentResume(String title) {
    // Title passed in from the entry fragment.
    setToolbarTitle(title);
  }

  @Override
  public void onInvestmentsRealignAndUpdateEnterPercentDetailsButtonClick(String detailsUri, String detailsTitle,
                                                                      String detailsContent) {
    // Details from the entry fragment open the same way as blocked-item details.
    showDetails(detailsUri, detailsTitle, detailsContent, BaseActivity.NavigationLevel.Other);
  }


}

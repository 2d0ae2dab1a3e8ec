/*
 * Lets the user choose a source and a destination account for an HSA contribution or distribution,
 * then opens the matching transaction form. onCreateView builds a two-tab screen and either
 * restores the account data from saved state or calls getHsaTransactionAccounts, which checks
 * connectivity and then sends a GET whose result arrives in onCallback. bindView picks the tab and
 * calls bindAccounts, which fills the spinner and text view of the current tab. Spinner selections
 * trigger validation, which decides whether Next is enabled, and Next builds the form URI from the
 * selected accounts. transactionAccountsDto must be set before any binding or validation runs, and
 * the funded account shown in a text view is kept in that view's tag for validation and submit to
 * read back.
 */
package com.belsavik.mobilebenefits.fragment;

import android.content.Context;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.belsavik.mobilebenefits.FragmentType;
import com.belsavik.mobilebenefits.activity.BaseActivity;
import com.belsavik.mobilebenefits.bel.R;
import com.belsavik.mobilebenefits.analytics.AnalyticsTracker;
import com.belsavik.mobilebenefits.core.AppConfig;
import com.belsavik.mobilebenefits.manager.DataLoader;
import com.belsavik.mobilebenefits.dialog.ErrorDialogFragment;
import com.belsavik.mobilebenefits.request.DataRequestHelper;
import com.belsavik.mobilebenefits.request.ResultCallback;
import com.belsavik.mobilebenefits.request.ServiceResult;
import com.belsavik.mobilebenefits.util.ThemeViewHelper;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.ConsumerLoginResult;
import com.belsavik.mobilebenefits.webservice.datacontract.hsa.FundedAccountDto;
import com.belsavik.mobilebenefits.webservice.datacontract.hsa.HsaContributionAccountDto;
import com.belsavik.mobilebenefits.webservice.datacontract.hsa.HsaDistributionAccountDto;
import com.belsavik.mobilebenefits.webservice.datacontract.hsa.HsaTransactionAccountsDto;

import java.util.List;

/**
 * Implements ResultCallback so that the account request started in getHsaTransactionAccounts
 * delivers its result to onCallback on this fragment.
 */
public class HsaTransactionAccountsFragment extends BaseFragment implements ResultCallback<HsaTransactionAccountsDto> {

    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreateView to restore the
     * data, the tab and both spinner positions.
     */
    private static final String ACCOUNTS_DTO_KEY = "accountsDto";
    private static final String CURRENT_TAB_INDEX_KEY = "tabIndex";
    private static final String FROM_SPINNER_POSITION_KEY = "fromSelectionPosition";
    private static final String TO_SPINNER_POSITION_KEY = "toSelectionPosition";
    /**
     * Argument key under which a caller may pass a URI string that overrides the configured
     * accounts endpoint.
     */
    public static final String HSA_TRANSACTION_ACCOUNTS_URI_KEY = "HsaTransactionAccountsUri";


    private TextView screenTitle;
    private TextView loadingText;
    private TabHost tabHost;

    // Contribution tab
    private Spinner fromContributionAccountSpinner;
    /**
     * Shows the funded account on the contribution tab, and its tag holds that account object for
     * validateForContribution and submitForContribution.
     */
    private TextView toContributionAccountTextView;

    // Distribution tab
    private TextView fromDistributionAccountTextView;
    /**
     * Lists the possible destinations for a distribution, and its selected item is read by
     * validation and submit.
     */
    private Spinner toDistributionAccountSpinner;

    // Shared
    private TextView errorMessageText;
    private TextView confirmationMessageText;
    private MaterialButton nextButton;

    /**
     * Null until the request succeeds or saved state is restored, and bindView, validation and
     * submit all dereference it.
     */
    private HsaTransactionAccountsDto transactionAccountsDto;
    /**
     * Captured before any error tint is applied, so non-error messages can return to the original
     * colors.
     */
    private ColorStateList defaultTextViewColors;

    /**
     * Message type compared case-insensitively in setErrorMessage to choose the error tint.
     */
    private static final String ERROR_MESSAGE_TYPE = "ERROR";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hsatransactionaccounts, container, false);

        screenTitle = view.findViewById(R.id.textview_hsatransactionaccounts_title);
        loadingText = view.findViewById(R.id.textview_hsatransactionaccounts_loading);
        tabHost = view.findViewById(R.id.tabhost_hsatransactionaccounts);

        // setup() must run before addTab on a TabHost found with findViewById. Distribution is
        // added first, so it is tab 0 and contribution is tab 1, and bindView's default-tab choice
        // depends on that order.
        tabHost.setup();
        tabHost.addTab(tabHost.newTabSpec(getString(R.string.hsatransactionaccounts_distributiontitle))
                .setIndicator(getString(R.string.hsatransactionaccounts_distributiontitle))
                .setContent(R.id.gridlayout_hsatransactionaccounts_distribution));
        tabHost.addTab(tabHost.newTabSpec(getString(R.string.hsatransactionaccounts_contributiontitle))
                .setIndicator(getString(R.string.hsatransactionaccounts_contributiontitle))
                .setContent(R.id.gridlayout_hsatransactionaccounts_contribution));

        fromContributionAccountSpinner = view.findViewById(R.id.spinner_hsatransactionaccounts_contributionfromaccount);
        toContributionAccountTextView = view.findViewById(R.id.textview_hsatransactionaccounts_contributiontoaccount);
        fromDistributionAccountTextView = view.findViewById(R.id.textview_hsatransactionaccounts_distributionfromaccount);
        toDistributionAccountSpinner = view.findViewById(R.id.spinner_hsatransactionaccounts_distributiontoaccount);
        errorMessageText = view.findViewById(R.id.textview_hsatransactionaccounts_errormessage);
        confirmationMessageText = view.findViewById(R.id.textview_hsatransactionaccounts_confirmationmessage);
        nextButton = view.findViewById(R.id.button_hsatransactionaccounts_next);

        setupTabTextColors();
        // Both child tab views exist only after the two addTab calls above.
        ThemeViewHelper.tintDrawable(tabHost.getTabWidget().getChildTabViewAt(0).getBackground());
        ThemeViewHelper.tintDrawable(tabHost.getTabWidget().getChildTabViewAt(1).getBackground());
        ThemeViewHelper.tintTitleBar(screenTitle);
        ThemeViewHelper.tintPrimaryText(view.findViewById(R.id.textview_hsatransactionaccounts_distributionfromlabel));
        ThemeViewHelper.tintPrimaryText(fromDistributionAccountTextView);
        ThemeViewHelper.tintPrimaryText(view.findViewById(R.id.textview_hsatransactionaccounts_distributiontolabel));
        ThemeViewHelper.tintPrimaryText(view.findViewById(R.id.textview_hsatransactionaccounts_contributionfromlabel));
        ThemeViewHelper.tintPrimaryText(view.findViewById(R.id.textview_hsatransactionaccounts_contributiontolabel));
        ThemeViewHelper.tintPrimaryText(toContributionAccountTextView);
        ThemeViewHelper.tintPrimaryText(confirmationMessageText);
        ThemeViewHelper.tintPrimaryText(errorMessageText);
        ThemeViewHelper.tintRaisedButton(nextButton);

        // The loading text stays visible and the tabs stay hidden until bindView shows them, or
        // until onCallback hides the text on failure.
        loadingText.setVisibility(View.VISIBLE);
        ThemeViewHelper.tintPrimaryText(loadingText);
        tabHost.setVisibility(View.GONE);
        // Automatic state saving is off for both spinners because their adapters are set later, in
        // bindView, and the saved positions are applied by hand after that.
        fromContributionAccountSpinner.setSaveEnabled(false);
        toDistributionAccountSpinner.setSaveEnabled(false);
        errorMessageText.setVisibility(View.GONE);
        confirmationMessageText.setVisibility(View.GONE);
        // Read here, before setErrorMessage has tinted anything, so it holds the layout's default
        // text colors.
        defaultTextViewColors = errorMessageText.getTextColors();

        // State saved before the accounts finished loading holds no DTO, so load them again
        if (savedInstanceState == null || savedInstanceState.getSerializable(ACCOUNTS_DTO_KEY) == null) {
            getHsaTransactionAccounts();
        } else {
            // On restore, bindView is given the saved tab index, and the saved spinner positions
            // are applied after it. These calls override the second-item preselection that
            // bindSpinner makes for two-entry lists.
            transactionAccountsDto = (HsaTransactionAccountsDto) savedInstanceState.getSerializable(ACCOUNTS_DTO_KEY);
            bindView(savedInstanceState.getInt(CURRENT_TAB_INDEX_KEY));
            fromContributionAccountSpinner.setSelection(savedInstanceState.getInt(FROM_SPINNER_POSITION_KEY));
            toDistributionAccountSpinner.setSelection(savedInstanceState.getInt(TO_SPINNER_POSITION_KEY));
        }

        return view;
    }

    @Override
    public void onCallback(ServiceResult<HsaTransactionAccountsDto> result) {
        // Hidden on every outcome, including errors, so the screen never stays on the loading
        // text.
        loadingText.setVisibility(View.GONE);

        // Data takes precedence over error checks, and passing null to bindView lets it choose the
        // default tab.
        if (result.data != null) {
            transactionAccountsDto = result.data;
            bindView(null);
        } else if (result.isLoginError()) {
            displayConsumerLoginResultErrorDialog(result.result);
        } else {
            displayDefaultErrorDialog();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The DTO is saved even when it is still null, and in that case onCreateView requests the
        // accounts again.
        outState.putInt(CURRENT_TAB_INDEX_KEY, tabHost.getCurrentTab());
        outState.putInt(FROM_SPINNER_POSITION_KEY, fromContributionAccountSpinner.getSelectedItemPosition());
        outState.putInt(TO_SPINNER_POSITION_KEY, toDistributionAccountSpinner.getSelectedItemPosition());
        outState.putSerializable(ACCOUNTS_DTO_KEY, transactionAccountsDto);
    }

    // region Bind views and errors
    private void bindView(Integer currentTabIndex) {
        // The screen name comes from the service response, so tracking happens only once data is
        // bound.
        AnalyticsTracker.getInstance().trackScreen(transactionAccountsDto.analyticsScreenName);

        loadingText.setVisibility(View.GONE);
        tabHost.setVisibility(View.VISIBLE);

        // A saved index restores the previous tab. Otherwise tab 0 (distribution) is used when
        // distribution is allowed, else tab 1 (contribution). For example, a contribution-only
        // response opens tab 1.
        if (currentTabIndex != null) {
            tabHost.setCurrentTab(currentTabIndex);
        } else {
            tabHost.setCurrentTab(transactionAccountsDto.isHSADistributionAllowed ? 0 : 1);
        }

        // getActivity() is null when the fragment is detached, and the title update is then
        // skipped.
        if (screenTitle != null && getActivity() != null) {
            screenTitle.setText(transactionAccountsDto.screenTitle);
            ((BaseActivity) getActivity()).setToolbarTitle(transactionAccountsDto.toolbarTitle);
        }

        // Tab switching is offered only when both operations are allowed. Otherwise the tab strip
        // is hidden and the user stays on the tab chosen above, which is contribution when neither
        // is allowed.
        if (transactionAccountsDto.isHSAContributionAllowed && transactionAccountsDto.isHSADistributionAllowed) {
            tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
                @Override
                public void onTabChanged(String tabId) {
                    setupTabTextColors();
                    bindAccounts();
                }
            });
        } else {
            tabHost.getTabWidget().setVisibility(View.GONE);
        }

        // The tab-change listener was attached after setCurrentTab, so the current tab is bound
        // explicitly here.
        setupTabTextColors();
        bindAccounts();
    }

    private void bindAccounts() {
        // Chooses the binding by the id of the visible content view rather than the tab index.
        if (tabHost.getCurrentView().getId() == R.id.gridlayout_hsatransactionaccounts_contribution) {
            bindAccountsForContribution();
        } else {
            bindAccountsForDistribution();
        }
    }

    /**
     * Runs on every switch to the contribution tab and rebinds its views from the DTO. With no
     * adapter there is no selection event, so validation runs directly. Otherwise the listener
     * re-added here validates whenever a From account is selected.
     */
    private void bindAccountsForContribution() {
        bindSpinner(fromContributionAccountSpinner, transactionAccountsDto.contributionFromAccounts);
        bindTextView(toContributionAccountTextView, transactionAccountsDto.fundedAccounts);

        if (fromContributionAccountSpinner.getAdapter() == null) {
            validateForContribution();
        } else {
            fromContributionAccountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    validateForContribution();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {}
            });
        }

        // Next is shared by both tabs, so its click handler is replaced with the contribution
        // submit, and the confirmation left from the other tab is cleared.
        confirmationMessageText.setText("");
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitForContribution();
            }
        });
    }

    /**
     * Mirrors the contribution binding with the roles swapped: the funded account is the source
     * and the spinner lists destinations.
     */
    private void bindAccountsForDistribution() {
        bindTextView(fromDistributionAccountTextView, transactionAccountsDto.fundedAccounts);
        bindSpinner(toDistributionAccountSpinner, transactionAccountsDto.distributionToAccounts);

        if (toDistributionAccountSpinner.getAdapter() == null) {
            validateForDistribution();
        } else {
            toDistributionAccountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    validateForDistribution();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {}
            });
        }

        confirmationMessageText.setText("");
        // Replaces the contribution handler, which may have been set on the shared Next button by
        // the other tab.
        nextButton.setOnClickListener(view -> submitForDistribution());
    }

    /**
     * Shows one list item and stores it in the view's tag. With exactly two items the second is
     * chosen, otherwise the first: [A,B] shows B, while [A] and [A,B,C] show A. An empty or null
     * list leaves a null tag, which validation treats as having no funded account.
     */
    private <T> void bindTextView(TextView textView, List<T> list) {
        T target = null;

        if (list != null && list.size() > 0) {
            target = list.get(list.size() == 2 ? 1 : 0);
            textView.setText(target.toString());
        } else {
            textView.setText(null);
        }

        textView.setTag(target);
    }

    /**
     * Applies the same two-entry rule as bindTextView through setSelection(1). A null or empty
     * list removes the adapter, so getSelectedItem later returns null and the caller validates
     * directly.
     */
    private <T> void bindSpinner(Spinner spinner, List<T> list) {
        if (list != null && list.size() > 0) {
            // Prevent onItemSelected handler from firing when changing adapter
            spinner.setOnItemSelectedListener(null);

            // Bind spinner to list
            ArrayAdapter<T> adapter = new ArrayAdapter<T>(spinner.getContext(), R.layout.item_hsatransactionaccountsspinner, list);
            // The spinner uses the app's item layout for the closed view and the platform layout
            // for dropdown rows.
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(adapter);

            // With exactly two entries, preselect the second one
            if (list.size() == 2) {
                spinner.setSelection(1);
            }
        } else {
            spinner.setAdapter(null);
        }
    }

    /**
     * Clears the message first. A null or empty message hides the view, "ERROR" in any letter case
     * gets the error tint, and any other type uses the saved default colors. The validators read
     * the resulting visibility to decide whether the service-level message may be shown.
     */
    private void setErrorMessage(String errorMessage, String errorMessageType) {
        errorMessageText.setText(null);

        if (errorMessage != null && !errorMessage.isEmpty()) {
            errorMessageText.setText(errorMessage);

            if (errorMessageType != null && errorMessageType.equalsIgnoreCase(ERROR_MESSAGE_TYPE)) {
                ThemeViewHelper.tintErrorText(errorMessageText);
            } else {
                errorMessageText.setTextColor(defaultTextViewColors);
            }

            errorMessageText.setVisibility(View.VISIBLE);
        } else {
            errorMessageText.setVisibility(View.GONE);
        }
    }

    /**
     * Shortcut for the two-argument form with an empty success message.
     */
    private void setNextButtonEnabled(boolean enabled) {
        this.setNextButtonEnabled(enabled, "");
    }

    /**
     * The confirmation message is visible only while Next is enabled, so disabling Next also hides
     * it.
     */
    private void setNextButtonEnabled(boolean enabled, String successMessage) {
        confirmationMessageText.setText(successMessage);
        confirmationMessageText.setVisibility(enabled ? View.VISIBLE : View.GONE);
        nextButton.setEnabled(enabled);
    }

    /**
     * Gives the selected tab's title the action tint and the other title the default tint, which
     * assumes exactly two tabs (index 0 pairs with 1).
     */
    private void setupTabTextColors() {
        ThemeViewHelper.tintActionText(getTabTitleTextView(tabHost.getCurrentTab()));
        ThemeViewHelper.tintTextViewWithContext(getTabTitleTextView(tabHost.getCurrentTab() == 0 ? 1 : 0));
    }

    private TextView getTabTitleTextView(int tabIndex) {
        View tabView = tabHost.getTabWidget().getChildTabViewAt(tabIndex);
        // android.R.id.title is the title text view inside the platform's default tab indicator.
        return tabView.findViewById(android.R.id.title);
    }
    // endregion

    // region Error handlers
    private void displayConsumerLoginResultErrorDialog(ConsumerLoginResult result) {
        // The dialog is built even when the fragment is detached, but it is shown only through an
        // attached BaseActivity.
        final ErrorDialogFragment dialog = new ErrorDialogFragment();
        dialog.setLoginResult(result, true);
        // Shown only while the fragment is attached to its activity.
        if (this.getActivity() != null)
            ((BaseActivity) this.getActivity()).showDialogFragment(dialog);
    }

    private void displayDefaultErrorDialog() {
        final ErrorDialogFragment dialog = new ErrorDialogFragment();
        dialog.setDefaultError();
        if (this.getActivity() != null)
            ((BaseActivity) this.getActivity()).showDialogFragment(dialog);
    }
    // endregion

    // region Data operations
    private void getHsaTransactionAccounts() {
        // Without a context no request is made, and the loading text stays as the only visible
        // content.
        Context context = getContext();
        if (context == null) { return; }

        Uri uri = null;

        // A URI passed in the arguments wins, and the configured accounts URI is used only when no
        // such argument is present.
        if (getArguments() != null && getArguments().containsKey(HSA_TRANSACTION_ACCOUNTS_URI_KEY)) {
            String uriText = getArguments().getString(HSA_TRANSACTION_ACCOUNTS_URI_KEY);
            uri = Uri.parse(uriText);
        }

        if (uri == null) {
            uri = AppConfig.getInstance().getHsaTransactionAccountsUri();
        }

        String url = uri.toString();

        // The connectivity check supplies the access token. On error the default dialog is shown,
        // otherwise the GET is sent with this fragment as the callback, so the result arrives in
        // onCallback.
        DataLoader.getInstance().checkConnectivity(context, url, (accessToken, hasError) -> {
            if (hasError) {
                this.displayDefaultErrorDialog();
            } else {
                DataRequestHelper.get(url, HsaTransactionAccountsDto.class, false, this, accessToken);
            }
        });
    }
    // endregion

    // region Validation
    private void validateForContribution() {
        // Clearing first means the visibility check at the end sees only messages set during this
        // run.
        setErrorMessage(null, null);

        // If To account is not allowed to contribute, show its error and disable Next
        FundedAccountDto toAccount = (FundedAccountDto) toContributionAccountTextView.getTag();
        // The funded account is checked before the selected From account. For example, a funded
        // account with contributions disallowed shows its own error and disables Next, whatever is
        // selected.
        if (toAccount != null) {
            if (!toAccount.isHSAContributionAllowed) {
                setErrorMessage(toAccount.contributionErrorMessage, toAccount.contributionErrorMessageType);
                setNextButtonEnabled(false);
            } else {
                // Set error message and success message for the From account that the user picked in the spinner.
                HsaContributionAccountDto fromAccount = (HsaContributionAccountDto) fromContributionAccountSpinner.getSelectedItem();
                if (fromAccount != null) {
                    setErrorMessage(fromAccount.errorMessage, fromAccount.errorMessageType);
                    // Next follows the selected account's isUsable flag, and its success message
                    // shows only when Next ends up enabled.
                    setNextButtonEnabled(fromAccount.isUsable, fromAccount.successMessage);
                } else {
                    setNextButtonEnabled(false);
                }
            }
        } else {
            // Without a funded account there is nothing to move money to.
            setNextButtonEnabled(false);
        }

        // If web service returned an error message and no other error is showing, use that one.
        if (transactionAccountsDto.hsaContributionErrorMessage != null && errorMessageText.getVisibility() != View.VISIBLE) {
            // Applies only when no account message is visible. For example, a usable From account
            // with no error message would enable Next, but a service-level contribution message
            // then disables it again.
            setErrorMessage(transactionAccountsDto.hsaContributionErrorMessage, ERROR_MESSAGE_TYPE);
            setNextButtonEnabled(false);
        }
    }

    /**
     * Same rules as validateForContribution, with the funded account as source and the spinner's
     * selection as destination.
     */
    private void validateForDistribution() {
        setErrorMessage(null, null);

        // If From account is not allowed to distribute, show its error and disable Next
        FundedAccountDto fromAccount = (FundedAccountDto) fromDistributionAccountTextView.getTag();
        if (fromAccount != null) {
            if (!fromAccount.isHSADistributionAllowed) {
                setErrorMessage(fromAccount.distributionErrorMessage, fromAccount.distributionErrorMessageType);
                setNextButtonEnabled(false);
            } else {
                // Set error message and success message for the To account that the user picked in the spinner.
                HsaDistributionAccountDto toAccount = (HsaDistributionAccountDto) toDistributionAccountSpinner.getSelectedItem();
                if (toAccount != null) {
                    setErrorMessage(toAccount.errorMessage, toAccount.errorMessageType);
                    setNextButtonEnabled(toAccount.isUsable, toAccount.successMessage);
                } else {
                    setNextButtonEnabled(false);
                }
            }
        } else {
            // Without a funded account there is nothing to move money from.
            setNextButtonEnabled(false);
        }

        // If web service returned an error message and no other error is showing, use that one.
        if (transactionAccountsDto.hsaDistributionErrorMessage != null && errorMessageText.getVisibility() != View.VISIBLE) {
            // As for contributions, a service-level distribution message shows and disables Next
            // only when no account message is visible.
            setErrorMessage(transactionAccountsDto.hsaDistributionErrorMessage, ERROR_MESSAGE_TYPE);
            setNextButtonEnabled(false);
        }
    }
    // endregion

    // region Events
    private void submitForContribution() {
        // Reads the current selections. Next is enabled only after validation found a non-null
        // funded account and a non-null selection. The form URL always comes from the funded
        // account for contributions.
        HsaContributionAccountDto fromAccount = (HsaContributionAccountDto) fromContributionAccountSpinner.getSelectedItem();
        FundedAccountDto toAccount = (FundedAccountDto) toContributionAccountTextView.getTag();
        Uri uri = AppConfig.getInstance().buildTransactionFormUri(toAccount.contributionFormUrl,
                fromAccount.accountType, fromAccount.accountId,
                toAccount.accountType, toAccount.accountId);
        ((BaseActivity) this.getActivity()).navigateTo(uri, transactionAccountsDto.screenTitle, FragmentType.Generic, BaseActivity.NavigationLevel.Other);
    }

    private void submitForDistribution() {
        FundedAccountDto fromAccount = (FundedAccountDto) fromDistributionAccountTextView.getTag();
        HsaDistributionAccountDto toAccount = (HsaDistributionAccountDto) toDistributionAccountSpinner.getSelectedItem();

        String uri;

        // The destination's own form URL is used unless it is null or empty, in which case the
        // funded account's distribution form URL is used.
        if (toAccount.formUrl == null || toAccount.formUrl.isEmpty()) {
            uri = fromAccount.distributionFormUrl;
        } else {
            uri = toAccount.formUrl;
        }
        // Built with the same four account parameters as the contribution path (source type and
        // id, then destination type and id), and it opens as a generic screen under the DTO's
        // title.
        Uri newUri = AppConfig.getInstance().buildTransactionFormUri(uri,
                fromAccount.accountType, fromAccount.accountId,
                toAccount.accountType, toAccount.accountId);
        ((BaseActivity) this.getActivity()).navigateTo(newUri, transactionAccountsDto.screenTitle, FragmentType.Generic, BaseActivity.NavigationLevel.Other);
    }
    // endregion
}

/*
 * Screen where a one-time cash transfer is split into custom dollar amounts across several funds.
 * bindScreen stores the Screen and, once the view exists, fills the labels, the Next button and
 * the disclaimer, then rebuilds the fund rows and the total; onCreateView inflates the layout,
 * sets up the RecyclerView and its adapter, and calls bindScreen() so binding works in either
 * order. Tapping a fund row hands that fund's labels, limits, current amount and the remaining
 * dollar amount to the listener. The host writes the chosen amount back through
 * setInputTextFieldValueUsingBuyDollarAmount, which updates the screen's text field and refreshes
 * the rows, total and button.
 */
package com.belsavik.mobilebenefits.fragment;

import static com.belsavik.mobilebenefits.util.AmountHelper.isLessThan;
import static com.belsavik.mobilebenefits.util.AmountHelper.isPositive;
import static com.belsavik.mobilebenefits.util.AmountHelper.parseAmount;
import static com.belsavik.mobilebenefits.util.TextInputErrorHelper.findListItem;
import static com.belsavik.mobilebenefits.util.ThemeViewHelper.tintCardHeader;
import static com.belsavik.mobilebenefits.util.ThemeViewHelper.tintCardView;
import static com.belsavik.mobilebenefits.util.ThemeViewHelper.tintErrorText;
import static com.belsavik.mobilebenefits.util.ThemeViewHelper.tintRaisedButton;
import static com.belsavik.mobilebenefits.webservice.datacontract.helper.ResourceQuery.getFirstLineName;
import static com.belsavik.mobilebenefits.webservice.datacontract.helper.ResourceQuery.getFirstLineValue;
import static com.belsavik.mobilebenefits.webservice.datacontract.helper.ResourceQuery.getFirstList;
import static com.belsavik.mobilebenefits.webservice.datacontract.helper.ResourceQuery.getFirstListItem;
import static com.belsavik.mobilebenefits.webservice.datacontract.helper.ResourceQuery.getFirstListItemFirstLineName;
import static com.belsavik.mobilebenefits.webservice.datacontract.helper.ResourceQuery.getLists;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.belsavik.mobilebenefits.activity.InvestmentsOneTimeTransferBuyCustomTransactionSummaryActivity;
import com.belsavik.mobilebenefits.activity.ScreenActivity;
import com.belsavik.mobilebenefits.adapter.OneTimeTransferBuyCustomAdapter;
import com.belsavik.mobilebenefits.bel.R;
import com.belsavik.mobilebenefits.analytics.AnalyticsTracker;
import com.belsavik.mobilebenefits.manager.ScreenIntents;
import com.belsavik.mobilebenefits.util.AmountHelper;
import com.belsavik.mobilebenefits.util.CurrencyFormatter;
import com.belsavik.mobilebenefits.util.HtmlLinkHelper;
import com.belsavik.mobilebenefits.util.TextInputErrorHelper;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.ListItem;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.Screen;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.ScreenList;

import java.math.BigDecimal;
import java.util.List;
import java.util.Objects;

public class InvestmentsOneTimeTransferBuyCustomFragment extends ScreenBaseFragment {

    /**
     * Set through setListener and called in onResume and on every row tap without a null check, so
     * it must be set before the fragment resumes.
     */
    private InvestmentsOneTimeTransferBuyCustomListener mInvestmentsOneTimeTransferBuyCustomListener;

    /**
     * Cash still free to assign: available cash minus the sweep minimum minus the sum of all
     * entered buy amounts. For example, 1000 available, a 100 minimum and 250 entered give 650.
     * The result can be negative when the entries exceed what is free.
     */
    private static BigDecimal calculateRemainingDollarAmount(Screen screen) {
        final BigDecimal availableCashBalance = findAvailableCashBalanceInScreen(screen);
        final BigDecimal sweepMinimumDollarAmount = findSweepMinimumDollarAmountInScreen(screen);
        final BigDecimal buyFundDollarAmount = TextInputErrorHelper.getTotalAmount(screen, "InvestmentsOneTimeTransferBuyFund", "InvestmentsOneTimeTransferBuyFundText");
        return availableCashBalance.subtract(sweepMinimumDollarAmount).subtract(buyFundDollarAmount);
    }

    /**
     * Clamps the remaining amount so the listener never gets a negative value. For example, 1000 -
     * 100 - 950 = -50 becomes 0.
     */
    private static BigDecimal calculateRemainingDollarAmountWithMinimumOfZero(Screen screen) {
        final BigDecimal result = calculateRemainingDollarAmount(screen);
        return BigDecimal.ZERO.max(result);
    }

    /**
     * The available cash is read from the maxValue of the buy text field in the first fund list,
     * not from a separate balance item. requireNonNull throws if that list has no such field.
     */
    private static BigDecimal findAvailableCashBalanceInScreen(Screen screen) {
        final ListItem availableCashBalanceListItem = Objects.requireNonNull(TextInputErrorHelper.findListItem(getFirstList("InvestmentsOneTimeTransferBuyFund", screen), "InvestmentsOneTimeTransferBuyFundText"));
        final BigDecimal availableCashBalance = parseAmount(availableCashBalanceListItem.input.textField.maxValue);
        return availableCashBalance;
    }

    /**
     * The threshold comes from the first line name of its item and is parsed as an amount.
     * requireNonNull throws if the item or its line is absent.
     */
    private static BigDecimal findSweepMinimumDollarAmountInScreen(Screen screen) {
        final String sweepMinimumDollarAmountStr = Objects.requireNonNull(getFirstListItemFirstLineName("InvestmentsOneTimeTransferBuyFundInputThresholdAmount", screen));
        return TextInputErrorHelper.parseAmount(sweepMinimumDollarAmountStr);
    }

    /**
     * The summary activity gets the whole current screen, including the amounts already written
     * into each fund's text field.
     */
    private void handleNextButtonClick(View view) {
        final Intent intent = ScreenIntents.createIntent(getContext(), screen, InvestmentsOneTimeTransferBuyCustomTransactionSummaryActivity.class);
        startActivity(intent);
    }

    /**
     * Rebuilds every row from the screen: it clears the adapter, then adds one row per fund list.
     * It returns early when no adapter is set, which is the case before onCreateView runs.
     */
    private void refreshRecyclerViewBasedOnScreen() {
        final RecyclerView currentFundsRecyclerView = view.findViewById(R.id.recyclerview_investmentsonetimetransferbuycustom_currentfunds);
        final OneTimeTransferBuyCustomAdapter adapter = (OneTimeTransferBuyCustomAdapter) currentFundsRecyclerView.getAdapter();
        if (adapter == null) {
            return;
        }
        adapter.clear();

        // Each ScreenList with this name describes one fund and carries its own labels, warnings
        // and buy text field.
        final List<ScreenList> screenLists = getLists("InvestmentsOneTimeTransferBuyFund", screen);
        for (final ScreenList screenList : screenLists) {
            final String invstId = getFirstListItemFirstLineName("InvestmentsOneTimeTransferBuyFundName", screenList);
            // The details item is required; a fund list without it throws here.
            final ListItem inputDetailsItem = Objects.requireNonNull(getFirstListItem("InvestmentsOneTimeTransferBuyFundInputDetails", screenList));
            final String uri = inputDetailsItem.uri;
            final String screenTitle = inputDetailsItem.screenTitle;
            final String content = inputDetailsItem.content;
            final String detailsLabel = getFirstLineName(inputDetailsItem);

            final ListItem subtitle = getFirstListItem("InvestmentsOneTimeTransferBuyFundSubtitle", screenList);
            final String fundName = getFirstLineName(subtitle);
            final String fundDescription = getFirstLineValue(subtitle);

            final ListItem inputTitle = getFirstListItem("InvestmentsOneTimeTransferBuyFundInputTitle", screenList);
            final String inputTitleLabel = getFirstLineName(inputTitle);
            final String inputTitleValue = getFirstLineValue(inputTitle);

            final ListItem inputBalance = getFirstListItem("InvestmentsOneTimeTransferBuyFundInputBalance", screenList);
            final String inputBalanceLabel = getFirstLineName(inputBalance);
            final String inputBalanceValue = getFirstLineValue(inputBalance);

            final ListItem inputTicker = getFirstListItem("InvestmentsOneTimeTransferBuyFundInputTicker", screenList);
            final String tickerLabel = getFirstLineName(inputTicker);
            final String tickerValue = getFirstLineValue(inputTicker);

            // The warning and button texts are passed through to the listener for the amount entry
            // that follows a row tap.
            final String inputMustBeGreaterWarning = getFirstListItemFirstLineName("InvestmentsOneTimeTransferBuyFundInputWarningMustBeGreater", screenList);
            final String inputMustBeMonetaryWarning = getFirstListItemFirstLineName("InvestmentsOneTimeTransferBuyFundInputWarningMustBeMonetary", screenList);

            final String saveLabel = getFirstListItemFirstLineName("InvestmentsOneTimeTransferBuyFundInputSave", screenList);
            final String totalLabel = getFirstListItemFirstLineName("InvestmentsOneTimeTransferBuyFundInputAvailable", screenList);

            // A fund list without a buy text field gets no row and adds nothing to the total.
            final ListItem buyFundItem = findListItem(screenList, "InvestmentsOneTimeTransferBuyFundText");
            if(buyFundItem != null) {
                final String fundContent = buyFundItem.content;
                final BigDecimal buyFundMinAvailableAmount = parseAmount(buyFundItem.input.textField.minValue);
                final int buyFundMaxLength = buyFundItem.input.textField.maxLength;
                final String buyFundHint = buyFundItem.input.textField.hint;
                // This value is fixed when the row is built. It stays current only because every
                // write-back triggers a full rebuild.
                final BigDecimal buyFundInputValue = TextInputErrorHelper.getAmount(buyFundItem);
                final View.OnClickListener onClickListener = view -> {
                    // Computed at tap time, not at build time, so it reflects all funds' current
                    // entries, including this row's own amount.
                    final BigDecimal remainingDollarAmount = calculateRemainingDollarAmountWithMinimumOfZero(screen);
                    mInvestmentsOneTimeTransferBuyCustomListener.onInvestmentsOneTimeTransferBuyCustomItemSelected(invstId, fundContent,
                            inputBalanceLabel, inputBalanceValue, tickerLabel, tickerValue, detailsLabel, uri, screenTitle, content,
                            inputTitleLabel, remainingDollarAmount, totalLabel, buyFundInputValue, buyFundHint, inputTitleValue,
                            buyFundMinAvailableAmount, buyFundMaxLength, inputMustBeGreaterWarning, inputMustBeMonetaryWarning, saveLabel);
                };

                // The row shows the fund name, description and current amount; tapping it runs the
                // listener above.
                adapter.addItem(new OneTimeTransferBuyCustomAdapter.BuyCustomItem(invstId, fundName, buyFundInputValue, fundDescription, onClickListener));
            }
        }
    }

    /**
     * Rows are rebuilt first, then the total text and the button state are recomputed from the
     * same summed amount.
     */
    private void refreshViewBasedOnScreen() {
        refreshRecyclerViewBasedOnScreen();
        final BigDecimal totalDollarAmount = TextInputErrorHelper.getTotalAmount(screen, "InvestmentsOneTimeTransferBuyFund", "InvestmentsOneTimeTransferBuyFundText");
        refreshViewBasedOnTotalDollarAmount(totalDollarAmount);
    }

    /**
     * Shows the formatted total and decides whether Next is enabled, showing the below-threshold
     * warning when it is not.
     */
    private void refreshViewBasedOnTotalDollarAmount(BigDecimal totalDollarAmount) {
        final TextView totalDollarAmountText = view.findViewById(R.id.textview_investmentsonetimetransferbuycustom_totaldollaramount);
        totalDollarAmountText.setText(CurrencyFormatter.format(totalDollarAmount));

        final Button nextButton = view.findViewById(R.id.button_investmentsonetimetransferbuycustom_next);
        final TextView errorTextView = view.findViewById(R.id.textview_investmentsonetimetransferbuycustom_error);
        // The error is cleared on each pass so it only shows while the condition below still
        // holds.
        errorTextView.setVisibility(View.GONE);
        errorTextView.setText(null);

        final BigDecimal availableCashBalanceDollarAmount = findAvailableCashBalanceInScreen(screen);
        final BigDecimal sweepMinimumDollarAmount = findSweepMinimumDollarAmountInScreen(screen);
        final boolean enableButton;
        // The check applies only when the sweep minimum is positive. With 1000 available and a 100
        // minimum, a total of 950 leaves 50, which is below 100, so the button is disabled and the
        // warning is shown. A total of 800 leaves 200, so the button is enabled because the total
        // is positive.
        if (isPositive(sweepMinimumDollarAmount) && isLessThan(availableCashBalanceDollarAmount.subtract(totalDollarAmount), sweepMinimumDollarAmount)) {
            enableButton = false;
            errorTextView.setVisibility(View.VISIBLE);
            errorTextView.setText(getFirstListItemFirstLineName("InvestmentsOneTimeTransferBuyFundInputWarningBelowThreshold", screen));
        } else {
            // With no threshold problem, the button still needs a positive total. A total of zero
            // keeps it disabled.
            enableButton = isPositive(totalDollarAmount);
        }
        nextButton.setEnabled(enableButton);
    }

    /**
     * The disclaimer is hidden when the text is null or empty. Otherwise its HTML is linkified and
     * shown.
     */
    private void setupCustodianDisclaimerText(Screen screen) {
        final TextView custodianDisclaimerTextView = view.findViewById(R.id.textview_investmentsonetimetransferbuycustom_custodiandisclaimer);

        final String custodianDisclaimerText = getFirstListItemFirstLineName("InvestmentsCustodianDisclaimerText", screen);
        if (TextUtils.isEmpty(custodianDisclaimerText)) {
            custodianDisclaimerTextView.setVisibility(View.GONE);
        } else {
            // The context is cast to ScreenActivity, so the hosting activity must be one, or this
            // throws ClassCastException.
            custodianDisclaimerTextView.setText(HtmlLinkHelper.linkifyHtml(custodianDisclaimerText, (ScreenActivity) getContext()));
            // LinkMovementMethod is what makes the links in the text respond to taps.
            custodianDisclaimerTextView.setMovementMethod(LinkMovementMethod.getInstance());
            custodianDisclaimerTextView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void bindScreen(Screen screen) {
        // Screen binding can occur before or after the view has been created. Before it, only the
        // screen is stored; onCreateView then calls bindScreen() to finish the binding.

        if (screen == null) {
            // A null screen is ignored, and any screen stored earlier stays bound.
            return;
        }
        // Stored before the view check so the later bindScreen() call from onCreateView finds it.
        this.screen = screen;

        if (view == null) {
            // If view isn't created yet, wait for onCreateView to call bindScreen()
            return;
        }

        // View already created, so we proceed with the binding
        AnalyticsTracker.getInstance().trackScreen(screen.analyticsScreenName);

        // The cash balance label and value come from the name and value of the same item's first
        // line.
        final ListItem cashBalance = getFirstListItem("InvestmentsOneTimeTransferBuyCustomBalance", screen);

        final TextView cashBalanceLabel = view.findViewById(R.id.textview_investmentsonetimetransferbuycustom_cashbalanceLabel);
        cashBalanceLabel.setText(getFirstLineName(cashBalance));

        final TextView cashBalanceText = view.findViewById(R.id.textview_investmentsonetimetransferbuycustom_cashbalance);
        cashBalanceText.setText(getFirstLineValue(cashBalance));

        final TextView currentFundsTitle = view.findViewById(R.id.textview_investmentsonetimetransferbuycustom_currentfundstitle);
        tintCardHeader(currentFundsTitle);
        // The fund section list must exist, or reading its title throws.
        final ScreenList fundSection = getFirstList("InvestmentsOneTimeTransferBuyCustomFundSection", screen);
        currentFundsTitle.setText(fundSection.title);

        final MaterialCardView currentFundsCardView = view.findViewById(R.id.cardview_investmentsonetimetransferbuycustom_currentfunds);
        tintCardView(currentFundsCardView);

        final TextView totalLabel = view.findViewById(R.id.textview_investmentsonetimetransferbuycustom_totallabel);
        totalLabel.setText(getFirstListItemFirstLineName("InvestmentsOneTimeTransferBuyCustomTotalBuy", screen));

        final TextView errorTextView = view.findViewById(R.id.textview_investmentsonetimetransferbuycustom_error);
        tintErrorText(errorTextView);
        errorTextView.setVisibility(View.GONE);

        final MaterialButton nextButton = view.findViewById(R.id.button_investmentsonetimetransferbuycustom_next);
        tintRaisedButton(nextButton);
        nextButton.setText(getFirstListItemFirstLineName("InvestmentsOneTimeTransferBuyCustomNext", screen));
        // The lambda's parameter is the clicked button, not the fragment's view field.
        nextButton.setOnClickListener(view -> handleNextButtonClick(view));

        // The rows and the total are refreshed after the Next button is set up, because the
        // refresh changes the button's enabled state. The base class binding runs last.
        refreshViewBasedOnScreen();
        setupCustodianDisclaimerText(screen);
        super.bindScreen(screen);
    }

    /**
     * No ListView is used; the funds are shown through the RecyclerView adapter set in
     * onCreateView.
     */
    @Override
    public ListView getListView() {
        return null;
    }

    /**
     * No BaseAdapter is provided; the rows come from OneTimeTransferBuyCustomAdapter instead.
     */
    @Override
    BaseAdapter getNewBaseAdapter(List<ScreenList> screenLists) {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view field is assigned before bindScreen() runs, so the binding can proceed past its
        // view check.
        view = inflater.inflate(R.layout.fragment_investmentsonetimetransferbuycustom, container, false);

        final RecyclerView currentFundsRecyclerView = view.findViewById(R.id.recyclerview_investmentsonetimetransferbuycustom_currentfunds);
        currentFundsRecyclerView.addItemDecoration(new DividerItemDecoration(view.getContext(), DividerItemDecoration.VERTICAL));
        currentFundsRecyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        // The adapter is installed here; refreshRecyclerViewBasedOnScreen depends on it and does
        // nothing without it.
        currentFundsRecyclerView.setAdapter(new OneTimeTransferBuyCustomAdapter());

        // A screen stored before the view existed is bound now.
        bindScreen();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is told about every resume, including a return from the amount entry.
        mInvestmentsOneTimeTransferBuyCustomListener.onInvestmentsOneTimeTransferBuyCustomResume();
    }

    /**
     * Writes an amount chosen elsewhere into the screen's text field for the item keyed by
     * invstId, then refreshes the rows, the total and the button. requireNonNull throws if no item
     * matches the id.
     */
    public void setInputTextFieldValueUsingBuyDollarAmount(String invstId, BigDecimal value) {
        final ListItem listItem = Objects.requireNonNull(getFirstListItem(invstId, screen));
        final boolean isZeroOrNull = AmountHelper.isZero(value);
        // A zero amount clears the field instead of storing a formatted zero, so the field is left
        // empty. An amount such as 25 is stored as its formatted amount text.
        listItem.input.textField.setValue(isZeroOrNull ? null : CurrencyFormatter.formatAmount(value));
        refreshViewBasedOnScreen();
    }

    public void setListener(InvestmentsOneTimeTransferBuyCustomListener listener) {
        this.mInvestmentsOneTimeTransferBuyCustomListener = listener;
    }

    /**
     * Implemented by the host to handle a row tap and to be told when the fragment resumes.
     */
    public interface InvestmentsOneTimeTransferBuyCustomListener {
        /**
         * Receives all data for one fund's amount entry: its labels, current amount, minimum,
         * maximum length, warnings, and the dollar amount still free, which is clamped at zero.
         */
        public void onInvestmentsOneTimeTransferBuyCustomItemSelected(String invstId, String fundContent, String inputBalanceLabel,
                String inputBalanceValue, String tickerLabel, String tickerValue, String detailsLabel, String uri, String screenTitle,
                String content, String inputTitleLabel, BigDecimal remainingDollarAmount, String totalLabel, BigDecimal buyFundInputValue, String buyFundHint,
                String inputTitle, BigDecimal minAvailableAmount, int maxAvailableLength, String inputMustBeGreaterWarning, String inputMustBeMonetaryWarning,
                String saveLabel);

        /**
         * Called from onResume after the base class has resumed.
         */
        public void onInvestmentsOneTimeTransferBuyCustomResume();
    }
}

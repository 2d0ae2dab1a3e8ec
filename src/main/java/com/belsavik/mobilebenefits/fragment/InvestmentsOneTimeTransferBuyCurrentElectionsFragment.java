package com.belsavik.mobilebenefits.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.belsavik.mobilebenefits.activity.InvestmentsOneTimeTransferBuyCurrentElectionsTransactionSummaryActivity;
import com.belsavik.mobilebenefits.bel.R;
import com.belsavik.mobilebenefits.util.AmountHelper;
import com.belsavik.mobilebenefits.util.CurrencyFormatter;
import com.belsavik.mobilebenefits.util.TextInputErrorHelper;
import com.belsavik.mobilebenefits.util.ThemeViewHelper;
import com.belsavik.mobilebenefits.analytics.AnalyticsTracker;
import com.belsavik.mobilebenefits.manager.ScreenIntents;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.ListItem;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.Screen;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.ScreenList;
import com.belsavik.mobilebenefits.webservice.datacontract.helper.ResourceQuery;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.List;
import java.util.Objects;

public class InvestmentsOneTimeTransferBuyCurrentElectionsFragment
        extends ScreenBaseFragment {

    /**
     * Either Error or BuyDollarAmount is set, never both, through these constructors. An error
     * result leaves BuyDollarAmount null, so callers check hasError before using the amount.
     */
    private static class ParseAndValidateBuyDollarAmountResult {
        String Error;
        BigDecimal BuyDollarAmount;

        ParseAndValidateBuyDollarAmountResult(String error) {
            Error = error;
        }

        ParseAndValidateBuyDollarAmountResult(BigDecimal buyDollarAmount) {
            BuyDollarAmount = buyDollarAmount;
        }

        /**
         * A null or empty Error string counts as no error.
         */
        boolean hasError() {
            return !TextUtils.isEmpty(Error);
        }
    }

    /**
     * Empty text maps to zero instead of failing to parse, so a cleared field goes on to the
     * minimum and threshold checks as 0. Any other text that CurrencyFormatter rejects comes back
     * as ParseException.
     */
    private static BigDecimal convertBuyDollarAmountEditTextNumberDecimalToBigDecimal(String text)
            throws ParseException {
        if (TextUtils.isEmpty(text))
            return BigDecimal.ZERO;
        return CurrencyFormatter.parseCurrency(text);
    }

    /**
     * Finds the sweep threshold text in the screen and converts it to a BigDecimal
     * representing the minimum sweep amount.
     *
     * @param screen The screen containing the sweep threshold text.
     * @return A BigDecimal representing the minimum sweep amount.
     */
    private static BigDecimal findSweepMinimumDollarAmountInScreen(Screen screen) {
        // get the sweep threshold text from the screen
        final String sweepThresholdText = ResourceQuery
                .getFirstListItemFirstLineName("InvestmentsOneTimeTransferBuyCurrentElectionsThresholdAmount",
                        screen);
        // Throws NullPointerException when the screen has no threshold item. This runs on every
        // validation, including each keystroke. With a threshold of zero, the check in
        // parseAndValidateBuyDollarAmount only keeps the amount within the current balance.
        Objects.requireNonNull(sweepThresholdText);
        // convert the sweep threshold text to the BigDecimal value it references
        return TextInputErrorHelper.parseAmount(sweepThresholdText);
    }

    /**
     * Handles the next button's click event.
     *
     * @param view The next button view that was just clicked.
     */
    private void handleNextButtonClick(View view) {

        // get the buy dollar amount edit text
        TextInputEditText buyDollarAmountEditText = getView()
                .findViewById(R.id.textinputedittext_investmentsonetimetransferbuycurrentelections_buydollaramount);
        // get the buy dollar amount
        String buyDollarAmount = Objects.requireNonNull(buyDollarAmountEditText.getText())
                .toString();
        // parse and validate the buy dollar amount
        ParseAndValidateBuyDollarAmountResult parseAndValidateBuyDollarAmountResult = this
                .parseAndValidateBuyDollarAmount(buyDollarAmount);
        // if there is a validation error,
        if (parseAndValidateBuyDollarAmountResult.hasError()) {
            // update the view to show the error
            this.updateViewToShowBuyDollarAmountError(
                    parseAndValidateBuyDollarAmountResult.Error);
            // otherwise, no validation error,
        } else {
            // find the first list item named "InvestmentsOneTimeTransferBuyCurrentElectionsAmount"
            final ListItem investmentsOneTimeTransferBuyAmount = ResourceQuery
                    .getFirstListItem("InvestmentsOneTimeTransferBuyCurrentElectionsAmount", this.screen);
            // set the buy dollar amount on the underlying screen model to be sent to the transaction summary screen/view
            Objects.requireNonNull(investmentsOneTimeTransferBuyAmount).input.textField.setValue(
                    CurrencyFormatter.formatAmount(parseAndValidateBuyDollarAmountResult.BuyDollarAmount));
            // load the transaction summary screen
            this.startActivity(
                    ScreenIntents.createIntent(this.getContext(), this.screen, InvestmentsOneTimeTransferBuyCurrentElectionsTransactionSummaryActivity.class));
        }
    }

    /**
     * Parse and validate the buy dollar amount textfield.
     *
     * @param buyDollarAmount The buy dollar amount to be validated.
     * @return The object containing the BuyDollarAmount as a BigDecimal and any Error text.
     */
    private ParseAndValidateBuyDollarAmountResult parseAndValidateBuyDollarAmount(
            String buyDollarAmount) {
        // Checks run in a fixed order and the first failure wins: parseable amount, at most two
        // decimal places, at least minValue, then the sweep threshold. A parsed value with scale
        // above 2, such as 10.125, gets the same must-be-monetary message as unparseable text. The
        // sweep check subtracts the amount from maxValue. With maxValue 1000 and threshold 50,
        // buying 960 leaves 40 and is rejected; buying 900 leaves 100 and passes.
        BigDecimal buyDollarAmountBigDecimal;
        // attempt to convert the buyDollarAmount text to big decimal
        try {
            // Empty input becomes 0 here, so a cleared field is judged as 0 against minValue and
            // the threshold.
            buyDollarAmountBigDecimal = convertBuyDollarAmountEditTextNumberDecimalToBigDecimal(
                    buyDollarAmount);
        }
        // unable to convert the buyDollarAmount text to big decimal,
        catch (ParseException ex) {
            // find the first list item in the screen named
            // "InvestmentsOneTimeTransferBuyCurrentElectionsWarningMustBeMonetary" and return
            // the BuyDollarAmount with null and the error
            return new ParseAndValidateBuyDollarAmountResult(
                    ResourceQuery
                            .getFirstListItemFirstLineName("InvestmentsOneTimeTransferBuyCurrentElectionsWarningMustBeMonetary",
                                    this.screen));
        }
        // the big decimal has more than 2 decimal places,
        if (buyDollarAmountBigDecimal.scale() > 2) {
            // find the first list item in the screen named
            // "InvestmentsOneTimeTransferBuyCurrentElectionsWarningMustBeMonetary" and return
            // the BuyDollarAmount with null and the error
            return new ParseAndValidateBuyDollarAmountResult(
                    ResourceQuery
                            .getFirstListItemFirstLineName("InvestmentsOneTimeTransferBuyCurrentElectionsWarningMustBeMonetary",
                                    this.screen));
        }
        // find the first list item in the screen named "InvestmentsOneTimeTransferBuyCurrentElectionsAmount"
        final ListItem investmentsOneTimeTransferBuyAmount = ResourceQuery
                .getFirstListItem("InvestmentsOneTimeTransferBuyCurrentElectionsAmount", this.screen);
        // construct the maximum value in dollars
        final BigDecimal maxBuyDollarAmount = AmountHelper
                .parseAmount(Objects.requireNonNull(investmentsOneTimeTransferBuyAmount).input.textField.maxValue);
        // the buy dollar amount is less than the minValue from the input textfield
        if (AmountHelper.isLessThan(buyDollarAmountBigDecimal,
                AmountHelper
                        .parseAmount(Objects.requireNonNull(investmentsOneTimeTransferBuyAmount).input.textField.minValue))) {
            // find the first list item in the screen named
            // "InvestmentsOneTimeTransferBuyCurrentElectionsWarningMustBeGreater" and return
            // the BuyDollarAmount with null and the error
            return new ParseAndValidateBuyDollarAmountResult(
                    ResourceQuery
                            .getFirstListItemFirstLineName("InvestmentsOneTimeTransferBuyCurrentElectionsWarningMustBeGreater",
                                    this.screen));
        }

        // find the sweep threshold amount
        final BigDecimal sweepThresholdAmount = findSweepMinimumDollarAmountInScreen(this.screen);
        // if the remaining amount of the current balance is less than the threshold (with a
        // zero threshold: if the amount is more than the current balance),
        if (AmountHelper.isLessThan(
                maxBuyDollarAmount.subtract(buyDollarAmountBigDecimal),
                sweepThresholdAmount)) {
            // find the sweep threshold message and return a null BuyDollarAmount and the error
            return new ParseAndValidateBuyDollarAmountResult(
                    ResourceQuery
                            .getFirstListItemFirstLineName("InvestmentsOneTimeTransferBuyCurrentElectionsWarningBelowThreshold",
                                    this.screen));
        }
        // return the converted BuyDollarAmount and null error
        return new ParseAndValidateBuyDollarAmountResult(buyDollarAmountBigDecimal);
    }

    /**
     * Update the view to hide the buy dollar amount error and enable the next button.
     */
    private void updateViewToHideBuyDollarAmountError() {
        // find the buy dollar amount text input layout
        TextInputLayout buyDollarAmountTextInputLayout = getView()
                .findViewById(R.id.textinputlayout_investmentsonetimetransferbuycurrentelections_buydollaramount);
        // clear/hide the error
        TextInputErrorHelper.clearError(buyDollarAmountTextInputLayout);

        // find the next button
        MaterialButton nextButton = getView()
                .findViewById(R.id.button_investmentsonetimetransferbuycurrentelections_next);
        // enable the next button
        nextButton.setEnabled(true);
    }

    /**
     * Update the view to show the buy dollar amount error and disable the next button.
     *
     * @param buyDollarAmountError The error text to be displayed.
     */
    private void updateViewToShowBuyDollarAmountError(String buyDollarAmountError) {
        // find the buy dollar amount text input layout
        TextInputLayout buyDollarAmountTextInputLayout = getView()
                .findViewById(R.id.textinputlayout_investmentsonetimetransferbuycurrentelections_buydollaramount);
        // show/present the error
        TextInputErrorHelper.showError(buyDollarAmountTextInputLayout, buyDollarAmountError);

        // find the next button
        MaterialButton nextButton = getView()
                .findViewById(R.id.button_investmentsonetimetransferbuycurrentelections_next);
        // disable the next button
        nextButton.setEnabled(false);
    }

    /**
     * Stores the screen before checking for a view, then fills the labels, the amount field and
     * the Next button from named list items. The amount item is required, and a missing one throws
     * NullPointerException.
     */
    @Override
    public void bindScreen(Screen screen) {
        // if screen is null, abort
        if (screen == null) {
            // A null screen leaves any previously stored screen in place.
            return;
        }

        // persist the screen object for later use/reference
        this.screen = screen;

        // if the view is null, abort
        if (view == null) {
            // The screen is already kept, so a later bind with an inflated view can use it.
            // Analytics are tracked only once a view exists.
            return;
        }

        // track the screen view for analytics
        AnalyticsTracker.getInstance().trackScreen(screen.analyticsScreenName);

        // find the plan details textview
        TextView planDetailTextView = view
                .findViewById(R.id.textview_investmentsonetimetransferbuycurrentelections_planname);
        // set the plan details to the title of the first list named
        // "InvestmentsOneTimeTransferBuyCurrentElectionsBalanceDetails"
        planDetailTextView.setText(ResourceQuery
                .getFirstList("InvestmentsOneTimeTransferBuyCurrentElectionsBalanceDetails", screen).title);

        // find the current balance list item
        final ListItem currentBalanceListItem = ResourceQuery
                .getFirstListItem("InvestmentsOneTimeTransferBuyCurrentElectionsBalanceDetails", screen);
        // find the current balance label textview and set the textview with
        // the list item name/label
        TextView currentBalanceLabel = view
                .findViewById(R.id.textview_investmentsonetimetransferbuycurrentelections_currentbalancelabel);
        // The balance item is used without the null check applied to the amount item.
        currentBalanceLabel.setText(ResourceQuery.getFirstLineName(currentBalanceListItem));
        // find the current balance textview and set the textview with
        // the list item's first line content/value
        TextView currentBalance = view
                .findViewById(R.id.textview_investmentsonetimetransferbuycurrentelections_currentbalance);
        currentBalance.setText(ResourceQuery.getFirstLineValue(currentBalanceListItem));

        // find the selected transaction textview
        TextView selectedTransactionTextView = view
                .findViewById(R.id.textview_investmentsonetimetransferbuycurrentelections_title);
        // set the selected transaction text to the title of the list named
        // "InvestmentsOneTimeTransferBuyCurrentElectionsTransactionDetails"
        selectedTransactionTextView.setText(ResourceQuery
                .getFirstList("InvestmentsOneTimeTransferBuyCurrentElectionsTransactionDetails", screen).title);

        // find the instruction text textview
        TextView instructionTextView = view
                .findViewById(R.id.textview_investmentsonetimetransferbuycurrentelections_instructions);
        // set the instruction text from the first line content of the first list item
        // named "InvestmentsOneTimeTransferBuyCurrentElectionsDesc"
        instructionTextView.setText(
                ResourceQuery.getFirstListItemFirstLineName("InvestmentsOneTimeTransferBuyCurrentElectionsDesc", screen));

        // find the list item named "InvestmentsOneTimeTransferBuyCurrentElectionsAmount"
        final ListItem investmentsOneTimeTransferBuyAmount = ResourceQuery
                .getFirstListItem("InvestmentsOneTimeTransferBuyCurrentElectionsAmount", screen);
        // find the buy dollar amount text input layout
        TextInputLayout buyDollarAmountTextInputLayout = view
                .findViewById(R.id.textinputlayout_investmentsonetimetransferbuycurrentelections_buydollaramount);
        // enable the textinputlayout/edittext to display constraint (and any other) errors
        buyDollarAmountTextInputLayout.setErrorEnabled(true);
        // set the tint for the buyDollarAmountTextInputLayout to use the preference's theme colors
        ThemeViewHelper.tintTextInputLayout(buyDollarAmountTextInputLayout);
        // set the hint of the edittext box to the list item's hint
        buyDollarAmountTextInputLayout
                .setHint(Objects.requireNonNull(investmentsOneTimeTransferBuyAmount).input.textField.hint);
        // set the helper text of the edittext box to the list item's first line name
        buyDollarAmountTextInputLayout.setHelperText(ResourceQuery.getFirstLineName(investmentsOneTimeTransferBuyAmount));

        // find the amount edit text
        EditText buyDollarAmountEditText = view
                .findViewById(R.id.textinputedittext_investmentsonetimetransferbuycurrentelections_buydollaramount);
        // set the text length/count constraint to the amount list item's maxLength
        buyDollarAmountEditText.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(
                        Objects.requireNonNull(investmentsOneTimeTransferBuyAmount).input.textField.maxLength)
        });
        // Runs the full validation on each edit, so the error text and the Next button's enabled
        // state follow the input as it is typed. The watcher is added each time a bind reaches
        // this point.
        buyDollarAmountEditText.addTextChangedListener(new TextWatcher() {
            // Only afterTextChanged does work; the other two callbacks are required by
            // TextWatcher.
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // do nothing
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // do nothing
            }

            // Validates the whole current text, not the changed range, so pasted and deleted text
            // go through the same checks as typed text.
            @Override
            public void afterTextChanged(Editable s) {
                // get the buy dollar text from the editable
                String buyDollarAmount = s.toString();
                // parse and validate the buy dollar amount
                ParseAndValidateBuyDollarAmountResult parseAndValidateBuyDollarAmountResult = parseAndValidateBuyDollarAmount(
                        buyDollarAmount);
                // if there is a validation error,
                if (parseAndValidateBuyDollarAmountResult.hasError()) {
                    // update the view to show the error
                    updateViewToShowBuyDollarAmountError(
                            parseAndValidateBuyDollarAmountResult.Error);
                }
                // otherwise, no validation error,
                else {
                    // update the view to hide the error
                    updateViewToHideBuyDollarAmountError();
                }
            }
        });

        // find the next button
        MaterialButton nextButton = view
                .findViewById(R.id.button_investmentsonetimetransferbuycurrentelections_next);
        // apply the themed button styling to the button
        ThemeViewHelper.tintRaisedButton(nextButton);
        // set the next button text
        nextButton.setText(
                ResourceQuery.getFirstListItemFirstLineName("InvestmentsOneTimeTransferBuyCurrentElectionsNext", screen));
        // The click handler validates again, which covers a field that was never edited: empty
        // text is checked as 0.
        nextButton.setOnClickListener(v -> handleNextButtonClick(v));

        // Runs only after this fragment's own views are populated, and only when both screen and
        // view are present.
        super.bindScreen(screen);
    }

    /**
     * This screen binds its views directly, so it supplies neither a ListView nor an adapter.
     */
    @Override
    public ListView getListView() {
        return null;
    }

    @Override
    BaseAdapter getNewBaseAdapter(List<ScreenList> screenLists) {
        return null;
    }

    /**
     * The layout must contain every view id looked up in bindScreen.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // inflate the layout's view
        view = inflater
                .inflate(R.layout.fragment_investmentsonetimetransferbuycurrentelections, container,
                        false);
        // bind the screen to the new view
        bindScreen();
        // view is assigned before bindScreen() runs, so the view check in bindScreen(Screen) sees
        // the inflated layout.
        return view;
    }
}

/*
 * Collects the dollar amount to sell from current elections, checks it as the user types against
 * limits carried in the screen data, and moves on to the transaction summary activity. bindScreen
 * fills the plan, balance and instruction labels from named screen lists, then wires a text
 * watcher and the Next button. Both of those run parseAndValidateSellDollarAmount, whose result
 * holds either a warning message or the parsed amount. A warning is shown on the input layout and
 * disables Next, while a passing amount clears it. On Next, the formatted amount is written back
 * into the screen's amount list item, so the summary screen, built from the same Screen, can read
 * it.
 */
package com.belsavik.mobilebenefits.fragment;

import android.content.Intent;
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

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.belsavik.mobilebenefits.activity.InvestmentsOneTimeTransferSellCurrentElectionsTransactionSummaryActivity;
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

public class InvestmentsOneTimeTransferSellCurrentElectionsFragment extends ScreenBaseFragment {
    @Override
    public ListView getListView() {
        // No list view is supplied; all content here is bound field by field in bindScreen.
        return null;
    }

    @Override
    BaseAdapter getNewBaseAdapter(List<ScreenList> subHeaders) {
        // No adapter is built, and the subHeaders argument is ignored.
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // view is assigned before binding because bindScreen(Screen) returns early while view is
        // still null.
        view = inflater.inflate(R.layout.fragment_investmentsonetimetransfersellcurrentelections, container, false);
        bindScreen();
        return view;
    }

    @Override
    public void bindScreen(Screen screen) {
        // A null screen is ignored, and any screen stored earlier is kept.
        if (screen == null) {
            return;
        }
        // Stored before the view check so the validation and Next handlers, which read this field,
        // see it, and so it is already held if the view does not exist yet.
        this.screen = screen;

        // Binding can arrive before onCreateView has inflated the layout; in that case only the
        // screen is kept.
        if (view == null) {
            return;
        }

        AnalyticsTracker.getInstance().trackScreen(screen.analyticsScreenName);

        ((android.widget.TextView) view.findViewById(R.id.textview_investmentsonetimetransfersellcurrentelections_planname)).setText(ResourceQuery.getFirstList("InvestmentsOneTimeTransferSellCurrentElectionsBalanceDetails", screen).title);

        // The balance details list supplies the plan name (its title) and, from its first item's
        // first line, the balance label as the name and the balance as the value.
        ListItem currentBalanceListItem = ResourceQuery.getFirstListItem("InvestmentsOneTimeTransferSellCurrentElectionsBalanceDetails", screen);
        ((android.widget.TextView) view.findViewById(R.id.textview_investmentsonetimetransfersellcurrentelections_currentbalancelabel)).setText(ResourceQuery.getFirstLineName(currentBalanceListItem));
        ((android.widget.TextView) view.findViewById(R.id.textview_investmentsonetimetransfersellcurrentelections_currentbalance)).setText(ResourceQuery.getFirstLineValue(currentBalanceListItem));

        ((android.widget.TextView) view.findViewById(R.id.textview_investmentsonetimetransfersellcurrentelections_title)).setText(ResourceQuery.getFirstList("InvestmentsOneTimeTransferSellCurrentElectionsTransactionDetails", screen).title);

        ((android.widget.TextView) view.findViewById(R.id.textview_investmentsonetimetransfersellcurrentelections_instructions)).setText(ResourceQuery.getFirstListItemFirstLineName("InvestmentsOneTimeTransferSellCurrentElectionsTransactionDesc", screen));

        // Amount of Sell Dollars
        ListItem amountListItem = ResourceQuery.getFirstListItem("InvestmentsOneTimeTransferSellCurrentElectionsAmount", screen);
        // Fails fast with a NullPointerException when the screen has no amount item, since the
        // hint, helper text, length limit and validation limits all come from it.
        Objects.requireNonNull(amountListItem);
        TextInputLayout textInputLayout = view.findViewById(R.id.textinputlayout_investmentsonetimetransfersellcurrentelections_selldollaramount);
        textInputLayout.setErrorEnabled(true);
        ThemeViewHelper.tintTextInputLayout(textInputLayout);
        textInputLayout.setHint(amountListItem.input.textField.hint);
        textInputLayout.setHelperText(ResourceQuery.getFirstLineName(amountListItem));
        EditText editText = view.findViewById(R.id.textinputedittext_investmentsonetimetransfersellcurrentelections_selldollaramount);
        // setFilters replaces any filters declared in the layout, so the screen's maxLength is the
        // only length cap on typed text.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(amountListItem.input.textField.maxLength)});
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Validation runs after every edit, so the Next button's enabled state tracks the
                // current text; a cleared field is treated as zero by the converter below.
                String userInput = editable.toString();
                ParseAndValidateSellDollarAmountResult parseAndValidateSellDollarAmountResult = parseAndValidateSellDollarAmount(userInput);

                if (parseAndValidateSellDollarAmountResult.hasError()) {
                    updateViewToShowSellDollarAmountError(parseAndValidateSellDollarAmountResult.Error);
                } else {
                    updateViewToHideSellDollarAmountError();
                }
            }
        });

        // Next Button
        MaterialButton nextButton = view.findViewById(R.id.button_investmentsonetimetransfersellcurrentelections_next);
        ThemeViewHelper.tintRaisedButton(nextButton);
        nextButton.setText(ResourceQuery.getFirstListItemFirstLineName("InvestmentsOneTimeTransferSellCurrentElectionsNext", screen));
        nextButton.setOnClickListener(this::handleNextButtonClick);

        // The base class binding runs last, after this screen's own fields are filled.
        super.bindScreen(screen);
    }

    private void updateViewToHideSellDollarAmountError() {
        // getView() is null once the fragment's view is destroyed; requireNonNull turns that into
        // an immediate exception.
        TextInputErrorHelper.clearError(Objects.requireNonNull(getView()).findViewById(R.id.textinputlayout_investmentsonetimetransfersellcurrentelections_selldollaramount));

        MaterialButton nextButton = Objects.requireNonNull(getView()).findViewById(R.id.button_investmentsonetimetransfersellcurrentelections_next);
        nextButton.setEnabled(true);
    }

    private void updateViewToShowSellDollarAmountError(String errorMessage) {
        TextInputErrorHelper.showError(Objects.requireNonNull(getView()).findViewById(R.id.textinputlayout_investmentsonetimetransfersellcurrentelections_selldollaramount), errorMessage);

        MaterialButton nextButton = Objects.requireNonNull(getView()).findViewById(R.id.button_investmentsonetimetransfersellcurrentelections_next);
        // Disabling Next stops the button from acting until an edit passes validation again.
        nextButton.setEnabled(false);
    }

    private void handleNextButtonClick(View v) {
        // The amount is validated again here because the watcher only runs after edits, so a click
        // on an untouched field would otherwise skip the checks.
        TextInputEditText investmentsOneTimeTransferCurrentElectionAmountEditText = Objects.requireNonNull(getView()).findViewById(R.id.textinputedittext_investmentsonetimetransfersellcurrentelections_selldollaramount);
        String sellDollarAmountEditTextNumberDecimal = Objects.requireNonNull(investmentsOneTimeTransferCurrentElectionAmountEditText.getText()).toString();

        ParseAndValidateSellDollarAmountResult parseAndValidateSellDollarAmountResult = parseAndValidateSellDollarAmount(sellDollarAmountEditTextNumberDecimal);
        if (parseAndValidateSellDollarAmountResult.hasError()) {
            updateViewToShowSellDollarAmountError(parseAndValidateSellDollarAmountResult.Error);
            return;
        }

        ListItem amountListItem = ResourceQuery.getFirstListItem("InvestmentsOneTimeTransferSellCurrentElectionsAmount", screen);
        Objects.requireNonNull(amountListItem);
        // The amount is stored in formatted form in the screen's own amount text field; the screen
        // passed in the intent below carries it, and the summary fragment reads it from this same
        // item.
        amountListItem.input.textField.setValue(CurrencyFormatter.formatAmount(parseAndValidateSellDollarAmountResult.SellDollarAmount));

        Intent intent = ScreenIntents.createIntent(getContext(), screen, InvestmentsOneTimeTransferSellCurrentElectionsTransactionSummaryActivity.class);
        startActivity(intent);
    }

    /**
     * Checks run in a fixed order and the first failure wins: parse, at most two decimal places,
     * not above the maximum, then the exact-maximum rule when the maximum is below the minimum, or
     * the minimum otherwise. With min 100 and max 500, 50 gives the below-minimum warning, 600
     * exceeds max and 250 passes. With min 100 and max 80, 90 exceeds max, 50 gets the liquidation
     * warning and only 80 passes.
     */
    private ParseAndValidateSellDollarAmountResult parseAndValidateSellDollarAmount(String sellDollarAmountEditTextNumberDecimal) {
        // Never null past the try block, because a parse failure returns early.
        BigDecimal sellDollarAmount = null;
        try {
            sellDollarAmount = convertSellDollarAmountEditTextNumberDecimalToBigDecimal(sellDollarAmountEditTextNumberDecimal);
        } catch (ParseException parseException) {
            return new ParseAndValidateSellDollarAmountResult(ResourceQuery.getFirstListItemFirstLineName("InvestmentsOneTimeTransferSellCurrentElectionsWarningMustBeMonetary", screen));
        }

        // BigDecimal scale counts digits after the decimal point, so 10.005 (scale 3) is rejected
        // as not monetary while 10.5 and 10.50 pass.
        if (sellDollarAmount.scale() > 2) {
            return new ParseAndValidateSellDollarAmountResult(ResourceQuery.getFirstListItemFirstLineName("InvestmentsOneTimeTransferSellCurrentElectionsWarningMustBeMonetary", screen));
        }

        ListItem amountListItem = ResourceQuery.getFirstListItem("InvestmentsOneTimeTransferSellCurrentElectionsAmount", screen);
        Objects.requireNonNull(amountListItem);
        BigDecimal maxAmount = AmountHelper.parseAmount(amountListItem.input.textField.maxValue);
        BigDecimal minAmount = AmountHelper.parseAmount(amountListItem.input.textField.minValue);

        // The maximum is checked first, so an amount above it gets the exceed-max message even
        // when the maximum is below the minimum.
        if (AmountHelper.isGreaterThan(sellDollarAmount, maxAmount)) {
            return new ParseAndValidateSellDollarAmountResult(ResourceQuery.getFirstListItemFirstLineName("InvestmentsOneTimeTransferSellCurrentElectionsWarningExceedMax", screen));
        }

        // When the maximum is below the minimum no amount fits the range, so any amount other than
        // the maximum itself gets the liquidation warning.
        if (AmountHelper.isLessThan(maxAmount, minAmount)) {
            if (AmountHelper.isNotEqual(sellDollarAmount, maxAmount)) {
                return new ParseAndValidateSellDollarAmountResult(ResourceQuery.getFirstListItemFirstLineName("InvestmentsOneTimeTransferSellCurrentElectionsWarningLiquidation", screen));
            }
        }

        // In the usual case, with the maximum at or above the minimum, amounts between the two
        // limits inclusive pass.
        if (AmountHelper.isGreaterThanOrEqual(maxAmount, minAmount)) {
            if (AmountHelper.isLessThan(sellDollarAmount, minAmount)) {
                return new ParseAndValidateSellDollarAmountResult(ResourceQuery.getFirstListItemFirstLineName("InvestmentsOneTimeTransferSellCurrentElectionsWarningBelowMinimum", screen));
            }
        }

        return new ParseAndValidateSellDollarAmountResult(sellDollarAmount);
    }

    /**
     * Empty or null text becomes zero rather than a parse error, so a blank field is then judged
     * by the limit checks; with a minimum of 100 it gets the below-minimum warning.
     */
    private static BigDecimal convertSellDollarAmountEditTextNumberDecimalToBigDecimal(String sellDollarAmountEditTextNumberDecimal) throws ParseException {
        BigDecimal sellDollarAmount;
        if (TextUtils.isEmpty(sellDollarAmountEditTextNumberDecimal)) {
            sellDollarAmount = BigDecimal.ZERO;
        } else {
            sellDollarAmount = CurrencyFormatter.parseCurrency(sellDollarAmountEditTextNumberDecimal);
        }

        return sellDollarAmount;
    }

    /**
     * Either Error or SellDollarAmount is set, depending on which constructor was used, and the
     * other stays null.
     */
    private static class ParseAndValidateSellDollarAmountResult {
        String Error;
        BigDecimal SellDollarAmount;

        ParseAndValidateSellDollarAmountResult(String error) {
            Error = error;
        }

        ParseAndValidateSellDollarAmountResult(BigDecimal sellDollarAmount) {
            SellDollarAmount = sellDollarAmount;
        }

        boolean hasError() {
            // A null or empty message counts as no error.
            return !TextUtils.isEmpty(Error);
        }
    }
}

/*
 * A screen for entering the dollar amount to sell from a fund. It also shows the current balance,
 * the ticker symbol and a details button. newInstance packs every value into the arguments Bundle,
 * with amounts stored as canonical strings, and onCreate unpacks them into fields. onCreateView
 * binds those fields to views and adds a text watcher that re-validates every edit, showing or
 * clearing the error and disabling or enabling the save button to match. A save click runs the
 * same parseAndValidateSellDollarAmount check and passes the parsed amount to the listener only on
 * success. setListener must be called before onResume, because onResume and the click handlers
 * call the listener without a null check.
 */
package com.belsavik.mobilebenefits.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.belsavik.mobilebenefits.bel.R;
import com.belsavik.mobilebenefits.util.AmountHelper;
import com.belsavik.mobilebenefits.util.CurrencyFormatter;
import com.belsavik.mobilebenefits.util.TextInputErrorHelper;
import com.belsavik.mobilebenefits.util.ThemeViewHelper;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Objects;

/**
 * Holds no state beyond the fields read from its arguments, so everything it shows can be rebuilt
 * from the Bundle after recreation.
 */
public class InvestmentsTransferDollarToPercentSellEnterDollarAmountFragment extends Fragment {
    /**
     * Bundle keys shared by newInstance, which writes each value, and onCreate, which reads it
     * back under the same key.
     */
    private static final String ArgumentKey_FundName = "ArgumentKey_FundName";
    private static final String ArgumentKey_ListItemContentWithId = "ArgumentKey_ListItemContentWithId";
    private static final String ArgumentKey_CurrentBalanceLabel = "ArgumentKey_CurrentBalanceLabel";
    private static final String ArgumentKey_CurrentBalance = "ArgumentKey_CurrentBalance";
    private static final String ArgumentKey_TickerSymbolLabel = "ArgumentKey_TickerSymbolLabel";
    private static final String ArgumentKey_TickerSymbolValue = "ArgumentKey_TickerSymbolValue";
    private static final String ArgumentKey_DetailsButtonLabel = "ArgumentKey_DetailsButtonLabel";
    private static final String ArgumentKey_DetailsButtonUri = "ArgumentKey_DetailsButtonUri";
    private static final String ArgumentKey_DetailsButtonScreenTitle = "ArgumentKey_DetailsButtonScreenTitle";
    private static final String ArgumentKey_DetailsButtonListItemContent = "ArgumentKey_DetailsButtonListItemContent";
    private static final String ArgumentKey_Title = "ArgumentKey_Title";
    /**
     * Keys ending in Canonical hold BigDecimal values as strings made by
     * AmountHelper.toCanonicalString, and they must be read back with
     * AmountHelper.fromCanonicalString.
     */
    private static final String ArgumentKey_SellDollarAmountInitialValueCanonical = "ArgumentKey_SellDollarAmountInitialValueCanonical";
    private static final String ArgumentKey_SellDollarAmountHint = "ArgumentKey_SellDollarAmountHint";
    private static final String ArgumentKey_SellDollarAmountHelperText = "ArgumentKey_SellDollarAmountHelperText";
    private static final String ArgumentKey_SellDollarAmountMinValueCanonical = "ArgumentKey_SellDollarAmountMinValueCanonical";
    private static final String ArgumentKey_SellDollarAmountMaxValueCanonical = "ArgumentKey_SellDollarAmountMaxValueCanonical";
    private static final String ArgumentKey_SellDollarAmountMaxValueError = "ArgumentKey_SellDollarAmountMaxValueError";
    /**
     * Stored with putInt, so if the key is missing onCreate reads 0 for it.
     */
    private static final String ArgumentKey_SellDollarAmountMaxLength = "ArgumentKey_SellDollarAmountMaxLength";

    /**
     * These fields are filled only in onCreate, and only when arguments exist. Otherwise they keep
     * their defaults of null, or 0 for the int.
     */
    private String mFundName;
    private String mListItemContentWithId;
    private String mCurrentBalanceLabel;
    private String mCurrentBalance;
    private String mTickerSymbolLabel;
    private String mTickerSymbolValue;
    private String mDetailsButtonLabel;
    private String mDetailsButtonUri;
    private String mDetailsButtonScreenTitle;
    private String mDetailsButtonListItemContent;
    private String mTitle;
    /**
     * Shown in the field only when AmountHelper.isPresent accepts it.
     */
    private BigDecimal mSellDollarAmountInitialValue;
    private String mSellDollarAmountHint;
    private String mSellDollarAmountHelperText;
    /**
     * Inclusive bounds checked in parseAndValidateSellDollarAmount: below the minimum gets the
     * generic error, above the maximum gets mSellDollarAmountMaxValueError.
     */
    private BigDecimal mSellDollarAmountMinValue;
    private BigDecimal mSellDollarAmountMaxValue;
    private String mSellDollarAmountMaxValueError;
    /**
     * Character limit for the amount field, applied as an InputFilter.LengthFilter in
     * onCreateView.
     */
    private int mSellDollarAmountMaxLength;

    /**
     * Receives the resume, details-click and save-click callbacks. It is set through setListener,
     * not through arguments, so it has to be set again whenever the fragment is created anew.
     */
    private InvestmentsTransferDollarToPercentSellEnterDollarAmountListener mInvestmentsTransferDollarToPercentSellEnterDollarAmountListener;

    /**
     * Android recreates fragments through this no-argument constructor, which is why all inputs
     * travel through the arguments Bundle built by newInstance.
     */
    public InvestmentsTransferDollarToPercentSellEnterDollarAmountFragment() {
        // Required empty public constructor
    }

    public static InvestmentsTransferDollarToPercentSellEnterDollarAmountFragment newInstance(String fundName,
                                                                                              String listItemContentWithId,
                                                                                              String currentBalanceLabel,
                                                                                              String currentBalance,
                                                                                              String tickerSymbolLabel,
                                                                                              String tickerSymbolValue,
                                                                                              String detailsButtonLabel,
                                                                                              String detailsButtonUri,
                                                                                              String detailsButtonScreenTitle,
                                                                                              String detailsButtonListItemContent,
                                                                                              String title,
                                                                                              BigDecimal sellDollarAmountInitialValue,
                                                                                              String sellDollarAmountHint,
                                                                                              String sellDollarAmountHelperText,
                                                                                              BigDecimal sellDollarAmountMinValue,
                                                                                              BigDecimal sellDollarAmountMaxValue,
                                                                                              String sellDollarAmountMaxValueError,
                                                                                              int sellDollarAmountMaxLength) {
        // The only place the Bundle is built. Any new screen value needs a key, a put here and a
        // matching get in onCreate.
        InvestmentsTransferDollarToPercentSellEnterDollarAmountFragment fragment = new InvestmentsTransferDollarToPercentSellEnterDollarAmountFragment();
        Bundle arguments = new Bundle();
        arguments.putString(ArgumentKey_FundName, fundName);
        arguments.putString(ArgumentKey_ListItemContentWithId, listItemContentWithId);
        arguments.putString(ArgumentKey_CurrentBalanceLabel, currentBalanceLabel);
        arguments.putString(ArgumentKey_CurrentBalance, currentBalance);
        arguments.putString(ArgumentKey_TickerSymbolLabel, tickerSymbolLabel);
        arguments.putString(ArgumentKey_TickerSymbolValue, tickerSymbolValue);
        arguments.putString(ArgumentKey_DetailsButtonLabel, detailsButtonLabel);
        arguments.putString(ArgumentKey_DetailsButtonUri, detailsButtonUri);
        arguments.putString(ArgumentKey_DetailsButtonScreenTitle, detailsButtonScreenTitle);
        arguments.putString(ArgumentKey_DetailsButtonListItemContent, detailsButtonListItemContent);
        arguments.putString(ArgumentKey_Title, title);
        // A Bundle put of a String is used for each amount, so the BigDecimal is turned into its
        // canonical string form first.
        arguments.putString(ArgumentKey_SellDollarAmountInitialValueCanonical, AmountHelper.toCanonicalString(sellDollarAmountInitialValue));
        arguments.putString(ArgumentKey_SellDollarAmountHint, sellDollarAmountHint);
        arguments.putString(ArgumentKey_SellDollarAmountHelperText, sellDollarAmountHelperText);
        arguments.putString(ArgumentKey_SellDollarAmountMinValueCanonical, AmountHelper.toCanonicalString(sellDollarAmountMinValue));
        arguments.putString(ArgumentKey_SellDollarAmountMaxValueCanonical, AmountHelper.toCanonicalString(sellDollarAmountMaxValue));
        arguments.putString(ArgumentKey_SellDollarAmountMaxValueError, sellDollarAmountMaxValueError);
        arguments.putInt(ArgumentKey_SellDollarAmountMaxLength, sellDollarAmountMaxLength);
        // Arguments set here are kept by the framework and handed back to onCreate after
        // recreation.
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments every field stays null or 0, and onCreateView then sets null texts.
        if (getArguments() != null) {
            mFundName = getArguments().getString(ArgumentKey_FundName);
            mListItemContentWithId = getArguments().getString(ArgumentKey_ListItemContentWithId);
            mCurrentBalanceLabel = getArguments().getString(ArgumentKey_CurrentBalanceLabel);
            mCurrentBalance = getArguments().getString(ArgumentKey_CurrentBalance);
            mTickerSymbolLabel = getArguments().getString(ArgumentKey_TickerSymbolLabel);
            mTickerSymbolValue = getArguments().getString(ArgumentKey_TickerSymbolValue);
            mDetailsButtonLabel = getArguments().getString(ArgumentKey_DetailsButtonLabel);
            mDetailsButtonUri = getArguments().getString(ArgumentKey_DetailsButtonUri);
            mDetailsButtonScreenTitle = getArguments().getString(ArgumentKey_DetailsButtonScreenTitle);
            mDetailsButtonListItemContent = getArguments().getString(ArgumentKey_DetailsButtonListItemContent);
            mTitle = getArguments().getString(ArgumentKey_Title);
            // Turns the canonical string back into a BigDecimal, reversing the conversion done in
            // newInstance.
            mSellDollarAmountInitialValue = AmountHelper.fromCanonicalString(getArguments().getString(ArgumentKey_SellDollarAmountInitialValueCanonical));
            mSellDollarAmountHint = getArguments().getString(ArgumentKey_SellDollarAmountHint);
            mSellDollarAmountHelperText = getArguments().getString(ArgumentKey_SellDollarAmountHelperText);
            mSellDollarAmountMinValue = AmountHelper.fromCanonicalString(getArguments().getString(ArgumentKey_SellDollarAmountMinValueCanonical));
            mSellDollarAmountMaxValue = AmountHelper.fromCanonicalString(getArguments().getString(ArgumentKey_SellDollarAmountMaxValueCanonical));
            mSellDollarAmountMaxValueError = getArguments().getString(ArgumentKey_SellDollarAmountMaxValueError);
            mSellDollarAmountMaxLength = getArguments().getInt(ArgumentKey_SellDollarAmountMaxLength);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_investmentstransferdollartopercentsellenterdollaramount, container, false);

        // Current Balance
        TextView currentBalanceLabelTextView = v.findViewById(R.id.textview_investmentstransferdollartopercentsellenterdollaramount_currentbalancelabel);
        currentBalanceLabelTextView.setText(mCurrentBalanceLabel);
        TextView currentBalanceTextView = v.findViewById(R.id.textview_investmentstransferdollartopercentsellenterdollaramount_currentbalance);
        currentBalanceTextView.setText(mCurrentBalance);

        // Fund
        TextView tickerSymbolLabelTextView = v.findViewById(R.id.textview_investmentstransferdollartopercentsellenterdollaramount_tickersymbollabel);
        tickerSymbolLabelTextView.setText(mTickerSymbolLabel);
        TextView tickerSymbolTextView = v.findViewById(R.id.textview_investmentstransferdollartopercentsellenterdollaramount_tickersymbolvalue);
        tickerSymbolTextView.setText(mTickerSymbolValue);

        // Details Button
        MaterialButton detailsButton = v.findViewById(R.id.button_investmentstransferdollartopercentsellenterdollaramount_details);
        detailsButton.setText(mDetailsButtonLabel);
        ThemeViewHelper.tintMaterialButton(detailsButton);
        // The lambda reads the fields when the button is clicked and calls the listener directly,
        // so a listener must be set by then.
        detailsButton.setOnClickListener(view -> mInvestmentsTransferDollarToPercentSellEnterDollarAmountListener.onInvestmentsTransferDollarToPercentSellEnterDollarAmountDetailsButtonClick(mDetailsButtonUri, mDetailsButtonScreenTitle, mDetailsButtonListItemContent));

        // Title
        TextView titleTextView = v.findViewById(R.id.textview_investmentstransferdollartopercentsellenterdollaramount_title);
        titleTextView.setText(mTitle);

        // Sell Dollar Amount
        final TextInputLayout sellDollarAmountTextInputLayout = v.findViewById(R.id.textinputlayout_investmentstransferdollartopercentsellenterdollaramount_selldollaramount);
        // Enables the error slot up front, so that validation can later show messages in this
        // layout through TextInputErrorHelper.
        sellDollarAmountTextInputLayout.setErrorEnabled(true);
        ThemeViewHelper.tintTextInputLayout(sellDollarAmountTextInputLayout);
        sellDollarAmountTextInputLayout.setHint(mSellDollarAmountHint);
        sellDollarAmountTextInputLayout.setHelperText(mSellDollarAmountHelperText);
        TextInputEditText sellDollarAmountEditText = v.findViewById(R.id.textinputedittext_investmentstransferdollartopercentsellenterdollaramount_selldollaramount);
        // The initial text is set before the watcher is added below, so filling it in does not
        // trigger validation or change the save button's enabled state.
        if (AmountHelper.isPresent(mSellDollarAmountInitialValue)) {
            sellDollarAmountEditText.setText(CurrencyFormatter.format(mSellDollarAmountInitialValue));
        }
        // The filter is attached after the initial text is set, so it caps only later edits; the
        // formatted initial value is not cut to mMaxLength.
        InputFilter lengthFilter = new InputFilter.LengthFilter(mSellDollarAmountMaxLength);
        sellDollarAmountEditText.setFilters(new InputFilter[]{lengthFilter});
        sellDollarAmountEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                // Do nothing here
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Do nothing here
            }
            @Override
            public void afterTextChanged(Editable editable) {
                final String sellDollarAmount = editable.toString();
                final ParseAndValidateSellDollarAmountResult parseAndValidateSellDollarAmountResult = parseAndValidateSellDollarAmount(sellDollarAmount);
                if (parseAndValidateSellDollarAmountResult.hasError()) {
                    updateViewToShowSellDollarAmountError(parseAndValidateSellDollarAmountResult.Error);
                } else {
                    updateViewToHideSellDollarAmountError();
                }
            }
        });

        // Save Button
        MaterialButton saveButton = v.findViewById(R.id.button_investmentstransferdollartopercentsellenterdollaramount_save);
        ThemeViewHelper.tintRaisedButton(saveButton);
        // The click goes through handleSaveButtonClick, which validates again instead of relying
        // on the button's enabled state.
        saveButton.setOnClickListener(this::handleSaveButtonClick);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Called on every resume, not only the first, and it passes the fund name from the
        // arguments.
        mInvestmentsTransferDollarToPercentSellEnterDollarAmountListener.onInvestmentsTransferDollarToPercentSellEnterDollarAmountResume(mFundName);
    }

    /**
     * Must be called before the fragment resumes or any of its buttons are clicked.
     */
    public void setListener (InvestmentsTransferDollarToPercentSellEnterDollarAmountListener investmentsTransferDollarToPercentSellEnterDollarAmountListener) {
        mInvestmentsTransferDollarToPercentSellEnterDollarAmountListener = investmentsTransferDollarToPercentSellEnterDollarAmountListener;
    }

    // UI Handlers
    private void handleSaveButtonClick(View view) {
        // Get sellDollarAmount
        TextInputEditText sellDollarAmountEditText = Objects.requireNonNull(getView()).findViewById(R.id.textinputedittext_investmentstransferdollartopercentsellenterdollaramount_selldollaramount);
        // The text is read from the view at click time, not from a cached value. requireNonNull
        // throws if getText returns null.
        String sellDollarAmount = Objects.requireNonNull(sellDollarAmountEditText.getText()).toString();

        // This is the same check the text watcher runs, so the listener only ever receives an
        // amount that passed the parse, scale, minimum and maximum checks.
        ParseAndValidateSellDollarAmountResult parseAndValidateSellDollarAmountResult = parseAndValidateSellDollarAmount(sellDollarAmount);
        if (parseAndValidateSellDollarAmountResult.hasError()) {
            updateViewToShowSellDollarAmountError(parseAndValidateSellDollarAmountResult.Error);
        } else {
            // Passes the parsed BigDecimal along with the list item id from the arguments.
            mInvestmentsTransferDollarToPercentSellEnterDollarAmountListener.onInvestmentsTransferDollarToPercentSellEnterDollarAmountSaveButtonClick(mListItemContentWithId, parseAndValidateSellDollarAmountResult.SellDollarAmount);
        }
    }

    // Parsing Helpers
    private static BigDecimal convertSellDollarAmountEditTextNumberDecimalToBigDecimal(String sellDollarAmountEditTextNumberDecimal) throws ParseException {
        // Empty input maps to zero instead of a parse error, so whether an empty field is accepted
        // depends only on the minimum value check.
        if (TextUtils.isEmpty(sellDollarAmountEditTextNumberDecimal))
            return BigDecimal.ZERO;
        // A ParseException from CurrencyFormatter.parseCurrency propagates to
        // parseAndValidateSellDollarAmount, which turns it into the generic error message.
        return CurrencyFormatter.parseCurrency(sellDollarAmountEditTextNumberDecimal);
    }

    // Parsing and Validation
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
            // An empty or null Error counts as success, and callers then read SellDollarAmount.
            return !TextUtils.isEmpty(Error);
        }
    }
    /**
     * The checks run in a fixed order (parse, scale, minimum, maximum), and the first one that
     * fails returns. For example, with a minimum of 1.00 and a maximum of 500.00: "0.50" gets the
     * generic error, "600.00" gets mSellDollarAmountMaxValueError, and "250.25" succeeds.
     */
    private ParseAndValidateSellDollarAmountResult parseAndValidateSellDollarAmount(String sellDollarAmountEditTextNumberDecimal) {
        // Parse
        BigDecimal sellDollarAmount;
        try {
            sellDollarAmount = convertSellDollarAmountEditTextNumberDecimalToBigDecimal(sellDollarAmountEditTextNumberDecimal);
        } catch (ParseException e) {
            // Text that cannot be parsed gets the generic error string.
            return new ParseAndValidateSellDollarAmountResult(getString(R.string.investmentstransferdollartopercentsellenterdollaramount_selldollaramounterrorgeneric));
        }
        // Scale
        if (sellDollarAmount.scale() > 2) {
            return new ParseAndValidateSellDollarAmountResult(getString(R.string.investmentstransferdollartopercentsellenterdollaramount_selldollaramounterrorgeneric));
        }
        // Min
        if (AmountHelper.isLessThan(sellDollarAmount, mSellDollarAmountMinValue)) {
            return new ParseAndValidateSellDollarAmountResult(getString(R.string.investmentstransferdollartopercentsellenterdollaramount_selldollaramounterrorgeneric));
        }
        // Max
        if (AmountHelper.isGreaterThan(sellDollarAmount, mSellDollarAmountMaxValue)) {
            // Only the maximum check uses a caller-supplied message; the other failures all share
            // the generic string resource.
            return new ParseAndValidateSellDollarAmountResult(mSellDollarAmountMaxValueError);
        }
        // Success
        return new ParseAndValidateSellDollarAmountResult(sellDollarAmount);
    }

    // UI State
    private void updateViewToShowSellDollarAmountError(String error) {
        // Views are looked up through getView on each call, so this method may only run while the
        // fragment's view exists; requireNonNull throws otherwise.
        final TextInputLayout sellDollarAmountTextInputLayout = Objects.requireNonNull(getView()).findViewById(R.id.textinputlayout_investmentstransferdollartopercentsellenterdollaramount_selldollaramount);
        TextInputErrorHelper.showError(sellDollarAmountTextInputLayout, error);
        MaterialButton saveButton = Objects.requireNonNull(getView()).findViewById(R.id.button_investmentstransferdollartopercentsellenterdollaramount_save);
        // Disabling save keeps an invalid amount from being submitted while the error is shown.
        saveButton.setEnabled(false);
    }
    private void updateViewToHideSellDollarAmountError() {
        final TextInputLayout sellDollarAmountTextInputLayout = Objects.requireNonNull(getView()).findViewById(R.id.textinputlayout_investmentstransferdollartopercentsellenterdollaramount_selldollaramount);
        TextInputErrorHelper.clearError(sellDollarAmountTextInputLayout);
        MaterialButton saveButton = Objects.requireNonNull(getView()).findViewById(R.id.button_investmentstransferdollartopercentsellenterdollaramount_save);
        // Re-enables save once the text passes every check again.
        saveButton.setEnabled(true);
    }

    /**
     * Implemented by the host. None of its methods are called until setListener has been given an
     * implementation.
     */
    public interface InvestmentsTransferDollarToPercentSellEnterDollarAmountListener {
        void onInvestmentsTransferDollarToPercentSellEnterDollarAmountResume(String fundName);
        /**
         * Receives the details URI, screen title and list item content exactly as they came from
         * the arguments.
         */
        void onInvestmentsTransferDollarToPercentSellEnterDollarAmountDetailsButtonClick(String uri, String screenTitle, String listItemContent);
        /**
         * sellDollarAmount is passed as the parsed BigDecimal, not as a string.
         */
        void onInvestmentsTransferDollarToPercentSellEnterDollarAmountSaveButtonClick(String listItemContentWithId, BigDecimal sellDollarAmount);
    }
}

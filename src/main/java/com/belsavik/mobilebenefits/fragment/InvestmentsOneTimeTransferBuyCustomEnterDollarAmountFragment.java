/*
 * Shows a screen where the user enters a dollar amount to buy for one fund, next to its balance,
 * ticker symbol, remaining amount and a details button, and passes the chosen amount to a
 * listener. newInstance packs all display text and amounts into the fragment arguments, storing
 * each BigDecimal as an AmountHelper canonical string. onCreate reads them back into fields, and
 * onCreateView binds those fields to the layout. Every text change and every save click run the
 * same parseAndValidateBuyDollarAmount check: an error shows a message and disables save, and
 * success clears the message and enables save. The listener given to setListener receives the
 * resume, details and save events, and it must be set before the fragment resumes.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
 * All state comes from the arguments Bundle, so the fragment should be created through newInstance
 * rather than the bare constructor, or every field stays null or zero.
 */
public class InvestmentsOneTimeTransferBuyCustomEnterDollarAmountFragment extends Fragment {
    /**
     * Argument Bundle keys that pair one-to-one with the fields below. The keys ending in
     * Canonical hold BigDecimal amounts as AmountHelper canonical strings, because the Bundle
     * stores strings here and not BigDecimal.
     */
    private static final String ArgumentKey_BuyDollarAmountGenericError = "ArgumentKey_BuyDollarAmountGenericError";
    private static final String ArgumentKey_BuyDollarAmountHelperText = "ArgumentKey_BuyDollarAmountHelperText";
    private static final String ArgumentKey_BuyDollarAmountHint = "ArgumentKey_BuyDollarAmountHint";
    private static final String ArgumentKey_BuyDollarAmountInitialValueCanonical = "ArgumentKey_BuyDollarAmountInitialValueCanonical";
    private static final String ArgumentKey_BuyDollarAmountMaxLength = "ArgumentKey_BuyDollarAmountMaxLength";
    private static final String ArgumentKey_BuyDollarAmountMinValueCanonical = "ArgumentKey_BuyDollarAmountMinValueCanonical";
    private static final String ArgumentKey_BuyDollarAmountMinValueError = "ArgumentKey_BuyDollarAmountMinValueError";
    private static final String ArgumentKey_CurrentBalance = "ArgumentKey_CurrentBalance";
    private static final String ArgumentKey_CurrentBalanceLabel = "ArgumentKey_CurrentBalanceLabel";
    private static final String ArgumentKey_DetailsButtonLabel = "ArgumentKey_DetailsButtonLabel";
    private static final String ArgumentKey_DetailsButtonListItemContent = "ArgumentKey_DetailsButtonListItemContent";
    private static final String ArgumentKey_DetailsButtonScreenTitle = "ArgumentKey_DetailsButtonScreenTitle";
    private static final String ArgumentKey_DetailsButtonUri = "ArgumentKey_DetailsButtonUri";
    private static final String ArgumentKey_FundName = "ArgumentKey_FundName";
    private static final String ArgumentKey_ListItemContentWithId = "ArgumentKey_ListItemContentWithId";
    private static final String ArgumentKey_RemainingDollarAmountCanonical = "ArgumentKey_RemainingDollarAmountCanonical";
    private static final String ArgumentKey_RemainingDollarAmountLabel = "ArgumentKey_RemainingDollarAmountLabel";
    private static final String ArgumentKey_SaveLabel = "ArgumentKey_SaveLabel";
    private static final String ArgumentKey_TickerSymbolLabel = "ArgumentKey_TickerSymbolLabel";
    private static final String ArgumentKey_TickerSymbolValue = "ArgumentKey_TickerSymbolValue";
    private static final String ArgumentKey_Title = "ArgumentKey_Title";
    private String mBuyDollarAmountGenericError;
    private String mBuyDollarAmountHelperText;
    private String mBuyDollarAmountHint;
    /**
     * Shown in the edit text on creation only when AmountHelper.isPresent accepts it.
     */
    private BigDecimal mBuyDollarAmountInitialValue;
    /**
     * Used as the LengthFilter limit, so it caps how many characters can be typed, not the numeric
     * value; 0 would block all input.
     */
    private int mBuyDollarAmountMaxLength;
    /**
     * Lower bound that applies only to non-zero amounts, because validation accepts zero before it
     * compares against this value.
     */
    private BigDecimal mBuyDollarAmountMinValue;
    private String mBuyDollarAmountMinValueError;
    private String mCurrentBalance;
    private String mCurrentBalanceLabel;
    private String mDetailsButtonLabel;
    private String mDetailsButtonListItemContent;
    private String mDetailsButtonScreenTitle;
    private String mDetailsButtonUri;
    private String mFundName;
    /**
     * Passed back unchanged to the listener on save, so the caller can tell which list item the
     * amount belongs to.
     */
    private String mListItemContentWithId;
    private BigDecimal mRemainingDollarAmount;
    private String mRemainingDollarAmountLabel;
    private String mSaveLabel;
    private String mTickerSymbolLabel;
    private String mTickerSymbolValue;
    private String mTitle;
    /**
     * Called without a null check in onResume, on save and on details clicks, so it must be set
     * before any of these happen.
     */
    private InvestmentsOneTimeTransferBuyCustomEnterDollarAmountListener mInvestmentsOneTimeTransferBuyCustomEnterDollarAmountListener;

    // Converts a BuyDollarAmount EditText number decimal to a BigDecimal
    private static BigDecimal convertBuyDollarAmountEditTextNumberDecimalToBigDecimal(@NonNull String buyDollarAmountEditTextNumberDecimal) throws ParseException {
        // Empty text becomes zero rather than going to the parser, so a cleared field counts as a
        // valid zero amount and not as a parse error.
        return TextUtils.isEmpty(buyDollarAmountEditTextNumberDecimal)
            ? BigDecimal.ZERO
            : CurrencyFormatter.parseCurrency(buyDollarAmountEditTextNumberDecimal);
    }

    // Handles when the save button is clicked
    private void handleSaveButtonClick(@SuppressWarnings("unused") @NonNull View saveButton) {
        // Parse and validate the BuyDollarAmount
        String buyDollarAmountEditText = Objects.requireNonNull(((TextInputEditText) Objects.requireNonNull(getView()).findViewById(R.id.textinputedittext_investmentsonetimetransferbuycustomenterdollaramount_buydollaramount)).getText()).toString();
        // Validation runs again on save because the save button may still be enabled for text that
        // was never checked, such as an initial value set before the text watcher was attached.
        ParseAndValidateBuyDollarAmountResult parseAndValidateBuyDollarAmountResult = parseAndValidateBuyDollarAmount(buyDollarAmountEditText);

        // Bail out if there is an error
        if (parseAndValidateBuyDollarAmountResult.hasError()) {
            // Update view to show BuyDollarAmount error
            updateViewToShowBuyDollarAmountError(parseAndValidateBuyDollarAmountResult.Error);

            // Bail out
            return;
        }

        // Save the BuyDollarAmount
        mInvestmentsOneTimeTransferBuyCustomEnterDollarAmountListener.onInvestmentsOneTimeTransferBuyCustomEnterDollarAmountSaveButtonClick(mListItemContentWithId, parseAndValidateBuyDollarAmountResult.BuyDollarAmount);
    }

    // Returns a new instance of the fragment
    public static InvestmentsOneTimeTransferBuyCustomEnterDollarAmountFragment newInstance(
        @Nullable String p_FundName,
        @Nullable String p_ListItemContentWithId,
        @Nullable String p_CurrentBalanceLabel,
        @Nullable String p_CurrentBalance,
        @Nullable String p_TickerSymbolLabel,
        @Nullable String p_TickerSymbolValue,
        @Nullable String p_DetailsButtonLabel,
        @Nullable String p_DetailsButtonUri,
        @Nullable String p_DetailsButtonScreenTitle,
        @Nullable String p_DetailsButtonListItemContent,
        @Nullable String p_Title,
        @NonNull BigDecimal p_RemainingDollarAmount,
        @Nullable String p_RemainingDollarAmountLabel,
        @NonNull BigDecimal p_BuyDollarAmountInitialValue,
        @Nullable String p_BuyDollarAmountHint,
        @Nullable String p_BuyDollarAmountHelperText,
        @NonNull BigDecimal p_BuyDollarAmountMinValue,
        int p_BuyDollarAmountMaxLength,
        @Nullable String p_BuyDollarAmountMinValueError,
        @Nullable String p_BuyDollarAmountGenericError,
        @Nullable String p_SaveLabel) {
        // Create the fragment
        InvestmentsOneTimeTransferBuyCustomEnterDollarAmountFragment fragment = new InvestmentsOneTimeTransferBuyCustomEnterDollarAmountFragment();

        // Set the fragment arguments
        Bundle arguments = new Bundle();
        // Plain strings go in as they are, and null values are allowed because every text
        // parameter is nullable.
        arguments.putString(ArgumentKey_FundName, p_FundName);
        arguments.putString(ArgumentKey_ListItemContentWithId, p_ListItemContentWithId);
        arguments.putString(ArgumentKey_CurrentBalanceLabel, p_CurrentBalanceLabel);
        arguments.putString(ArgumentKey_CurrentBalance, p_CurrentBalance);
        arguments.putString(ArgumentKey_TickerSymbolLabel, p_TickerSymbolLabel);
        arguments.putString(ArgumentKey_TickerSymbolValue, p_TickerSymbolValue);
        arguments.putString(ArgumentKey_DetailsButtonLabel, p_DetailsButtonLabel);
        arguments.putString(ArgumentKey_DetailsButtonUri, p_DetailsButtonUri);
        arguments.putString(ArgumentKey_DetailsButtonScreenTitle, p_DetailsButtonScreenTitle);
        arguments.putString(ArgumentKey_DetailsButtonListItemContent, p_DetailsButtonListItemContent);
        arguments.putString(ArgumentKey_Title, p_Title);
        // Amounts are written as canonical strings and read back with
        // AmountHelper.fromCanonicalString in onCreate, so the two calls must stay matched.
        arguments.putString(ArgumentKey_RemainingDollarAmountCanonical, AmountHelper.toCanonicalString(p_RemainingDollarAmount));
        arguments.putString(ArgumentKey_RemainingDollarAmountLabel, p_RemainingDollarAmountLabel);
        arguments.putString(ArgumentKey_BuyDollarAmountInitialValueCanonical, AmountHelper.toCanonicalString(p_BuyDollarAmountInitialValue));
        arguments.putString(ArgumentKey_BuyDollarAmountHint, p_BuyDollarAmountHint);
        arguments.putString(ArgumentKey_BuyDollarAmountHelperText, p_BuyDollarAmountHelperText);
        arguments.putString(ArgumentKey_BuyDollarAmountMinValueCanonical, AmountHelper.toCanonicalString(p_BuyDollarAmountMinValue));
        // The only int argument; if it were missing, getInt would return 0 in onCreate.
        arguments.putInt(ArgumentKey_BuyDollarAmountMaxLength, p_BuyDollarAmountMaxLength);
        arguments.putString(ArgumentKey_BuyDollarAmountMinValueError, p_BuyDollarAmountMinValueError);
        arguments.putString(ArgumentKey_BuyDollarAmountGenericError, p_BuyDollarAmountGenericError);
        arguments.putString(ArgumentKey_SaveLabel, p_SaveLabel);
        // Arguments are set before the fragment is attached, so onCreate can read them.
        fragment.setArguments(arguments);

        // Return the fragment
        return fragment;
    }

    // Parse and validate the BuyDollarAmount
    private ParseAndValidateBuyDollarAmountResult parseAndValidateBuyDollarAmount(@NonNull String buyDollarAmountEditText) {
        // Get the BuyDollarAmount
        BigDecimal buyDollarAmount;
        // Checks run in order: parse, then scale, then zero, then minimum, and the first failure
        // returns. For example, with a minimum of 25, "12.345" fails on scale 3 with the generic
        // error, "10" fails with the minimum error, and "", "0" and "30.50" all succeed.
        try {
            // A ParseException from the currency parser becomes the generic error, not a crash.
            buyDollarAmount = convertBuyDollarAmountEditTextNumberDecimalToBigDecimal(buyDollarAmountEditText);
        } catch (ParseException e) {
            // Return with error
            return new ParseAndValidateBuyDollarAmountResult(mBuyDollarAmountGenericError);
        }

        // Check if the number of decimal places are too much
        if (buyDollarAmount.scale() > 2) {
            // Return with error
            return new ParseAndValidateBuyDollarAmountResult(mBuyDollarAmountGenericError);
        }

        // Check if the BuyDollarAmount is acceptable
        if (AmountHelper.isZero(buyDollarAmount)) {
            // Return with success
            return new ParseAndValidateBuyDollarAmountResult(buyDollarAmount);
        } else if (AmountHelper.isLessThan(buyDollarAmount, mBuyDollarAmountMinValue)) {
            // Return with error
            return new ParseAndValidateBuyDollarAmountResult(mBuyDollarAmountMinValueError);
        }

        // Return with success
        return new ParseAndValidateBuyDollarAmountResult(buyDollarAmount);
    }

    // Hide the BuyDollarAmount error
    private void updateViewToHideBuyDollarAmountError() {
        // Hide the BuyDollarAmount TextInputLayout error
        TextInputLayout buyDollarAmountTextInputLayout = Objects.requireNonNull(getView()).findViewById(R.id.textinputlayout_investmentsonetimetransferbuycustomenterdollaramount_buydollaramount);
        // Clearing the error must go with enabling save, so the error message and the button state
        // always agree.
        TextInputErrorHelper.clearError(buyDollarAmountTextInputLayout);

        // Enable the save button
        MaterialButton saveButton = Objects.requireNonNull(getView()).findViewById(R.id.button_investmentsonetimetransferbuycustomenterdollaramount_save);
        saveButton.setEnabled(true);
    }

    // Update the view with the BuyDollarAmount error
    private void updateViewToShowBuyDollarAmountError(@NonNull String buyDollarAmountErrorString) {
        // Update the BuyDollarAmount TextInputLayout error
        TextInputLayout buyDollarAmountTextInputLayout = Objects.requireNonNull(getView()).findViewById(R.id.textinputlayout_investmentsonetimetransferbuycustomenterdollaramount_buydollaramount);
        // The message shown here is the error text from the validation result, either the generic
        // one or the minimum-value one.
        TextInputErrorHelper.showError(buyDollarAmountTextInputLayout, buyDollarAmountErrorString);

        // Disable the save button
        MaterialButton saveButton = Objects.requireNonNull(getView()).findViewById(R.id.button_investmentsonetimetransferbuycustomenterdollaramount_save);
        // Disabling save stops a click while an error shows, but handleSaveButtonClick still
        // validates again on its own.
        saveButton.setEnabled(false);
    }

    /**
     * Copies every argument into a field once. If there are no arguments, the strings and amounts
     * stay null and the max length stays 0.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Call super
        super.onCreate(savedInstanceState);

        // Handle arguments
        if (getArguments() != null) {
            // Keys must match those written in newInstance exactly; a wrong key gives null, not an
            // error.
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
            // Canonical strings are turned back into BigDecimal here, the reverse of newInstance.
            mRemainingDollarAmount = AmountHelper.fromCanonicalString(getArguments().getString(ArgumentKey_RemainingDollarAmountCanonical));
            mRemainingDollarAmountLabel = getArguments().getString(ArgumentKey_RemainingDollarAmountLabel);
            mBuyDollarAmountInitialValue = AmountHelper.fromCanonicalString(getArguments().getString(ArgumentKey_BuyDollarAmountInitialValueCanonical));
            mBuyDollarAmountHint = getArguments().getString(ArgumentKey_BuyDollarAmountHint);
            mBuyDollarAmountHelperText = getArguments().getString(ArgumentKey_BuyDollarAmountHelperText);
            mBuyDollarAmountMinValue = AmountHelper.fromCanonicalString(getArguments().getString(ArgumentKey_BuyDollarAmountMinValueCanonical));
            // getInt returns 0 when the key is absent, which would make the LengthFilter below
            // reject every character.
            mBuyDollarAmountMaxLength = getArguments().getInt(ArgumentKey_BuyDollarAmountMaxLength);
            mBuyDollarAmountMinValueError = getArguments().getString(ArgumentKey_BuyDollarAmountMinValueError);
            mBuyDollarAmountGenericError = getArguments().getString(ArgumentKey_BuyDollarAmountGenericError);
            mSaveLabel = getArguments().getString(ArgumentKey_SaveLabel);
        }
    }

    /**
     * Binds the argument fields to the inflated layout and wires the text watcher and both
     * buttons. It relies on onCreate having already filled the fields.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the view
        View view = inflater.inflate(R.layout.fragment_investmentsonetimetransferbuycustomenterdollaramount, container, false);

        // Initialize the current balance views
        TextView currentBalanceLabelTextView = view.findViewById(R.id.textview_investmentsonetimetransferbuycustomenterdollaramount_currentbalancelabel);
        currentBalanceLabelTextView.setText(mCurrentBalanceLabel);
        TextView currentBalanceTextView = view.findViewById(R.id.textview_investmentsonetimetransferbuycustomenterdollaramount_currentbalance);
        currentBalanceTextView.setText(mCurrentBalance);

        // Initialize the ticker symbol views
        TextView tickerSymbolLabelTextView = view.findViewById(R.id.textview_investmentsonetimetransferbuycustomenterdollaramount_tickersymbollabel);
        tickerSymbolLabelTextView.setText(mTickerSymbolLabel);
        TextView tickerSymbolValueTextView = view.findViewById(R.id.textview_investmentsonetimetransferbuycustomenterdollaramount_tickersymbolvalue);
        tickerSymbolValueTextView.setText(mTickerSymbolValue);

        // Initialize the details button
        MaterialButton detailsButton = view.findViewById(R.id.button_investmentsonetimetransferbuycustomenterdollaramount_details);
        detailsButton.setText(mDetailsButtonLabel);
        ThemeViewHelper.tintMaterialButton(detailsButton);
        // The details URI, screen title and list item content from the arguments go straight to
        // the listener; the fragment does nothing else with them.
        detailsButton.setOnClickListener(v -> mInvestmentsOneTimeTransferBuyCustomEnterDollarAmountListener.onInvestmentsOneTimeTransferBuyCustomEnterDollarAmountDetailsButtonClick(mDetailsButtonUri, mDetailsButtonScreenTitle, mDetailsButtonListItemContent));

        // Initialize the title view
        TextView titleTextView = view.findViewById(R.id.textview_investmentsonetimetransferbuycustomenterdollaramount_title);
        titleTextView.setText(mTitle);

        // Initialize the remaining dollar amount view
        TextView remainingDollarAmountTextView = view.findViewById(R.id.textview_investmentsonetimetransferbuycustomenterdollaramount_remainingdollaramount);
        // The remaining amount is formatted as currency and combined with its label through a
        // two-argument string resource.
        remainingDollarAmountTextView.setText(getString(R.string.investmentsonetimetransferbuycustomenterdollaramount_remainingformat, CurrencyFormatter.format(mRemainingDollarAmount), mRemainingDollarAmountLabel));

        // Initialize the BuyDollarAmount TextInputLayout
        TextInputLayout buyDollarAmountTextInputLayout = view.findViewById(R.id.textinputlayout_investmentsonetimetransferbuycustomenterdollaramount_buydollaramount);
        // Error display is turned on up front, so later showError and clearError calls act on a
        // layout that already reserves room for the message.
        buyDollarAmountTextInputLayout.setErrorEnabled(true);
        ThemeViewHelper.tintTextInputLayout(buyDollarAmountTextInputLayout);
        buyDollarAmountTextInputLayout.setHint(mBuyDollarAmountHint);
        buyDollarAmountTextInputLayout.setHelperText(mBuyDollarAmountHelperText);

        // Initialize the BuyDollarAmount TextInputEditText
        TextInputEditText buyDollarAmountTextInputEditText = view.findViewById(R.id.textinputedittext_investmentsonetimetransferbuycustomenterdollaramount_buydollaramount);
        // The initial value is written before the text watcher is added below, so it is not
        // validated when the view is created and the save button keeps its layout default.
        if (AmountHelper.isPresent(mBuyDollarAmountInitialValue)) {
            buyDollarAmountTextInputEditText.setText(CurrencyFormatter.formatAmount(mBuyDollarAmountInitialValue));
        }
        // Setting the filter array replaces any input filters set in the layout with this one
        // length filter.
        buyDollarAmountTextInputEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(mBuyDollarAmountMaxLength)});
        // Watches each edit, so the error message and save button track the current text as the
        // user types.
        buyDollarAmountTextInputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Intentionally unused
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Intentionally unused
            }

            // Runs after every change, including deletions, so clearing the field gives the valid
            // zero amount and enables save.
            @Override
            public void afterTextChanged(Editable s) {
                // Validate the BuyDollarAmount
                String buyDollarAmountEditText = s.toString();
                // Shares the same validation as the save click, so live feedback and the final
                // save check cannot disagree.
                ParseAndValidateBuyDollarAmountResult parseAndValidateBuyDollarAmountResult = parseAndValidateBuyDollarAmount(buyDollarAmountEditText);

                // Update view based on validation result
                if (parseAndValidateBuyDollarAmountResult.hasError()) {
                    // Update view to show dollar amount error
                    updateViewToShowBuyDollarAmountError(parseAndValidateBuyDollarAmountResult.Error);
                } else {
                    // Update view to hide dollar amount error
                    updateViewToHideBuyDollarAmountError();
                }
            }
        });

        // Initialize the save button
        MaterialButton saveButton = view.findViewById(R.id.button_investmentsonetimetransferbuycustomenterdollaramount_save);
        ThemeViewHelper.tintRaisedButton(saveButton);
        saveButton.setText(mSaveLabel);
        // Save goes through handleSaveButtonClick, which reads the text from the fragment's
        // current view and reports the parsed amount to the listener.
        saveButton.setOnClickListener(this::handleSaveButtonClick);

        // Return the view
        return view;
    }

    @Override
    public void onResume() {
        // The listener is told the fund name on each resume, not just the first, so it can react
        // every time the screen returns to the foreground.
        super.onResume();

        // Notify listener that we've resumed
        mInvestmentsOneTimeTransferBuyCustomEnterDollarAmountListener.onInvestmentsOneTimeTransferBuyCustomEnterDollarAmountResume(mFundName);
    }

    // Sets the listener
    public void setListener(@Nullable InvestmentsOneTimeTransferBuyCustomEnterDollarAmountListener listener) {
        // Null is accepted here, but a null listener makes the resume, save or details callback
        // throw.
        mInvestmentsOneTimeTransferBuyCustomEnterDollarAmountListener = listener;
    }

    // Parse and validate dollar amount result
    private static class ParseAndValidateBuyDollarAmountResult {
        /**
         * Exactly one of these two fields is set, depending on which constructor made the result;
         * the other stays null.
         */
        String Error;
        BigDecimal BuyDollarAmount;

        // Parse and validate dollar amount success constructor
        ParseAndValidateBuyDollarAmountResult(@NonNull BigDecimal buyDollarAmount) {
            // Success result: Error stays null, so hasError returns false.
            this.BuyDollarAmount = buyDollarAmount;
        }

        // Parse and validate dollar amount error constructor
        ParseAndValidateBuyDollarAmountResult(@Nullable String error) {
            // Error result: BuyDollarAmount stays null, so callers must check hasError before
            // reading it.
            this.Error = error;
        }

        // Returns whether there is an error or not
        boolean hasError() {
            // An error is detected only by non-empty message text, so an empty message would read
            // as success.
            return !TextUtils.isEmpty(Error);
        }
    }

    /**
     * Callbacks the host provides to handle navigation to details, the resume notice and saving
     * the entered amount.
     */
    public interface InvestmentsOneTimeTransferBuyCustomEnterDollarAmountListener {
        /**
         * Fired by the details button, with the three details values from the arguments, which may
         * be null.
         */
        void onInvestmentsOneTimeTransferBuyCustomEnterDollarAmountDetailsButtonClick(
                @Nullable String detailsButtonUri,
                @Nullable String detailsButtonScreenTitle,
                @Nullable String detailsButtonListItemContent);

        /**
         * Fired from onResume, with the fund name argument.
         */
        void onInvestmentsOneTimeTransferBuyCustomEnterDollarAmountResume(@Nullable String fundName);

        /**
         * Fired only after validation succeeds, with the list item id from the arguments and an
         * amount of at most two decimal places that is either zero or at least the minimum.
         */
        void onInvestmentsOneTimeTransferBuyCustomEnterDollarAmountSaveButtonClick(
                @Nullable String listItemContentWithId,
                @NonNull BigDecimal buyDollarAmount);
    }
}

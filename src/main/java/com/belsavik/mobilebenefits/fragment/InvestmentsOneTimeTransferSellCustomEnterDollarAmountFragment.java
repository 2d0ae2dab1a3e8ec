/*
 * Shows a screen for entering a dollar amount to sell from one fund, checks each entry against a
 * maximum, a minimum and a two-decimal rule, and hands a valid amount to a listener. A caller
 * builds it with newInstance, which packs every label, limit and error message into the argument
 * bundle. onCreate unpacks them into fields, and onCreateView binds them to the inflated layout.
 * Each edit and each save click run the same parseAndValidateSellDollarAmount, whose result either
 * shows an error and disables save or clears the error and enables it. The listener receives the
 * resume event, details clicks and the accepted amount, so setListener must run before the
 * fragment is resumed.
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

public class InvestmentsOneTimeTransferSellCustomEnterDollarAmountFragment extends Fragment
{
    /**
     * Callback the host implements. The fragment does no navigation or saving itself; it forwards
     * each of these events with the values it was built with.
     */
    public interface InvestmentsOneTimeTransferSellCustomEnterDollarAmountListener
    {
        /**
         * Receives the details button's stored URI, screen title and list item content unchanged.
         */
        void onInvestmentsOneTimeTransferSellCustomEnterDollarAmountDetailsButtonClick(String url, String title, String listItemContent);
        /**
         * Called from onResume with the fund name as the event name, so it fires again each time
         * the fragment comes back to the foreground.
         */
        void onInvestmentsOneTimeTransferSellCustomEnterDollarAmountResume(String screenEventName);
        /**
         * Called only after validation passes. The amount is zero when the field is empty;
         * otherwise it has scale at most two and satisfied the max and min rules.
         */
        void onInvestmentsOneTimeTransferSellCustomEnterDollarAmountSaveButtonClick(String listItemContentWithId, BigDecimal sellDollarAmount);
    }

    /**
     * Bundle keys shared by newInstance and onCreate. A new argument needs a key here, a put in
     * newInstance and a matching get in onCreate, or it silently reads back as null or zero.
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
     * The keys ending in Canonical hold amounts as strings made by AmountHelper.toCanonicalString,
     * since the bundle stores them as strings rather than BigDecimal. onCreate turns them back
     * with AmountHelper.fromCanonicalString.
     */
    private static final String ArgumentKey_SellDollarAmountInitialValueCanonical = "ArgumentKey_SellDollarAmountInitialValueCanonical";
    private static final String ArgumentKey_SellDollarAmountHint = "ArgumentKey_SellDollarAmountHint";
    private static final String ArgumentKey_SellDollarAmountHelperText = "ArgumentKey_SellDollarAmountHelperText";
    private static final String ArgumentKey_SellDollarAmountMinValueCanonical = "ArgumentKey_SellDollarAmountMinValueCanonical";
    private static final String ArgumentKey_SellDollarAmountMaxValueCanonical = "ArgumentKey_SellDollarAmountMaxValueCanonical";
    private static final String ArgumentKey_SellDollarAmountMaxValueError = "ArgumentKey_SellDollarAmountMaxValueError";
    /**
     * Stored with putInt, unlike the other values, and read with getInt, which yields zero when
     * the key is absent.
     */
    private static final String ArgumentKey_SellDollarAmountMaxLength = "ArgumentKey_SellDollarAmountMaxLength";
    private static final String ArgumentKey_SellDollarAmountLiquidationError = "ArgumentKey_SellDollarAmountLiquidationError";
    private static final String ArgumentKey_SellDollarAmountMinValueError = "ArgumentKey_SellDollarAmountMinValueError";
    private static final String ArgumentKey_SellDollarAmountGenericError = "ArgumentKey_SellDollarAmountGenericError";
    private static final String ArgumentKey_SaveLabel = "ArgumentKey_SaveLabel";

    /**
     * Copies of the arguments, filled once in onCreate and only read afterwards by the view setup
     * and validation code.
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
     * Prefill for the entry field. onCreateView writes it only when AmountHelper.isPresent accepts
     * it.
     */
    private BigDecimal mSellDollarAmountInitialValue;
    private String mSellDollarAmountHint;
    private String mSellDollarAmountHelperText;
    /**
     * Lower bound for a partial sale. parseAndValidateSellDollarAmount compares it with the
     * maximum to choose between the minimum error and the liquidation error.
     */
    private BigDecimal mSellDollarAmountMinValue;
    /**
     * Upper bound, treated as the balance available to sell. Anything above it is rejected before
     * the minimum is looked at.
     */
    private BigDecimal mSellDollarAmountMaxValue;
    /**
     * Character limit for the entry field, applied through an InputFilter.LengthFilter in
     * onCreateView.
     */
    private int mSellDollarAmountMaxLength;
    private String mSellDollarAmountLiquidationError;
    private String mSellDollarAmountMaxValueError;
    private String mSellDollarAmountMinValueError;
    private String mSellDollarAmountGenericError;
    private String mSaveLabel;
    /**
     * Set only through setListener and called without a null check by onResume, the details button
     * and the save button.
     */
    private InvestmentsOneTimeTransferSellCustomEnterDollarAmountListener mInvestmentsOneTimeTransferSellCustomEnterDollarAmountListener;

    /**
     * Factory the host must use instead of the constructor, so the values survive in the arguments
     * bundle when the framework recreates the fragment. The three amounts are converted to
     * canonical strings. The parameter order puts the max error before the max length and the
     * liquidation error after the generic error, so positional callers must match it exactly.
     */
    public static InvestmentsOneTimeTransferSellCustomEnterDollarAmountFragment newInstance(
            String fundName,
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
            BigDecimal sellDollarAmountMinValueCanonical,
            BigDecimal sellDollarAmountMaxValueCanonical,
            String sellDollarAmountMaxValueError,
            int sellDollarAmountMaxLength,
            String sellDollarAmountMinValueError,
            String sellDollarAmountGenericError,
            String sellDollarAmountLiquidationError,
            String saveLabel)
    {
        InvestmentsOneTimeTransferSellCustomEnterDollarAmountFragment fragment = new InvestmentsOneTimeTransferSellCustomEnterDollarAmountFragment();
        Bundle arguments = new Bundle();
        arguments.putString(InvestmentsOneTimeTransferSellCustomEnterDollarAmountFragment.ArgumentKey_FundName, fundName);
        arguments.putString(InvestmentsOneTimeTransferSellCustomEnterDollarAmountFragment.ArgumentKey_ListItemContentWithId, listItemContentWithId);
        arguments.putString(InvestmentsOneTimeTransferSellCustomEnterDollarAmountFragment.ArgumentKey_CurrentBalanceLabel, currentBalanceLabel);
        arguments.putString(InvestmentsOneTimeTransferSellCustomEnterDollarAmountFragment.ArgumentKey_CurrentBalance, currentBalance);
        arguments.putString(InvestmentsOneTimeTransferSellCustomEnterDollarAmountFragment.ArgumentKey_TickerSymbolLabel, tickerSymbolLabel);
        arguments.putString(InvestmentsOneTimeTransferSellCustomEnterDollarAmountFragment.ArgumentKey_TickerSymbolValue, tickerSymbolValue);
        arguments.putString(InvestmentsOneTimeTransferSellCustomEnterDollarAmountFragment.ArgumentKey_DetailsButtonLabel, detailsButtonLabel);
        arguments.putString(InvestmentsOneTimeTransferSellCustomEnterDollarAmountFragment.ArgumentKey_DetailsButtonUri, detailsButtonUri);
        arguments.putString(InvestmentsOneTimeTransferSellCustomEnterDollarAmountFragment.ArgumentKey_DetailsButtonScreenTitle, detailsButtonScreenTitle);
        arguments.putString(InvestmentsOneTimeTransferSellCustomEnterDollarAmountFragment.ArgumentKey_DetailsButtonListItemContent, detailsButtonListItemContent);
        arguments.putString(InvestmentsOneTimeTransferSellCustomEnterDollarAmountFragment.ArgumentKey_Title, title);
        arguments.putString(InvestmentsOneTimeTransferSellCustomEnterDollarAmountFragment.ArgumentKey_SellDollarAmountInitialValueCanonical, AmountHelper.toCanonicalString(sellDollarAmountInitialValue));
        arguments.putString(InvestmentsOneTimeTransferSellCustomEnterDollarAmountFragment.ArgumentKey_SellDollarAmountHint, sellDollarAmountHint);
        arguments.putString(InvestmentsOneTimeTransferSellCustomEnterDollarAmountFragment.ArgumentKey_SellDollarAmountHelperText, sellDollarAmountHelperText);
        arguments.putString(InvestmentsOneTimeTransferSellCustomEnterDollarAmountFragment.ArgumentKey_SellDollarAmountMinValueCanonical, AmountHelper.toCanonicalString(sellDollarAmountMinValueCanonical));
        arguments.putString(InvestmentsOneTimeTransferSellCustomEnterDollarAmountFragment.ArgumentKey_SellDollarAmountMaxValueCanonical, AmountHelper.toCanonicalString(sellDollarAmountMaxValueCanonical));
        arguments.putString(InvestmentsOneTimeTransferSellCustomEnterDollarAmountFragment.ArgumentKey_SellDollarAmountMaxValueError, sellDollarAmountMaxValueError);
        arguments.putInt(InvestmentsOneTimeTransferSellCustomEnterDollarAmountFragment.ArgumentKey_SellDollarAmountMaxLength, sellDollarAmountMaxLength);
        arguments.putString(InvestmentsOneTimeTransferSellCustomEnterDollarAmountFragment.ArgumentKey_SellDollarAmountMinValueError, sellDollarAmountMinValueError);
        arguments.putString(InvestmentsOneTimeTransferSellCustomEnterDollarAmountFragment.ArgumentKey_SellDollarAmountGenericError, sellDollarAmountGenericError);
        arguments.putString(InvestmentsOneTimeTransferSellCustomEnterDollarAmountFragment.ArgumentKey_SellDollarAmountLiquidationError, sellDollarAmountLiquidationError);
        arguments.putString(InvestmentsOneTimeTransferSellCustomEnterDollarAmountFragment.ArgumentKey_SaveLabel, saveLabel);
        // setArguments must run before the fragment is attached; onCreate reads these same keys
        // back.
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Empty public constructor the framework needs to recreate the fragment. State comes only from
     * the arguments set by newInstance.
     */
    public InvestmentsOneTimeTransferSellCustomEnterDollarAmountFragment()
    {
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Without arguments every field keeps its default: strings and amounts stay null and the
        // max length stays zero.
        if (getArguments() != null)
        {
            mFundName = getArguments().getString(InvestmentsOneTimeTransferSellCustomEnterDollarAmountFragment.ArgumentKey_FundName);
            mListItemContentWithId = getArguments().getString(InvestmentsOneTimeTransferSellCustomEnterDollarAmountFragment.ArgumentKey_ListItemContentWithId);
            mCurrentBalanceLabel = getArguments().getString(InvestmentsOneTimeTransferSellCustomEnterDollarAmountFragment.ArgumentKey_CurrentBalanceLabel);
            mCurrentBalance = getArguments().getString(InvestmentsOneTimeTransferSellCustomEnterDollarAmountFragment.ArgumentKey_CurrentBalance);
            mTickerSymbolLabel = getArguments().getString(InvestmentsOneTimeTransferSellCustomEnterDollarAmountFragment.ArgumentKey_TickerSymbolLabel);
            mTickerSymbolValue = getArguments().getString(InvestmentsOneTimeTransferSellCustomEnterDollarAmountFragment.ArgumentKey_TickerSymbolValue);
            mDetailsButtonLabel = getArguments().getString(InvestmentsOneTimeTransferSellCustomEnterDollarAmountFragment.ArgumentKey_DetailsButtonLabel);
            mDetailsButtonUri = getArguments().getString(InvestmentsOneTimeTransferSellCustomEnterDollarAmountFragment.ArgumentKey_DetailsButtonUri);
            mDetailsButtonScreenTitle = getArguments().getString(InvestmentsOneTimeTransferSellCustomEnterDollarAmountFragment.ArgumentKey_DetailsButtonScreenTitle);
            mDetailsButtonListItemContent = getArguments().getString(InvestmentsOneTimeTransferSellCustomEnterDollarAmountFragment.ArgumentKey_DetailsButtonListItemContent);
            mTitle = getArguments().getString(InvestmentsOneTimeTransferSellCustomEnterDollarAmountFragment.ArgumentKey_Title);
            // The amounts are rebuilt from their canonical strings so that validation compares
            // BigDecimal values rather than text.
            mSellDollarAmountInitialValue = AmountHelper.fromCanonicalString(getArguments().getString(InvestmentsOneTimeTransferSellCustomEnterDollarAmountFragment.ArgumentKey_SellDollarAmountInitialValueCanonical));
            mSellDollarAmountHint = getArguments().getString(InvestmentsOneTimeTransferSellCustomEnterDollarAmountFragment.ArgumentKey_SellDollarAmountHint);
            mSellDollarAmountHelperText = getArguments().getString(InvestmentsOneTimeTransferSellCustomEnterDollarAmountFragment.ArgumentKey_SellDollarAmountHelperText);
            mSellDollarAmountMinValue = AmountHelper.fromCanonicalString(getArguments().getString(InvestmentsOneTimeTransferSellCustomEnterDollarAmountFragment.ArgumentKey_SellDollarAmountMinValueCanonical));
            mSellDollarAmountMaxValue = AmountHelper.fromCanonicalString(getArguments().getString(InvestmentsOneTimeTransferSellCustomEnterDollarAmountFragment.ArgumentKey_SellDollarAmountMaxValueCanonical));
            mSellDollarAmountMaxValueError = getArguments().getString(InvestmentsOneTimeTransferSellCustomEnterDollarAmountFragment.ArgumentKey_SellDollarAmountMaxValueError);
            mSellDollarAmountMaxLength = getArguments().getInt(InvestmentsOneTimeTransferSellCustomEnterDollarAmountFragment.ArgumentKey_SellDollarAmountMaxLength);
            mSellDollarAmountMinValueError = getArguments().getString(InvestmentsOneTimeTransferSellCustomEnterDollarAmountFragment.ArgumentKey_SellDollarAmountMinValueError);
            mSellDollarAmountGenericError = getArguments().getString(InvestmentsOneTimeTransferSellCustomEnterDollarAmountFragment.ArgumentKey_SellDollarAmountGenericError);
            mSellDollarAmountLiquidationError = getArguments().getString(InvestmentsOneTimeTransferSellCustomEnterDollarAmountFragment.ArgumentKey_SellDollarAmountLiquidationError);
            mSaveLabel = getArguments().getString(InvestmentsOneTimeTransferSellCustomEnterDollarAmountFragment.ArgumentKey_SaveLabel);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated without attaching to the container, because the fragment manager adds the
        // returned view itself.
        View view = inflater.inflate(R.layout.fragment_investmentsonetimetransfersellcustomenterdollaramount, container, false);

        TextView currentBalanceLabel = view.findViewById(R.id.textview_investmentsonetimetransfersellcustomenterdollaramount_currentbalancelabel);
        currentBalanceLabel.setText(mCurrentBalanceLabel);
        TextView currentBalance = view.findViewById(R.id.textview_investmentsonetimetransfersellcustomenterdollaramount_currentbalance);
        currentBalance.setText(mCurrentBalance);

        TextView tickerSymbolLabel = view.findViewById(R.id.textview_investmentsonetimetransfersellcustomenterdollaramount_tickersymbollabel);
        tickerSymbolLabel.setText(mTickerSymbolLabel);
        TextView tickerSymbolValue = view.findViewById(R.id.textview_investmentsonetimetransfersellcustomenterdollaramount_tickersymbolvalue);
        tickerSymbolValue.setText(mTickerSymbolValue);

        MaterialButton detailsButton = view.findViewById(R.id.button_investmentsonetimetransfersellcustomenterdollaramount_details);
        detailsButton.setText(mDetailsButtonLabel);
        ThemeViewHelper.tintMaterialButton(detailsButton);
        // The listener field is read when the button is clicked, not when the handler is created.
        // setListener may therefore run after onCreateView, as long as it runs before a click.
        detailsButton.setOnClickListener(button ->
                mInvestmentsOneTimeTransferSellCustomEnterDollarAmountListener.onInvestmentsOneTimeTransferSellCustomEnterDollarAmountDetailsButtonClick(mDetailsButtonUri, mDetailsButtonScreenTitle, mDetailsButtonListItemContent)
        );

        TextView title = view.findViewById(R.id.textview_investmentsonetimetransfersellcustomenterdollaramount_title);
        title.setText(mTitle);

        TextInputLayout sellDollarAmountLayout = view.findViewById(R.id.textinputlayout_investmentsonetimetransfersellcustomenterdollaramount_selldollaramount);
        // Error display is turned on up front so the layout keeps room for the error text that the
        // watcher shows and clears.
        sellDollarAmountLayout.setErrorEnabled(true);
        ThemeViewHelper.tintTextInputLayout(sellDollarAmountLayout);
        sellDollarAmountLayout.setHint(mSellDollarAmountHint);
        sellDollarAmountLayout.setHelperText(mSellDollarAmountHelperText);
        TextInputEditText sellDollarAmount = view.findViewById(R.id.textinputedittext_investmentsonetimetransfersellcustomenterdollaramount_selldollaramount);

        // The prefill is set before the length filter and the watcher are attached, so here it is
        // neither truncated nor validated. It is first checked when the user edits it or taps
        // save.
        if (AmountHelper.isPresent(mSellDollarAmountInitialValue))
        {
            sellDollarAmount.setText(CurrencyFormatter.formatAmount(mSellDollarAmountInitialValue));
        }

        // setFilters replaces any filters the layout declared with this one. With a max length of
        // zero, no character can be typed.
        InputFilter sellDollarAmountLengthFilter = new InputFilter.LengthFilter(mSellDollarAmountMaxLength);
        sellDollarAmount.setFilters(new InputFilter[]{sellDollarAmountLengthFilter});
        // Validates the whole text after every change, so the error and the save button's enabled
        // state always match the current entry. Only afterTextChanged does any work.
        sellDollarAmount.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                String sellDollarAmountString = s.toString();
                // For example, with max 500 and min 150, text parsing to 1, then 12, then 120
                // shows the minimum error each time. Text parsing to 1200 then gets the max error.
                ParseAndValidateSellDollarAmountResult parseAndValidateSellDollarAmountResult = parseAndValidateSellDollarAmount(sellDollarAmountString);
                if (parseAndValidateSellDollarAmountResult.hasError()) {
                    updateViewToShowSellDollarAmountError(parseAndValidateSellDollarAmountResult.Error);
                }
                else {
                    updateViewToHideSellDollarAmountError();
                }
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        MaterialButton saveButton = view.findViewById(R.id.button_investmentsonetimetransfersellcustomenterdollaramount_save);
        ThemeViewHelper.tintRaisedButton(saveButton);
        saveButton.setText(mSaveLabel);
        // The click handler re-reads and re-validates the field instead of trusting the watcher's
        // last result, which also covers an unedited prefill.
        saveButton.setOnClickListener(button -> handleSaveButtonClick(button));

        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Runs on every resume, not just the first, so the host gets the event each time the
        // screen returns.
        mInvestmentsOneTimeTransferSellCustomEnterDollarAmountListener.onInvestmentsOneTimeTransferSellCustomEnterDollarAmountResume(mFundName);
    }

    /**
     * Must be called before the fragment resumes. The reference is not kept in the arguments, so a
     * recreated fragment needs it set again.
     */
    public void setListener(InvestmentsOneTimeTransferSellCustomEnterDollarAmountListener listener)
    {
        mInvestmentsOneTimeTransferSellCustomEnterDollarAmountListener = listener;
    }

    /**
     * Holds either an amount or an error message. Each constructor fills one field and leaves the
     * other null.
     */
    private static class ParseAndValidateSellDollarAmountResult {
        BigDecimal SellDollarAmount;
        String Error;

        ParseAndValidateSellDollarAmountResult(BigDecimal SellDollarAmount) {
            this.SellDollarAmount = SellDollarAmount;
        }

        ParseAndValidateSellDollarAmountResult(String Error) {
            this.Error = Error;
        }

        /**
         * Success is decided by the message, not the amount. An error result built from a null or
         * empty message therefore reads as success with a null amount.
         */
        boolean hasError() {
            return !TextUtils.isEmpty(Error);
        }
    }

    /**
     * Checks run in a fixed order and the first failure wins: parse, scale, zero, max, then
     * liquidation or minimum. For example, with max 100 and min 50, an entry of 75.5 passes every
     * check. An entry of 100.001 fails the scale check before the max is compared.
     */
    private ParseAndValidateSellDollarAmountResult parseAndValidateSellDollarAmount(String sellDollarAmountString) {
        BigDecimal sellDollarAmount;
        try {
            sellDollarAmount = convertSellDollarAmountEditTextNumberDecimalToBigDecimal(sellDollarAmountString);
        } catch (ParseException e) {
            return new ParseAndValidateSellDollarAmountResult(mSellDollarAmountGenericError);
        }
        // More than two decimal places is not a valid dollar amount
        if (sellDollarAmount.scale() > 2) {
            return new ParseAndValidateSellDollarAmountResult(mSellDollarAmountGenericError);
        }
        // Zero, which includes an empty field, passes before max and min are compared, so it never
        // gets the minimum or liquidation error.
        if (AmountHelper.isZero(sellDollarAmount)) {
            return new ParseAndValidateSellDollarAmountResult(sellDollarAmount);
        }
        // With max and min equal, say both 100, the liquidation rule cannot trigger. The minimum
        // rule then accepts only 100, since 101 already failed the max check.
        BigDecimal balanceAmount = mSellDollarAmountMaxValue;
        BigDecimal balanceMinimumAmount = mSellDollarAmountMinValue;
        // A value exactly equal to the max passes this check; only strictly larger values fail.
        if (AmountHelper.isGreaterThan(sellDollarAmount, balanceAmount)) {
            return new ParseAndValidateSellDollarAmountResult(mSellDollarAmountMaxValueError);
        }
        // When max is below min, only the whole balance can be sold, because larger amounts were
        // already rejected. For example, with max 100 and min 150, entering 50 gets the
        // liquidation error and entering 100 passes.
        if (AmountHelper.isLessThan(balanceAmount, balanceMinimumAmount) &&
                AmountHelper.isLessThan(sellDollarAmount, balanceAmount)) {
            return new ParseAndValidateSellDollarAmountResult(mSellDollarAmountLiquidationError);
        }
        // This applies only when max is at or above min. For example, with max 500 and min 150,
        // entering 50 gets the minimum error and entering 150 passes.
        if (AmountHelper.isGreaterThanOrEqual(balanceAmount, balanceMinimumAmount) &&
                AmountHelper.isLessThan(sellDollarAmount, balanceMinimumAmount)) {
            return new ParseAndValidateSellDollarAmountResult(mSellDollarAmountMinValueError);
        }
        return new ParseAndValidateSellDollarAmountResult(sellDollarAmount);
    }

    /**
     * Only a null or zero-length string maps to zero. Whitespace or other text goes to
     * CurrencyFormatter.parseCurrency, and any ParseException it throws reaches the caller.
     */
    private static BigDecimal convertSellDollarAmountEditTextNumberDecimalToBigDecimal(String sellDollarAmountNumberDecimal) throws ParseException {
        // BigDecimal.ZERO has scale zero, so this result also passes the caller's scale check and
        // reaches its zero branch.
        if (TextUtils.isEmpty(sellDollarAmountNumberDecimal)) {
            return BigDecimal.ZERO;
        }
        return CurrencyFormatter.parseCurrency(sellDollarAmountNumberDecimal);
    }

    /**
     * Reads the field through getView on each click, so it throws if the view is gone. On success
     * it passes the list item id string and the parsed amount. On failure it shows the error and
     * disables save, just as the watcher does.
     */
    private void handleSaveButtonClick(View saveButton) {
        TextInputEditText sellDollarAmount = Objects.requireNonNull(getView()).findViewById(R.id.textinputedittext_investmentsonetimetransfersellcustomenterdollaramount_selldollaramount);
        String sellDollarAmountString = Objects.requireNonNull(sellDollarAmount.getText()).toString();
        ParseAndValidateSellDollarAmountResult parseAndValidateSellDollarAmountResult = parseAndValidateSellDollarAmount(sellDollarAmountString);
        if (parseAndValidateSellDollarAmountResult.hasError()) {
            updateViewToShowSellDollarAmountError(parseAndValidateSellDollarAmountResult.Error);
        }
        else {
            mInvestmentsOneTimeTransferSellCustomEnterDollarAmountListener.onInvestmentsOneTimeTransferSellCustomEnterDollarAmountSaveButtonClick(mListItemContentWithId, parseAndValidateSellDollarAmountResult.SellDollarAmount);
        }
    }

    /**
     * Finds both views afresh through getView rather than keeping references from onCreateView, so
     * it must run only while the view exists.
     */
    private void updateViewToHideSellDollarAmountError() {
        TextInputLayout sellDollarAmountLayout = Objects.requireNonNull(getView()).findViewById(R.id.textinputlayout_investmentsonetimetransfersellcustomenterdollaramount_selldollaramount);
        TextInputErrorHelper.clearError(sellDollarAmountLayout);

        MaterialButton saveButton = Objects.requireNonNull(getView()).findViewById(R.id.button_investmentsonetimetransfersellcustomenterdollaramount_save);
        // This is the only call in this class that turns save back on after an error has disabled
        // it.
        saveButton.setEnabled(true);
    }

    /**
     * Counterpart of the hide method. Disabling save keeps a rejected entry from being sent until
     * an edit passes validation.
     */
    private void updateViewToShowSellDollarAmountError(String sellDollarAmountError) {
        TextInputLayout sellDollarAmountLayout = Objects.requireNonNull(getView()).findViewById(R.id.textinputlayout_investmentsonetimetransfersellcustomenterdollaramount_selldollaramount);
        TextInputErrorHelper.showError(sellDollarAmountLayout, sellDollarAmountError);

        MaterialButton saveButton = Objects.requireNonNull(getView()).findViewById(R.id.button_investmentsonetimetransfersellcustomenterdollaramount_save);
        saveButton.setEnabled(false);
    }
}

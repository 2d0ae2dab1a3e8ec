/*
 * Shows one screen of a sell step: a fund's current balance and ticker, a details button, and a
 * text field where the user enters a dollar amount to sell. newInstance packs every label, amount
 * and limit into the fragment's argument Bundle, onCreate copies them into fields, and
 * onCreateView binds those fields to the layout. Each edit of the field runs
 * parseAndValidateSellDollarAmount, which shows or clears an inline error and disables or enables
 * the save button. Pressing save validates the current text again before reporting it. All outward
 * events go through a listener that setListener must supply before the fragment first resumes.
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
 * Keeps no state beyond its arguments and its view; the host creates it through newInstance,
 * attaches a listener with setListener, and learns of user actions only through the listener
 * callbacks.
 */
public class InvestmentsTransferDollarToDollarSellEnterDollarAmountFragment extends Fragment {

    /**
     * Carries one validation outcome: an error message or a parsed amount, depending on which
     * constructor built it, with the other field left null.
     */
    private static class ParseAndValidateSellDollarAmountResult {

        /**
         * Null for a success result; hasError reads only this field.
         */
        String Error;
        BigDecimal SellDollarAmount;

        ParseAndValidateSellDollarAmountResult(String error) {
            Error = error;
        }

        ParseAndValidateSellDollarAmountResult(BigDecimal sellDollarAmount) {
            SellDollarAmount = sellDollarAmount;
        }

        /**
         * TextUtils.isEmpty treats both null and "" as empty, so a result counts as failed only
         * when its message has at least one character.
         */
        boolean hasError() {
            return !TextUtils.isEmpty(Error);
        }

    }

    /**
     * Implemented by the host to react to this screen; none of the methods return a value, so the
     * fragment never waits on the host's answer.
     */
    public interface InvestmentsTransferDollarToDollarSellEnterDollarAmountListener {

        /**
         * Fired by the details button with the three stored details values; the stored screen
         * title arrives in the screenName parameter.
         */
        void onInvestmentsTransferDollarToDollarSellEnterDollarAmountDetailsButtonClick(String detailsButtonUri, String screenName, String detailsButtonListItemContent);

        /**
         * Fired from onResume on every resume, not only the first, with the fund name read from
         * the arguments.
         */
        void onInvestmentsTransferDollarToDollarSellEnterDollarAmountResume(String fundName);

        /**
         * Fired only after save-time validation passes, so the amount has been parsed, has at most
         * two decimal places and has passed both the minimum and the maximum checks.
         */
        void onInvestmentsTransferDollarToDollarSellEnterDollarAmountSaveButtonClick(String listItemContentWithId, BigDecimal sellDollarAmount);

    }

    /**
     * An empty field is read as zero rather than as a parse failure, so clearing the field is
     * judged against the minimum like any other amount; non-empty text goes through
     * CurrencyFormatter and may throw ParseException, which the caller turns into the generic
     * error.
     */
    private static BigDecimal convertSellDollarAmountEditTextNumberDecimalToBigDecimal(String sellDollarAmountEditTextNumberDecimal) throws ParseException {
        return TextUtils.isEmpty(sellDollarAmountEditTextNumberDecimal)
            ? BigDecimal.ZERO
            : CurrencyFormatter.parseCurrency(sellDollarAmountEditTextNumberDecimal);
    }

    /**
     * Validates the text again at click time instead of trusting the button state, because a
     * prefilled value that the user never edited has not been checked by the text watcher.
     */
    private void handleSaveButtonClick(View v) {
        TextInputEditText textInputEditText_investmentstransferdollartodollarsellenterdollaramount_selldollaramount =
            Objects.requireNonNull(getView()).findViewById(R.id.textinputedittext_investmentstransferdollartodollarsellenterdollaramount_selldollaramount);

        String sellDollarAmountString = Objects.requireNonNull(textInputEditText_investmentstransferdollartodollarsellenterdollaramount_selldollaramount.getText()).toString();

        ParseAndValidateSellDollarAmountResult parseAndValidateSellDollarAmountResult = parseAndValidateSellDollarAmount(sellDollarAmountString);

        // On failure the error is shown and the save button disabled; nothing is sent to the
        // listener, so the user stays on this screen to correct the amount.
        if (parseAndValidateSellDollarAmountResult.hasError()) {
            updateViewToShowSellDollarAmountError(parseAndValidateSellDollarAmountResult.Error);
        } else {
            mInvestmentsTransferDollarToDollarSellEnterDollarAmountListener.onInvestmentsTransferDollarToDollarSellEnterDollarAmountSaveButtonClick(mListItemContentWithId, parseAndValidateSellDollarAmountResult.SellDollarAmount);
        }
    }

    /**
     * Stores each value under its own key; amounts go in as canonical strings and the max length
     * as an int, so everything lives in the argument Bundle that Android keeps when it recreates
     * the fragment.
     */
    public static InvestmentsTransferDollarToDollarSellEnterDollarAmountFragment newInstance(
        String fundName,
        String listItemContentWithId,
        String labelCurrentBalance,
        String currentBalance,
        String labelTickerSymbol,
        String tickerSymbol,
        // Details for the button.
        String labelDetails,
        String detailsUri,
        String detailsTitle,
        String detailsListItemContent,
        String title,
        BigDecimal dollarAmount,
        String dollarAmountReference,
        String dollarAmountFootnote,
        BigDecimal dollarAmountMinimum,
        BigDecimal dollarAmountMaximum,
        String overAvailableBalance,
        int numberDecimalMaxLength
    ) {
        InvestmentsTransferDollarToDollarSellEnterDollarAmountFragment fragment = new InvestmentsTransferDollarToDollarSellEnterDollarAmountFragment();

        Bundle arguments = new Bundle();
        arguments.putString(ArgumentKey_FundName, fundName);
        arguments.putString(ArgumentKey_ListItemContentWithId, listItemContentWithId);
        arguments.putString(ArgumentKey_CurrentBalanceLabel, labelCurrentBalance);
        arguments.putString(ArgumentKey_CurrentBalance, currentBalance);
        arguments.putString(ArgumentKey_TickerSymbolLabel, labelTickerSymbol);
        arguments.putString(ArgumentKey_TickerSymbolValue, tickerSymbol);
        arguments.putString(ArgumentKey_DetailsButtonLabel, labelDetails);
        arguments.putString(ArgumentKey_DetailsButtonUri, detailsUri);
        arguments.putString(ArgumentKey_DetailsButtonScreenTitle, detailsTitle);
        arguments.putString(ArgumentKey_DetailsButtonListItemContent, detailsListItemContent);
        arguments.putString(ArgumentKey_Title, title);
        // Amounts are stored as canonical strings and turned back into BigDecimal with
        // fromCanonicalString in onCreate. The same format must be used on both sides.
        arguments.putString(ArgumentKey_SellDollarAmountInitialValueCanonical, AmountHelper.toCanonicalString(dollarAmount));
        arguments.putString(ArgumentKey_SellDollarAmountHint, dollarAmountReference);
        arguments.putString(ArgumentKey_SellDollarAmountHelperText, dollarAmountFootnote);
        arguments.putString(ArgumentKey_SellDollarAmountMinValueCanonical, AmountHelper.toCanonicalString(dollarAmountMinimum));
        arguments.putString(ArgumentKey_SellDollarAmountMaxValueCanonical, AmountHelper.toCanonicalString(dollarAmountMaximum));
        arguments.putString(ArgumentKey_SellDollarAmountMaxValueError, overAvailableBalance);
        arguments.putInt(ArgumentKey_SellDollarAmountMaxLength, numberDecimalMaxLength);

        // The arguments are attached while the fragment is still new and unattached, so onCreate
        // finds the Bundle whenever the fragment comes from newInstance.
        fragment.setArguments(arguments);

        return fragment;
    }

    /**
     * Each key string equals its constant's name, which keeps the keys distinct; newInstance
     * writes and onCreate reads using these same constants.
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
    private static final String ArgumentKey_SellDollarAmountInitialValueCanonical = "ArgumentKey_SellDollarAmountInitialValueCanonical";
    private static final String ArgumentKey_SellDollarAmountHint = "ArgumentKey_SellDollarAmountHint";
    private static final String ArgumentKey_SellDollarAmountHelperText = "ArgumentKey_SellDollarAmountHelperText";
    private static final String ArgumentKey_SellDollarAmountMinValueCanonical = "ArgumentKey_SellDollarAmountMinValueCanonical";
    private static final String ArgumentKey_SellDollarAmountMaxValueCanonical = "ArgumentKey_SellDollarAmountMaxValueCanonical";
    private static final String ArgumentKey_SellDollarAmountMaxValueError = "ArgumentKey_SellDollarAmountMaxValueError";
    private static final String ArgumentKey_SellDollarAmountMaxLength = "ArgumentKey_SellDollarAmountMaxLength";

    /**
     * Copies of the arguments, filled in onCreate and read by onCreateView, the click handlers and
     * validation; without arguments they stay null, or 0 for the max length.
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
     * May be absent; onCreateView fills the field from it only when AmountHelper.isPresent accepts
     * it.
     */
    private BigDecimal mSellDollarAmountInitialValue;
    private String mSellDollarAmountHint;
    private String mSellDollarAmountHelperText;
    /**
     * Limits checked by parseAndValidateSellDollarAmount: failing the minimum check gives the
     * generic error, failing the maximum check gives mSellDollarAmountMaxValueError.
     */
    private BigDecimal mSellDollarAmountMinValue;
    private BigDecimal mSellDollarAmountMaxValue;
    /**
     * Shown in place of the generic message only when the amount fails the maximum check.
     */
    private String mSellDollarAmountMaxValueError;
    private int mSellDollarAmountMaxLength;

    /**
     * Set only through setListener and never cleared here, so it stays referenced for the
     * fragment's lifetime.
     */
    private InvestmentsTransferDollarToDollarSellEnterDollarAmountListener mInvestmentsTransferDollarToDollarSellEnterDollarAmountListener;

    /**
     * Checks run in a fixed order and the first failure wins: parse, decimal places, minimum,
     * maximum. The first three share the generic message, while only the maximum check uses the
     * message passed to newInstance.
     */
    private ParseAndValidateSellDollarAmountResult parseAndValidateSellDollarAmount(String sellDollarAmountString) {
        BigDecimal sellDollarAmount;

        try {
            // Example: empty text gives BigDecimal.ZERO with scale 0, which passes the
            // decimal-places check and then depends only on the two limits.
            sellDollarAmount = convertSellDollarAmountEditTextNumberDecimalToBigDecimal(sellDollarAmountString);
        } catch (ParseException e) {
            return new ParseAndValidateSellDollarAmountResult(getString(R.string.investmentstransferdollartodollarsellenterdollaramount_selldollaramounterrorgeneric));
        }

        // scale counts the digits after the decimal point as parsed: a value parsed as 12.345 has
        // scale 3 and is rejected, while 12.34 (scale 2) and 12 (scale 0) go on. Trailing zeros
        // count, so a value parsed as 12.500 is rejected too.
        if (sellDollarAmount.scale() > 2) {
            return new ParseAndValidateSellDollarAmountResult(getString(R.string.investmentstransferdollartodollarsellenterdollaramount_selldollaramounterrorgeneric));
        }

        if (AmountHelper.isLessThan(sellDollarAmount, mSellDollarAmountMinValue)) {
            return new ParseAndValidateSellDollarAmountResult(getString(R.string.investmentstransferdollartodollarsellenterdollaramount_selldollaramounterrorgeneric));
        }

        if (AmountHelper.isGreaterThan(sellDollarAmount, mSellDollarAmountMaxValue)) {
            return new ParseAndValidateSellDollarAmountResult(mSellDollarAmountMaxValueError);
        }

        // Only this path builds a result holding an amount and no error message.
        return new ParseAndValidateSellDollarAmountResult(sellDollarAmount);
    }

    /**
     * Used after valid input: clears the field's error and re-enables save, undoing
     * updateViewToShowSellDollarAmountError.
     */
    private void updateViewToHideSellDollarAmountError() {
        TextInputLayout textInputLayout_investmentstransferdollartodollarsellenterdollaramount_selldollaramount =
            Objects.requireNonNull(getView()).findViewById(R.id.textinputlayout_investmentstransferdollartodollarsellenterdollaramount_selldollaramount);
        TextInputErrorHelper.clearError(textInputLayout_investmentstransferdollartodollarsellenterdollaramount_selldollaramount);

        MaterialButton button_investmentstransferdollartodollarsellenterdollaramount_save =
            Objects.requireNonNull(getView()).findViewById(R.id.button_investmentstransferdollartodollarsellenterdollaramount_save);
        button_investmentstransferdollartodollarsellenterdollaramount_save.setEnabled(true);
    }

    /**
     * Keeps the error text and the disabled save button in step, so the button stays off until an
     * edit produces valid input.
     */
    private void updateViewToShowSellDollarAmountError(String sellDollarAmountError) {
        TextInputLayout textInputLayout_investmentstransferdollartodollarsellenterdollaramount_selldollaramount =
            Objects.requireNonNull(getView()).findViewById(R.id.textinputlayout_investmentstransferdollartodollarsellenterdollaramount_selldollaramount);
        TextInputErrorHelper.showError(textInputLayout_investmentstransferdollartodollarsellenterdollaramount_selldollaramount, sellDollarAmountError);

        MaterialButton button_investmentstransferdollartodollarsellenterdollaramount_save =
            Objects.requireNonNull(getView()).findViewById(R.id.button_investmentstransferdollartodollarsellenterdollaramount_save);
        button_investmentstransferdollartodollarsellenterdollaramount_save.setEnabled(false);
    }

    /**
     * Runs before onCreateView, so every field is set before the view binding reads it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments every field keeps its default, and the view binding and validation
        // then use those defaults as they are.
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
            mSellDollarAmountInitialValue = AmountHelper.fromCanonicalString(getArguments().getString(ArgumentKey_SellDollarAmountInitialValueCanonical));
            mSellDollarAmountHint = getArguments().getString(ArgumentKey_SellDollarAmountHint);
            mSellDollarAmountHelperText = getArguments().getString(ArgumentKey_SellDollarAmountHelperText);
            mSellDollarAmountMinValue = AmountHelper.fromCanonicalString(getArguments().getString(ArgumentKey_SellDollarAmountMinValueCanonical));
            mSellDollarAmountMaxValue = AmountHelper.fromCanonicalString(getArguments().getString(ArgumentKey_SellDollarAmountMaxValueCanonical));
            mSellDollarAmountMaxValueError = getArguments().getString(ArgumentKey_SellDollarAmountMaxValueError);
            mSellDollarAmountMaxLength = getArguments().getInt(ArgumentKey_SellDollarAmountMaxLength);
        }
    }

    /**
     * Binds the labels, hint and helper text, prefills the amount, limits its length, and wires
     * the watcher and both buttons; the save button is not disabled here, so it starts in whatever
     * state the layout gives it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View investmentsTransferDollarToDollarSellEnterDollarAmountFragmentView =
            inflater.inflate(R.layout.fragment_investmentstransferdollartodollarsellenterdollaramount, container, false);

        TextView textView_investmentstransferdollartodollarsellenterdollaramount_currentbalancelabel =
            investmentsTransferDollarToDollarSellEnterDollarAmountFragmentView.findViewById(R.id.textview_investmentstransferdollartodollarsellenterdollaramount_currentbalancelabel);
        textView_investmentstransferdollartodollarsellenterdollaramount_currentbalancelabel.setText(mCurrentBalanceLabel);

        TextView textView_investmentstransferdollartodollarsellenterdollaramount_currentbalance =
            investmentsTransferDollarToDollarSellEnterDollarAmountFragmentView.findViewById(R.id.textview_investmentstransferdollartodollarsellenterdollaramount_currentbalance);
        textView_investmentstransferdollartodollarsellenterdollaramount_currentbalance.setText(mCurrentBalance);

        TextView textView_investmentstransferdollartodollarsellenterdollaramount_tickersymbollabel =
            investmentsTransferDollarToDollarSellEnterDollarAmountFragmentView.findViewById(R.id.textview_investmentstransferdollartodollarsellenterdollaramount_tickersymbollabel);
        textView_investmentstransferdollartodollarsellenterdollaramount_tickersymbollabel.setText(mTickerSymbolLabel);

        TextView textView_investmentstransferdollartodollarsellenterdollaramount_tickersymbolvalue =
            investmentsTransferDollarToDollarSellEnterDollarAmountFragmentView.findViewById(R.id.textview_investmentstransferdollartodollarsellenterdollaramount_tickersymbolvalue);
        textView_investmentstransferdollartodollarsellenterdollaramount_tickersymbolvalue.setText(mTickerSymbolValue);

        MaterialButton button_investmentstransferdollartodollarsellenterdollaramount_details =
            investmentsTransferDollarToDollarSellEnterDollarAmountFragmentView.findViewById(R.id.button_investmentstransferdollartodollarsellenterdollaramount_details);
        button_investmentstransferdollartodollarsellenterdollaramount_details.setText(mDetailsButtonLabel);
        ThemeViewHelper.tintMaterialButton(button_investmentstransferdollartodollarsellenterdollaramount_details);
        // The lambda reads the listener field when clicked, not when the view is built, so the
        // listener in place at click time receives the event.
        button_investmentstransferdollartodollarsellenterdollaramount_details.setOnClickListener(v ->
            mInvestmentsTransferDollarToDollarSellEnterDollarAmountListener.onInvestmentsTransferDollarToDollarSellEnterDollarAmountDetailsButtonClick(mDetailsButtonUri, mDetailsButtonScreenTitle, mDetailsButtonListItemContent));

        TextView textView_investmentstransferdollartodollarsellenterdollaramount_title =
            investmentsTransferDollarToDollarSellEnterDollarAmountFragmentView.findViewById(R.id.textview_investmentstransferdollartodollarsellenterdollaramount_title);
        textView_investmentstransferdollartodollarsellenterdollaramount_title.setText(mTitle);

        TextInputLayout textInputLayout_investmentstransferdollartodollarsellenterdollaramount_selldollaramount =
            investmentsTransferDollarToDollarSellEnterDollarAmountFragmentView.findViewById(R.id.textinputlayout_investmentstransferdollartodollarsellenterdollaramount_selldollaramount);
        // Error display is turned on before any message exists, so later calls through
        // TextInputErrorHelper can show or clear messages on this layout.
        textInputLayout_investmentstransferdollartodollarsellenterdollaramount_selldollaramount.setErrorEnabled(true);
        ThemeViewHelper.tintTextInputLayout(textInputLayout_investmentstransferdollartodollarsellenterdollaramount_selldollaramount);
        textInputLayout_investmentstransferdollartodollarsellenterdollaramount_selldollaramount.setHint(mSellDollarAmountHint);
        textInputLayout_investmentstransferdollartodollarsellenterdollaramount_selldollaramount.setHelperText(mSellDollarAmountHelperText);

        TextInputEditText textInputEditText_investmentstransferdollartodollarsellenterdollaramount_selldollaramount =
            investmentsTransferDollarToDollarSellEnterDollarAmountFragmentView.findViewById(R.id.textinputedittext_investmentstransferdollartodollarsellenterdollaramount_selldollaramount);
        // This setText runs before the watcher is added below, so the prefilled value does not
        // trigger validation and no error appears until the user edits or presses save.
        if (AmountHelper.isPresent(mSellDollarAmountInitialValue)) {
            textInputEditText_investmentstransferdollartodollarsellenterdollaramount_selldollaramount.setText(CurrencyFormatter.format(mSellDollarAmountInitialValue));
        }
        // LengthFilter caps the total character count, separators included. It is installed after
        // the prefill, so it limits later edits but does not cut the initial text.
        InputFilter[] sellDollarAmountInputFilters = {
            new InputFilter.LengthFilter(mSellDollarAmountMaxLength),
        };
        textInputEditText_investmentstransferdollartodollarsellenterdollaramount_selldollaramount.setFilters(sellDollarAmountInputFilters);
        // Validates after every change, deletions included, so the error and the save button
        // follow the text as it is typed.
        textInputEditText_investmentstransferdollartodollarsellenterdollaramount_selldollaramount.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                String sellDollarAmountString = s.toString();

                ParseAndValidateSellDollarAmountResult parseAndValidateSellDollarAmountResult = parseAndValidateSellDollarAmount(sellDollarAmountString);

                // An emptied field is parsed as zero, so clearing it shows the generic error only
                // when AmountHelper.isLessThan finds zero below the minimum.
                if (parseAndValidateSellDollarAmountResult.hasError()) {
                    updateViewToShowSellDollarAmountError(parseAndValidateSellDollarAmountResult.Error);
                } else {
                    updateViewToHideSellDollarAmountError();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Intentionally blank.
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Intentionally blank.
            }

        });

        MaterialButton button_investmentstransferdollartodollarsellenterdollaramount_save =
            investmentsTransferDollarToDollarSellEnterDollarAmountFragmentView.findViewById(R.id.button_investmentstransferdollartodollarsellenterdollaramount_save);
        ThemeViewHelper.tintRaisedButton(button_investmentstransferdollartodollarsellenterdollaramount_save);
        // handleSaveButtonClick finds the field through getView, which returns this inflated view
        // once onCreateView has returned it.
        button_investmentstransferdollartodollarsellenterdollaramount_save.setOnClickListener(v -> handleSaveButtonClick(v));

        return investmentsTransferDollarToDollarSellEnterDollarAmountFragmentView;
    }

    /**
     * The listener is used here without a null check, so setListener must have been called by the
     * time the fragment first resumes.
     */
    @Override
    public void onResume() {
        super.onResume();

        mInvestmentsTransferDollarToDollarSellEnterDollarAmountListener.onInvestmentsTransferDollarToDollarSellEnterDollarAmountResume(mFundName);
    }

    /**
     * Replaces any earlier listener; later callbacks from both buttons and from onResume go to the
     * new one.
     */
    public void setListener(InvestmentsTransferDollarToDollarSellEnterDollarAmountListener investmentsTransferDollarToDollarSellEnterDollarAmountListener) {
        mInvestmentsTransferDollarToDollarSellEnterDollarAmountListener = investmentsTransferDollarToDollarSellEnterDollarAmountListener;
    }

}

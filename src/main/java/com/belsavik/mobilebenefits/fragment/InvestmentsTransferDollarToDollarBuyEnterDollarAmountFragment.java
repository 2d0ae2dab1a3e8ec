/*
 * Shows a screen where the user enters a dollar amount to buy into a fund, and reports that amount
 * back to whoever hosts the screen. newInstance packs every input into the argument Bundle,
 * storing BigDecimal values as canonical strings. onCreate reads them back into fields, and
 * onCreateView uses those fields to fill the views and wire up the listeners. Every edit to the
 * amount field runs parseAndValidateBuyDollarAmount, which either shows an error and disables
 * Save, or clears the error and enables Save. A Save click parses the input again and passes the
 * amount to the listener. setListener must be called before the fragment resumes or any button is
 * clicked, because those paths call the listener directly.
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
import android.widget.EditText;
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
 * Built through newInstance so that every screen value travels in the argument Bundle, which the
 * fragment framework keeps when it recreates the fragment.
 */
public class InvestmentsTransferDollarToDollarBuyEnterDollarAmountFragment extends Fragment
{
    //region Constants - Argument Keys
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
     * The three keys whose names end in Canonical hold BigDecimal values written as strings by
     * AmountHelper.toCanonicalString and read back with AmountHelper.fromCanonicalString, because
     * the Bundle here stores them with putString.
     */
    private static final String ArgumentKey_RemainingDollarAmountCanonical = "ArgumentKey_RemainingDollarAmountCanonical";
    private static final String ArgumentKey_BuyDollarAmountInitialValueCanonical = "ArgumentKey_BuyDollarAmountInitialValueCanonical";
    private static final String ArgumentKey_BuyDollarAmountHint = "ArgumentKey_BuyDollarAmountHint";
    private static final String ArgumentKey_BuyDollarAmountHelperText = "ArgumentKey_BuyDollarAmountHelperText";
    private static final String ArgumentKey_BuyDollarAmountMinValueCanonical = "ArgumentKey_BuyDollarAmountMinValueCanonical";
    /**
     * Holds a plain int, used as the character limit of the amount field's LengthFilter.
     */
    private static final String ArgumentKey_BuyDollarAmountMaxLength = "ArgumentKey_BuyDollarAmountMaxLength";
    //endregion

    //region Member Variables
    private String mFundName;
    /**
     * Not shown on screen; it is only handed back to the listener together with the saved amount.
     */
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
     * The BigDecimal fields stay null until onCreate converts them from their canonical strings,
     * so views built before onCreate would not see them.
     */
    private BigDecimal mRemainingDollarAmount;
    private BigDecimal mBuyDollarAmountInitialValue;
    private String mBuyDollarAmountHint;
    private String mBuyDollarAmountHelperText;
    private BigDecimal mBuyDollarAmountMinValue;
    /**
     * If the fragment has no arguments this stays at its default of 0, and that value goes
     * straight into the LengthFilter.
     */
    private int mBuyDollarAmountMaxLength;

    /**
     * Set only through setListener, and called from onResume, from the details button lambda and
     * from handleSaveButtonClick, each without a null check.
     */
    private InvestmentsTransferDollarToDollarBuyEnterDollarAmountListener mInvestmentsTransferDollarToDollarBuyEnterDollarAmountListener;
    //endregion

    //region Static Helper Methods
    private static BigDecimal convertBuyDollarAmountEditTextNumberDecimalToBigDecimal(String valueNumberDecimal)
            throws ParseException
    {
        // An empty field counts as zero, so a cleared field still goes through the scale and
        // minimum checks like a typed zero, instead of being reported as a parse failure.
        if (TextUtils.isEmpty(valueNumberDecimal))
        {
            return BigDecimal.ZERO;
        }

        // A ParseException from the formatter is not caught here; parseAndValidateBuyDollarAmount
        // catches it and turns it into the generic error message.
        return CurrencyFormatter.parseCurrency(
                valueNumberDecimal);
    }
    //endregion

    //region Event Handlers
    private void handleSaveButtonClick(
            View button)
    {
        // The text is read from the view at click time, so Save always checks what is on screen.
        // requireNonNull throws if the fragment has no view or the field has no Editable.
        String buyDollarAmountInput = Objects.requireNonNull(((TextInputEditText)Objects.requireNonNull(
                this.getView()).findViewById(R.id.textinputedittext_investmentstransferdollartodollarbuyenterdollaramount_buydollaramount)).getText()).toString();

        // The input is checked again on Save because a prefilled initial value is never run
        // through the text watcher, so this may be its first check.
        ParseAndValidateBuyDollarAmountResult parseAndValidateBuyDollarAmountResult =
                parseAndValidateBuyDollarAmount(buyDollarAmountInput);

        if (parseAndValidateBuyDollarAmountResult.hasError())
        {
            // On failure the listener is not called. The same helper the text watcher uses shows
            // the error and disables Save.
            updateViewToShowBuyDollarAmountError(
                    parseAndValidateBuyDollarAmountResult.Error);
        }
        else
        {
            // Only a result that passed parsing, scale and minimum checks gets here, so the
            // listener always gets a non-null amount.
            mInvestmentsTransferDollarToDollarBuyEnterDollarAmountListener.onInvestmentsTransferDollarToDollarBuyEnterDollarAmountSaveButtonClick(
                    mListItemContentWithId,
                    parseAndValidateBuyDollarAmountResult.BuyDollarAmount);
        }
    }
    //endregion

    //region Factory Method
    public static InvestmentsTransferDollarToDollarBuyEnterDollarAmountFragment newInstance(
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
            BigDecimal remainingDollarAmount,
            BigDecimal buyDollarAmountInitialValue,
            String buyDollarAmountHint,
            String buyDollarAmountHelperText,
            BigDecimal buyDollarAmountMinValue,
            int buyDollarAmountMaxLength)
    {
        // Values go into arguments rather than constructor parameters or setters, so onCreate can
        // read them back after the fragment is recreated.
        InvestmentsTransferDollarToDollarBuyEnterDollarAmountFragment fragment = new InvestmentsTransferDollarToDollarBuyEnterDollarAmountFragment();

        // Each key put here has a matching read in onCreate, and a new value needs both.
        Bundle arguments = new Bundle();
        arguments.putString(
                ArgumentKey_FundName,
                fundName);
        arguments.putString(
                ArgumentKey_ListItemContentWithId,
                listItemContentWithId);
        arguments.putString(
                ArgumentKey_CurrentBalanceLabel,
                currentBalanceLabel);
        arguments.putString(
                ArgumentKey_CurrentBalance,
                currentBalance);
        arguments.putString(
                ArgumentKey_TickerSymbolLabel,
                tickerSymbolLabel);
        arguments.putString(
                ArgumentKey_TickerSymbolValue,
                tickerSymbolValue);
        arguments.putString(
                ArgumentKey_DetailsButtonLabel,
                detailsButtonLabel);
        arguments.putString(
                ArgumentKey_DetailsButtonUri,
                detailsButtonUri);
        arguments.putString(
                ArgumentKey_DetailsButtonScreenTitle,
                detailsButtonScreenTitle);
        arguments.putString(
                ArgumentKey_DetailsButtonListItemContent,
                detailsButtonListItemContent);
        arguments.putString(
                ArgumentKey_Title,
                title);
        // BigDecimal has no direct Bundle setter, so the remaining amount is stored as a canonical
        // string and rebuilt in onCreate.
        arguments.putString(
                ArgumentKey_RemainingDollarAmountCanonical,
                AmountHelper.toCanonicalString(
                        remainingDollarAmount));
        arguments.putString(
                ArgumentKey_BuyDollarAmountInitialValueCanonical,
                AmountHelper.toCanonicalString(
                        buyDollarAmountInitialValue));
        arguments.putString(
                ArgumentKey_BuyDollarAmountHint,
                buyDollarAmountHint);
        arguments.putString(
                ArgumentKey_BuyDollarAmountHelperText,
                buyDollarAmountHelperText);
        arguments.putString(
                ArgumentKey_BuyDollarAmountMinValueCanonical,
                AmountHelper.toCanonicalString(
                        buyDollarAmountMinValue));
        // The only entry stored with putInt, so onCreate must read it back with getInt.
        arguments.putInt(
                ArgumentKey_BuyDollarAmountMaxLength,
                buyDollarAmountMaxLength);

        // setArguments must be called before the fragment is attached, which holds here because
        // the instance is brand new.
        fragment.setArguments(
                arguments);

        return fragment;
    }
    //endregion

    //region Methods
    private ParseAndValidateBuyDollarAmountResult parseAndValidateBuyDollarAmount(
            String buyDollarAmountInput)
    {
        //Parse
        BigDecimal buyDollarAmount;
        // Validation runs in three steps (parse, then scale, then minimum), and the first failure
        // returns at once. All three failures show the same generic message.
        try
        {
            buyDollarAmount =
                    convertBuyDollarAmountEditTextNumberDecimalToBigDecimal(
                            buyDollarAmountInput);
        }
        catch (ParseException parseException)
        {
            // An error result leaves BuyDollarAmount null, which is why callers check hasError
            // before reading the amount.
            return new ParseAndValidateBuyDollarAmountResult(
                    getString(
                            R.string.investmentstransferdollartodollarbuyenterdollaramount_buydollaramounterrorgeneric)); // Input could not be parsed as an amount.
        }

        //Scale
        if (buyDollarAmount.scale() > 2)
        {
            // BigDecimal scale is the number of digits kept after the decimal point, so a value
            // with scale 3 such as 12.345 is rejected here, while 12.34 with scale 2 or 12 with
            // scale 0 passes.
            return new ParseAndValidateBuyDollarAmountResult(
                    getString(
                            R.string.investmentstransferdollartodollarbuyenterdollaramount_buydollaramounterrorgeneric)); // More than two fractional digits.
        }

        //Minimum
        if (AmountHelper.isLessThan(
                buyDollarAmount,
                mBuyDollarAmountMinValue))
        {
            // This comparison uses the minimum read in onCreate, so it needs onCreate to have
            // filled mBuyDollarAmountMinValue from the arguments.
            return new ParseAndValidateBuyDollarAmountResult(
                    getString(
                            R.string.investmentstransferdollartodollarbuyenterdollaramount_buydollaramounterrorgeneric)); // Less than what is allowed.
        }

        // A success result leaves Error null, so hasError returns false and the parsed amount is
        // passed on as it stands.
        return new ParseAndValidateBuyDollarAmountResult(
                buyDollarAmount);
    }

    /**
     * Called only from the text watcher when the input passes. It undoes both effects of
     * updateViewToShowBuyDollarAmountError, so the two must change together.
     */
    private void updateViewToHideBuyDollarAmountError()
    {
        //Hide error
        TextInputErrorHelper.clearError(
                Objects.requireNonNull(this.getView()).findViewById(R.id.textinputlayout_investmentstransferdollartodollarbuyenterdollaramount_buydollaramount));

        //Enable button
        ((MaterialButton)Objects.requireNonNull(this.getView()).findViewById(R.id.button_investmentstransferdollartodollarbuyenterdollaramount_save))
                .setEnabled(
                        true);
    }

    /**
     * Besides showing the message, this disables Save, so while the field holds invalid text the
     * only way to re-enable Save is another edit that passes.
     */
    private void updateViewToShowBuyDollarAmountError(
            String error)
    {
        //Show error
        TextInputErrorHelper.showError(
                Objects.requireNonNull(this.getView()).findViewById(R.id.textinputlayout_investmentstransferdollartodollarbuyenterdollaramount_buydollaramount),
                error);

        //Disable button
        ((MaterialButton)Objects.requireNonNull(this.getView()).findViewById(R.id.button_investmentstransferdollartodollarbuyenterdollaramount_save))
                .setEnabled(
                        false);
    }
    //endregion

    //region Lifecycle
    @Override
    public void onCreate(
            Bundle savedInstanceState)
    {
        // The super call comes first, as Fragment requires, before the arguments are read.
        super.onCreate(
                savedInstanceState);

        // Without arguments every field keeps its default: null for objects and 0 for the max
        // length.
        if (getArguments() != null)
        {
            mFundName = getArguments()
                    .getString(
                            ArgumentKey_FundName);
            mListItemContentWithId = getArguments()
                    .getString(
                            ArgumentKey_ListItemContentWithId);
            mCurrentBalanceLabel = getArguments()
                    .getString(
                            ArgumentKey_CurrentBalanceLabel);
            mCurrentBalance = getArguments()
                    .getString(
                            ArgumentKey_CurrentBalance);
            mTickerSymbolLabel = getArguments()
                    .getString(
                            ArgumentKey_TickerSymbolLabel);
            mTickerSymbolValue = getArguments()
                    .getString(
                            ArgumentKey_TickerSymbolValue);
            mDetailsButtonLabel = getArguments()
                    .getString(
                            ArgumentKey_DetailsButtonLabel);
            mDetailsButtonUri = getArguments()
                    .getString(
                            ArgumentKey_DetailsButtonUri);
            mDetailsButtonScreenTitle = getArguments()
                    .getString(
                            ArgumentKey_DetailsButtonScreenTitle);
            mDetailsButtonListItemContent = getArguments()
                    .getString(
                            ArgumentKey_DetailsButtonListItemContent);
            mTitle = getArguments()
                    .getString(ArgumentKey_Title);
            // Rebuilds a BigDecimal from the canonical string written by newInstance; the same
            // conversion is used for the initial value and the minimum below.
            mRemainingDollarAmount =
                    AmountHelper.fromCanonicalString(getArguments()
                            .getString(
                                    ArgumentKey_RemainingDollarAmountCanonical));
            mBuyDollarAmountInitialValue =
                    AmountHelper.fromCanonicalString(getArguments()
                            .getString(
                                    ArgumentKey_BuyDollarAmountInitialValueCanonical));
            mBuyDollarAmountHint = getArguments()
                    .getString(
                            ArgumentKey_BuyDollarAmountHint);
            mBuyDollarAmountHelperText = getArguments()
                    .getString(
                            ArgumentKey_BuyDollarAmountHelperText);
            mBuyDollarAmountMinValue =
                    AmountHelper.fromCanonicalString(getArguments()
                            .getString(
                                    ArgumentKey_BuyDollarAmountMinValueCanonical));
            mBuyDollarAmountMaxLength = getArguments()
                    .getInt(
                            ArgumentKey_BuyDollarAmountMaxLength);
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(
                R.layout.fragment_investmentstransferdollartodollarbuyenterdollaramount,
                container,
                false);

        //Initialize: Current Balance Label
        ((TextView)view.findViewById(R.id.textview_investmentstransferdollartodollarbuyenterdollaramount_currentbalancelabel))
                .setText(
                        mCurrentBalanceLabel);

        //Initialize: Current Balance
        ((TextView)view.findViewById(R.id.textview_investmentstransferdollartodollarbuyenterdollaramount_currentbalance))
                .setText(
                        mCurrentBalance);

        //Initialize: Ticker Symbol Label
        ((TextView)view.findViewById(R.id.textview_investmentstransferdollartodollarbuyenterdollaramount_tickersymbollabel))
                .setText(
                        mTickerSymbolLabel);

        //Initialize: Ticker Symbol Value
        ((TextView)view.findViewById(R.id.textview_investmentstransferdollartodollarbuyenterdollaramount_tickersymbolvalue))
                .setText(
                        mTickerSymbolValue);

        //Initialize: Details Button
        MaterialButton detailsButton = view.findViewById(R.id.button_investmentstransferdollartodollarbuyenterdollaramount_details);
        // The label comes from the arguments, so the host decides the button text.
        detailsButton.setText(mDetailsButtonLabel);
        // Tinting is done in code through ThemeViewHelper, as it is for the text input layout and
        // the Save button.
        ThemeViewHelper.tintMaterialButton(detailsButton);
        // The lambda reads the three details fields when clicked and forwards them to the
        // listener, which decides what opening the details means.
        detailsButton
                .setOnClickListener(
                        v -> mInvestmentsTransferDollarToDollarBuyEnterDollarAmountListener.onInvestmentsTransferDollarToDollarBuyEnterDollarAmountDetailsButtonClick(
                                mDetailsButtonUri,
                                mDetailsButtonScreenTitle,
                                mDetailsButtonListItemContent));

        //Initialize: Title
        ((TextView)view.findViewById(R.id.textview_investmentstransferdollartodollarbuyenterdollaramount_title))
                .setText(
                        mTitle);

        //Initialize: Remaining Dollar Amount
        ((TextView)view.findViewById(R.id.textview_investmentstransferdollartodollarbuyenterdollaramount_remainingdollaramount))
                .setText(
                        getString(
                                R.string.investmentstransferdollartodollarbuyenterdollaramount_remainingformat,
                                CurrencyFormatter.format(
                                        mRemainingDollarAmount)));

        //Initialize: Buy Dollar Amount
        TextInputLayout textInputLayoutBuyDollarAmount =
                view.findViewById(R.id.textinputlayout_investmentstransferdollartodollarbuyenterdollaramount_buydollaramount);

        textInputLayoutBuyDollarAmount.setErrorEnabled(
                true); // Enables placing a placeholder for any errors or warnings.

        // Tints the layout after error display is switched on, before the hint and helper text are
        // set.
        ThemeViewHelper.tintTextInputLayout(
                textInputLayoutBuyDollarAmount);

        // Hint and helper text come from the arguments, so the host sets the wording.
        textInputLayoutBuyDollarAmount.setHint(
                mBuyDollarAmountHint);

        textInputLayoutBuyDollarAmount.setHelperText(
                mBuyDollarAmountHelperText);

        // Looked up as a plain EditText, though handleSaveButtonClick casts the same view to
        // TextInputEditText.
        EditText editTextBuyDollarAmount = view.findViewById(R.id.textinputedittext_investmentstransferdollartodollarbuyenterdollaramount_buydollaramount);

        // The field starts empty when no initial value is present.
        if (AmountHelper.isPresent(
                mBuyDollarAmountInitialValue))
        {
            // This runs before addTextChangedListener, so setting the initial text does not fire
            // the watcher. It also runs before setFilters, so the length limit does not apply to
            // this prefilled text.
            editTextBuyDollarAmount.setText(
                    CurrencyFormatter.formatAmount(
                            mBuyDollarAmountInitialValue)); // The initial input is never validated. The user just has to make a change in order to see validation of it afterwards.
        }

        // The limit counts characters, not digits, so separators count too; with a limit of 8,
        // "12345.67" fits and "123456.78" does not.
        editTextBuyDollarAmount.setFilters(
                new InputFilter[] { new InputFilter.LengthFilter(mBuyDollarAmountMaxLength) });

        // Only afterTextChanged does work; the other two callbacks are left empty.
        editTextBuyDollarAmount
                .addTextChangedListener(
                        new TextWatcher()
                        {
                            @Override
                            public void beforeTextChanged(
                                    CharSequence s,
                                    int start,
                                    int count,
                                    int after)
                            {

                            }

                            @Override
                            public void onTextChanged(
                                    CharSequence s,
                                    int start,
                                    int before,
                                    int count)
                            {

                            }

                            @Override
                            public void afterTextChanged(
                                    Editable s)
                            {
                                // Runs after every change, including a deletion that empties the
                                // field, which then validates as zero.
                                String buyDollarAmountInput = s.toString();

                                ParseAndValidateBuyDollarAmountResult parseAndValidateBuyDollarAmountResult =
                                        parseAndValidateBuyDollarAmount(buyDollarAmountInput);

                                // Switches the error text and the Save button's enabled state
                                // together on each edit, so both always match the latest input.
                                if (parseAndValidateBuyDollarAmountResult.hasError())
                                {
                                    updateViewToShowBuyDollarAmountError(
                                            parseAndValidateBuyDollarAmountResult.Error);
                                }
                                else
                                {
                                    // A passing edit re-enables Save even if an earlier edit or a
                                    // Save click disabled it.
                                    updateViewToHideBuyDollarAmountError();
                                }
                            }
                        });

        //Initialize: Save Button
        MaterialButton saveButton = view.findViewById(R.id.button_investmentstransferdollartodollarbuyenterdollaramount_save);
        // Save starts enabled; only failed validation disables it.
        ThemeViewHelper.tintRaisedButton(saveButton);
        saveButton.setOnClickListener(this::handleSaveButtonClick);

        return view;
    }

    /**
     * Runs on every resume, not just the first, so the listener hears the fund name each time the
     * screen returns to the foreground.
     */
    @Override
    public void onResume()
    {
        super.onResume();

        // Needs setListener to have been called first, as nothing here checks for null.
        mInvestmentsTransferDollarToDollarBuyEnterDollarAmountListener.onInvestmentsTransferDollarToDollarBuyEnterDollarAmountResume(
                mFundName);
    }
    //endregion

    //region Setters: Events
    public void setListener(
            InvestmentsTransferDollarToDollarBuyEnterDollarAmountListener investmentsTransferDollarToDollarBuyEnterDollarAmountListener)
    {
        // The listener is a plain field, so it is not kept in the arguments. A recreated fragment
        // has no listener until setListener is called again.
        mInvestmentsTransferDollarToDollarBuyEnterDollarAmountListener = investmentsTransferDollarToDollarBuyEnterDollarAmountListener;
    }
    //endregion

    //region Events
    public interface InvestmentsTransferDollarToDollarBuyEnterDollarAmountListener
    {
        /**
         * Receives only the fund name, from onResume.
         */
        void onInvestmentsTransferDollarToDollarBuyEnterDollarAmountResume(
                String fundName);

        /**
         * Receives the three details values from the arguments, unchanged, when the details button
         * is clicked.
         */
        void onInvestmentsTransferDollarToDollarBuyEnterDollarAmountDetailsButtonClick(
                String detailsButtonUri,
                String detailsButtonScreenTitle,
                String detailsButtonListItemContent);

        /**
         * Receives the id string from the arguments and an amount that passed every validation
         * step.
         */
        void onInvestmentsTransferDollarToDollarBuyEnterDollarAmountSaveButtonClick(
                String listItemContentWithId,
                BigDecimal buyDollarAmount);
    }
    //endregion

    //region Helper Classes
    private static class ParseAndValidateBuyDollarAmountResult
    {
        //region Member Variables
        String Error;

        /**
         * Set only by the success constructor; the error constructor leaves it null.
         */
        BigDecimal BuyDollarAmount;
        //endregion

        //region Constructor
        ParseAndValidateBuyDollarAmountResult(
                String error)
        {
            // The error result leaves BuyDollarAmount null.
            Error = error;
        }

        ParseAndValidateBuyDollarAmountResult(
                BigDecimal buyDollarAmount)
        {
            // The success result leaves Error null, and hasError reads that as no error.
            BuyDollarAmount = buyDollarAmount;
        }
        //endregion

        //region Helper Methods
        boolean hasError()
        {
            // TextUtils.isEmpty treats both null and "" as empty, so a result counts as an error
            // only when its message has at least one character.
            return !TextUtils.isEmpty(Error);
        }
        //endregion
    }
    //endregion
}

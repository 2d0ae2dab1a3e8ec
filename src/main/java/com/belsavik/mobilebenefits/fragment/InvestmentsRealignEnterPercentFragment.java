/*
 * Shows one fund's balance, ticker and details button, and lets the user enter a new whole-number
 * percent for it. newInstance packs every value into the argument bundle, onCreate copies them
 * into fields, and onCreateView puts them on screen and wires up the input and buttons. Each edit
 * is parsed and checked against the min and max, which shows or clears the error and enables or
 * disables Save. Save parses the text again and, only when it is valid, hands the percent and the
 * list item content id to the host listener. setListener must be called before the fragment
 * resumes, because onResume and both buttons call the listener without a null check.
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
import com.belsavik.mobilebenefits.util.CurrencyFormatter;
import com.belsavik.mobilebenefits.util.TextInputErrorHelper;
import com.belsavik.mobilebenefits.util.ThemeViewHelper;

import java.text.ParseException;
import java.util.Objects;

public class InvestmentsRealignEnterPercentFragment extends Fragment {
    //
    // Callbacks for the host of this fragment:
    //

    public interface InvestmentsRealignEnterPercentListener {
        /**
         * Receives the three details values exactly as they came in the arguments. The host
         * decides what to open with them.
         */
        void onInvestmentsRealignEnterPercentDetailsButtonClick(
            String detailsButtonUri, String detailsButtonScreenTitle, String detailsButtonListItemContent);
        /**
         * Called from every onResume with the fund name from the arguments, which is null if no
         * arguments were set.
         */
        void onInvestmentsRealignEnterPercentResume(String fundName);
        /**
         * Reached only when parseAndValidateNewPercent found no error, so newPercent lies within
         * the min and max given to newInstance. The content id tells the host which list item the
         * value belongs to.
         */
        void onInvestmentsRealignEnterPercentSaveButtonClick(
            String newPercentListItemContentWithId, int newPercent);
    }

    //
    // Listener set by the host of this fragment:
    //

    private InvestmentsRealignEnterPercentListener mInvestmentsRealignEnterPercentListener;

    /**
     * Holds a plain reference, not saved in the arguments. After the system recreates the
     * fragment, the host must call this again before onResume runs.
     */
    public void setListener(InvestmentsRealignEnterPercentListener listener) {
        mInvestmentsRealignEnterPercentListener = listener;
    }

    /**
     * These fields are filled in onCreate from the argument bundle. Without arguments the strings
     * stay null and the numbers stay zero.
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
     * Used only to build the "remaining" text. It plays no part in validation, which checks only
     * the min and max.
     */
    private int mRemainingPercent;
    private int mNewPercentInitialValue;
    private String mNewPercentHint;
    private String mNewPercentHelperText;
    /**
     * Kept as doubles while the parsed input is an int, so the comparisons widen the int. With a
     * min of 1.0, an input of 0 is rejected.
     */
    private double mNewPercentMinValue;
    private double mNewPercentMaxValue;
    /**
     * Becomes the LengthFilter limit on the input field, counted in characters and not as a
     * numeric bound.
     */
    private int mNewPercentMaxLength;

    //
    // Instantiate
    //

    public static InvestmentsRealignEnterPercentFragment newInstance(
        String fundName, String listItemContentWithId,
        String currentBalanceLabel, String currentBalance,
        String tickerSymbolLabel, String tickerSymbolValue,
        String detailsButtonLabel,
        String detailsButtonUri, String detailsButtonScreenTitle, String detailsButtonListItemContent,
        String saveNewPercentTitle,  int remainingPercent, int newPercentInitialValue,  String newPercentHint, String newPercentHelperText,
        double newPercentMinValue, double newPercentMaxValue, int newPercentMaxLength) {

        // Everything travels through the Bundle, so the system can rebuild the fragment with the
        // same values. Creating it with the constructor alone would leave every field at its
        // default.
        InvestmentsRealignEnterPercentFragment fragment = new InvestmentsRealignEnterPercentFragment();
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
        // The title is passed in as saveNewPercentTitle but stored under the Title key, which
        // onCreate reads back into mTitle.
        arguments.putString(ArgumentKey_Title, saveNewPercentTitle);
        arguments.putInt(ArgumentKey_RemainingPercent, remainingPercent);
        arguments.putInt(ArgumentKey_NewPercentInitialValue, newPercentInitialValue);
        arguments.putString(ArgumentKey_NewPercentHint, newPercentHint);
        arguments.putString(ArgumentKey_NewPercentHelperText, newPercentHelperText);
        arguments.putDouble(ArgumentKey_NewPercentMinValue, newPercentMinValue);
        arguments.putDouble(ArgumentKey_NewPercentMaxValue, newPercentMaxValue);
        arguments.putInt(ArgumentKey_NewPercentMaxLength, newPercentMaxLength);

        // Must happen before the fragment is attached, because onCreate reads these arguments.
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //
        // Get the arguments...
        //

        if (getArguments() != null) {
            // Each read must use the same key that newInstance used to write it. A mismatched key
            // returns null, or zero for the number getters.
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
            // Bundle getInt and getDouble return zero for a missing key. A missing max would then
            // reject every positive percent.
            mRemainingPercent = getArguments().getInt(ArgumentKey_RemainingPercent);
            mNewPercentInitialValue = getArguments().getInt(ArgumentKey_NewPercentInitialValue);
            mNewPercentHint = getArguments().getString(ArgumentKey_NewPercentHint);
            mNewPercentHelperText = getArguments().getString(ArgumentKey_NewPercentHelperText);
            mNewPercentMinValue = getArguments().getDouble(ArgumentKey_NewPercentMinValue);
            mNewPercentMaxValue = getArguments().getDouble(ArgumentKey_NewPercentMaxValue);
            mNewPercentMaxLength = getArguments().getInt(ArgumentKey_NewPercentMaxLength);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_investmentsrealignenterpercent, container, false);

        // Initialize current balance
        TextView textViewCurrentBalanceLabel = view.findViewById(R.id.textview_investmentsrealignenterpercent_currentbalancelabel);
        textViewCurrentBalanceLabel.setText(mCurrentBalanceLabel);
        TextView textViewCurrentBalanceValue = view.findViewById(R.id.textview_investmentsrealignenterpercent_currentbalance);
        textViewCurrentBalanceValue.setText(mCurrentBalance);

        // Initialize ticker symbol
        TextView textViewTickerSymbolLabel = view.findViewById(R.id.textview_investmentsrealignenterpercent_tickersymbollabel);
        textViewTickerSymbolLabel.setText(mTickerSymbolLabel);
        TextView textViewTickerSymbolValue = view.findViewById(R.id.textview_investmentsrealignenterpercent_tickersymbolvalue);
        textViewTickerSymbolValue.setText(mTickerSymbolValue);

        // Initialize details button
        MaterialButton buttonDetails = view.findViewById(R.id.button_investmentsrealignenterpercent_details);
        buttonDetails.setText(mDetailsButtonLabel);
        ThemeViewHelper.tintMaterialButton(buttonDetails);
        // The lambda reads the fields when the button is tapped, so it passes the values that
        // onCreate loaded.
        buttonDetails.setOnClickListener(v ->
            mInvestmentsRealignEnterPercentListener.onInvestmentsRealignEnterPercentDetailsButtonClick(
                mDetailsButtonUri, mDetailsButtonScreenTitle, mDetailsButtonListItemContent));

        // Initialize title
        TextView textViewTitle = view.findViewById(R.id.textview_investmentsrealignenterpercent_title);
        textViewTitle.setText(mTitle);

        // Initialize remaining percent
        TextView textViewRemainingPercent = view.findViewById(R.id.textview_investmentsrealignenterpercent_remainingpercent);
        // The formatted percent is placed into a string resource template, so the wording and
        // layout come from resources.
        String remainingPercentString = CurrencyFormatter.formatPercent(mRemainingPercent);
        String remainingPercentStringFormatted = getString(R.string.investmentsrealignenterpercent_remainingformat, remainingPercentString);
        textViewRemainingPercent.setText(remainingPercentStringFormatted);

        // Initialize input text layout:
        TextInputLayout textInputLayout = view.findViewById(R.id.textinputlayout_investmentsrealignenterpercent_newpercent);
        textInputLayout.setErrorEnabled(true);
        ThemeViewHelper.tintTextInputLayout(textInputLayout);
        // Hint and helper text come straight from the arguments, so a null value shows nothing.
        textInputLayout.setHint(mNewPercentHint);
        textInputLayout.setHelperText(mNewPercentHelperText);

        // Initialize input text field:
        TextInputEditText textInputEditText = view.findViewById(R.id.textinputedittext_investmentsrealignenterpercent_newpercent);
        // A zero initial value leaves the field empty so the hint shows. An empty field still
        // parses as 0 later on.
        if (mNewPercentInitialValue > 0) {
            // This text is set before the TextWatcher is attached, so the initial value is not
            // validated when the view is built. The Save button keeps its layout default until the
            // first edit.
            textInputEditText.setText(CurrencyFormatter.formatInteger(mNewPercentInitialValue));
        }
        // setFilters replaces any filters from the layout with this single length cap. For
        // example, a max length of 3 allows "100" but blocks a fourth digit.
        textInputEditText.setFilters(new InputFilter[]{
            new InputFilter.LengthFilter(mNewPercentMaxLength)
        });
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable editable) {
                String viewText = editable.toString();
                ParseAndValidateNewPercentResult result = parseAndValidateNewPercent(viewText);

                if (result.hasError()) {
                    updateViewToShowNewPercentError(result.Error);
                }
                else {
                    updateViewToHideNewPercentError();
                }
            }
        };
        textInputEditText.addTextChangedListener(textWatcher);

        // Initialize save button
        MaterialButton buttonSave = view.findViewById(R.id.button_investmentsrealignenterpercent_save);
        ThemeViewHelper.tintRaisedButton(buttonSave);
        // A tap can arrive before any edit has run validation, so the handler checks the input
        // again itself.
        buttonSave.setOnClickListener(v -> handleSaveButtonClick(v));

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Notify the listener that this screen resumed.
        mInvestmentsRealignEnterPercentListener.onInvestmentsRealignEnterPercentResume(mFundName);
    }

    /**
     * Parses the current text again instead of relying on the button's enabled state, which can be
     * stale for the untouched initial value. On error it shows the message and notifies no one.
     */
    private void handleSaveButtonClick(View v) {
        // A click can only come from an inflated view, so getView is expected to be non-null here.
        View view = Objects.requireNonNull(getView());

        // Read the input textview for new percent:
        TextInputEditText textInputEditText = view.findViewById(R.id.textinputedittext_investmentsrealignenterpercent_newpercent);
        // getText on the edit field can in principle be null, which requireNonNull turns into an
        // immediate exception.
        String viewText = Objects.requireNonNull(textInputEditText.getText()).toString();

        // Parse and validate the input:
        ParseAndValidateNewPercentResult result = parseAndValidateNewPercent(viewText);
        if (result.hasError()) {
            // Update the layout to show error message:
            updateViewToShowNewPercentError(result.Error);
            return;
        }

        // Notify the listener of the successful save click.
        mInvestmentsRealignEnterPercentListener.onInvestmentsRealignEnterPercentSaveButtonClick(
            mListItemContentWithId, result.NewPercent);
    }

    //
    // Helpers to parse and validate user inputted new percent:
    //

    private static class ParseAndValidateNewPercentResult {
        ParseAndValidateNewPercentResult(int newPercent) { NewPercent = newPercent; }
        ParseAndValidateNewPercentResult(String error) { Error = error; }
        /**
         * An empty error string also counts as no error, so a blank resource string would let the
         * value through.
         */
        boolean hasError() { return !TextUtils.isEmpty(Error); }
        String Error;
        int NewPercent;
    }

    /**
     * The steps are parse, then the lower bound, then the upper bound. With min 0 and max 100,
     * "150" gives the out-of-range message. "" becomes 0 and passes. Text that makes parseInteger
     * throw ParseException gives the generic message.
     */
    private ParseAndValidateNewPercentResult parseAndValidateNewPercent(String percentString) {
        // Convert the new percent value to integer:
        int newIntPercent;
        try {
            newIntPercent = convertNewPercentEditTextNumberToInt(percentString);
        }
        catch (ParseException e) {
            String errorMessage = getString(R.string.investmentsrealignenterpercent_newpercenterrorgeneric);
            return new ParseAndValidateNewPercentResult(errorMessage);
        }

        // Validate the converted new percent value against the min and max allowed.
        if (newIntPercent < mNewPercentMinValue) {
            String errorMessage = getString(R.string.investmentsrealignenterpercent_newpercenterroroutofrange);
            return new ParseAndValidateNewPercentResult(errorMessage);
        }
        else
        if (newIntPercent > mNewPercentMaxValue) {
            String errorMessage = getString(R.string.investmentsrealignenterpercent_newpercenterroroutofrange);
            return new ParseAndValidateNewPercentResult(errorMessage);
        }

        // Return just the new integer percent if there is no validation error.
        return new ParseAndValidateNewPercentResult(newIntPercent);
    }

    /**
     * Empty input is treated as 0 instead of a parse error. Whether it is accepted then depends
     * only on the min value.
     */
    private static int convertNewPercentEditTextNumberToInt(String newPercentString) throws ParseException {
        if (TextUtils.isEmpty(newPercentString)) return 0;
        // Any non-empty text goes through CurrencyFormatter, so it is parsed in that helper's
        // number format and not with Integer.parseInt.
        return CurrencyFormatter.parseInteger(newPercentString);
    }

    /**
     * Clears the error through the shared helper and turns Save back on. It is called only from
     * the TextWatcher when validation passes.
     */
    private void updateViewToHideNewPercentError() {
        View view = Objects.requireNonNull(getView());

        TextInputLayout textInputLayout = view.findViewById(R.id.textinputlayout_investmentsrealignenterpercent_newpercent);
        TextInputErrorHelper.clearError(textInputLayout);

        MaterialButton buttonSave = view.findViewById(R.id.button_investmentsrealignenterpercent_save);
        buttonSave.setEnabled(true);
    }

    /**
     * Shows the message on the input layout and disables Save until a later edit passes
     * validation.
     */
    private void updateViewToShowNewPercentError(String errorMessage) {
        View view = Objects.requireNonNull(getView());

        TextInputLayout textInputLayout = view.findViewById(R.id.textinputlayout_investmentsrealignenterpercent_newpercent);
        TextInputErrorHelper.showError(textInputLayout, errorMessage);

        MaterialButton buttonSave = view.findViewById(R.id.button_investmentsrealignenterpercent_save);
        buttonSave.setEnabled(false);
    }

    //
    // Defines the keys for the arguments passed to this fragment:
    //

    private static final String ArgumentKey_FundName                    = "ArgumentKey_FundName";
    /**
     * Each key must be unique and is used both when writing in newInstance and when reading in
     * onCreate. Renaming one side alone would silently drop that argument.
     */
    private static final String ArgumentKey_ListItemContentWithId       = "ArgumentKey_ListItemContentWithId";
    private static final String ArgumentKey_CurrentBalanceLabel          = "ArgumentKey_CurrentBalanceLabel";
    private static final String ArgumentKey_CurrentBalance               = "ArgumentKey_CurrentBalance";
    private static final String ArgumentKey_TickerSymbolLabel            = "ArgumentKey_TickerSymbolLabel";
    private static final String ArgumentKey_TickerSymbolValue            = "ArgumentKey_TickerSymbolValue";
    private static final String ArgumentKey_DetailsButtonLabel           = "ArgumentKey_DetailsButtonLabel";
    private static final String ArgumentKey_DetailsButtonUri             = "ArgumentKey_DetailsButtonUri";
    private static final String ArgumentKey_DetailsButtonScreenTitle     = "ArgumentKey_DetailsButtonScreenTitle";
    private static final String ArgumentKey_DetailsButtonListItemContent = "ArgumentKey_DetailsButtonListItemContent";
    private static final String ArgumentKey_Title                        = "ArgumentKey_Title";
    private static final String ArgumentKey_RemainingPercent             = "ArgumentKey_RemainingPercent";
    private static final String ArgumentKey_NewPercentInitialValue       = "ArgumentKey_NewPercentInitialValue";
    private static final String ArgumentKey_NewPercentHint               = "ArgumentKey_NewPercentHint";
    private static final String ArgumentKey_NewPercentHelperText         = "ArgumentKey_NewPercentHelperText";
    private static final String ArgumentKey_NewPercentMinValue           = "ArgumentKey_NewPercentMinValue";
    private static final String ArgumentKey_NewPercentMaxValue           = "ArgumentKey_NewPercentMaxValue";
    private static final String ArgumentKey_NewPercentMaxLength          = "ArgumentKey_NewPercentMaxLength";
}

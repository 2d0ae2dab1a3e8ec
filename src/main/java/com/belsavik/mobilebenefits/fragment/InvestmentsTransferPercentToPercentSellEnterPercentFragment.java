/*
 * Lets the user enter a whole-number sell percent for one fund and hands it back to a listener.
 * newInstance packs the fund's labels, details values, prefill, bounds and maximum length into the
 * arguments. onCreate copies them into fields, and onCreateView fills the views and installs a
 * text watcher. Each edit runs parseAndValidateSellPercent, which either shows an error and
 * disables Save, or clears the error and enables Save. Save validates the text again and, only
 * when it is valid, passes mListItemContentWithId and the percent to the listener. setListener
 * must be called before the fragment resumes, because onResume calls the listener.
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

public class InvestmentsTransferPercentToPercentSellEnterPercentFragment extends Fragment {
    //region Fields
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
    private static final String ArgumentKey_SellPercentInitialValue = "ArgumentKey_SellPercentInitialValue";
    private static final String ArgumentKey_SellPercentHint = "ArgumentKey_SellPercentHint";
    private static final String ArgumentKey_SellPercentHelperText = "ArgumentKey_SellPercentHelperText";
    private static final String ArgumentKey_SellPercentMinValue = "ArgumentKey_SellPercentMinValue";
    private static final String ArgumentKey_SellPercentMaxValue = "ArgumentKey_SellPercentMaxValue";
    private static final String ArgumentKey_SellPercentMaxLength = "ArgumentKey_SellPercentMaxLength";
    /**
     * Not shown in this layout; it is only reported to the listener from onResume.
     */
    private String mFundName;
    /**
     * Handed back unchanged with the saved percent, so the caller knows which fund's input to
     * update.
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
     * Whole-number percent used to prefill the field; 0 or less leaves the field empty.
     */
    private int mSellPercentInitialValue;
    private String mSellPercentHint;
    private String mSellPercentHelperText;
    /**
     * Inclusive bounds checked by parseAndValidateSellPercent. They are doubles, so the parsed int
     * is widened for the comparison: with a maximum of 100.0, 100 passes and 101 fails.
     */
    private double mSellPercentMinValue;
    private double mSellPercentMaxValue;
    /**
     * Number of characters the field accepts, applied as an InputFilter.LengthFilter in
     * onCreateView.
     */
    private int mSellPercentMaxLength;
    /**
     * Null until setListener is called. onResume, Save and the details button all call it without
     * a null check, so it must be set before the fragment resumes.
     */
    private InvestmentsTransferPercentToPercentSellEnterPercentListener mInvestmentsTransferPercentToPercentSellEnterPercentListener;
    //endregion

    //region Event Listeners
    private void handleSaveButtonClick(View view) {
        // Reads the field again instead of relying on the watcher, because afterTextChanged fires
        // only on edits; a prefilled value the user never touched is still validated here.
        String sellPercentText = ((TextInputEditText) Objects.requireNonNull(getView()).findViewById(R.id.textinputedittext_investmentstransferpercenttopercentsellenterpercent_sellpercent)).getText().toString();
        ParseAndValidateSellPercentResult result = parseAndValidateSellPercent(sellPercentText);

        // On an error the message is shown and Save is disabled, and the listener is not called.
        if (result.hasError()) {
            updateViewToShowSellPercentError(result.Error);
            return;
        }

        // The percent passed on has already passed both bounds; an empty field arrives here as 0.
        mInvestmentsTransferPercentToPercentSellEnterPercentListener.onInvestmentsTransferPercentToPercentSellEnterPercentSaveButtonClick(
                mListItemContentWithId,
                result.SellPercent);
    }
    //endregion

    //region Private Methods
    private static int convertSellPercentEditTextNumberToInt(String numberText) throws ParseException {
        // Empty or null text counts as 0 rather than a parse error, so a cleared field is accepted
        // only when the minimum allows 0.
        if (TextUtils.isEmpty(numberText)) {
            return 0;
        }

        // Text that CurrencyFormatter cannot read surfaces as ParseException, which the caller
        // turns into the generic error message.
        return CurrencyFormatter.parseInteger(numberText);
    }

    /**
     * Parses and range-checks in one pass and returns either a value or a message, never both.
     * With min 1 and max 100: "" becomes 0 and gets the out-of-range message, "50" returns 50, and
     * text that makes parsing throw gets the generic message.
     */
    private ParseAndValidateSellPercentResult parseAndValidateSellPercent(String sellPercentText) {
        int sellPercent;
        try {
            sellPercent = convertSellPercentEditTextNumberToInt(sellPercentText);
        } catch (ParseException e) {
            return new ParseAndValidateSellPercentResult(getString(R.string.investmentstransferpercenttopercentsellenterpercent_sellpercenterrorgeneric));
        }

        // Both bounds share the same out-of-range message, so the user is not told which side was
        // crossed.
        if (sellPercent < mSellPercentMinValue) {
            return new ParseAndValidateSellPercentResult(getString(R.string.investmentstransferpercenttopercentsellenterpercent_sellpercenterroroutofrange));
        }

        if (sellPercent > mSellPercentMaxValue) {
            return new ParseAndValidateSellPercentResult(getString(R.string.investmentstransferpercenttopercentsellenterpercent_sellpercenterroroutofrange));
        }

        return new ParseAndValidateSellPercentResult(sellPercent);
    }

    /**
     * Paired with updateViewToShowSellPercentError so that Save's enabled state always follows the
     * latest validation result.
     */
    private void updateViewToHideSellPercentError() {
        TextInputErrorHelper.clearError(Objects.requireNonNull(getView()).findViewById(R.id.textinputlayout_investmentstransferpercenttopercentsellenterpercent_sellpercent));
        MaterialButton saveButton = Objects.requireNonNull(getView()).findViewById(R.id.button_investmentstransferpercenttopercentsellenterpercent_save);
        saveButton.setEnabled(true);
    }

    /**
     * Both lookups go through getView, so these helpers only work while the view exists;
     * requireNonNull throws otherwise.
     */
    private void updateViewToShowSellPercentError(String errorText) {
        TextInputErrorHelper.showError(Objects.requireNonNull(getView()).findViewById(R.id.textinputlayout_investmentstransferpercenttopercentsellenterpercent_sellpercent), errorText);
        MaterialButton saveButton = Objects.requireNonNull(getView()).findViewById(R.id.button_investmentstransferpercenttopercentsellenterpercent_save);
        saveButton.setEnabled(false);
    }
    //endregion

    //region Static Methods
    public static InvestmentsTransferPercentToPercentSellEnterPercentFragment newInstance(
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
            int sellPercentInitialValue,
            String sellPercentHint,
            String sellPercentHelperText,
            double sellPercentMinValue,
            double sellPercentMaxValue,
            int sellPercentMaxLength
    ) {
        // Values travel in the arguments Bundle rather than through a constructor, so the
        // framework can restore them when it recreates the fragment.
        InvestmentsTransferPercentToPercentSellEnterPercentFragment fragment = new InvestmentsTransferPercentToPercentSellEnterPercentFragment();

        Bundle args = new Bundle();
        args.putString(ArgumentKey_FundName, fundName);
        args.putString(ArgumentKey_ListItemContentWithId, listItemContentWithId);
        args.putString(ArgumentKey_CurrentBalanceLabel, currentBalanceLabel);
        args.putString(ArgumentKey_CurrentBalance, currentBalance);
        args.putString(ArgumentKey_TickerSymbolLabel, tickerSymbolLabel);
        args.putString(ArgumentKey_TickerSymbolValue, tickerSymbolValue);
        args.putString(ArgumentKey_DetailsButtonLabel, detailsButtonLabel);
        args.putString(ArgumentKey_DetailsButtonUri, detailsButtonUri);
        args.putString(ArgumentKey_DetailsButtonScreenTitle, detailsButtonScreenTitle);
        args.putString(ArgumentKey_DetailsButtonListItemContent, detailsButtonListItemContent);
        args.putString(ArgumentKey_Title, title);
        args.putInt(ArgumentKey_SellPercentInitialValue, sellPercentInitialValue);
        args.putString(ArgumentKey_SellPercentHint, sellPercentHint);
        args.putString(ArgumentKey_SellPercentHelperText, sellPercentHelperText);
        args.putDouble(ArgumentKey_SellPercentMinValue, sellPercentMinValue);
        args.putDouble(ArgumentKey_SellPercentMaxValue, sellPercentMaxValue);
        args.putInt(ArgumentKey_SellPercentMaxLength, sellPercentMaxLength);
        fragment.setArguments(args);

        return fragment;
    }
    //endregion

    //region Private Classes
    private static class ParseAndValidateSellPercentResult {
        /**
         * Exactly one field is set, depending on the constructor used; the other keeps its default
         * of 0 or null.
         */
        int SellPercent;
        String Error;

        ParseAndValidateSellPercentResult(int sellPercent) {
            SellPercent = sellPercent;
        }

        ParseAndValidateSellPercentResult(String error) {
            Error = error;
        }

        boolean hasError() {
            // A value result has a null Error and therefore reports no error.
            return !TextUtils.isEmpty(Error);
        }
    }
    //endregion

    //region Overriden Methods
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments every field keeps its default: null texts and 0 for the numbers, which
        // gives a range of 0 to 0 and a length filter of 0.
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
            mSellPercentInitialValue = getArguments().getInt(ArgumentKey_SellPercentInitialValue);
            mSellPercentHint = getArguments().getString(ArgumentKey_SellPercentHint);
            mSellPercentHelperText = getArguments().getString(ArgumentKey_SellPercentHelperText);
            mSellPercentMinValue = getArguments().getDouble(ArgumentKey_SellPercentMinValue);
            mSellPercentMaxValue = getArguments().getDouble(ArgumentKey_SellPercentMaxValue);
            mSellPercentMaxLength = getArguments().getInt(ArgumentKey_SellPercentMaxLength);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_investmentstransferpercenttopercentsellenterpercent, container, false);

        // Current Balance
        TextView currentBalanceLabelTextView = view.findViewById(R.id.textview_investmentstransferpercenttopercentsellenterpercent_currentbalancelabel);
        currentBalanceLabelTextView.setText(mCurrentBalanceLabel);
        TextView currentBalanceTextView = view.findViewById(R.id.textview_investmentstransferpercenttopercentsellenterpercent_currentbalance);
        currentBalanceTextView.setText(mCurrentBalance);

        // Ticker Symbol
        TextView tickerSymbolLabelTextView = view.findViewById(R.id.textview_investmentstransferpercenttopercentsellenterpercent_tickersymbollabel);
        tickerSymbolLabelTextView.setText(mTickerSymbolLabel);
        TextView tickerSymbolValueTextView = view.findViewById(R.id.textview_investmentstransferpercenttopercentsellenterpercent_tickersymbolvalue);
        tickerSymbolValueTextView.setText(mTickerSymbolValue);

        // Details Button
        MaterialButton detailsButton = view.findViewById(R.id.button_investmentstransferpercenttopercentsellenterpercent_details);
        detailsButton.setText(mDetailsButtonLabel);
        ThemeViewHelper.tintMaterialButton(detailsButton);
        // Forwards the details values exactly as they were given to newInstance; the entry field
        // plays no part.
        detailsButton.setOnClickListener(v -> mInvestmentsTransferPercentToPercentSellEnterPercentListener.onInvestmentsTransferPercentToPercentSellEnterPercentDetailsButtonClick(
                mDetailsButtonUri,
                mDetailsButtonScreenTitle,
                mDetailsButtonListItemContent
        ));

        // Title
        TextView titleTextView = view.findViewById(R.id.textview_investmentstransferpercenttopercentsellenterpercent_title);
        titleTextView.setText(mTitle);

        // SellPercent
        TextInputLayout sellPercentTextInputLayout = view.findViewById(R.id.textinputlayout_investmentstransferpercenttopercentsellenterpercent_sellpercent);
        sellPercentTextInputLayout.setErrorEnabled(true);
        ThemeViewHelper.tintTextInputLayout(sellPercentTextInputLayout);
        sellPercentTextInputLayout.setHint(mSellPercentHint);
        sellPercentTextInputLayout.setHelperText(mSellPercentHelperText);
        TextInputEditText sellPercentTextInputEditText = view.findViewById(R.id.textinputedittext_investmentstransferpercenttopercentsellenterpercent_sellpercent);
        // A prefill of 0 or less leaves the field empty, and empty text parses back to 0, so the
        // two agree.
        if (mSellPercentInitialValue > 0) {
            // The text is set before the watcher is attached, so the prefill neither runs
            // validation nor changes Save's state.
            sellPercentTextInputEditText.setText(CurrencyFormatter.formatInteger(mSellPercentInitialValue));
        }
        // Installed after the prefill, so the limit governs what the user types. With a maximum
        // length of 3, "100" fits and a fourth character is refused.
        sellPercentTextInputEditText.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(mSellPercentMaxLength) });
        sellPercentTextInputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                // Validates on every edit so the error and Save's state track the text as it is
                // typed.
                ParseAndValidateSellPercentResult result = parseAndValidateSellPercent(text);
                if (result.hasError()) {
                    updateViewToShowSellPercentError(result.Error);
                } else {
                    updateViewToHideSellPercentError();
                }
            }
        });

        // Save
        MaterialButton saveButton = view.findViewById(R.id.button_investmentstransferpercenttopercentsellenterpercent_save);
        ThemeViewHelper.tintRaisedButton(saveButton);
        // Save has its own validation in handleSaveButtonClick, because it can be pressed before
        // any edit.
        saveButton.setOnClickListener(v -> handleSaveButtonClick(v));

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume and reports the fund name taken from the arguments.
        mInvestmentsTransferPercentToPercentSellEnterPercentListener.onInvestmentsTransferPercentToPercentSellEnterPercentResume(mFundName);
    }
    //endregion

    //region Other Methods
    public void setListener(InvestmentsTransferPercentToPercentSellEnterPercentListener listener) {
        // Stores the single listener used for resume, Save and details callbacks; a later call
        // replaces it.
        mInvestmentsTransferPercentToPercentSellEnterPercentListener = listener;
    }
    //endregion

    //region Interfaces
    public interface InvestmentsTransferPercentToPercentSellEnterPercentListener {
        /**
         * Receives mFundName from the arguments.
         */
        void onInvestmentsTransferPercentToPercentSellEnterPercentResume(
                String fundName
        );
        /**
         * Called only after a Save whose percent lies within the minimum and maximum.
         */
        void onInvestmentsTransferPercentToPercentSellEnterPercentSaveButtonClick(
                String fundListItemContentWithId,
                int sellPercent
        );
        /**
         * Receives the three details values from the arguments each time the details button is
         * tapped.
         */
        void onInvestmentsTransferPercentToPercentSellEnterPercentDetailsButtonClick(String uri, String screenTitle, String listItemContent);
    }
    //endregion
}

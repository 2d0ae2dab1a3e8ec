/*
 * Shows a screen where the user enters a whole-number buy percent for one fund, along with
 * read-only balance and ticker details. newInstance packs every label, limit and identifier into
 * the arguments Bundle, onCreate copies them into fields, and onCreateView binds them to views.
 * Each edit of the percent field and each save click go through parseAndValidateBuyPercent, which
 * returns either a percent or an error message. An error is shown with the save button disabled;
 * otherwise the error is cleared and the button enabled. The host receives resume, details and
 * save events through a listener that must be set with setListener before the fragment resumes or
 * any button is clicked.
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
import com.belsavik.mobilebenefits.util.ThemeViewHelper;
import com.belsavik.mobilebenefits.util.TextInputErrorHelper;
import com.belsavik.mobilebenefits.util.CurrencyFormatter;

import java.text.ParseException;
import java.util.Objects;

public class InvestmentsTransferDollarToPercentBuyEnterPercentFragment extends Fragment {

    /**
     * Argument keys shared by newInstance, which writes the Bundle, and onCreate, which reads it
     * back, so each value must use the same key on both sides.
     */
    private static final String ArgumentKey_BuyPercentHelperText = "ArgumentKey_BuyPercentHelperText";
    private static final String ArgumentKey_BuyPercentHint = "ArgumentKey_BuyPercentHint";
    private static final String ArgumentKey_BuyPercentInitialValue = "ArgumentKey_BuyPercentInitialValue";
    private static final String ArgumentKey_BuyPercentMaxLength = "ArgumentKey_BuyPercentMaxLength";
    private static final String ArgumentKey_BuyPercentMaxValue = "ArgumentKey_BuyPercentMaxValue";
    private static final String ArgumentKey_BuyPercentMinValue = "ArgumentKey_BuyPercentMinValue";
    private static final String ArgumentKey_CurrentBalance = "ArgumentKey_CurrentBalance";
    private static final String ArgumentKey_CurrentBalanceLabel = "ArgumentKey_CurrentBalanceLabel";
    private static final String ArgumentKey_DetailsButtonLabel = "ArgumentKey_DetailsButtonLabel";
    private static final String ArgumentKey_DetailsButtonListItemContent = "ArgumentKey_DetailsButtonListItemContent";
    private static final String ArgumentKey_DetailsButtonScreenTitle = "ArgumentKey_DetailsButtonScreenTitle";
    private static final String ArgumentKey_DetailsButtonUri = "ArgumentKey_DetailsButtonUri";
    private static final String ArgumentKey_FundName = "ArgumentKey_FundName";
    private static final String ArgumentKey_ListItemContentWithId = "ArgumentKey_ListItemContentWithId";
    private static final String ArgumentKey_RemainingPercent = "ArgumentKey_RemainingPercent";
    private static final String ArgumentKey_TickerSymbolLabel = "ArgumentKey_TickerSymbolLabel";
    private static final String ArgumentKey_TickerSymbolValue = "ArgumentKey_TickerSymbolValue";
    private static final String ArgumentKey_Title = "ArgumentKey_Title";
    /**
     * Filled only in onCreate from the arguments; with no arguments the strings stay null and the
     * numbers stay 0.
     */
    private String mBuyPercentHelperText;
    private String mBuyPercentHint;
    private int mBuyPercentInitialValue;
    private int mBuyPercentMaxLength;
    /**
     * The bounds are doubles while the entered percent is an int, so each comparison widens the
     * int to a double.
     */
    private double mBuyPercentMaxValue;
    private double mBuyPercentMinValue;
    private String mCurrentBalance;
    private String mCurrentBalanceLabel;
    private String mDetailsButtonLabel;
    private String mDetailsButtonListItemContent;
    private String mDetailsButtonScreenTitle;
    private String mDetailsButtonUri;
    private String mFundName;
    /**
     * Dereferenced without a null check in onResume, in the details click lambda and in
     * handleSaveButtonClick, so setListener has to run first.
     */
    private InvestmentsTransferDollarToPercentBuyEnterPercentListener mInvestmentsTransferDollarToPercentBuyEnterPercentListener;
    private String mListItemContentWithId;
    /**
     * Only displayed in the work section; validation does not use it.
     */
    private int mRemainingPercent;
    private String mTickerSymbolLabel;
    private String mTickerSymbolValue;
    private String mTitle;

    // An empty field counts as zero
    private static int convertBuyPercentEditTextNumberToInt(String buyPercentEditTextNumber) throws ParseException {

        // CurrencyFormatter.parseInteger may throw ParseException, and the exception is left to
        // reach parseAndValidateBuyPercent, which turns it into the generic error.
        int buyPercent;

        if (TextUtils.isEmpty(buyPercentEditTextNumber)) {
            buyPercent = 0;
        } else {
            buyPercent = CurrencyFormatter.parseInteger(buyPercentEditTextNumber);
        }
        return buyPercent;
    }

    /**
     * Validates the text currently in the field again instead of relying on the watcher's last
     * result; the listener is only called when no error is found.
     */
    private void handleSaveButtonClick(View unusedView) {

        // getView is null once the view is destroyed, and requireNonNull then throws
        // NullPointerException.
        View view = Objects.requireNonNull(getView());

        TextInputEditText buyPercentTextInputEditText = view.findViewById(R.id.textinputedittext_investmentstransferdollartopercentbuyenterpercent_buypercent);
        // getText on an EditText can return null, so it is guarded before toString.
        String buyPercentText = Objects.requireNonNull(buyPercentTextInputEditText.getText()).toString();

        ParseAndValidateBuyPercentResult parseAndValidateBuyPercentResult = parseAndValidateBuyPercent(buyPercentText);
        if (parseAndValidateBuyPercentResult.hasError()) {
            updateViewToShowBuyPercentError(parseAndValidateBuyPercentResult.Error);
        } else {

            // Passes back the item string the screen was opened with so the host can tell which
            // entry the validated percent belongs to.
            mInvestmentsTransferDollarToPercentBuyEnterPercentListener.onInvestmentsTransferDollarToPercentBuyEnterPercentSaveButtonClick(mListItemContentWithId, parseAndValidateBuyPercentResult.BuyPercent);
        }
    }

    /**
     * Stores every value in the arguments Bundle instead of in fields, so the framework can
     * rebuild the fragment from it and onCreate reads the same values again.
     */
    public static InvestmentsTransferDollarToPercentBuyEnterPercentFragment newInstance(String fundName, String listItemContentWithId, String currentBalanceLabel, String currentBalance, String tickerSymbolLabel, String tickerSymbolValue, String detailsButtonLabel, String detailsButtonUri, String detailsButtonScreenTitle, String detailsButtonListItemContent, String title, int remainingPercent, int buyPercentInitialValue, String buyPercentHint, String buyPercentHelperText, double buyPercentMinValue, double buyPercentMaxValue, int buyPercentMaxLength) {

        InvestmentsTransferDollarToPercentBuyEnterPercentFragment investmentsTransferDollarToPercentBuyEnterPercentFragment = new InvestmentsTransferDollarToPercentBuyEnterPercentFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ArgumentKey_FundName, fundName);
        bundle.putString(ArgumentKey_ListItemContentWithId, listItemContentWithId);
        bundle.putString(ArgumentKey_CurrentBalanceLabel, currentBalanceLabel);
        bundle.putString(ArgumentKey_CurrentBalance, currentBalance);
        bundle.putString(ArgumentKey_TickerSymbolLabel, tickerSymbolLabel);
        bundle.putString(ArgumentKey_TickerSymbolValue, tickerSymbolValue);
        bundle.putString(ArgumentKey_DetailsButtonLabel, detailsButtonLabel);
        bundle.putString(ArgumentKey_DetailsButtonUri, detailsButtonUri);
        bundle.putString(ArgumentKey_DetailsButtonScreenTitle, detailsButtonScreenTitle);
        bundle.putString(ArgumentKey_DetailsButtonListItemContent, detailsButtonListItemContent);
        bundle.putString(ArgumentKey_Title, title);
        bundle.putInt(ArgumentKey_RemainingPercent, remainingPercent);
        bundle.putInt(ArgumentKey_BuyPercentInitialValue, buyPercentInitialValue);
        bundle.putString(ArgumentKey_BuyPercentHint, buyPercentHint);
        bundle.putString(ArgumentKey_BuyPercentHelperText, buyPercentHelperText);
        bundle.putDouble(ArgumentKey_BuyPercentMinValue, buyPercentMinValue);
        bundle.putDouble(ArgumentKey_BuyPercentMaxValue, buyPercentMaxValue);
        bundle.putInt(ArgumentKey_BuyPercentMaxLength, buyPercentMaxLength);

        investmentsTransferDollarToPercentBuyEnterPercentFragment.setArguments(bundle);
        return investmentsTransferDollarToPercentBuyEnterPercentFragment;
    }

    /**
     * Example with min 1 and max 100: an empty field becomes 0, and 0 < 1 gives the out-of-range
     * message; "150" gives the same message because 150 > 100; "50" returns a result holding 50;
     * text that parseInteger rejects gives the generic message.
     */
    private ParseAndValidateBuyPercentResult parseAndValidateBuyPercent(String buyPercentText) {

        ParseAndValidateBuyPercentResult parseAndValidateBuyPercentResult;

        // Try to parse the buy percent string and validate it
        try {
            int buyPercent = convertBuyPercentEditTextNumberToInt(buyPercentText);

            // Check against min value
            if (buyPercent < mBuyPercentMinValue) {
                parseAndValidateBuyPercentResult = new ParseAndValidateBuyPercentResult(getString(R.string.investmentstransferdollartopercentbuyenterpercent_buypercenterroroutofrange));
            } else if (buyPercent > mBuyPercentMaxValue) {
                parseAndValidateBuyPercentResult = new ParseAndValidateBuyPercentResult(getString(R.string.investmentstransferdollartopercentbuyenterpercent_buypercenterroroutofrange));
            }
            // Valid
            else {
                parseAndValidateBuyPercentResult = new ParseAndValidateBuyPercentResult(buyPercent);
            }
        }
        // Could not parse buy percent
        catch (ParseException parseException) {
            parseAndValidateBuyPercentResult = new ParseAndValidateBuyPercentResult(getString(R.string.investmentstransferdollartopercentbuyenterpercent_buypercenterrorgeneric));
        }
        return parseAndValidateBuyPercentResult;
    }

    /**
     * Clears the error and enables save together, so the button is enabled exactly when no error
     * is showing.
     */
    private void updateViewToHideBuyPercentError() {

        TextInputLayout textInputLayout = Objects.requireNonNull(getView()).findViewById(R.id.textinputlayout_investmentstransferdollartopercentbuyenterpercent_buypercent);
        TextInputErrorHelper.clearError(textInputLayout);

        MaterialButton saveButton = Objects.requireNonNull(getView()).findViewById(R.id.button_investmentstransferdollartopercentbuyenterpercent_save);
        saveButton.setEnabled(true);
    }

    /**
     * Disabling save here stops an out-of-range value being submitted until the next valid edit
     * calls updateViewToHideBuyPercentError.
     */
    private void updateViewToShowBuyPercentError(String buyPercentError) {

        TextInputLayout textInputLayout = Objects.requireNonNull(getView()).findViewById(R.id.textinputlayout_investmentstransferdollartopercentbuyenterpercent_buypercent);
        TextInputErrorHelper.showError(textInputLayout, buyPercentError);

        MaterialButton saveButton = Objects.requireNonNull(getView()).findViewById(R.id.button_investmentstransferdollartopercentbuyenterpercent_save);
        saveButton.setEnabled(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Without arguments every field keeps its default, including a max value of 0 and a max
        // length of 0.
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

            // getInt and getDouble return 0 when a key is absent.
            mRemainingPercent = getArguments().getInt(ArgumentKey_RemainingPercent);

            mBuyPercentInitialValue = getArguments().getInt(ArgumentKey_BuyPercentInitialValue);

            mBuyPercentHint = getArguments().getString(ArgumentKey_BuyPercentHint);

            mBuyPercentHelperText = getArguments().getString(ArgumentKey_BuyPercentHelperText);

            mBuyPercentMinValue = getArguments().getDouble(ArgumentKey_BuyPercentMinValue);

            mBuyPercentMaxValue = getArguments().getDouble(ArgumentKey_BuyPercentMaxValue);

            mBuyPercentMaxLength = getArguments().getInt(ArgumentKey_BuyPercentMaxLength);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle unusedSavedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_investmentstransferdollartopercentbuyenterpercent, container, false);

        // Info section
        TextView currentBalanceLabelTextView = view.findViewById(R.id.textview_investmentstransferdollartopercentbuyenterpercent_currentbalancelabel);
        currentBalanceLabelTextView.setText(mCurrentBalanceLabel);

        TextView currentBalanceTextView = view.findViewById(R.id.textview_investmentstransferdollartopercentbuyenterpercent_currentbalance);
        currentBalanceTextView.setText(mCurrentBalance);

        TextView tickerSymbolLabelTextView = view.findViewById(R.id.textview_investmentstransferdollartopercentbuyenterpercent_tickersymbollabel);
        tickerSymbolLabelTextView.setText(mTickerSymbolLabel);

        TextView tickerSymbolValueTextView = view.findViewById(R.id.textview_investmentstransferdollartopercentbuyenterpercent_tickersymbolvalue);
        tickerSymbolValueTextView.setText(mTickerSymbolValue);

        MaterialButton detailsButton = view.findViewById(R.id.button_investmentstransferdollartopercentbuyenterpercent_details);
        detailsButton.setText(mDetailsButtonLabel);
        ThemeViewHelper.tintMaterialButton(detailsButton);
        // The lambda reads the details fields and the listener when the click happens, not when
        // the view is built.
        detailsButton.setOnClickListener(unused -> mInvestmentsTransferDollarToPercentBuyEnterPercentListener.onInvestmentsTransferDollarToPercentBuyEnterPercentDetailsButtonClick(mDetailsButtonUri, mDetailsButtonScreenTitle, mDetailsButtonListItemContent));

        // Work section
        TextView titleTextView = view.findViewById(R.id.textview_investmentstransferdollartopercentbuyenterpercent_title);
        titleTextView.setText(mTitle);

        TextView remainingPercentTextView = view.findViewById(R.id.textview_investmentstransferdollartopercentbuyenterpercent_remainingpercent);
        // The remaining percent is formatted by CurrencyFormatter.formatPercent and inserted into
        // the format string resource.
        remainingPercentTextView.setText(getString(R.string.investmentstransferdollartopercentbuyenterpercent_remainingformat, CurrencyFormatter.formatPercent(mRemainingPercent)));

        // Buy percent data item
        TextInputLayout buyPercentTextInputLayout = view.findViewById(R.id.textinputlayout_investmentstransferdollartopercentbuyenterpercent_buypercent);
        // Error display is turned on before any text is entered so that TextInputErrorHelper can
        // show messages on this layout later.
        buyPercentTextInputLayout.setErrorEnabled(true);
        ThemeViewHelper.tintTextInputLayout(buyPercentTextInputLayout);
        buyPercentTextInputLayout.setHint(mBuyPercentHint);
        buyPercentTextInputLayout.setHelperText(mBuyPercentHelperText);

        TextInputEditText buyPercentTextInputEditText = view.findViewById(R.id.textinputedittext_investmentstransferdollartopercentbuyenterpercent_buypercent);
        // An initial value of 0 or less leaves the field empty so the hint shows; validation would
        // still read the empty field as 0.
        if (mBuyPercentInitialValue > 0) {
            // This runs before the TextWatcher is added below, so the prefilled text is not
            // validated and save stays enabled until the first edit.
            buyPercentTextInputEditText.setText(CurrencyFormatter.formatInteger(mBuyPercentInitialValue));
        }

        // setFilters replaces any filters set in the layout with this single length cap; for
        // example, a max length of 3 accepts "100" but blocks a fourth character.
        InputFilter[] filters = new InputFilter[1];
        filters[0] = new InputFilter.LengthFilter(mBuyPercentMaxLength);
        buyPercentTextInputEditText.setFilters(filters);

        buyPercentTextInputEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                // Do nothing
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Do nothing
            }

            // Runs after every change, deletions included, so clearing the field validates as 0
            // and shows the range error whenever the minimum is above 0.
            @Override
            public void afterTextChanged(Editable s) {

                String buyPercentText = s.toString();

                ParseAndValidateBuyPercentResult parseAndValidateBuyPercentResult = parseAndValidateBuyPercent(buyPercentText);
                if (parseAndValidateBuyPercentResult.hasError()) {
                    updateViewToShowBuyPercentError(parseAndValidateBuyPercentResult.Error);
                } else {
                    updateViewToHideBuyPercentError();
                }
            }
        });

        // Save button
        MaterialButton saveButton = view.findViewById(R.id.button_investmentstransferdollartopercentbuyenterpercent_save);
        ThemeViewHelper.tintRaisedButton(saveButton);
        // The method reference sends the click to handleSaveButtonClick, which validates again
        // before notifying the listener.
        saveButton.setOnClickListener(this::handleSaveButtonClick);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reports the fund name to the host every time the fragment resumes, including after
        // returning from another screen.
        mInvestmentsTransferDollarToPercentBuyEnterPercentListener.onInvestmentsTransferDollarToPercentBuyEnterPercentResume(mFundName);
    }

    /**
     * Only stores the reference; nothing here checks it, so callers must supply a non-null
     * listener before the fragment resumes.
     */
    public void setListener(InvestmentsTransferDollarToPercentBuyEnterPercentListener investmentsTransferDollarToPercentBuyEnterPercentListener) {
        mInvestmentsTransferDollarToPercentBuyEnterPercentListener = investmentsTransferDollarToPercentBuyEnterPercentListener;
    }

    /**
     * Callbacks the host implements for the details button, for resume, and for a validated save
     * of the entered percent.
     */
    public interface InvestmentsTransferDollarToPercentBuyEnterPercentListener {

        void onInvestmentsTransferDollarToPercentBuyEnterPercentDetailsButtonClick(String detailsButtonUri, String detailsButtonScreenTitle, String detailsButtonListItemContent);

        void onInvestmentsTransferDollarToPercentBuyEnterPercentResume(String fundName);

        void onInvestmentsTransferDollarToPercentBuyEnterPercentSaveButtonClick(String listItemContentWithId, int percent);
    }

    /**
     * Holds either a valid percent or an error message; the error constructor leaves BuyPercent at
     * 0, and the percent constructor leaves Error null.
     */
    private static class ParseAndValidateBuyPercentResult {

        int BuyPercent;

        String Error;

        ParseAndValidateBuyPercentResult(int buyPercent) {
            BuyPercent = buyPercent;
        }

        ParseAndValidateBuyPercentResult(String error) {
            Error = error;
        }

        boolean hasError() {
            // TextUtils.isEmpty is true for null, so a result built from a percent always reports
            // no error.
            return !TextUtils.isEmpty(Error);
        }
    }
}

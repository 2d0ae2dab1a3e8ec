/*
 * Shows a fund's current election, its ticker, a details button and a field for a new whole-number
 * percent, and reports the user's choices to a listener. newInstance packs every value into the
 * argument Bundle, onCreate copies them into fields, and onCreateView binds those fields to the
 * layout. Each edit and each Save tap run the same parseAndValidateNewPercent check, which either
 * shows an error and disables Save or clears the error and enables it. setListener has to be
 * called before the fragment resumes, because onResume and both button handlers call the listener
 * directly.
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
import com.belsavik.mobilebenefits.util.TextInputErrorHelper;
import com.belsavik.mobilebenefits.util.CurrencyFormatter;
import com.belsavik.mobilebenefits.util.ThemeViewHelper;

import java.text.ParseException;
import java.util.Objects;

/**
 * Screen that allows data entry of percentage for investment election.
 */
public class InvestmentsRealignAndUpdateEnterPercentFragment extends Fragment {

    /**
     * Bundle keys that are written in newInstance and read back in onCreate, so a key renamed in
     * one place must be renamed in the other.
     */
    private static final String ArgumentKey_FundName = "ArgumentKey_FundName";
    private static final String ArgumentKey_ListItemContentWithId = "ArgumentKey_ListItemContentWithId";
    private static final String ArgumentKey_CurrentElectionLabel = "ArgumentKey_CurrentElectionLabel";
    private static final String ArgumentKey_CurrentElection = "ArgumentKey_CurrentElection";
    private static final String ArgumentKey_TickerSymbolLabel = "ArgumentKey_TickerSymbolLabel";
    private static final String ArgumentKey_TickerSymbolValue = "ArgumentKey_TickerSymbolValue";
    private static final String ArgumentKey_DetailsButtonLabel = "ArgumentKey_DetailsButtonLabel";
    private static final String ArgumentKey_DetailsButtonUri = "ArgumentKey_DetailsButtonUri";
    private static final String ArgumentKey_DetailsButtonScreenTitle = "ArgumentKey_DetailsButtonScreenTitle";
    private static final String ArgumentKey_DetailsButtonListItemContent = "ArgumentKey_DetailsButtonListItemContent";
    private static final String ArgumentKey_Title = "ArgumentKey_Title";
    private static final String ArgumentKey_RemainingPercent = "ArgumentKey_RemainingPercent";
    private static final String ArgumentKey_NewPercentInitialValue = "ArgumentKey_NewPercentInitialValue";
    private static final String ArgumentKey_NewPercentHint = "ArgumentKey_NewPercentHint";
    private static final String ArgumentKey_NewPercentHelperText = "ArgumentKey_NewPercentHelperText";
    private static final String ArgumentKey_NewPercentMinValue = "ArgumentKey_NewPercentMinValue";
    private static final String ArgumentKey_NewPercentMaxValue = "ArgumentKey_NewPercentMaxValue";
    private static final String ArgumentKey_NewPercentMaxLength = "ArgumentKey_NewPercentMaxLength";

    /**
     * Copies of the arguments, filled in onCreate; if the fragment has no arguments, they keep
     * their defaults (null for strings, 0 for numbers).
     */
    private String mFundName;
    private String mListItemContentWithId;
    private String mCurrentElectionLabel;
    private String mCurrentElection;
    private String mTickerSymbolLabel;
    private String mTickerSymbolValue;
    private String mDetailsButtonLabel;
    private String mDetailsButtonUri;
    private String mDetailsButtonScreenTitle;
    private String mDetailsButtonListItemContent;
    private String mTitle;
    /**
     * Whole-number percent still unallocated, shown through CurrencyFormatter.formatPercent in the
     * remaining-percent text.
     */
    private int mRemainingPercent;
    private int mNewPercentInitialValue;
    private String mNewPercentHint;
    private String mNewPercentHelperText;
    /**
     * Inclusive bounds for the entered percent; the parsed int is widened to double when compared,
     * so with a min of 1.0, an entry of 1 passes.
     */
    private double mNewPercentMinValue;
    private double mNewPercentMaxValue;
    private int mNewPercentMaxLength;

    /**
     * Receives resume, details and save events; set only through setListener.
     */
    private InvestmentsRealignAndUpdateEnterPercentListener mInvestmentsRealignAndUpdateEnterPercentListener;

    /**
     * Empty public constructor, which Android needs to recreate the fragment; values travel
     * through the arguments, not this constructor.
     */
    public InvestmentsRealignAndUpdateEnterPercentFragment() {
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment InvestmentsRealignAndUpdateEnterPercentFragment.
     */
    public static InvestmentsRealignAndUpdateEnterPercentFragment newInstance(String fundName, String listItemContentWithId, String currentElectionLabel, String currentElection, String tickerSymbolLabel, String tickerSymbolValue, String detailsButtonLabel, String detailsButtonUri, String detailsButtonScreenTitle, String detailsButtonListItemContent, String title, int remainingPercent, int newPercentInitialValue, String newPercentHint, String newPercentHelperText, double newPercentMinValue, double newPercentMaxValue, int newPercentMaxLength) {
        // Stores values with setArguments rather than in fields, so that the framework can restore
        // them when it recreates the fragment.
        InvestmentsRealignAndUpdateEnterPercentFragment fragment = new InvestmentsRealignAndUpdateEnterPercentFragment();
        Bundle args = new Bundle();
        args.putString(ArgumentKey_FundName, fundName);
        args.putString(ArgumentKey_ListItemContentWithId, listItemContentWithId);
        args.putString(ArgumentKey_CurrentElectionLabel, currentElectionLabel);
        args.putString(ArgumentKey_CurrentElection, currentElection);
        args.putString(ArgumentKey_TickerSymbolLabel, tickerSymbolLabel);
        args.putString(ArgumentKey_TickerSymbolValue, tickerSymbolValue);
        args.putString(ArgumentKey_DetailsButtonLabel, detailsButtonLabel);
        args.putString(ArgumentKey_DetailsButtonUri, detailsButtonUri);
        args.putString(ArgumentKey_DetailsButtonScreenTitle, detailsButtonScreenTitle);
        args.putString(ArgumentKey_DetailsButtonListItemContent, detailsButtonListItemContent);
        args.putString(ArgumentKey_Title, title);
        args.putInt(ArgumentKey_RemainingPercent, remainingPercent);
        args.putInt(ArgumentKey_NewPercentInitialValue, newPercentInitialValue);
        args.putString(ArgumentKey_NewPercentHint, newPercentHint);
        args.putString(ArgumentKey_NewPercentHelperText, newPercentHelperText);
        args.putDouble(ArgumentKey_NewPercentMinValue, newPercentMinValue);
        args.putDouble(ArgumentKey_NewPercentMaxValue, newPercentMaxValue);
        args.putInt(ArgumentKey_NewPercentMaxLength, newPercentMaxLength);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Treats an empty field as 0, so a blank entry is range-checked like a typed zero: with a min
     * of 1 it fails as out of range, and with a min of 0 it passes. Non-empty text goes to
     * CurrencyFormatter.parseInteger, whose ParseException the caller turns into the generic
     * error.
     */
    private static int convertNewPercentEditTextNumberToInt(String newPercent) throws ParseException {
        if (TextUtils.isEmpty(newPercent)) {
            return 0;
        } else {
            return CurrencyFormatter.parseInteger(newPercent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, every field keeps its default value.
        if (getArguments() != null) {
            mFundName = getArguments().getString(ArgumentKey_FundName);
            mListItemContentWithId = getArguments().getString(ArgumentKey_ListItemContentWithId);
            mCurrentElectionLabel = getArguments().getString(ArgumentKey_CurrentElectionLabel);
            mCurrentElection = getArguments().getString(ArgumentKey_CurrentElection);
            mTickerSymbolLabel = getArguments().getString(ArgumentKey_TickerSymbolLabel);
            mTickerSymbolValue = getArguments().getString(ArgumentKey_TickerSymbolValue);
            mDetailsButtonLabel = getArguments().getString(ArgumentKey_DetailsButtonLabel);
            mDetailsButtonUri = getArguments().getString(ArgumentKey_DetailsButtonUri);
            mDetailsButtonScreenTitle = getArguments().getString(ArgumentKey_DetailsButtonScreenTitle);
            mDetailsButtonListItemContent = getArguments().getString(ArgumentKey_DetailsButtonListItemContent);
            mTitle = getArguments().getString(ArgumentKey_Title);
            // getInt and getDouble return 0 when a key is absent.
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
        // attachToRoot is false, because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_investmentsrealignandupdateenterpercent, container, false);
        ((TextView) view.findViewById(R.id.textview_investmentsrealignandupdateenterpercent_currentelectionlabel)).setText(mCurrentElectionLabel);
        ((TextView) view.findViewById(R.id.textview_investmentsrealignandupdateenterpercent_currentelection)).setText(mCurrentElection);
        ((TextView) view.findViewById(R.id.textview_investmentsrealignandupdateenterpercent_tickersymbollabel)).setText(mTickerSymbolLabel);
        ((TextView) view.findViewById(R.id.textview_investmentsrealignandupdateenterpercent_tickersymbolvalue)).setText(mTickerSymbolValue);
        MaterialButton buttonDetails = view.findViewById(R.id.button_investmentsrealignandupdateenterpercent_details);
        buttonDetails.setText(mDetailsButtonLabel);
        ThemeViewHelper.tintMaterialButton(buttonDetails);
        // Forwards the three details values unchanged; this fragment does not open the details
        // screen itself.
        buttonDetails.setOnClickListener((View clickedView) -> {
            mInvestmentsRealignAndUpdateEnterPercentListener.onInvestmentsRealignAndUpdateEnterPercentDetailsButtonClick(mDetailsButtonUri, mDetailsButtonScreenTitle, mDetailsButtonListItemContent);
        });
        ((TextView) view.findViewById(R.id.textview_investmentsrealignandupdateenterpercent_title)).setText(mTitle);
        ((TextView) view.findViewById(R.id.textview_investmentsrealignandupdateenterpercent_remainingpercent)).setText(getString(R.string.investmentsrealignandupdateenterpercent_remainingformat, CurrencyFormatter.formatPercent(mRemainingPercent)));
        // Turning on error display up front lets later calls to TextInputErrorHelper show a
        // message below the field.
        TextInputLayout textInputLayoutNewPercent = view.findViewById(R.id.textinputlayout_investmentsrealignandupdateenterpercent_newpercent);
        textInputLayoutNewPercent.setErrorEnabled(true);
        ThemeViewHelper.tintTextInputLayout(textInputLayoutNewPercent);
        textInputLayoutNewPercent.setHint(mNewPercentHint);
        textInputLayoutNewPercent.setHelperText(mNewPercentHelperText);
        TextInputEditText editTextNewPercent = view.findViewById(R.id.textinputedittext_investmentsrealignandupdateenterpercent_newpercent);
        // Only a positive initial value is filled in; with 0, the field stays empty and the hint
        // shows, though an empty field still validates as 0. The text is set before the watcher is
        // added, so this initial value is not checked until the user edits it or taps Save.
        if (mNewPercentInitialValue > 0) {
            editTextNewPercent.setText(CurrencyFormatter.formatInteger(mNewPercentInitialValue));
        }
        // Limits the number of characters, not the value; a max length of 3 allows "100" but also
        // "999", which the range check then rejects.
        editTextNewPercent.setFilters(new InputFilter[] {new InputFilter.LengthFilter(mNewPercentMaxLength)});
        // Only afterTextChanged does work: it validates the whole text after each change and
        // toggles both the error and the Save button.
        editTextNewPercent.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reads the full current text, not the changed range, so each check sees the
                // complete entry.
                String newPercentStr = s.toString();
                ParseAndValidateNewPercentResult parseAndValidateNewPercentResult = parseAndValidateNewPercent(newPercentStr);
                if (parseAndValidateNewPercentResult.hasError()) {
                    updateViewToShowNewPercentError(parseAndValidateNewPercentResult.Error);
                } else {
                    updateViewToHideNewPercentError();
                }
            }
        });
        MaterialButton buttonSave = view.findViewById(R.id.button_investmentsrealignandupdateenterpercent_save);
        ThemeViewHelper.tintRaisedButton(buttonSave);
        // The click goes through handleSaveButtonClick, which validates again before anything is
        // reported.
        buttonSave.setOnClickListener((View clickedView) -> {
            handleSaveButtonClick(clickedView);
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sends the fund name on each resume, so the listener hears about it again each time the
        // user returns to this screen.
        mInvestmentsRealignAndUpdateEnterPercentListener.onInvestmentsRealignAndUpdateEnterPercentResume(mFundName);
    }

    private void handleSaveButtonClick(View view) {
        // Reads the text again from the view instead of from a cached value; requireNonNull throws
        // if the view is already gone or the text is null.
        String newPercentStr = Objects.requireNonNull(((TextInputEditText) Objects.requireNonNull(getView()).findViewById(R.id.textinputedittext_investmentsrealignandupdateenterpercent_newpercent)).getText()).toString();
        ParseAndValidateNewPercentResult parseAndValidateNewPercentResult = parseAndValidateNewPercent(newPercentStr);
        // On failure, the error is shown and Save is disabled, and the early return keeps an
        // invalid value from reaching the listener.
        if (parseAndValidateNewPercentResult.hasError()) {
            updateViewToShowNewPercentError(parseAndValidateNewPercentResult.Error);
            return;
        }
        // Passes the parsed int, not the raw text, so formatting in the field never reaches the
        // listener.
        mInvestmentsRealignAndUpdateEnterPercentListener.onInvestmentsRealignAndUpdateEnterPercentSaveButtonClick(mListItemContentWithId, parseAndValidateNewPercentResult.NewPercent);
    }

    public void setListener(InvestmentsRealignAndUpdateEnterPercentListener listener) {
        mInvestmentsRealignAndUpdateEnterPercentListener = listener;
    }

    /**
     * Returns either a parsed percent or a message, checking parsing first and then the range.
     * With min 0 and max 100: "150" parses to 150, which is greater than 100.0, giving the
     * out-of-range message; "" gives 0, which is valid; text that parseInteger rejects gives the
     * generic message. Values below the minimum and above the maximum get the same message.
     */
    private ParseAndValidateNewPercentResult parseAndValidateNewPercent(String newPercentStr) {
        int newPercent;
        try {
            newPercent = convertNewPercentEditTextNumberToInt(newPercentStr);
        } catch (ParseException e) {
            return new ParseAndValidateNewPercentResult(getString(R.string.investmentsrealignandupdateenterpercent_newpercenterrorgeneric));
        }
        // Both comparisons are strict, so values equal to either bound are accepted.
        if (newPercent < mNewPercentMinValue) {
            return new ParseAndValidateNewPercentResult(getString(R.string.investmentsrealignandupdateenterpercent_newpercenterroroutofrange));
        } else if (newPercent > mNewPercentMaxValue) {
            return new ParseAndValidateNewPercentResult(getString(R.string.investmentsrealignandupdateenterpercent_newpercenterroroutofrange));
        }
        return new ParseAndValidateNewPercentResult(newPercent);
    }

    /**
     * Clears the message on the input layout and enables Save again; it is called after each valid
     * edit.
     */
    private void updateViewToHideNewPercentError() {
        TextInputErrorHelper.clearError(Objects.requireNonNull(getView()).findViewById(R.id.textinputlayout_investmentsrealignandupdateenterpercent_newpercent));
        ((MaterialButton) Objects.requireNonNull(getView()).findViewById(R.id.button_investmentsrealignandupdateenterpercent_save)).setEnabled(true);
    }

    /**
     * Shows the given message and disables Save, so an invalid entry cannot be submitted by
     * tapping Save.
     */
    private void updateViewToShowNewPercentError(String error) {
        TextInputErrorHelper.showError(Objects.requireNonNull(getView()).findViewById(R.id.textinputlayout_investmentsrealignandupdateenterpercent_newpercent), error);
        ((MaterialButton) Objects.requireNonNull(getView()).findViewById(R.id.button_investmentsrealignandupdateenterpercent_save)).setEnabled(false);
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface InvestmentsRealignAndUpdateEnterPercentListener {

        /**
         * Called from onResume with the fund name from the arguments.
         */
        void onInvestmentsRealignAndUpdateEnterPercentResume(String fundName);

        /**
         * Receives the details URI, screen title and list item content exactly as they were passed
         * to newInstance.
         */
        void onInvestmentsRealignAndUpdateEnterPercentDetailsButtonClick(String detailsButtonUri, String detailsButtonScreenTitle, String detailsButtonListItemContent);

        /**
         * Called only after the value has passed both the parse check and the range check; the id
         * string comes from the arguments unchanged.
         */
        void onInvestmentsRealignAndUpdateEnterPercentSaveButtonClick(String listItemContentWithId, int newPercent);
    }

    /**
     * Holds the outcome of one validation; each constructor sets only its own field, so on error
     * NewPercent is left at 0 and on success Error is left null.
     */
    private static class ParseAndValidateNewPercentResult {
        int NewPercent;
        String Error;

        ParseAndValidateNewPercentResult(int newPercent) {
            NewPercent = newPercent;
        }

        ParseAndValidateNewPercentResult(String error) {
            Error = error;
        }

        /**
         * TextUtils.isEmpty treats both null and "" as no error, so the success constructor, which
         * leaves Error null, reports no error.
         */
        boolean hasError() {
            return !TextUtils.isEmpty(Error);
        }
    }
}

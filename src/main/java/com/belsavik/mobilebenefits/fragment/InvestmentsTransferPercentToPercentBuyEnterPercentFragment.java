/*
 * Shows a screen where the user enters a whole-number buy percentage for a fund, checks it against
 * a minimum and maximum, and reports the result to a listener. newInstance puts the display
 * strings and limits into the arguments Bundle, and onCreate copies them into fields. onCreateView
 * then fills the layout and wires the buttons. Each text change runs parseAndValidateBuyPercent,
 * which shows or clears an error and disables Save while the input is invalid. Save validates
 * again and hands the percent to the listener. setListener must be called before the fragment
 * resumes or a button is tapped, because those paths call the listener without a null check.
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

public class InvestmentsTransferPercentToPercentBuyEnterPercentFragment extends Fragment {
  private String mBuyPercentHelperText;
  private String mBuyPercentHint;
  /**
   * Written into the input field only when it is greater than zero; otherwise the field starts
   * empty and shows the hint.
   */
  private int mBuyPercentInitialValue;
  /**
   * Character cap for the input field, applied through an InputFilter.LengthFilter in
   * onCreateView.
   */
  private int mBuyPercentMaxLength;
  /**
   * Inclusive upper bound. It is a double compared against the parsed int, so the int is widened
   * before the comparison.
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
   * Stays null until setListener is called; onResume and both button handlers dereference it
   * directly.
   */
  private InvestmentsTransferPercentToPercentBuyEnterPercentListener mInvestmentsTransferPercentToPercentBuyEnterPercentListener;
  /**
   * Not shown on screen; it only goes back to the listener on Save so the caller can tell which
   * item the percent belongs to.
   */
  private String mListItemContentWithId;
  private int mRemainingPercent;
  private String mTickerSymbolLabel;
  private String mTickerSymbolValue;
  private String mTitle;

  /**
   * Bundle keys, one per argument field. newInstance writes them and onCreate reads them, so a key
   * renamed in only one of those places silently yields null or zero.
   */
  private static final String
      ArgumentKey_BuyPercentHelperText = "ArgumentKey_BuyPercentHelperText",
      ArgumentKey_BuyPercentHint = "ArgumentKey_BuyPercentHint",
      ArgumentKey_BuyPercentInitialValue = "ArgumentKey_BuyPercentInitialValue",
      ArgumentKey_BuyPercentMaxLength = "ArgumentKey_BuyPercentMaxLength",
      ArgumentKey_BuyPercentMaxValue = "ArgumentKey_BuyPercentMaxValue",
      ArgumentKey_BuyPercentMinValue = "ArgumentKey_BuyPercentMinValue",
      ArgumentKey_CurrentBalance = "ArgumentKey_CurrentBalance",
      ArgumentKey_CurrentBalanceLabel = "ArgumentKey_CurrentBalanceLabel",
      ArgumentKey_DetailsButtonLabel = "ArgumentKey_DetailsButtonLabel",
      ArgumentKey_DetailsButtonListItemContent = "ArgumentKey_DetailsButtonListItemContent",
      ArgumentKey_DetailsButtonScreenTitle = "ArgumentKey_DetailsButtonScreenTitle",
      ArgumentKey_DetailsButtonUri = "ArgumentKey_DetailsButtonUri",
      ArgumentKey_FundName = "ArgumentKey_FundName",
      ArgumentKey_ListItemContentWithId = "ArgumentKey_ListItemContentWithId",
      ArgumentKey_RemainingPercent = "ArgumentKey_RemainingPercent",
      ArgumentKey_TickerSymbolLabel = "ArgumentKey_TickerSymbolLabel",
      ArgumentKey_TickerSymbolValue = "ArgumentKey_TickerSymbolValue",
      ArgumentKey_Title = "ArgumentKey_Title";

  /**
   * An empty or null string returns 0 instead of throwing, so a cleared field is judged as 0 and
   * fails when the minimum is above zero. Any other text goes to CurrencyFormatter.parseInteger,
   * whose ParseException is passed up to the caller.
   */
  private static int convertBuyPercentEditTextNumberToInt(String buyPercentString) throws ParseException {
    if (TextUtils.isEmpty(buyPercentString)) {
      return 0;
    }
    return CurrencyFormatter.parseInteger(buyPercentString);
  }

  /**
   * Re-reads the live field text at click time and does not reuse the watcher's last result.
   * getView and getText are wrapped in requireNonNull, so a click after the view is gone throws
   * NullPointerException. On error it shows the message and disables Save; otherwise it passes the
   * item id and parsed percent to the listener.
   */
  private void handleSaveButtonClick(View view) {
    ParseAndValidateBuyPercentResult parseAndValidateBuyPercentResult = parseAndValidateBuyPercent(Objects.requireNonNull(((TextInputEditText)Objects.requireNonNull(getView()).findViewById(R.id.textinputedittext_investmentstransferpercenttopercentbuyenterpercent_buypercent)).getText()).toString());
    if (parseAndValidateBuyPercentResult.hasError()) {
      updateViewToShowBuyPercentError(parseAndValidateBuyPercentResult.Error);
      return;
    }
    mInvestmentsTransferPercentToPercentBuyEnterPercentListener.onInvestmentsTransferPercentToPercentBuyEnterPercentSaveButtonClick(mListItemContentWithId, parseAndValidateBuyPercentResult.BuyPercent);
  }

  /**
   * Arguments go into a Bundle, not fields, because the framework restores them when it recreates
   * the fragment through the no-argument constructor.
   */
  public static InvestmentsTransferPercentToPercentBuyEnterPercentFragment newInstance(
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
      int remainingPercent,
      int buyPercentInitialValue,
      String buyPercentHint,
      String buyPercentHelperText,
      double buyPercentMinValue,
      double buyPercentMaxValue,
      int buyPercentMaxLength) {
    InvestmentsTransferPercentToPercentBuyEnterPercentFragment fragment = new InvestmentsTransferPercentToPercentBuyEnterPercentFragment();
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
    args.putInt(ArgumentKey_RemainingPercent, remainingPercent);
    args.putInt(ArgumentKey_BuyPercentInitialValue, buyPercentInitialValue);
    args.putString(ArgumentKey_BuyPercentHint, buyPercentHint);
    args.putString(ArgumentKey_BuyPercentHelperText, buyPercentHelperText);
    args.putDouble(ArgumentKey_BuyPercentMinValue, buyPercentMinValue);
    args.putDouble(ArgumentKey_BuyPercentMaxValue, buyPercentMaxValue);
    args.putInt(ArgumentKey_BuyPercentMaxLength, buyPercentMaxLength);
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Checks run in order: a parse failure gives the generic error, then a value below the minimum
   * or above the maximum gives the out-of-range error. Both bounds are inclusive. Example with min
   * 1 and max 50: "50" passes, "75" fails since 75 > 50, and "" becomes 0 and fails since 0 < 1.
   */
  private ParseAndValidateBuyPercentResult parseAndValidateBuyPercent(String buyPercentString) {
    int buyPercent = 0;
    try {
      buyPercent = convertBuyPercentEditTextNumberToInt(buyPercentString);
    } catch (ParseException e) {
      // The local default of 0 is never returned here; a failed parse always produces an error
      // result.
      return new ParseAndValidateBuyPercentResult(getString(R.string.investmentstransferpercenttopercentbuyenterpercent_buypercenterrorgeneric));
    }
    if (buyPercent < mBuyPercentMinValue) {
      return new ParseAndValidateBuyPercentResult(getString(R.string.investmentstransferpercenttopercentbuyenterpercent_buypercenterroroutofrange));
    }
    if (buyPercent > mBuyPercentMaxValue) {
      return new ParseAndValidateBuyPercentResult(getString(R.string.investmentstransferpercenttopercentbuyenterpercent_buypercenterroroutofrange));
    }
    return new ParseAndValidateBuyPercentResult(buyPercent);
  }

  /**
   * Clears the error and turns Save back on. It is called on every valid edit, so this holds even
   * if Save was already enabled.
   */
  private void updateViewToHideBuyPercentError() {
    TextInputErrorHelper.clearError(Objects.requireNonNull(getView()).findViewById(R.id.textinputlayout_investmentstransferpercenttopercentbuyenterpercent_buypercent));
    MaterialButton saveButton = Objects.requireNonNull(getView()).findViewById(R.id.button_investmentstransferpercenttopercentbuyenterpercent_save);
    saveButton.setEnabled(true);
  }

  /**
   * Shows the message under the field and disables Save, which stays off until an edit validates.
   */
  private void updateViewToShowBuyPercentError(String error) {
    TextInputErrorHelper.showError(Objects.requireNonNull(getView()).findViewById(R.id.textinputlayout_investmentstransferpercenttopercentbuyenterpercent_buypercent), error);
    MaterialButton saveButton = Objects.requireNonNull(getView()).findViewById(R.id.button_investmentstransferpercenttopercentbuyenterpercent_save);
    saveButton.setEnabled(false);
  }

  /**
   * If there are no arguments, every field keeps its default: null strings, zero ints and 0.0
   * limits.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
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
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // attachToRoot is false because the fragment manager adds the returned view to the container
    // itself.
    View view = inflater.inflate(R.layout.fragment_investmentstransferpercenttopercentbuyenterpercent, container, false);

    ((TextView) view.findViewById(R.id.textview_investmentstransferpercenttopercentbuyenterpercent_currentbalancelabel)).setText(mCurrentBalanceLabel);
    ((TextView) view.findViewById(R.id.textview_investmentstransferpercenttopercentbuyenterpercent_currentbalance)).setText(mCurrentBalance);
    ((TextView) view.findViewById(R.id.textview_investmentstransferpercenttopercentbuyenterpercent_tickersymbollabel)).setText(mTickerSymbolLabel);
    ((TextView) view.findViewById(R.id.textview_investmentstransferpercenttopercentbuyenterpercent_tickersymbolvalue)).setText(mTickerSymbolValue);
    MaterialButton detailsButton = view.findViewById(R.id.button_investmentstransferpercenttopercentbuyenterpercent_details);
    detailsButton.setText(mDetailsButtonLabel);
    ThemeViewHelper.tintMaterialButton(detailsButton);
    // Forwards the three stored details values unchanged; the fragment does nothing with the
    // details URI itself.
    detailsButton.setOnClickListener((View buttonView) -> mInvestmentsTransferPercentToPercentBuyEnterPercentListener.onInvestmentsTransferPercentToPercentBuyEnterPercentDetailsButtonClick(
        mDetailsButtonUri,
        mDetailsButtonScreenTitle,
        mDetailsButtonListItemContent));
    ((TextView) view.findViewById(R.id.textview_investmentstransferpercenttopercentbuyenterpercent_title)).setText(mTitle);
    ((TextView) view.findViewById(R.id.textview_investmentstransferpercenttopercentbuyenterpercent_remainingpercent)).setText(getString(R.string.investmentstransferpercenttopercentbuyenterpercent_remainingformat, CurrencyFormatter.formatPercent(mRemainingPercent)));

    TextInputLayout buyPercentTextInputLayout = view.findViewById(R.id.textinputlayout_investmentstransferpercenttopercentbuyenterpercent_buypercent);
    // Error display is turned on once here, so later show and clear calls only change the message
    // on this layout.
    buyPercentTextInputLayout.setErrorEnabled(true);
    ThemeViewHelper.tintTextInputLayout(buyPercentTextInputLayout);
    buyPercentTextInputLayout.setHint(mBuyPercentHint);
    buyPercentTextInputLayout.setHelperText(mBuyPercentHelperText);

    TextInputEditText buyPercentEditText = view.findViewById(R.id.textinputedittext_investmentstransferpercenttopercentbuyenterpercent_buypercent);
    // This text is set before the watcher is attached, so the initial value is not validated until
    // the next edit or a Save tap.
    if (mBuyPercentInitialValue > 0) {
      buyPercentEditText.setText(CurrencyFormatter.formatInteger(mBuyPercentInitialValue));
    }
    // setFilters replaces any filters already on the field, so the length cap is the only filter
    // left. It limits both typed and pasted text.
    buyPercentEditText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(mBuyPercentMaxLength)});
    // Validates after every change, so the error message and the Save button's enabled state
    // always follow the current text.
    buyPercentEditText.addTextChangedListener(new TextWatcher() {
      public void afterTextChanged (Editable s) {
        String buyPercentString = s.toString();
        ParseAndValidateBuyPercentResult parseAndValidateBuyPercentResult = parseAndValidateBuyPercent(buyPercentString);
        if (parseAndValidateBuyPercentResult.hasError()) {
          updateViewToShowBuyPercentError(parseAndValidateBuyPercentResult.Error);
        } else {
          updateViewToHideBuyPercentError();
        }
      }
      // The other two TextWatcher callbacks are required by the interface and left empty.
      public void beforeTextChanged (CharSequence s, int start, int count, int after) { }
      public void onTextChanged(CharSequence s, int start, int before, int count) { }
    });

    MaterialButton saveButton = view.findViewById(R.id.button_investmentstransferpercenttopercentbuyenterpercent_save);
    ThemeViewHelper.tintRaisedButton(saveButton);
    // The clicked view is passed through, but handleSaveButtonClick finds the input field through
    // getView instead.
    saveButton.setOnClickListener((View buttonView) -> handleSaveButtonClick(buttonView));
    return view;
  }

  /**
   * Reports the fund name on every resume, including when the user returns to this screen, not
   * only the first time it appears.
   */
  @Override
  public void onResume() {
    super.onResume();
    mInvestmentsTransferPercentToPercentBuyEnterPercentListener.onInvestmentsTransferPercentToPercentBuyEnterPercentResume(mFundName);
  }

  /**
   * Replaces any earlier listener. Because the fragment does not keep the listener in its
   * arguments, it is not restored after recreation.
   */
  public void setListener(InvestmentsTransferPercentToPercentBuyEnterPercentListener listener) {
    this.mInvestmentsTransferPercentToPercentBuyEnterPercentListener = listener;
  }

  /**
   * Callbacks for the host: details tap with the stored details values, resume with the fund name,
   * and a valid Save with the item id and percent.
   */
  public interface InvestmentsTransferPercentToPercentBuyEnterPercentListener {
    void onInvestmentsTransferPercentToPercentBuyEnterPercentDetailsButtonClick(String detailsButtonUri, String detailsButtonScreenTitle, String detailsButtonListItemContent);
    void onInvestmentsTransferPercentToPercentBuyEnterPercentResume(String fundName);
    void onInvestmentsTransferPercentToPercentBuyEnterPercentSaveButtonClick(String listItemContentWithId, int buyPercent);
  }

  /**
   * Holds either a parsed percent or an error message. hasError treats a null or empty Error as
   * success, and BuyPercent is left at 0 in error results.
   */
  private static class ParseAndValidateBuyPercentResult {
    int BuyPercent;
    String Error;

    ParseAndValidateBuyPercentResult(int buyPercent) {
      this.BuyPercent = buyPercent;
    }

    ParseAndValidateBuyPercentResult(String error) {
      this.Error = error;
    }

    boolean hasError() {
      return !TextUtils.isEmpty(this.Error);
    }
  }
}

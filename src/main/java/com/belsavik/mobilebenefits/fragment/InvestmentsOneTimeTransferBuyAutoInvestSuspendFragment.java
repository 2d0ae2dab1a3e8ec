/*
 * Shows a form for suspending auto-invest: a resume date picked from a calendar dialog and a
 * threshold dollar amount typed as text. bindScreen fills the labels, hints, defaults, buttons and
 * disclaimer from the current Screen and wires the click handlers. A picked date is written
 * straight into the Screen's resume-date item, while the threshold is written back only after Next
 * validates both fields. Next then serializes the whole Screen into form bytes and submits them to
 * the screen's first submit action, so every value must already be in the Screen model before that
 * call.
 */
package com.belsavik.mobilebenefits.fragment;

import android.app.DatePickerDialog;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.belsavik.mobilebenefits.FormSubmitType;
import com.belsavik.mobilebenefits.activity.BaseActivity;
import com.belsavik.mobilebenefits.activity.InvestmentsOneTimeTransferBuyAutoInvestSuspendActivity;
import com.belsavik.mobilebenefits.activity.ScreenActivity;
import com.belsavik.mobilebenefits.analytics.AnalyticsTracker;
import com.belsavik.mobilebenefits.bel.R;
import com.belsavik.mobilebenefits.util.CurrencyFormatter;
import com.belsavik.mobilebenefits.util.HtmlLinkHelper;
import com.belsavik.mobilebenefits.util.TextInputErrorHelper;
import com.belsavik.mobilebenefits.util.ThemeViewHelper;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.ListItem;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.Screen;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.ScreenList;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.SimpleDate;
import com.belsavik.mobilebenefits.webservice.datacontract.helper.ResourceHelper;
import com.belsavik.mobilebenefits.webservice.datacontract.helper.ResourceQuery;

import java.text.ParseException;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;

/**
 * Reads from and writes to the inherited screen and view fields, so the handlers only work after
 * bindScreen has stored a screen and the layout has been inflated.
 */
public class InvestmentsOneTimeTransferBuyAutoInvestSuspendFragment extends ScreenBaseFragment {
    /**
     * Blank input maps to 0 instead of failing, so an empty field then goes through the same
     * multiple-of-100 and minimum checks as a typed value.
     */
    @SuppressWarnings("ConstantConditions")
    private static int convertThresholdDollarAmountEditTextNumberToInt(String string) throws ParseException {
        // Example: "" returns 0, which passes the multiple-of-100 test (0 % 100 == 0) and is then
        // rejected only if the screen's minimum is above 0.
        if (TextUtils.isEmpty(string)) {
            return 0;
        }
        return CurrencyFormatter.parseInteger(string);
    }

    /**
     * Checks both fields before returning, so a user with two bad fields sees both errors at once
     * instead of fixing them one at a time.
     */
    private void handleNextButtonClick(View view) {
        ListItem formResumeDate = ResourceQuery.getFirstListItem("InvestmentsOneTimeTransferBuyAutoInvestSuspendFormResumeDate", screen);
        Objects.requireNonNull(formResumeDate);
        boolean hasError = false;

        // The date is read from the Screen model rather than the text box, because
        // handleResumeDateOnDateSet is the only code that stores it there.
        SimpleDate formResumeDateSimpleDate = formResumeDate.input.datePicker.getSimpleDate();
        TextInputLayout textinputlayout_resumeDate = getView().findViewById(R.id.textinputlayout_investmentsonetimetransferbuyautoinvestsuspend_resumedate);
        if (formResumeDateSimpleDate == null) {
            CharSequence formResumeDateErrorMessage = getString(R.string.investmentsonetimetransferbuyautoinvestsuspend_resumedateerrorrequired);
            TextInputErrorHelper.showError(textinputlayout_resumeDate, formResumeDateErrorMessage);
            hasError = true;
        } else {
            TextInputErrorHelper.clearError(textinputlayout_resumeDate);
        }

        TextInputEditText textinputedittext_ThresholdDollarAmount = getView().findViewById(R.id.textinputedittext_investmentsonetimetransferbuyautoinvestsuspend_thresholddollaramount);
        Objects.requireNonNull(textinputedittext_ThresholdDollarAmount.getText());
        String formThresholdDollarAmountText = textinputedittext_ThresholdDollarAmount.getText().toString();
        ParseAndValidateThresholdDollarAmountResult validatedThresholdDollarAmount = parseAndValidateThresholdDollarAmount(formThresholdDollarAmountText);

        TextInputLayout textinputlayout_ThresholdDollarAmount = getView().findViewById(R.id.textinputlayout_investmentsonetimetransferbuyautoinvestsuspend_thresholddollaramount);
        if (validatedThresholdDollarAmount.hasError()) {
            TextInputErrorHelper.showError(textinputlayout_ThresholdDollarAmount, validatedThresholdDollarAmount.Error);
            hasError = true;
        } else {
            TextInputErrorHelper.clearError(textinputlayout_ThresholdDollarAmount);
        }

        // Nothing is written back or submitted while any field shows an error.
        if (hasError) return;

        ListItem formThresholdDollarAmount = ResourceQuery.getFirstListItem("InvestmentsOneTimeTransferBuyAutoInvestSuspendFormThresholdAmount", screen);
        Objects.requireNonNull(formThresholdDollarAmount);
        // The parsed integer is re-formatted before being stored, so the submitted text follows
        // CurrencyFormatter's format, whatever spacing or symbols the user typed.
        formThresholdDollarAmount.input.textField.setValue(CurrencyFormatter.formatInteger(validatedThresholdDollarAmount.ThresholdDollarAmount));

        // The next three steps must come after the threshold write-back, because the byte array is
        // a snapshot of the Screen at this moment.
        Uri submitActionUri = ResourceHelper.getFirstSubmitAction(screen).getUri();
        byte[] formAsByteArray = screen.getScreenAsFormByteArray();
        submitForm(formAsByteArray, submitActionUri, FormSubmitType.Loading);
    }

    /**
     * Passes monthOfYear on unchanged; DatePicker reports it zero-based, the same convention the
     * click handler reads from Calendar.MONTH, so reopening the dialog lands on the stored date.
     */
    private void handleResumeDateOnDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
        ListItem formResumeDate = ResourceQuery.getFirstListItem("InvestmentsOneTimeTransferBuyAutoInvestSuspendFormResumeDate", screen);
        Objects.requireNonNull(formResumeDate);
        formResumeDate.input.datePicker.setSimpleDate(SimpleDate.create(year, monthOfYear, dayOfMonth));

        TextInputEditText textinputedittext_resumeDate = getView().findViewById(R.id.textinputedittext_investmentsonetimetransferbuyautoinvestsuspend_resumedate);
        // Refreshes the visible field from the model's display string so the text and the stored
        // date stay in step.
        textinputedittext_resumeDate.setText(formResumeDate.input.getDisplayString());
    }

    @SuppressWarnings("ConstantConditions")
    private void handleResumeDateTextInputEditTextClick(View view) {
        ListItem formResumeDate = ResourceQuery.getFirstListItem("InvestmentsOneTimeTransferBuyAutoInvestSuspendFormResumeDate", screen);
        Objects.requireNonNull(formResumeDate);
        SimpleDate simpleDate = formResumeDate.input.datePicker.getSimpleDate();

        DatePickerDialog datePickerDialog;
        if (simpleDate == null) {
            // This constructor takes no listener, so the callback is attached separately on the
            // next line.
            datePickerDialog = new DatePickerDialog(view.getContext());
            datePickerDialog.setOnDateSetListener(this::handleResumeDateOnDateSet);
        } else {
            Calendar calendar = simpleDate.getCalendar();
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            datePickerDialog = new DatePickerDialog(view.getContext(), this::handleResumeDateOnDateSet, year, month, day);
        }

        String minValueString = ResourceQuery.getFirstListItemFirstLineName("InvestmentsOneTimeTransferBuyAutoInvestSuspendFormResumeDateMinValue", screen);
        Objects.requireNonNull(minValueString);
        // Both bounds come from screen text parsed into epoch milliseconds; setMinDate and
        // setMaxDate keep the user from choosing a day outside them.
        long minDateMillis = TextInputErrorHelper.parseDateMillis(minValueString);
        datePickerDialog.getDatePicker().setMinDate(minDateMillis);

        String maxValueString = ResourceQuery.getFirstListItemFirstLineName("InvestmentsOneTimeTransferBuyAutoInvestSuspendFormResumeDateMaxValue", screen);
        Objects.requireNonNull(maxValueString);
        long maxDateMillis = TextInputErrorHelper.parseDateMillis(maxValueString);
        datePickerDialog.getDatePicker().setMaxDate(maxDateMillis);

        datePickerDialog.show();
    }

    /**
     * Returns either an amount or an error message, never both, checking parse failure first, then
     * the increment rule, then the minimum.
     */
    private ParseAndValidateThresholdDollarAmountResult parseAndValidateThresholdDollarAmount(String thresholdDollarAmountString) {
        int thresholdDollarAmount;
        try {
            thresholdDollarAmount = convertThresholdDollarAmountEditTextNumberToInt(thresholdDollarAmountString);
        } catch (ParseException e) {
            String genericErrorMessage = getString(R.string.investmentsonetimetransferbuyautoinvestsuspend_thresholddollaramounterrorgeneric);
            return new ParseAndValidateThresholdDollarAmountResult(genericErrorMessage);
        }

        ListItem formThresholdDollarAmount = ResourceQuery.getFirstListItem("InvestmentsOneTimeTransferBuyAutoInvestSuspendFormThresholdAmount", screen);
        Objects.requireNonNull(formThresholdDollarAmount);
        // The minimum is stored in the Screen as a numeric value and cast down to int for
        // comparison with the parsed amount.
        int minThresholdDollarAmount = (int) formThresholdDollarAmount.input.textField.minValue;

        // The amount has to be a whole multiple of 100
        int remainderDollars = thresholdDollarAmount % 100;
        // Example: 250 gives 250 % 100 = 50, so the increment warning is returned. A negative
        // entry such as -150 gives -50 in Java and is caught here too.
        if (remainderDollars != 0) {
            String errorMustBeIncrementString = ResourceQuery.getFirstListItemFirstLineName("InvestmentsOneTimeTransferBuyAutoInvestSuspendFormThresholdAmountWarningMustBeIncrement", screen);
            return new ParseAndValidateThresholdDollarAmountResult(errorMustBeIncrementString);
        }

        // Reached only for multiples of 100. With a minimum of 500, an entry of 300 gets the
        // below-minimum warning and 500 passes.
        if (thresholdDollarAmount < minThresholdDollarAmount) {
            String errorBelowMinimumString = ResourceQuery.getFirstListItemFirstLineName("InvestmentsOneTimeTransferBuyAutoInvestSuspendFormThresholdAmountWarningBelowMinimum", screen);
            return new ParseAndValidateThresholdDollarAmountResult(errorBelowMinimumString);
        }

        return new ParseAndValidateThresholdDollarAmountResult(thresholdDollarAmount);
    }

    @Override
    public void bindScreen(Screen _screen) {
        if (_screen == null) return;
        // The screen is stored before the view check, so it is kept even when the layout does not
        // exist yet; everything after that point needs the inflated view.
        screen = _screen;

        if (view == null) return;
        // Tracked only once the view exists, so a call made before inflation records nothing.
        AnalyticsTracker.getInstance().trackScreen(screen.analyticsScreenName);
        ScreenList formList;

        formList = ResourceQuery.getFirstList("InvestmentsOneTimeTransferBuyAutoInvestSuspendForm", screen);
        TextView textview_title = view.findViewById(R.id.textview_investmentsonetimetransferbuyautoinvestsuspend_title);
        textview_title.setText(formList.title);

        TextView textview_instructions = view.findViewById(R.id.textview_investmentsonetimetransferbuyautoinvestsuspend_instructions);
        String formDescription = ResourceQuery.getFirstListItemFirstLineName("InvestmentsOneTimeTransferBuyAutoInvestSuspendFormDesc", screen);
        textview_instructions.setText(formDescription);

        ListItem formResumeDate = ResourceQuery.getFirstListItem("InvestmentsOneTimeTransferBuyAutoInvestSuspendFormResumeDate", screen);
        Objects.requireNonNull(formResumeDate);
        TextInputLayout textinputlayout_resumedate = view.findViewById(R.id.textinputlayout_investmentsonetimetransferbuyautoinvestsuspend_resumedate);
        // Error display is enabled up front so that later showError calls have a slot to render
        // into.
        textinputlayout_resumedate.setErrorEnabled(true);
        ThemeViewHelper.tintTextInputLayout(textinputlayout_resumedate);
        String resumeDateHint = ResourceQuery.getFirstLineName(formResumeDate);
        textinputlayout_resumedate.setHint(resumeDateHint);
        TextInputEditText textinputedittext_resumedate = view.findViewById(R.id.textinputedittext_investmentsonetimetransferbuyautoinvestsuspend_resumedate);
        // The field stays empty until a date exists in the model, leaving the hint visible.
        if (formResumeDate.input.datePicker.getSimpleDate() != null) {
            textinputedittext_resumedate.setText(formResumeDate.input.getDisplayString());
        }
        // Not focusable and not long-clickable, so no keyboard opens and nothing can be pasted;
        // the date can only be set through the dialog opened on click.
        textinputedittext_resumedate.setFocusable(false);
        textinputedittext_resumedate.setLongClickable(false);
        textinputedittext_resumedate.setOnClickListener(this::handleResumeDateTextInputEditTextClick);

        ListItem formThresholdDollarAmount = ResourceQuery.getFirstListItem("InvestmentsOneTimeTransferBuyAutoInvestSuspendFormThresholdAmount", screen);
        Objects.requireNonNull(formThresholdDollarAmount);
        TextInputLayout textinputlayout_thresholddollaramount = view.findViewById(R.id.textinputlayout_investmentsonetimetransferbuyautoinvestsuspend_thresholddollaramount);
        textinputlayout_thresholddollaramount.setErrorEnabled(true);

        ThemeViewHelper.tintTextInputLayout(textinputlayout_thresholddollaramount);
        textinputlayout_thresholddollaramount.setHint(formThresholdDollarAmount.input.textField.hint);
        String thresholdAmountHelperText = ResourceQuery.getFirstLineName(formThresholdDollarAmount);
        textinputlayout_thresholddollaramount.setHelperText(thresholdAmountHelperText);

        TextInputEditText textinputedittext_thresholddollaramount = view.findViewById(R.id.textinputedittext_investmentsonetimetransferbuyautoinvestsuspend_thresholddollaramount);
        int defaultThresholdDollarAmount = TextInputErrorHelper.getIntInputValue(formThresholdDollarAmount);
        // A default of 0 or less leaves the field blank and shows the hint instead of "0".
        if (defaultThresholdDollarAmount > 0) {
            textinputedittext_thresholddollaramount.setText(CurrencyFormatter.formatInteger(defaultThresholdDollarAmount));
        }
        // The length cap comes from the Screen's textField.maxLength. Filters only run on changes
        // made after they are set, so the prefilled default above is not cut by this filter.
        InputFilter[] inputFilters = {new InputFilter.LengthFilter(formThresholdDollarAmount.input.textField.maxLength)};
        textinputedittext_thresholddollaramount.setFilters(inputFilters);

        MaterialButton button_learnmore = view.findViewById(R.id.button_investmentsonetimetransferbuyautoinvestsuspend_learnmore);
        ThemeViewHelper.tintMaterialButton(button_learnmore);
        ListItem howItWorksLink = ResourceQuery.getFirstListItem("InvestmentsOneTimeTransferAutoInvestHowItWorksLink", screen);
        Objects.requireNonNull(howItWorksLink);
        String buttonText = ResourceQuery.getFirstLineValue(howItWorksLink);
        button_learnmore.setText(buttonText);
        // The screen item is passed to the host activity to handle as navigation. getActivity()
        // can be null once the fragment is detached, so the click is then ignored.
        button_learnmore.setOnClickListener(v -> {
            InvestmentsOneTimeTransferBuyAutoInvestSuspendActivity activity = (InvestmentsOneTimeTransferBuyAutoInvestSuspendActivity) getActivity();
            if (activity != null) {
                activity.navigateTo(howItWorksLink, BaseActivity.NavigationLevel.Other);
            }
        });

        MaterialButton button_next = view.findViewById(R.id.button_investmentsonetimetransferbuyautoinvestsuspend_next);
        ThemeViewHelper.tintRaisedButton(button_next);
        // The button label comes from the same first submit action that handleNextButtonClick
        // submits to.
        String nextButtonText = ResourceHelper.getFirstSubmitAction(screen).name;
        button_next.setText(nextButtonText);
        button_next.setOnClickListener(this::handleNextButtonClick);

        setupCustodianDisclaimerText(screen);

        // The base class is called last, after every view on this screen has been populated.
        super.bindScreen(_screen);
    }

    /**
     * Hides the disclaimer view entirely when the screen has no text for it; otherwise the text is
     * rendered as HTML with tappable links.
     */
    private void setupCustodianDisclaimerText(Screen screen) {
        TextView textView = view.findViewById(R.id.textview_investmentsonetimetransferbuyautoinvestsuspend_custodiandisclaimer);
        String disclaimerText = ResourceQuery.getFirstListItemFirstLineName("InvestmentsCustodianDisclaimerText", screen);

        int visibility = View.VISIBLE;
        if (TextUtils.isEmpty(disclaimerText)) {
            visibility = View.GONE;
        } else {
            // Assumes the hosting context is a ScreenActivity, which the link helper receives.
            textView.setText(HtmlLinkHelper.linkifyHtml(disclaimerText, (ScreenActivity) getContext()));
            // Without LinkMovementMethod the links would render but taps would not open them.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        textView.setVisibility(visibility);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view field must be set before bindScreen runs, because bindScreen returns early
        // while it is null.
        view = inflater.inflate(R.layout.fragment_investmentsonetimetransferbuyautoinvestsuspend, container, false);
        bindScreen();
        return view;
    }

    @Override
    public ListView getListView() {
        return null;
    }

    @Override
    BaseAdapter getNewBaseAdapter(List<ScreenList> screenLists) {
        return null;
    }

    /**
     * Holds the outcome of threshold validation: the amount constructor leaves Error null, and the
     * error constructor leaves the amount at 0.
     */
    private static class ParseAndValidateThresholdDollarAmountResult {
        int ThresholdDollarAmount;
        String Error;

        ParseAndValidateThresholdDollarAmountResult(int thresholdDollarAmount) {
            ThresholdDollarAmount = thresholdDollarAmount;
        }

        ParseAndValidateThresholdDollarAmountResult(String error) {
            Error = error;
        }

        /**
         * Treats only a non-empty message as an error, so the amount constructor's null Error
         * counts as success.
         */
        boolean hasError() {
            return !TextUtils.isEmpty(Error);
        }
    }
}

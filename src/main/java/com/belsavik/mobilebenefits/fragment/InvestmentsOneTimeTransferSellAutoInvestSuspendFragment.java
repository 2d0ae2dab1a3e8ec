/*
 * Shows a form for suspending automatic investing, with a resume date and a threshold dollar
 * amount, and submits it as a form upload. onCreateView inflates the layout, and bindScreen fills
 * titles, hints and buttons from the Screen's resource lists. The resume date and the validated
 * threshold are written back into the Screen's list items, so the form data built from the Screen
 * when Next is pressed carries them. Validation runs in handleNextButtonClick through
 * parseAndValidateThresholdDollarAmount, which returns either an amount or an error message.
 */
package com.belsavik.mobilebenefits.fragment;

import android.app.DatePickerDialog;
import android.content.Context;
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
import com.belsavik.mobilebenefits.activity.BaseActivity;
import com.belsavik.mobilebenefits.activity.InvestmentsOneTimeTransferSellAutoInvestSuspendActivity;
import com.belsavik.mobilebenefits.activity.ScreenActivity;
import com.belsavik.mobilebenefits.analytics.AnalyticsTracker;
import com.belsavik.mobilebenefits.bel.R;
import com.belsavik.mobilebenefits.FormSubmitType;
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

public class InvestmentsOneTimeTransferSellAutoInvestSuspendFragment extends ScreenBaseFragment {

    //region bindScreen

    @Override
    public void bindScreen(Screen screen) {
        // A null screen leaves the current binding unchanged. The screen is stored before the view
        // check, so a call made before the view exists still keeps the data.
        if (screen == null) return;
        this.screen = screen;
        // Without an inflated view there is nothing to bind yet; onCreateView calls bindScreen
        // again once the layout exists.
        if (view == null) return;

        // Screen tracking happens only on a call that reaches the view-binding steps.
        AnalyticsTracker.getInstance().trackScreen(screen.analyticsScreenName);

        TextView textView_title = view.findViewById(R.id.textview_investmentsonetimetransfersellautoinvestsuspend_title);
        ScreenList list_title = ResourceQuery.getFirstList("InvestmentsOneTimeTransferSellAutoInvestSuspendForm", screen);
        textView_title.setText(list_title.title);

        TextView textView_instructions = view.findViewById(R.id.textview_investmentsonetimetransfersellautoinvestsuspend_instructions);
        String instructions = ResourceQuery.getFirstListItemFirstLineName("InvestmentsOneTimeTransferSellAutoInvestSuspendFormDesc", screen);
        textView_instructions.setText(instructions);

        // Resume Date
        ListItem listItem_resumeDate = Objects.requireNonNull(ResourceQuery.getFirstListItem("InvestmentsOneTimeTransferSellAutoInvestSuspendFormResumeDate", screen));
        TextInputLayout textInputLayout_resumeDate = view.findViewById(R.id.textinputlayout_investmentsonetimetransfersellautoinvestsuspend_resumedate);
        textInputLayout_resumeDate.setErrorEnabled(true);
        ThemeViewHelper.tintTextInputLayout(textInputLayout_resumeDate);
        textInputLayout_resumeDate.setHint(ResourceQuery.getFirstLineName(listItem_resumeDate));
        final TextInputEditText textInputEditText_resumeDate = view.findViewById(R.id.textinputedittext_investmentsonetimetransfersellautoinvestsuspend_resumedate);
        // The field is prefilled only when the screen already holds a date, so a fresh form shows
        // just the hint.
        if (listItem_resumeDate.input.datePicker.getSimpleDate() != null)
            textInputEditText_resumeDate.setText(listItem_resumeDate.input.getDisplayString());
        // The field cannot take focus or long clicks, so it cannot be typed into or pasted into.
        // Its only input path is the date picker opened by the click listener, which keeps the
        // stored date and the shown text in step.
        textInputEditText_resumeDate.setFocusable(false);
        textInputEditText_resumeDate.setLongClickable(false);
        textInputEditText_resumeDate.setOnClickListener(this::handleResumeDateTextInputEditTextClick);

        // Threshold Dollar Amount
        ListItem listItem_thresholdDollarAmount = Objects.requireNonNull(ResourceQuery.getFirstListItem("InvestmentsOneTimeTransferSellAutoInvestSuspendFormThresholdAmount", screen));
        TextInputLayout textInputLayout_thresholdDollarAmount = view.findViewById(R.id.textinputlayout_investmentsonetimetransfersellautoinvestsuspend_thresholddollaramount);
        textInputLayout_thresholdDollarAmount.setErrorEnabled(true);
        ThemeViewHelper.tintTextInputLayout(textInputLayout_thresholdDollarAmount);
        textInputLayout_thresholdDollarAmount.setHint(listItem_thresholdDollarAmount.input.textField.hint);
        String helperText_thresholdDollarAmount = ResourceQuery.getFirstLineName(listItem_thresholdDollarAmount);
        textInputLayout_thresholdDollarAmount.setHelperText(helperText_thresholdDollarAmount);
        final TextInputEditText textInputEditText_thresholdDollarAmount = view.findViewById(R.id.textinputedittext_investmentsonetimetransfersellautoinvestsuspend_thresholddollaramount);
        // The stored value is shown only when it is positive. A zero or negative value leaves the
        // field empty, so the hint shows instead.
        int thresholdDollarAmount_int = TextInputErrorHelper.getIntInputValue(listItem_thresholdDollarAmount);
        if (thresholdDollarAmount_int > 0)
            textInputEditText_thresholdDollarAmount.setText(CurrencyFormatter.formatInteger(thresholdDollarAmount_int));
        int thresholdDollarAmount_maxLength = listItem_thresholdDollarAmount.input.textField.maxLength;
        // The length limit comes from the screen data and counts characters, including any
        // formatting characters in the text.
        InputFilter[] filters = {new InputFilter.LengthFilter(thresholdDollarAmount_maxLength)};
        textInputEditText_thresholdDollarAmount.setFilters(filters);

        // How It Works Button
        MaterialButton button_howItWorks = view.findViewById(R.id.button_investmentsonetimetransfersellautoinvestsuspend_learnmore);
        ThemeViewHelper.tintMaterialButton(button_howItWorks);
        final ListItem listItem_howItWorks = Objects.requireNonNull(ResourceQuery.getFirstListItem("InvestmentsOneTimeTransferAutoInvestHowItWorksLink", screen));
        button_howItWorks.setText(ResourceQuery.getFirstLineValue(listItem_howItWorks));
        button_howItWorks.setOnClickListener(v -> {
            // getActivity can be null if the click arrives after the fragment has been detached,
            // hence the null check before navigating.
            BaseActivity baseActivity = ((InvestmentsOneTimeTransferSellAutoInvestSuspendActivity) getActivity());
            if (null == baseActivity) return;
            baseActivity.navigateTo(listItem_howItWorks, BaseActivity.NavigationLevel.Other);
        });

        MaterialButton button_next = view.findViewById(R.id.button_investmentsonetimetransfersellautoinvestsuspend_next);
        ThemeViewHelper.tintRaisedButton(button_next);
        // The first submit action supplies both this button's label and, in handleNextButtonClick,
        // the upload URI.
        button_next.setText(Objects.requireNonNull(ResourceHelper.getFirstSubmitAction(screen)).name);
        button_next.setOnClickListener(this::handleNextButtonClick);

        // The disclaimer is set up before the base class binding runs.
        setupCustodianDisclaimerText(screen);

        super.bindScreen(screen);
    }

    //endregion

    //region Listeners

    private void handleResumeDateTextInputEditTextClick(View v) {
        // The dialog opens on the stored date when there is one. Otherwise it opens on the
        // dialog's default date. Both branches route the chosen date to handleResumeDateOnDateSet.
        DatePickerDialog dialog;
        ListItem listItem_resumeDate = Objects.requireNonNull(ResourceQuery.getFirstListItem("InvestmentsOneTimeTransferSellAutoInvestSuspendFormResumeDate", screen));
        SimpleDate simpleDate = listItem_resumeDate.input.datePicker.getSimpleDate();
        if (null == simpleDate) {
            dialog = new DatePickerDialog(v.getContext());
            dialog.setOnDateSetListener((view, year, month, dayOfMonth) -> handleResumeDateOnDateSet(view, year, month, dayOfMonth));
        } else {
            Calendar calendar = simpleDate.getCalendar();
            int year = calendar.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, the same as DatePickerDialog's month argument, so it
            // is passed through unchanged.
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DATE);
            dialog = new DatePickerDialog(v.getContext(), (view, selectedYear, selectedMonth, selectedDay) -> handleResumeDateOnDateSet(view, selectedYear, selectedMonth, selectedDay), year, month, day);
        }

        // The selectable range comes from two screen strings parsed to epoch milliseconds. A
        // missing string fails here before the dialog is shown.
        String minValue_resumeDate = Objects.requireNonNull(ResourceQuery.getFirstListItemFirstLineName("InvestmentsOneTimeTransferSellAutoInvestSuspendFormResumeDateMinValue", screen));
        long minDate = TextInputErrorHelper.parseDateMillis(minValue_resumeDate);
        dialog.getDatePicker().setMinDate(minDate);

        String maxValue_resumeDate = Objects.requireNonNull(ResourceQuery.getFirstListItemFirstLineName("InvestmentsOneTimeTransferSellAutoInvestSuspendFormResumeDateMaxValue", screen));
        long maxDate = TextInputErrorHelper.parseDateMillis(maxValue_resumeDate);
        dialog.getDatePicker().setMaxDate(maxDate);

        dialog.show();
    }

    private void handleResumeDateOnDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        ListItem listItem_resumeDate = Objects.requireNonNull(ResourceQuery.getFirstListItem("InvestmentsOneTimeTransferSellAutoInvestSuspendFormResumeDate", screen));
        // The picker's zero-based month goes straight into SimpleDate.create.
        SimpleDate simpleDate = SimpleDate.create(year, month, dayOfMonth);
        // Storing the date on the list item is what puts it in the form data sent by
        // handleNextButtonClick. The text field set below only displays it.
        listItem_resumeDate.input.datePicker.setSimpleDate(simpleDate);
        final TextInputEditText textInputEditText_resumeDate = Objects.requireNonNull(getView()).findViewById(R.id.textinputedittext_investmentsonetimetransfersellautoinvestsuspend_resumedate);
        textInputEditText_resumeDate.setText(listItem_resumeDate.input.getDisplayString());
    }

    /**
     * Both fields are validated, and their errors shown or cleared, before the method returns
     * early. This way a single tap reports every problem at once instead of only the first.
     */
    private void handleNextButtonClick(View v) {
        ListItem listItem_resumeDate = Objects.requireNonNull(ResourceQuery.getFirstListItem("InvestmentsOneTimeTransferSellAutoInvestSuspendFormResumeDate", screen));
        // The date is read from the list item rather than from the field text. The field is
        // read-only, so the two only change together through the picker callback.
        SimpleDate resumeDate = listItem_resumeDate.input.datePicker.getSimpleDate();
        boolean resumeDateError = false;
        TextInputLayout textInputLayout_resumeDate = Objects.requireNonNull(getView()).findViewById(R.id.textinputlayout_investmentsonetimetransfersellautoinvestsuspend_resumedate);
        if (null == resumeDate) {
            resumeDateError = true;
            TextInputErrorHelper.showError(textInputLayout_resumeDate, getString(R.string.investmentsonetimetransfersellautoinvestsuspend_resumedateerrorrequired));
        } else {
            TextInputErrorHelper.clearError(textInputLayout_resumeDate);
        }

        final TextInputEditText textInputEditText_thresholdDollarAmount = Objects.requireNonNull(getView()).findViewById(R.id.textinputedittext_investmentsonetimetransfersellautoinvestsuspend_thresholddollaramount);
        String thresholdDollarAmount_text = Objects.requireNonNull(textInputEditText_thresholdDollarAmount.getText()).toString();
        ParseAndValidateThresholdDollarAmountResult parseResult = parseAndValidateThresholdDollarAmount(thresholdDollarAmount_text);
        TextInputLayout textInputLayout_thresholdDollarAmount = Objects.requireNonNull(getView()).findViewById(R.id.textinputlayout_investmentsonetimetransfersellautoinvestsuspend_thresholddollaramount);
        boolean thresholdDollarAmountError = false;
        if (parseResult.hasError()) {
            thresholdDollarAmountError = true;
            TextInputErrorHelper.showError(textInputLayout_thresholdDollarAmount, parseResult.Error);
        } else {
            TextInputErrorHelper.clearError(textInputLayout_thresholdDollarAmount);
        }

        // Nothing is written back or submitted unless both fields pass.
        if (resumeDateError || thresholdDollarAmountError) return;

        ListItem listItem_thresholdDollarAmount = Objects.requireNonNull(ResourceQuery.getFirstListItem("InvestmentsOneTimeTransferSellAutoInvestSuspendFormThresholdAmount", screen));
        // The parsed integer is formatted again before being stored, so the value sent uses the
        // same format as the prefill in bindScreen.
        listItem_thresholdDollarAmount.input.textField.setValue(CurrencyFormatter.formatInteger(parseResult.ThresholdDollarAmount));

        Uri uri = Objects.requireNonNull(ResourceHelper.getFirstSubmitAction(screen)).getUri();
        // The whole Screen is serialized after the threshold update, so the upload includes both
        // the resume date and the threshold.
        submitForm(screen.getScreenAsFormByteArray(), uri, FormSubmitType.Loading);
    }

    //endregion

    //region Helper

    private static int convertThresholdDollarAmountEditTextNumberToInt(String value) throws ParseException {
        // An empty field counts as 0 rather than a parse error, so it goes on to the increment and
        // minimum checks.
        if (TextUtils.isEmpty(value)) return 0;
        return CurrencyFormatter.parseInteger(value);
    }

    /**
     * Checks run in a fixed order: parse, then the whole-dollar increment, then the minimum. The
     * first failure decides the message. For example, with a minimum of 50000, an input parsed as
     * 1250 gets the increment message (1250 % 100 = 50), not the below-minimum one.
     */
    private ParseAndValidateThresholdDollarAmountResult parseAndValidateThresholdDollarAmount(String value) {
        int numericValue;
        try {
            numericValue = convertThresholdDollarAmountEditTextNumberToInt(value);
        } catch (ParseException e) {
            // The generic message is a local string resource. The increment and minimum messages
            // come from the screen data.
            return new ParseAndValidateThresholdDollarAmountResult(getString(R.string.investmentsonetimetransfersellautoinvestsuspend_thresholddollaramounterrorgeneric));
        }

        ListItem listItem_thresholdDollarAmount = Objects.requireNonNull(ResourceQuery.getFirstListItem("InvestmentsOneTimeTransferSellAutoInvestSuspendFormThresholdAmount", screen));
        // The screen's minimum is narrowed to int with a cast before the comparison.
        int thresholdDollarAmount_minValue = (int) listItem_thresholdDollarAmount.input.textField.minValue;

        // The amount is in cents; only whole-dollar amounts are accepted
        if (numericValue % 100 != 0) {
            String error = ResourceQuery.getFirstListItemFirstLineName("InvestmentsOneTimeTransferSellAutoInvestSuspendFormThresholdAmountWarningMustBeIncrement", screen);
            return new ParseAndValidateThresholdDollarAmountResult(error);
        }

        // An empty field parsed as 0 passes the increment check (0 % 100 = 0) and fails here
        // whenever the minimum is positive. For example, with a minimum of 10000, an input of 9900
        // fails and 10000 passes.
        if (numericValue < thresholdDollarAmount_minValue) {
            String error = ResourceQuery.getFirstListItemFirstLineName("InvestmentsOneTimeTransferSellAutoInvestSuspendFormThresholdAmountWarningBelowMinimum", screen);
            return new ParseAndValidateThresholdDollarAmountResult(error);
        }

        return new ParseAndValidateThresholdDollarAmountResult(numericValue);
    }

    //endregion

    //region Custodian Disclaimer

    private void setupCustodianDisclaimerText(Screen screen) {
        // The disclaimer is driven entirely by screen data. Empty or missing text hides the view,
        // and any other text is shown with clickable links.
        TextView textView_disclaimer = view.findViewById(R.id.textview_investmentsonetimetransfersellautoinvestsuspend_custodiandisclaimer);
        String name = ResourceQuery.getFirstListItemFirstLineName("InvestmentsCustodianDisclaimerText", screen);
        if (TextUtils.isEmpty(name)) {
            textView_disclaimer.setVisibility(View.GONE);
        } else {
            Context context = getContext();
            // linkifyHtml receives the context cast to ScreenActivity, so the hosting activity is
            // expected to be one.
            textView_disclaimer.setText(HtmlLinkHelper.linkifyHtml(name, (ScreenActivity) context));
            // The movement method is what makes the link spans respond to taps. Without it the
            // links render but do nothing.
            textView_disclaimer.setMovementMethod(LinkMovementMethod.getInstance());
            textView_disclaimer.setVisibility(View.VISIBLE);
        }
    }

    //endregion

    //region parseAndValidateThresholdDollarAmount Result Class

    private static class ParseAndValidateThresholdDollarAmountResult {
        int ThresholdDollarAmount;
        String Error;

        ParseAndValidateThresholdDollarAmountResult(int thresholdDollarAmount) {
            ThresholdDollarAmount = thresholdDollarAmount;
        }

        ParseAndValidateThresholdDollarAmountResult(String error) {
            Error = error;
        }

        boolean hasError() {
            // A null or empty message counts as no error, in which case the amount field keeps its
            // default of 0.
            return !TextUtils.isEmpty(Error);
        }
    }

    //endregion

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without attaching to the container and stored in the shared field
        // before binding, because bindScreen returns early while that field is null.
        view = inflater.inflate(R.layout.fragment_investmentsonetimetransfersellautoinvestsuspend, container, false);
        bindScreen();
        return view;
    }

    @Override
    public ListView getListView() {
        // This form is built from fixed views, so it supplies no list view.
        return null;
    }

    @Override
    BaseAdapter getNewBaseAdapter(List<ScreenList> screenListList) {
        // With no list view, no adapter is supplied either.
        return null;
    }
}

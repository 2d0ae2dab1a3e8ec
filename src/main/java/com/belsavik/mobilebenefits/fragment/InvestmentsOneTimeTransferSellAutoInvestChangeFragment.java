/*
 * Lets the user change a dollar threshold for automatic investing; the value is read from and
 * submitted back through a server-supplied Screen. Binding fills the title, instructions and
 * example text, prefills the threshold field with the current value, and wires a learn-more button
 * that hands navigation to the host activity. Each edit and each next-button press runs the same
 * parse-and-validate step. That step rejects unparseable text, values not in steps of 100, values
 * below the screen's minimum and values equal to the current one. Only a value that passes is
 * formatted back into the screen's threshold item and submitted as the whole screen form.
 */
package com.belsavik.mobilebenefits.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.belsavik.mobilebenefits.FormSubmitType;
import com.belsavik.mobilebenefits.activity.BaseActivity;
import com.belsavik.mobilebenefits.activity.InvestmentsOneTimeTransferSellAutoInvestChangeActivity;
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
import com.belsavik.mobilebenefits.webservice.datacontract.helper.ResourceHelper;
import com.belsavik.mobilebenefits.webservice.datacontract.helper.ResourceQuery;

import java.text.ParseException;
import java.util.List;
import java.util.Objects;

public class InvestmentsOneTimeTransferSellAutoInvestChangeFragment extends ScreenBaseFragment {

    /**
     * Holds either a parsed amount or an error message; the amount is meaningful only when
     * hasError returns false.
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

        boolean hasError() {
            return !TextUtils.isEmpty(Error);
        }
    }

    /**
     * Empty text counts as 0, so an empty field reaches the minimum check instead of failing as
     * unparseable. Other text is parsed by CurrencyFormatter and may throw ParseException.
     */
    private static int convertThresholdDollarAmountEditTextNumberToInt(String threshholdDollarAmountAsString) throws ParseException {
        if (TextUtils.isEmpty(threshholdDollarAmountAsString)) {
            return 0;
        }

        return CurrencyFormatter.parseInteger(threshholdDollarAmountAsString);
    }

    private void handleNextButtonClick(View view) {

        // check if user inputs a valid dollar amount...

        String thresholdDollarAmountString = Objects.requireNonNull(((TextInputEditText) Objects.requireNonNull(getView()).findViewById(R.id.textinputedittext_investmentsonetimetransfersellautoinvestchange_thresholddollaramount)).getText()).toString();
        // Repeats the text watcher's validation at click time rather than relying on the button's
        // enabled state.
        ParseAndValidateThresholdDollarAmountResult parseAndValidateDollarAmountResult = parseAndValidateThresholdDollarAmount(thresholdDollarAmountString);

        if (parseAndValidateDollarAmountResult.hasError()) {
            updateViewToShowThresholdDollarAmountError(parseAndValidateDollarAmountResult.Error);
        } else {
            ListItem listItemThresholdAmount = Objects.requireNonNull(ResourceQuery.getFirstListItem("InvestmentsOneTimeTransferSellAutoInvestChangeFormThresholdAmount", screen));

            // Stores the validated amount in CurrencyFormatter's integer format. This must happen
            // before getScreenAsFormByteArray, so that the submitted form carries the new
            // threshold.
            listItemThresholdAmount.input.textField.setValue(CurrencyFormatter.formatInteger(parseAndValidateDollarAmountResult.ThresholdDollarAmount));

            // Submits to the first submit action on the screen; a missing action throws before
            // anything is sent.
            Uri baseAction = Objects.requireNonNull(ResourceHelper.getFirstSubmitAction(screen)).getUri();
            submitForm(screen.getScreenAsFormByteArray(), baseAction, FormSubmitType.Loading);
        }
    }

    /**
     * Checks run in a fixed order and the first failure wins: parse, step of 100, minimum, then
     * unchanged value. With a minimum of 500 and a current value of 1000: empty text becomes 0 and
     * fails the minimum, 2550 fails the step check although it is above the minimum, 1000 fails as
     * unchanged, and 1500 succeeds.
     */
    private ParseAndValidateThresholdDollarAmountResult parseAndValidateThresholdDollarAmount(String thresholdDollarAmountAsString) {

        int thresholdDollarAmountAsInt;

        try {

            thresholdDollarAmountAsInt = convertThresholdDollarAmountEditTextNumberToInt(thresholdDollarAmountAsString);
        } catch (ParseException pe) {
            // Parse failures use a message from the app's string resources, while every other
            // error text comes from the screen.
            return new ParseAndValidateThresholdDollarAmountResult(getString(R.string.investmentsonetimetransfersellautoinvestchange_thresholddollaramounterrorgeneric));
        }

        ListItem listItemThresholdAmount = Objects.requireNonNull(ResourceQuery.getFirstListItem("InvestmentsOneTimeTransferSellAutoInvestChangeFormThresholdAmount", screen));

        // minValue is cast to int, which drops any fraction, and is compared in the same units
        // that parseInteger returns.
        int minAmountInt = (int) listItemThresholdAmount.input.textField.minValue;

        // Values must be whole multiples of 100 in the units returned by parseInteger. For
        // example, 2550 is rejected and 2500 passes this check.
        if ((thresholdDollarAmountAsInt % 100) != 0) {
            return new ParseAndValidateThresholdDollarAmountResult(ResourceQuery.getFirstListItemFirstLineName("InvestmentsOneTimeTransferSellAutoInvestChangeFormThresholdAmountWarningMustBeIncrement", screen));
        } else if (thresholdDollarAmountAsInt < minAmountInt) {
            return new ParseAndValidateThresholdDollarAmountResult(ResourceQuery.getFirstListItemFirstLineName("InvestmentsOneTimeTransferSellAutoInvestChangeFormThresholdAmountWarningMustBeGreater", screen));
        } else if (thresholdDollarAmountAsInt == TextInputErrorHelper.getIntInputValue(listItemThresholdAmount)) {
            return new ParseAndValidateThresholdDollarAmountResult(ResourceQuery.getFirstListItemFirstLineName("InvestmentsOneTimeTransferSellAutoInvestChangeFormThresholdAmountWarningMustChange", screen));
        } else {

            // Success!

            return new ParseAndValidateThresholdDollarAmountResult(thresholdDollarAmountAsInt);
        }
    }

    @Override
    public ListView getListView() {
        // Note that we don't have a regular ListView with this approach, and thus return null

        return null;
    }

    @Override
    BaseAdapter getNewBaseAdapter(List<ScreenList> screenListList) {
        // Note that we don't have a regular ListView with this approach, and thus return null

        return null;
    }

    /**
     * Shows the disclaimer as linkified HTML with tappable links, or hides it when the screen has
     * no text; the context must be a ScreenActivity or the cast throws.
     */
    private void setupCustodianDisclaimerText(Screen screen) {

        TextView textView = view.findViewById(R.id.textview_investmentsonetimetransfersellautoinvestchange_custodiandisclaimer);

        String value = ResourceQuery.getFirstListItemFirstLineName("InvestmentsCustodianDisclaimerText", screen);
        int visibility;
        if (TextUtils.isEmpty(value)) {
            visibility = View.GONE;
        } else {
            textView.setText(HtmlLinkHelper.linkifyHtml(value, (ScreenActivity) getContext()));
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            visibility = View.VISIBLE;
        }

        textView.setVisibility(visibility);
    }

    /**
     * Clears the threshold error and re-enables next. With
     * updateViewToShowThresholdDollarAmountError, this keeps the button disabled exactly while an
     * error is displayed.
     */
    private void updateViewToHideThresholdDollarAmountError() {

        TextInputLayout textInputLayoutThresholdDollarAmount = Objects.requireNonNull(getView()).findViewById(R.id.textinputlayout_investmentsonetimetransfersellautoinvestchange_thresholddollaramount);
        TextInputErrorHelper.clearError(textInputLayoutThresholdDollarAmount);

        MaterialButton button = Objects.requireNonNull(getView()).findViewById(R.id.button_investmentsonetimetransfersellautoinvestchange_next);
        button.setEnabled(true);
    }

    private void updateViewToShowThresholdDollarAmountError(String error) {

        TextInputLayout textInputLayoutThresholdDollarAmount = Objects.requireNonNull(getView()).findViewById(R.id.textinputlayout_investmentsonetimetransfersellautoinvestchange_thresholddollaramount);
        TextInputErrorHelper.showError(textInputLayoutThresholdDollarAmount, error);

        MaterialButton button = Objects.requireNonNull(getView()).findViewById(R.id.button_investmentsonetimetransfersellautoinvestchange_next);
        button.setEnabled(false);
    }

    @Override
    public void bindScreen(Screen screen) {
        // A null screen is ignored, so the previously bound screen, if any, stays in place.
        if (screen == null) {
            return;
        }

        // The screen is stored before the view check, so validation and submission can use it even
        // when binding stops early.
        this.screen = screen;

        if (view == null) {
            return;
        }

        // The screen is reported to analytics on every bind that has a view, so rebinding reports
        // it again.
        AnalyticsTracker.getInstance().trackScreen(screen.analyticsScreenName);
        {
            TextView textViewTitle = view.findViewById(R.id.textview_investmentsonetimetransfersellautoinvestchange_title);
            ScreenList screenList = ResourceQuery.getFirstList("InvestmentsOneTimeTransferSellAutoInvestChangeForm", screen);
            textViewTitle.setText(screenList.title);
        }
        {
            TextView textViewInstructions = view.findViewById(R.id.textview_investmentsonetimetransfersellautoinvestchange_instructions);
            String instructions = ResourceQuery.getFirstListItemFirstLineName("InvestmentsOneTimeTransferSellAutoInvestChangeFormDesc", screen);
            textViewInstructions.setText(instructions);
        }
        {
            TextView textViewExample = view.findViewById(R.id.textview_investmentsonetimetransfersellautoinvestchange_example);
            String sampleText = ResourceQuery.getFirstListItemFirstLineName("InvestmentsOneTimeTransferSellAutoInvestChangeFormHelpExample", screen);
            textViewExample.setText(sampleText);
        }

        ListItem listItemThresholdAmount = Objects.requireNonNull(ResourceQuery.getFirstListItem("InvestmentsOneTimeTransferSellAutoInvestChangeFormThresholdAmount", screen));

        {
            TextInputLayout textInputLayout = view.findViewById(R.id.textinputlayout_investmentsonetimetransfersellautoinvestchange_thresholddollaramount);
            textInputLayout.setErrorEnabled(true);
            ThemeViewHelper.tintTextInputLayout(textInputLayout);

            textInputLayout.setHint(listItemThresholdAmount.input.textField.hint);
            // Helper text under the field comes from the threshold item's first line name,
            // separate from its hint.
            textInputLayout.setHelperText(ResourceQuery.getFirstLineName(listItemThresholdAmount));

            TextInputEditText editText = view.findViewById(R.id.textinputedittext_investmentsonetimetransfersellautoinvestchange_thresholddollaramount);

            // Only positive values are prefilled; a current value of 0 leaves the field empty, so
            // the hint shows instead.
            int compareValue = TextInputErrorHelper.getIntInputValue(listItemThresholdAmount);
            if (compareValue > 0) {
                editText.setText(CurrencyFormatter.formatInteger(compareValue));
            }

            InputFilter[] FilterArray = new InputFilter[1];
            FilterArray[0] = new InputFilter.LengthFilter(listItemThresholdAmount.input.textField.maxLength);
            // setFilters replaces any existing filters. The limit counts characters of the text as
            // typed or as produced by formatInteger.
            editText.setFilters(FilterArray);

            // Added after the prefill, so the prefilled value is not validated during binding;
            // each later edit updates the error and the next button.
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    String thresholdDollarAmountString = editable.toString();
                    ParseAndValidateThresholdDollarAmountResult parseAndValidateDollarAmountResult = parseAndValidateThresholdDollarAmount(thresholdDollarAmountString);
                    if (parseAndValidateDollarAmountResult.hasError()) {
                        updateViewToShowThresholdDollarAmountError(parseAndValidateDollarAmountResult.Error);
                    } else {
                        updateViewToHideThresholdDollarAmountError();
                    }
                }
            });
        }

        {
            MaterialButton button = view.findViewById(R.id.button_investmentsonetimetransfersellautoinvestchange_learnmore);
            ThemeViewHelper.tintMaterialButton(button);

            ListItem listItem = Objects.requireNonNull(ResourceQuery.getFirstListItem("InvestmentsOneTimeTransferAutoInvestHowItWorksLink", screen));
            button.setText(ResourceQuery.getFirstLineValue(listItem));
            // The host activity is looked up at click time and is null once the fragment is
            // detached, in which case the tap does nothing. When present, it must be an
            // InvestmentsOneTimeTransferSellAutoInvestChangeActivity or the cast throws.
            button.setOnClickListener(view -> {
                InvestmentsOneTimeTransferSellAutoInvestChangeActivity activity = (InvestmentsOneTimeTransferSellAutoInvestChangeActivity) getActivity();
                if (activity != null) {
                    activity.navigateTo(listItem, BaseActivity.NavigationLevel.Other);
                }
            });
        }

        {
            MaterialButton button = view.findViewById(R.id.button_investmentsonetimetransfersellautoinvestchange_next);
            ThemeViewHelper.tintRaisedButton(button);
            // The label is the submit action's name, the same action that handleNextButtonClick
            // posts to.
            button.setText(Objects.requireNonNull(ResourceHelper.getFirstSubmitAction(screen)).name);
            button.setOnClickListener(v -> handleNextButtonClick(v));
        }

        setupCustodianDisclaimerText(screen);

        super.bindScreen(screen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is stored before binding, because bindScreen returns early while it is null.
        view = inflater.inflate(R.layout.fragment_investmentsonetimetransfersellautoinvestchange, container, false);

        // The no-argument bindScreen from the base class runs once the view exists.
        bindScreen();
        return view;
    }
}

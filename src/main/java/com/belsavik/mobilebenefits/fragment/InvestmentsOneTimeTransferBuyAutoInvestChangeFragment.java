/*
 * Presents a form for changing an auto-invest threshold dollar amount, with labels, hints and
 * messages taken from a server-supplied Screen. bindScreen fills the text, pre-fills the current
 * threshold, caps the input length and attaches a TextWatcher that revalidates on every edit. When
 * the input is invalid, the watcher shows the error and disables Next; when it is valid, it clears
 * the error and enables Next. Clicking Next validates again, writes the formatted amount back into
 * the screen's form item and submits the serialized screen to the first submit action's URI. The
 * screen and view fields are shared by all of these steps.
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
import com.belsavik.mobilebenefits.activity.InvestmentsOneTimeTransferBuyAutoInvestChangeActivity;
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

public class InvestmentsOneTimeTransferBuyAutoInvestChangeFragment extends ScreenBaseFragment {
    /**
     * Empty text becomes 0 rather than a parse error, so an empty field is judged by the min-value
     * and must-change checks instead of the generic message.
     */
    private static int convertThresholdDollarAmountEditTextNumberToInt(String textNumber) throws ParseException {
        if (TextUtils.isEmpty(textNumber)) {
            return 0;
        }

        // Unparseable text makes parseInteger throw ParseException, which the caller turns into
        // the generic error string.
        return CurrencyFormatter.parseInteger(textNumber);
    }

    /**
     * Validates the text currently in the field rather than trusting the button state. On error it
     * shows the message, disables Next and submits nothing.
     */
    private void handleNextButtonClick(View clickedView) {
        ParseAndValidateThresholdDollarAmountResult result = parseAndValidateThresholdDollarAmount(Objects.requireNonNull(((TextInputEditText) Objects.requireNonNull(getView()).findViewById(R.id.textinputedittext_investmentsonetimetransferbuyautoinvestchange_thresholddollaramount)).getText()).toString());

        if (result.hasError()) {
            updateViewToShowThresholdDollarAmountError(result.Error);
            return;
        }

        // set the values in the form to our edit text values
        ListItem thresholdAmountLineItem = ResourceQuery.getFirstListItem("InvestmentsOneTimeTransferBuyAutoInvestChangeFormThresholdAmount", screen);
        Objects.requireNonNull(thresholdAmountLineItem);
        thresholdAmountLineItem.input.textField.setValue(CurrencyFormatter.formatInteger(result.ThresholdDollarAmount));

        // handle the submit
        Uri submitUri = Objects.requireNonNull(ResourceHelper.getFirstSubmitAction(screen)).getUri();
        byte[] formContent = screen.getScreenAsFormByteArray();
        submitForm(formContent, submitUri, FormSubmitType.Loading);
    }

    /**
     * Returns a result holding either the parsed amount or an error message. The checks run in
     * order: parse, multiple of 100, minimum, and changed from the current value. The first
     * failure wins.
     */
    private ParseAndValidateThresholdDollarAmountResult parseAndValidateThresholdDollarAmount(String thresholdDollarAmountEditTextString) {
        int thresholdDollarAmount;

        try {
            thresholdDollarAmount = convertThresholdDollarAmountEditTextNumberToInt(thresholdDollarAmountEditTextString);
        } catch (ParseException ex) {
            return new ParseAndValidateThresholdDollarAmountResult(getString(R.string.investmentsonetimetransferbuyautoinvestchange_thresholddollaramounterrorgeneric));
        }

        // grab the textField so we can grab the other validation values
        ListItem thresholdAmountLineItem = ResourceQuery.getFirstListItem("InvestmentsOneTimeTransferBuyAutoInvestChangeFormThresholdAmount", screen);
        Objects.requireNonNull(thresholdAmountLineItem);

        // test against min value
        int minValueInt = (int)thresholdAmountLineItem.input.textField.minValue;
        // see if value is multiple of $100
        if (thresholdDollarAmount % 100 != 0) {
            return new ParseAndValidateThresholdDollarAmountResult(ResourceQuery.getFirstListItemFirstLineName("InvestmentsOneTimeTransferBuyAutoInvestChangeFormThresholdAmountWarningMustBeIncrement", screen));
        } else if (thresholdDollarAmount < minValueInt) {
            return new ParseAndValidateThresholdDollarAmountResult(ResourceQuery.getFirstListItemFirstLineName("InvestmentsOneTimeTransferBuyAutoInvestChangeFormThresholdAmountWarningMustBeGreater", screen));
        }

        // test if value changed
        int currentThresholdDollarAmount = TextInputErrorHelper.getIntInputValue(thresholdAmountLineItem);
        // For example, if the current threshold is 300 and the field holds 300, the result is the
        // must-change warning even though the value is otherwise valid.
        if (thresholdDollarAmount == currentThresholdDollarAmount) {
            return new ParseAndValidateThresholdDollarAmountResult(ResourceQuery.getFirstListItemFirstLineName("InvestmentsOneTimeTransferBuyAutoInvestChangeFormThresholdAmountWarningMustChange", screen));
        }

        // no errors yay!
        return new ParseAndValidateThresholdDollarAmountResult(thresholdDollarAmount);
    }

    /**
     * TextUtils.isEmpty covers both null and "", so a missing disclaimer item hides the view.
     * VISIBLE is set explicitly so that a rebind can show it again.
     */
    private void setupCustodianDisclaimerText(Screen screen) {
        TextView disclaimerTextView = view.findViewById(R.id.textview_investmentsonetimetransferbuyautoinvestchange_custodiandisclaimer);
        String disclaimerText = ResourceQuery.getFirstListItemFirstLineName("InvestmentsCustodianDisclaimerText", screen);
        if (TextUtils.isEmpty(disclaimerText)) {
            disclaimerTextView.setVisibility(View.GONE);
        } else {
            disclaimerTextView.setText(HtmlLinkHelper.linkifyHtml(disclaimerText, (ScreenActivity) getContext()));
            disclaimerTextView.setMovementMethod(LinkMovementMethod.getInstance());
            disclaimerTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The error and the Next button are always toggled together, so Next is enabled only while the
     * last validated input passed.
     */
    private void updateViewToHideThresholdDollarAmountError() {
        TextInputLayout thresholdDollarAmountTextInputLayout = Objects.requireNonNull(getView()).findViewById(R.id.textinputlayout_investmentsonetimetransferbuyautoinvestchange_thresholddollaramount);
        TextInputErrorHelper.clearError(thresholdDollarAmountTextInputLayout);

        MaterialButton nextButton = Objects.requireNonNull(getView()).findViewById(R.id.button_investmentsonetimetransferbuyautoinvestchange_next);
        nextButton.setEnabled(true);
    }

    private void updateViewToShowThresholdDollarAmountError(String errorText) {
        TextInputLayout thresholdDollarAmountTextInputLayout = Objects.requireNonNull(getView()).findViewById(R.id.textinputlayout_investmentsonetimetransferbuyautoinvestchange_thresholddollaramount);
        TextInputErrorHelper.showError(thresholdDollarAmountTextInputLayout, errorText);

        MaterialButton nextButton = Objects.requireNonNull(getView()).findViewById(R.id.button_investmentsonetimetransferbuyautoinvestchange_next);
        nextButton.setEnabled(false);
    }

    /**
     * Binds the title, instructions, example and input field, then the How It Works and Next
     * buttons and the disclaimer. A null screen is ignored, and binding waits for the inflated
     * view.
     */
    @Override
    public void bindScreen(Screen screen) {
        if (screen == null) {
            return;
        }
        this.screen = screen;

        // if the view isn't ready, return. it will be bound when the view id ready
        if (view == null) {
            return;
        }

        // Tracking
        AnalyticsTracker tracker = AnalyticsTracker.getInstance();
        tracker.trackScreen(screen.analyticsScreenName);

        TextView titleTextView = view.findViewById(R.id.textview_investmentsonetimetransferbuyautoinvestchange_title);
        ScreenList infoList = ResourceQuery.getFirstList("InvestmentsOneTimeTransferBuyAutoInvestChangeForm", screen);
        // The form list must be present, since its title is read without a null check.
        titleTextView.setText(infoList.title);

        TextView instructionsTextView = view.findViewById(R.id.textview_investmentsonetimetransferbuyautoinvestchange_instructions);
        String investmentsOneTimeTransferBuyAutoInvestChangeFormDescText = ResourceQuery.getFirstListItemFirstLineName("InvestmentsOneTimeTransferBuyAutoInvestChangeFormDesc", screen);
        instructionsTextView.setText(investmentsOneTimeTransferBuyAutoInvestChangeFormDescText);

        TextView exampleTextView = view.findViewById(R.id.textview_investmentsonetimetransferbuyautoinvestchange_example);
        String explanationText = ResourceQuery.getFirstListItemFirstLineName("InvestmentsOneTimeTransferBuyAutoInvestChangeFormHelpExample", screen);
        exampleTextView.setText(explanationText);

        // Threshold Dollar Amount

        // grab the textField so we can grab the other values
        ListItem thresholdAmountLineItem = ResourceQuery.getFirstListItem("InvestmentsOneTimeTransferBuyAutoInvestChangeFormThresholdAmount", screen);
        // The threshold form item is required; the hint, helper text, pre-fill and length limit
        // all come from it.
        Objects.requireNonNull(thresholdAmountLineItem);

        TextInputLayout thresholdDollarAmountTextInputLayout = view.findViewById(R.id.textinputlayout_investmentsonetimetransferbuyautoinvestchange_thresholddollaramount);
        thresholdDollarAmountTextInputLayout.setErrorEnabled(true);
        ThemeViewHelper.tintTextInputLayout(thresholdDollarAmountTextInputLayout);
        String dollarAmountHint = thresholdAmountLineItem.input.textField.hint;
        thresholdDollarAmountTextInputLayout.setHint(dollarAmountHint);
        String example = ResourceQuery.getFirstLineName(thresholdAmountLineItem);
        thresholdDollarAmountTextInputLayout.setHelperText(example);

        TextInputEditText thresholdDollarAmountEditText = view.findViewById(R.id.textinputedittext_investmentsonetimetransferbuyautoinvestchange_thresholddollaramount);

        // prefill with the current threshold amount, if there is one
        int currentAutoInvestThresholdDollarAmount = TextInputErrorHelper.getIntInputValue(thresholdAmountLineItem);
        // A current threshold of 0 or below leaves the field empty. The pre-fill happens before
        // the TextWatcher is attached, so it does not trigger validation.
        if (currentAutoInvestThresholdDollarAmount > 0) {
            thresholdDollarAmountEditText.setText(CurrencyFormatter.formatInteger(currentAutoInvestThresholdDollarAmount));
        }

        // LengthFilter counts every character in the field, not only digits, and it blocks input
        // beyond maxLength.
        int maxLength = thresholdAmountLineItem.input.textField.maxLength; // max number of digits
        InputFilter[] FILTER = new InputFilter[1];
        FILTER[0] = new InputFilter.LengthFilter(maxLength);
        thresholdDollarAmountEditText.setFilters(FILTER);

        thresholdDollarAmountEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable ed) {
                String thresholdDollarAmountEditTextString = ed.toString();
                ParseAndValidateThresholdDollarAmountResult result = parseAndValidateThresholdDollarAmount(thresholdDollarAmountEditTextString);

                if (result.hasError()) {
                    updateViewToShowThresholdDollarAmountError(result.Error);
                } else {
                    updateViewToHideThresholdDollarAmountError();
                }
            }
        });

        // How It Works link
        MaterialButton howItWorksButton = view.findViewById(R.id.button_investmentsonetimetransferbuyautoinvestchange_learnmore);
        ThemeViewHelper.tintMaterialButton(howItWorksButton);
        final ListItem howItWorksButtonLineItem = ResourceQuery.getFirstListItem("InvestmentsOneTimeTransferAutoInvestHowItWorksLink", screen);
        Objects.requireNonNull(howItWorksButtonLineItem);
        // This button's label comes from the item's first-line value, whereas the other buttons
        // use the first-line name.
        howItWorksButton.setText(ResourceQuery.getFirstLineValue(howItWorksButtonLineItem));
        howItWorksButton.setOnClickListener(clickedView -> {
            InvestmentsOneTimeTransferBuyAutoInvestChangeActivity activity = (InvestmentsOneTimeTransferBuyAutoInvestChangeActivity) getActivity();
            if (activity != null) {
                activity.navigateTo(howItWorksButtonLineItem, BaseActivity.NavigationLevel.Other);
            }
        });

        // Next Button
        MaterialButton nextButton = view.findViewById(R.id.button_investmentsonetimetransferbuyautoinvestchange_next);
        ThemeViewHelper.tintRaisedButton(nextButton);
        // The Next label is the first submit action's name, so this also throws if the screen has
        // no submit action.
        nextButton.setText(Objects.requireNonNull(ResourceHelper.getFirstSubmitAction(screen)).name);
        nextButton.setOnClickListener(clickedView -> {
            handleNextButtonClick(clickedView);
        });

        setupCustodianDisclaimerText(screen);
        super.bindScreen(screen);
    }

    @Override
    public ListView getListView() {
        return null;
    }

    @Override
    BaseAdapter getNewBaseAdapter(List<ScreenList> lists) {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated into the shared view field first, so that bindScreen() can bind
        // any screen stored earlier.
        view = inflater.inflate(R.layout.fragment_investmentsonetimetransferbuyautoinvestchange, container, false);
        bindScreen();
        return view;
    }

    /**
     * Exactly one field is set, depending on which constructor was used. hasError treats a null or
     * empty Error as success, so a warning item with an empty name would not block the input.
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
}

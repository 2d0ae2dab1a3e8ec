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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.belsavik.mobilebenefits.activity.ScreenActivity;
import com.belsavik.mobilebenefits.bel.R;
import com.belsavik.mobilebenefits.FormSubmitType;
import com.belsavik.mobilebenefits.util.CharacterValidator;
import com.belsavik.mobilebenefits.util.CurrencyFormatter;
import com.belsavik.mobilebenefits.util.HtmlLinkHelper;
import com.belsavik.mobilebenefits.util.TextInputErrorHelper;
import com.belsavik.mobilebenefits.util.ThemeViewHelper;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.ListItem;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.Screen;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.ScreenList;
import com.belsavik.mobilebenefits.webservice.datacontract.helper.ResourceHelper;
import com.belsavik.mobilebenefits.webservice.datacontract.helper.ResourceQuery;

import java.math.BigDecimal;
import java.util.List;
import java.util.Objects;

/**
 * Shows the amount from the "InvestmentsOneTimeTransferBuyCurrentElectionsAmount" list item on
 * both the sell and the buy cards. The buy screen writes that item before starting this summary.
 * This screen also collects optional notes. On Next the notes are validated again and written to
 * the screen model, and then the whole screen is submitted to the first submit action's URI.
 */
public class InvestmentsOneTimeTransferBuyCurrentElectionsTransactionSummaryFragment
        extends ScreenBaseFragment {

    /**
     * The no-argument constructor means valid; only a non-empty Error counts as a failure.
     */
    private static class ValidateNotesResult {
        String Error;

        ValidateNotesResult() {
        }

        ValidateNotesResult(String error) {
            Error = error;
        }

        boolean hasError() {
            return !TextUtils.isEmpty(Error);
        }
    }

    /**
     * Handles the next button's click event.
     *
     * @param view The next button view that was just clicked.
     */
    private void handleNextButtonClick(View view) {
        // get the notes edit text
        TextInputEditText notesEditText = getView()
                .findViewById(R.id.textinputedittext_investmentsonetimetransferbuycurrentelectionstransactionsummary_notes);
        // get the notes
        String notes = Objects.requireNonNull(notesEditText.getText()).toString();
        // validate the notes
        ValidateNotesResult validateNotesResult = this.validateNotes(notes);
        // if there is a validation error,
        if (validateNotesResult.hasError()) {
            // update the view to show the error
            this.updateViewToShowNotesError(
                    validateNotesResult.Error);
        }
        // otherwise, no validation error,
        else {
            // find the first list item named "InvestmentsOneTimeTransferBuyCurrentElectionsNotes"
            final ListItem investmentsOneTimeTransferBuyNotes = Objects
                    .requireNonNull(ResourceQuery
                            .getFirstListItem("InvestmentsOneTimeTransferBuyCurrentElectionsNotes", this.screen));
            // set the notes on the underlying screen model to be sent to the webservice
            investmentsOneTimeTransferBuyNotes.input.textField.setValue(notes);
            // get the Uri for the next steps
            Uri nextUri = Objects.requireNonNull(
                    ResourceHelper.getFirstSubmitAction(this.screen))
                    .getUri();
            // submit the screen
            this.submitForm(this.screen.getScreenAsFormByteArray(), nextUri, FormSubmitType.Loading);
        }
    }

    /**
     * Set the text for the custodian disclaimer TextView
     *
     * @param screen The screen containing the disclaimer text.
     */
    private void setupCustodianDisclaimerText(Screen screen) {

        // this.view is non-null here, because bindScreen calls this only after its own view check.
        TextView custodianDisclaimerTextView = this.view.findViewById(
                R.id.textview_investmentsonetimetransferbuycurrentelectionstransactionsummary_custodiandisclaimer);

        // Null or empty text hides the disclaimer instead of showing a blank line.
        final String custodianDisclaimerText = ResourceQuery
                .getFirstListItemFirstLineName("InvestmentsCustodianDisclaimerText", screen);

        final boolean showCustodianDisclaimer = !TextUtils.isEmpty(custodianDisclaimerText);
        // When the disclaimer is shown, the context is cast to ScreenActivity for linkifyHtml. Any
        // other host throws ClassCastException.
        if (!showCustodianDisclaimer) {
            // Hide the disclaimer
            custodianDisclaimerTextView.setVisibility(View.GONE);
            // Returns before setText, so a hidden disclaimer keeps whatever text it had.
            return;
        }

        // Show the disclaimer
        custodianDisclaimerTextView.setText(HtmlLinkHelper
                .linkifyHtml(custodianDisclaimerText, (ScreenActivity) this.getContext()));
        // Without LinkMovementMethod, the links produced by linkifyHtml would be drawn but would
        // not respond to taps.
        custodianDisclaimerTextView.setMovementMethod(LinkMovementMethod.getInstance());
        // Set explicitly because an earlier bind may have set this view to GONE.
        custodianDisclaimerTextView.setVisibility(View.VISIBLE);
    }

    /**
     * Update the view to hide the notes error and enable the next button.
     */
    private void updateViewToHideNotesError() {
        // find the notes text input layout
        TextInputLayout notesTextInputLayout = getView()
                .findViewById(
                        R.id.textinputlayout_investmentsonetimetransferbuycurrentelectionstransactionsummary_notes);
        // clear/hide the error
        TextInputErrorHelper.clearError(notesTextInputLayout);

        // find the next button
        MaterialButton nextButton = getView()
                .findViewById(R.id.button_investmentsonetimetransferbuycurrentelectionstransactionsummary_next);
        // enable the next button
        nextButton.setEnabled(true);
    }

    /**
     * Update the view to show the notes error and disable the next button.
     *
     * @param notesError The error text to be displayed.
     */
    private void updateViewToShowNotesError(String notesError) {
        // find the notes text input layout
        TextInputLayout notesTextInputLayout = getView()
                .findViewById(
                        R.id.textinputlayout_investmentsonetimetransferbuycurrentelectionstransactionsummary_notes);
        // show/present the notes error
        TextInputErrorHelper.showError(notesTextInputLayout, notesError);

        // find the next button
        MaterialButton nextButton = getView()
                .findViewById(R.id.button_investmentsonetimetransferbuycurrentelectionstransactionsummary_next);
        // disable the next button
        nextButton.setEnabled(false);
    }

    /**
     * Validate the notes textfield.
     *
     * @param notes The notes to be validated.
     * @return The object containing any Error text.
     */
    private ValidateNotesResult validateNotes(String notes) {
        // if the note text contains any special chars,
        if (CharacterValidator.containsSpecialChars(notes,
                ResourceQuery.getFirstListItemFirstLineName("InvestmentsOneTimeTransferBuyCurrentElectionsNotesSpecialChars", this.screen))) {
            // copy the notes warning message from the screen and return it
            return new ValidateNotesResult(ResourceQuery
                    .getFirstListItemFirstLineName("InvestmentsOneTimeTransferBuyCurrentElectionsNotesWarningSpecialChars", this.screen));
        }
        // Error stays null, so hasError() is false.
        return new ValidateNotesResult();
    }

    /**
     * Requires the screen to carry the amount and notes list items; if either is missing,
     * NullPointerException is thrown. The amount is shown as stored by the buy screen, formatted
     * for display, on both cards.
     */
    @Override
    public void bindScreen(Screen screen) {
        // if screen is null, abort
        if (screen == null) {
            // A null screen leaves any previously stored screen in place.
            return;
        }

        // persist the screen object for later use/reference
        this.screen = screen;

        // if the view is null, abort
        if (this.view == null) {
            // The screen is already kept, so a later bind with an inflated view can use it.
            return;
        }

        // find the list item named "InvestmentsOneTimeTransferBuyCurrentElectionsAmount"
        final ListItem investmentsOneTimeTransferBuyAmount = Objects.requireNonNull(ResourceQuery
                .getFirstListItem("InvestmentsOneTimeTransferBuyCurrentElectionsAmount", this.screen));
        // get the buy dollar amount
        BigDecimal buyAmount = TextInputErrorHelper.getAmount(investmentsOneTimeTransferBuyAmount);
        // format the buy dollar amount for display
        String buyAmountDollarText = CurrencyFormatter.format(buyAmount);

        // get the sell card view
        MaterialCardView sellCardView = this.view
                .findViewById(
                        R.id.cardview_investmentsonetimetransferbuycurrentelectionstransactionsummary_sell);
        // set the sell card view's tint to the preference's values
        ThemeViewHelper.tintCardView(sellCardView);
        // get the sell card title textview
        TextView sellTitleTextView = this.view
                .findViewById(
                        R.id.textview_investmentsonetimetransferbuycurrentelectionstransactionsummary_selltitle);
        // set the sell card title textview's tint to the preference's values
        ThemeViewHelper.tintCardHeader(sellTitleTextView);
        // set the sell card title
        sellTitleTextView.setText(ResourceQuery
                .getFirstList("InvestmentsOneTimeTransferBuyCurrentElectionsSummaryScreenFrom", this.screen).title);
        // get the sell card name textview
        TextView sellNameTextView = this.view
                .findViewById(
                        R.id.textview_investmentsonetimetransferbuycurrentelectionstransactionsummary_sellname);
        // set the sell card name textview's tint to the preference's values
        ThemeViewHelper.tintPrimaryText(sellNameTextView);
        // set the sell name textview's text from the first list item named
        // "InvestmentsOneTimeTransferBuyCurrentElectionsSummaryScreenFromAccount"
        sellNameTextView.setText(ResourceQuery.getFirstListItemFirstLineName("InvestmentsOneTimeTransferBuyCurrentElectionsSummaryScreenFromAccount", this.screen));
        // get the sell amount textview
        TextView sellDollarAmountTextView = this.view
                .findViewById(
                        R.id.textview_investmentsonetimetransferbuycurrentelectionstransactionsummary_selldollaramount);
        // set the sell amount textview's tint to the preference's values
        ThemeViewHelper.tintSecondaryText(sellDollarAmountTextView);
        // set the sell amount textview's text to the formatted amount
        sellDollarAmountTextView.setText(
                buyAmountDollarText);

        // get the view's buy cardview
        MaterialCardView buyCardView = this.view
                .findViewById(
                        R.id.cardview_investmentsonetimetransferbuycurrentelectionstransactionsummary_buy);
        // change the buy cardview's color using the preferences
        ThemeViewHelper.tintCardView(buyCardView);
        // get the buy cardview title textview
        TextView buyTitleTextView = this.view
                .findViewById(
                        R.id.textview_investmentsonetimetransferbuycurrentelectionstransactionsummary_buytitle);
        // set the buy cardview title's tint to the preferences
        ThemeViewHelper.tintCardHeader(buyTitleTextView);
        // set the buy cardview title
        buyTitleTextView.setText(ResourceQuery
                .getFirstList("InvestmentsOneTimeTransferBuyCurrentElectionsSummaryScreenTo", this.screen).title);
        // get the buy cardview name textview
        TextView buyNameTextView = this.view
                .findViewById(
                        R.id.textview_investmentsonetimetransferbuycurrentelectionstransactionsummary_buyplanname);
        // set the buy cardview name textview's tint to the preferences
        ThemeViewHelper.tintPrimaryText(buyNameTextView);
        // set the buy cardview name from the first list item named
        // "InvestmentsOneTimeTransferBuyCurrentElectionsSummaryScreenToAccount"
        buyNameTextView.setText(ResourceQuery.getFirstListItemFirstLineName("InvestmentsOneTimeTransferBuyCurrentElectionsSummaryScreenToAccount", this.screen));
        // get the buy cardview amount textview
        TextView buyDollarAmountTextView = this.view
                .findViewById(
                        R.id.textview_investmentsonetimetransferbuycurrentelectionstransactionsummary_buydollaramount);
        // set the buy cardview amount textview's tint to the preferences
        ThemeViewHelper.tintSecondaryText(buyDollarAmountTextView);
        // set the buy cardview amount textview to the formatted amount
        buyDollarAmountTextView.setText(buyAmountDollarText);
        // get the buy cardview election note textview
        TextView buyElectionNoteTextView = this.view
                .findViewById(
                        R.id.textview_investmentsonetimetransferbuycurrentelectionstransactionsummary_buyelectionnote);
        // set the tint of the buy cardview election note textview to the preferences
        ThemeViewHelper.tintSecondaryText(buyElectionNoteTextView);
        // set the text of the buy cardview election note
        buyElectionNoteTextView.setText(ResourceQuery.getFirstListItemFirstLineName("InvestmentsOneTimeTransferBuyCurrentElectionsSummaryScreenToElectionNote", this.screen));
        // find the buy cardview election note value
        TextView buyElectionNoteValueTextView = this.view
                .findViewById(
                        R.id.textview_investmentsonetimetransferbuycurrentelectionstransactionsummary_buydollaramountlabel);
        // set the tint of the buy cardview election note value to the preferences
        ThemeViewHelper.tintSecondaryText(buyElectionNoteValueTextView);
        // set the text of the buy cardview election note value
        buyElectionNoteValueTextView.setText(ResourceQuery.getFirstListItemFirstLineValue("InvestmentsOneTimeTransferBuyCurrentElectionsSummaryScreenToElectionNote", this.screen));

        // find the notes card view
        MaterialCardView notesCardView = this.view
                .findViewById(
                        R.id.cardview_investmentsonetimetransferbuycurrentelectionstransactionsummary_notes);
        // apply the preference tint to the cardview
        ThemeViewHelper.tintCardView(notesCardView);
        // find the note card title textview
        TextView notesTitleTextView = this.view
                .findViewById(
                        R.id.textview_investmentsonetimetransferbuycurrentelectionstransactionsummary_notestitle);
        // set the preference colors of the card's title
        ThemeViewHelper.tintCardHeader(notesTitleTextView);
        // set the text of the note cardview title
        notesTitleTextView.setText(ResourceQuery
                .getFirstList("InvestmentsOneTimeTransferBuyCurrentElectionsSummaryScreenNotes", this.screen).title);

        // find the list item named "InvestmentsOneTimeTransferBuyCurrentElectionsNotes"
        final ListItem investmentsOneTimeTransferBuyNotes = Objects.requireNonNull(ResourceQuery
                .getFirstListItem("InvestmentsOneTimeTransferBuyCurrentElectionsNotes", this.screen));
        // get the note's text input layout
        TextInputLayout textInputLayoutNotes = this.view
                .findViewById(
                        R.id.textinputlayout_investmentsonetimetransferbuycurrentelectionstransactionsummary_notes);
        // enable the textinputlayout/edittext to display constraint (and any other) errors
        textInputLayoutNotes.setErrorEnabled(true);
        // set the tint for the textInputLayoutNotes to use the preference's theme colors
        ThemeViewHelper.tintTextInputLayout(textInputLayoutNotes);
        // set the textinputlayout hint value
        textInputLayoutNotes
                .setHint(Objects.requireNonNull(investmentsOneTimeTransferBuyNotes).input.textField.hint);
        // get the textinputedittext notes edit text
        EditText notesEditText = this.view
                .findViewById(
                        R.id.textinputedittext_investmentsonetimetransferbuycurrentelectionstransactionsummary_notes);
        // Restores a value already on the screen model, so rebinding does not blank the field.
        // This runs before the length filter and watcher are attached, so the restored text is
        // neither truncated nor validated at this point.
        if (investmentsOneTimeTransferBuyNotes.input.textField.getValue() != null) {
            // set the textinputedittext notes edit text to the stored value
            notesEditText.setText(investmentsOneTimeTransferBuyNotes.input.getDisplayString());
        }
        // set the text length/count constraint to the notes list item's maxLength
        notesEditText.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(
                        Objects.requireNonNull(investmentsOneTimeTransferBuyNotes).input.textField.maxLength)
        });
        // Validates the full notes text on every edit, so the warning and the Next button's
        // enabled state follow the input as it is typed. The watcher is added each time a bind
        // reaches this point.
        notesEditText.addTextChangedListener(new TextWatcher() {
            // Only afterTextChanged does work; the other two callbacks are required by
            // TextWatcher.
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // The allowed special-character set is read from the screen again on each edit, so it
            // always matches the stored screen.
            @Override
            public void afterTextChanged(Editable s) {
                // get the user entered notes
                String notes = s.toString();
                // validate the notes
                ValidateNotesResult validateNotesResult = validateNotes(notes);
                // if there is a validation error,
                if (validateNotesResult.hasError()) {
                    // update the view to show the error
                    updateViewToShowNotesError(validateNotesResult.Error);
                }
                // otherwise, no validation error,
                else {
                    // update the view to hide the error
                    updateViewToHideNotesError();
                }
            }
        });

        // The click handler validates again, so notes restored before the watcher was attached are
        // checked before they are written to the model and submitted.
        final MaterialButton materialButton = this.view
                .findViewById(
                        R.id.button_investmentsonetimetransferbuycurrentelectionstransactionsummary_next);
        // apply the preference theme to the button
        ThemeViewHelper.tintRaisedButton(materialButton);
        // set the text of the button
        materialButton.setText(ResourceQuery
                .getFirstListItemFirstLineName("InvestmentsOneTimeTransferBuyCurrentElectionsSummaryScreenNextStep", this.screen));
        // set the click event
        materialButton.setOnClickListener(v -> handleNextButtonClick(v));

        // Runs on every bind, so the disclaimer's visibility follows the current screen's text.
        this.setupCustodianDisclaimerText(screen);

        // Runs last, and only when both screen and view are present.
        super.bindScreen(screen);
    }

    /**
     * This screen binds its views directly, so it supplies neither a ListView nor an adapter.
     */
    @Override
    public ListView getListView() {
        return null;
    }

    @Override
    BaseAdapter getNewBaseAdapter(List<ScreenList> screenLists) {
        return null;
    }

    /**
     * The layout must contain every view id looked up in bindScreen and in
     * setupCustodianDisclaimerText.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // inflate the layout's view
        this.view = inflater
                .inflate(R.layout.fragment_investmentsonetimetransferbuycurrentelectionstransactionsummary,
                        container, false);
        // bind the screen to the new view
        bindScreen();
        // this.view is assigned before bindScreen() runs, so the view check in bindScreen(Screen)
        // sees the inflated layout.
        return this.view;
    }
}

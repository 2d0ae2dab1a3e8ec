/*
 * Shows a summary of the sell transfer built from screen data, lets the user add notes, and
 * submits the whole screen as a form. bindScreen reads the sell amount that the previous step
 * stored in the amount list item and shows the same formatted value in both the sell and buy
 * cards. It also fills the card titles, account names and election note, preloads any stored notes
 * and attaches a notes watcher. Notes are validated both while typing and on Next, and a warning
 * disables Next. On Next the notes are written into the screen, which is serialized to form bytes
 * and posted to the first submit action's URI. The custodian disclaimer shows linked HTML when the
 * screen provides it and is hidden otherwise.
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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.belsavik.mobilebenefits.FormSubmitType;
import com.belsavik.mobilebenefits.activity.ScreenActivity;
import com.belsavik.mobilebenefits.bel.R;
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

import java.util.List;
import java.util.Objects;

public class InvestmentsOneTimeTransferSellCurrentElectionsTransactionSummaryFragment extends ScreenBaseFragment {
    @Override
    public ListView getListView() {
        // No list view is supplied; every field is bound directly in bindScreen.
        return null;
    }

    @Override
    BaseAdapter getNewBaseAdapter(List<ScreenList> subHeaders) {
        // No adapter is built, and subHeaders is ignored.
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // view is assigned before binding because bindScreen(Screen) returns early while view is
        // null.
        view = inflater.inflate(R.layout.fragment_investmentsonetimetransfersellcurrentelectionstransactionsummary, container, false);
        bindScreen();
        return view;
    }

    @Override
    public void bindScreen(Screen screen) {
        // A null screen is ignored, keeping any screen stored earlier.
        if (screen == null) {
            return;
        }
        // Stored before the view check, because the Next handler and notes validation read this
        // field.
        this.screen = screen;

        // Binding can arrive before the layout is inflated; only the screen is kept then.
        if (view == null) {
            return;
        }

        // This is the item the sell-amount step wrote its formatted value into; requireNonNull
        // fails fast if the screen lacks it.
        ListItem amountListItem = ResourceQuery.getFirstListItem("InvestmentsOneTimeTransferSellCurrentElectionsAmount", screen);
        Objects.requireNonNull(amountListItem);
        // Formatted once and reused for both cards, so the amount shown as sold always equals the
        // amount shown as bought.
        String formattedSellDollarAmount = CurrencyFormatter.format(TextInputErrorHelper.getAmount(amountListItem));

        // Sell From Box
        MaterialCardView sellCardView = view.findViewById(R.id.cardview_investmentsonetimetransfersellcurrentelectionstransactionsummary_sell);
        ThemeViewHelper.tintCardView(sellCardView);

        TextView sellDescriptionTextView = view.findViewById(R.id.textview_investmentsonetimetransfersellcurrentelectionstransactionsummary_selltitle);
        ThemeViewHelper.tintCardHeader(sellDescriptionTextView);
        sellDescriptionTextView.setText(ResourceQuery.getFirstList("InvestmentsOneTimeTransferSellCurrentElectionsSummaryScreenFrom", screen).title);

        TextView sellPlanNameTextView = view.findViewById(R.id.textview_investmentsonetimetransfersellcurrentelectionstransactionsummary_sellname);
        ThemeViewHelper.tintPrimaryText(sellPlanNameTextView);
        sellPlanNameTextView.setText(ResourceQuery.getFirstListItemFirstLineName("InvestmentsOneTimeTransferSellCurrentElectionsSummaryScreenFromAccount", screen));

        TextView sellSellDollarAmountTextView = view.findViewById(R.id.textview_investmentsonetimetransfersellcurrentelectionstransactionsummary_selldollaramount);
        ThemeViewHelper.tintSecondaryText(sellSellDollarAmountTextView);
        sellSellDollarAmountTextView.setText(formattedSellDollarAmount);

        TextView sellElectionNoteTextView = view.findViewById(R.id.textview_investmentsonetimetransfersellcurrentelectionstransactionsummary_sellelectionnote);
        ThemeViewHelper.tintSecondaryText(sellElectionNoteTextView);
        // The election note item's first line feeds two views: its name goes to the note text, and
        // its value goes to the view whose id names it the dollar amount label.
        sellElectionNoteTextView.setText(ResourceQuery.getFirstListItemFirstLineName("InvestmentsOneTimeTransferSellCurrentElectionsSummaryScreenFromElectionNote", screen));

        TextView sellElectionDollarAmountTextView = view.findViewById(R.id.textview_investmentsonetimetransfersellcurrentelectionstransactionsummary_selldollaramountlabel);
        ThemeViewHelper.tintSecondaryText(sellElectionDollarAmountTextView);
        sellElectionDollarAmountTextView.setText(ResourceQuery.getFirstListItemFirstLineValue("InvestmentsOneTimeTransferSellCurrentElectionsSummaryScreenFromElectionNote", screen));

        // Buy To Box
        MaterialCardView buyCardView = view.findViewById(R.id.cardview_investmentsonetimetransfersellcurrentelectionstransactionsummary_buy);
        ThemeViewHelper.tintCardView(buyCardView);

        TextView buyDescriptionTextView = view.findViewById(R.id.textview_investmentsonetimetransfersellcurrentelectionstransactionsummary_buytitle);
        ThemeViewHelper.tintCardHeader(buyDescriptionTextView);
        buyDescriptionTextView.setText(ResourceQuery.getFirstList("InvestmentsOneTimeTransferSellCurrentElectionsSummaryScreenTo", screen).title);

        TextView buyPlanNameTextView = view.findViewById(R.id.textview_investmentsonetimetransfersellcurrentelectionstransactionsummary_buyplanname);
        ThemeViewHelper.tintPrimaryText(buyPlanNameTextView);
        buyPlanNameTextView.setText(ResourceQuery.getFirstListItemFirstLineName("InvestmentsOneTimeTransferSellCurrentElectionsSummaryScreenToAccount", screen));

        TextView buySellDollarAmountTextView = view.findViewById(R.id.textview_investmentsonetimetransfersellcurrentelectionstransactionsummary_buydollaramount);
        ThemeViewHelper.tintSecondaryText(buySellDollarAmountTextView);
        buySellDollarAmountTextView.setText(formattedSellDollarAmount);

        // Notes Box
        MaterialCardView notesCardView = view.findViewById(R.id.cardview_investmentsonetimetransfersellcurrentelectionstransactionsummary_notes);
        ThemeViewHelper.tintCardView(notesCardView);

        TextView notesDescriptionTextView = view.findViewById(R.id.textview_investmentsonetimetransfersellcurrentelectionstransactionsummary_notestitle);
        ThemeViewHelper.tintCardHeader(notesDescriptionTextView);
        notesDescriptionTextView.setText(ResourceQuery.getFirstList("InvestmentsOneTimeTransferSellCurrentElectionsSummaryScreenNotes", screen).title);

        // The notes item supplies the hint, stored value and length limit, and it is where Next
        // saves the notes.
        ListItem notesListItem = ResourceQuery.getFirstListItem("InvestmentsOneTimeTransferSellCurrentElectionsNotes", screen);
        Objects.requireNonNull(notesListItem);
        TextInputLayout notesInputLayout = view.findViewById(R.id.textinputlayout_investmentsonetimetransfersellcurrentelectionstransactionsummary_notes);
        notesInputLayout.setErrorEnabled(true);
        ThemeViewHelper.tintTextInputLayout(notesInputLayout);
        notesInputLayout.setHint(notesListItem.input.textField.hint);

        EditText notesEditText = view.findViewById(R.id.textinputedittext_investmentsonetimetransfersellcurrentelectionstransactionsummary_notes);
        // Stored notes are shown only when the field already holds a value, such as notes saved by
        // an earlier Next click on this same Screen object. The text is set before the watcher is
        // attached, so it is not validated until an edit or Next.
        if (notesListItem.input.textField.getValue() != null) {
            notesEditText.setText(notesListItem.input.getDisplayString());
        }
        // setFilters replaces layout filters, so the screen's maxLength is the only length cap.
        notesEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(notesListItem.input.textField.maxLength)});
        notesEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every edit is validated, so Next stays disabled while the notes contain a
                // rejected character.
                String notes = editable.toString();

                ValidateNotesResult validateNotesResult = validateNotes(notes);
                if (validateNotesResult.hasError()) {
                    updateViewToShowNotesError(validateNotesResult.Error);
                } else {
                    updateViewToHideNotesError();
                }
            }
        });

        // Next Button
        MaterialButton nextButton = view.findViewById(R.id.button_investmentsonetimetransfersellcurrentelectionstransactionsummary_next);
        ThemeViewHelper.tintRaisedButton(nextButton);
        nextButton.setText(ResourceQuery.getFirstListItemFirstLineName("InvestmentsOneTimeTransferSellCurrentElectionsSummaryScreenNextStep", screen));
        nextButton.setOnClickListener(this::handleNextButtonClick);

        // The disclaimer is set up on each bind, so its visibility follows the current screen.
        setupCustodianDisclaimerText(screen);

        // The base class binding runs last, after this screen's views are filled.
        super.bindScreen(screen);
    }

    /**
     * Notes are validated again because the watcher does not run for preloaded text or an
     * untouched field.
     */
    private void handleNextButtonClick(View v) {

        TextInputEditText notesEditText = Objects.requireNonNull(getView()).findViewById(R.id.textinputedittext_investmentsonetimetransfersellcurrentelectionstransactionsummary_notes);
        String notes = Objects.requireNonNull(notesEditText.getText()).toString();

        ValidateNotesResult validateNotesResult = validateNotes(notes);
        if (validateNotesResult.hasError()) {
            updateViewToShowNotesError(validateNotesResult.Error);
            return;
        }

        ListItem notesListItem = ResourceQuery.getFirstListItem("InvestmentsOneTimeTransferSellCurrentElectionsNotes", screen);
        Objects.requireNonNull(notesListItem);
        // Notes must be written into the screen before it is serialized below, or the submitted
        // form would not include them.
        notesListItem.input.textField.setValue(notes);

        // Fails with a NullPointerException when the screen defines no submit action.
        Uri submitUri = Objects.requireNonNull(ResourceHelper.getFirstSubmitAction(screen)).getUri();
        // The serialized form carries the whole screen, including the sell amount stored by the
        // previous step and the notes just saved.
        byte[] screenFormData = screen.getScreenAsFormByteArray();

        submitForm(screenFormData, submitUri, FormSubmitType.Loading);
    }

    /**
     * The set of rejected characters comes from the screen data, and the warning text comes from a
     * separate screen item.
     */
    private ValidateNotesResult validateNotes(String notes) {
        if (CharacterValidator.containsSpecialChars(notes, ResourceQuery.getFirstListItemFirstLineName("InvestmentsOneTimeTransferSellCurrentElectionsNotesSpecialChars", screen))) {
            return new ValidateNotesResult(ResourceQuery.getFirstListItemFirstLineName("InvestmentsOneTimeTransferSellCurrentElectionsNotesWarningSpecialChars", screen));
        }

        // The no-argument result leaves Error null, which hasError treats as success.
        return new ValidateNotesResult();
    }

    private void updateViewToHideNotesError() {
        // Clears the notes error and re-enables Next; the fragment's view must still exist, or
        // requireNonNull throws.
        TextInputErrorHelper.clearError(Objects.requireNonNull(getView()).findViewById(R.id.textinputlayout_investmentsonetimetransfersellcurrentelectionstransactionsummary_notes));

        MaterialButton nextButton = Objects.requireNonNull(getView()).findViewById(R.id.button_investmentsonetimetransfersellcurrentelectionstransactionsummary_next);
        nextButton.setEnabled(true);
    }

    private void updateViewToShowNotesError(String errorMessage) {
        TextInputErrorHelper.showError(Objects.requireNonNull(getView()).findViewById(R.id.textinputlayout_investmentsonetimetransfersellcurrentelectionstransactionsummary_notes), errorMessage);

        MaterialButton nextButton = Objects.requireNonNull(getView()).findViewById(R.id.button_investmentsonetimetransfersellcurrentelectionstransactionsummary_next);
        // Disabling Next only gates the button; handleNextButtonClick still rechecks the notes
        // itself.
        nextButton.setEnabled(false);
    }

    private void setupCustodianDisclaimerText(Screen screen) {
        // Uses the view field directly, since this runs only from bindScreen after its view null
        // check.
        TextView custodianDisclaimerTextview = view.findViewById(R.id.textview_investmentsonetimetransfersellcurrentelectionstransactionsummary_custodiandisclaimer);

        String html = ResourceQuery.getFirstListItemFirstLineName("InvestmentsCustodianDisclaimerText", screen);
        int visibility;
        // A null or empty disclaimer hides the view entirely.
        if (TextUtils.isEmpty(html)) {
            visibility = View.GONE;
        } else {
            // The cast requires the fragment to be hosted by a ScreenActivity; any other host
            // throws ClassCastException here.
            CharSequence text = HtmlLinkHelper.linkifyHtml(html, (ScreenActivity) getContext());
            custodianDisclaimerTextview.setText(text);
            // LinkMovementMethod lets links in the converted text respond to taps.
            custodianDisclaimerTextview.setMovementMethod(LinkMovementMethod.getInstance());
            visibility = View.VISIBLE;
        }
        // Visibility is set on both branches, so a rebind without disclaimer text hides one shown
        // before; the old text itself is not cleared.
        custodianDisclaimerTextview.setVisibility(visibility);
    }

    /**
     * Holds a warning message or nothing; a null or empty Error means the notes passed.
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
}

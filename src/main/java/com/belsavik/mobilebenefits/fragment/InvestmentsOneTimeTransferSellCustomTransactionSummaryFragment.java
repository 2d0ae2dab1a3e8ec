/*
 * Shows a summary of the sell transfer built from the screen that the custom sell step filled in:
 * each fund with a non-zero sell amount, the receiving account, and the summed amount going to it.
 * It also binds a notes field whose text is checked for disallowed characters after every edit and
 * again when next is pressed, showing an error and disabling the button while the text is invalid.
 * On a valid next press the notes are written into the screen model, and the whole screen is sent
 * as a form body to the screen's first submit action.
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

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.belsavik.mobilebenefits.FormSubmitType;
import com.belsavik.mobilebenefits.activity.ScreenActivity;
import com.belsavik.mobilebenefits.adapter.OneTimeTransferSellSummaryAdapter;
import com.belsavik.mobilebenefits.bel.R;
import com.belsavik.mobilebenefits.util.AmountHelper;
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

public class InvestmentsOneTimeTransferSellCustomTransactionSummaryFragment extends ScreenBaseFragment
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Stored in the inherited view field, which bindScreen uses to find every child view.
        view = inflater.inflate(R.layout.fragment_investmentsonetimetransfersellcustomtransactionsummary, container, false);

        // Setup recyclerview item decoration to be a divider
        final RecyclerView recyclerview = view.findViewById(R.id.recyclerview_investmentsonetimetransfersellcustomtransactionsummary_sell);
        recyclerview.addItemDecoration(new DividerItemDecoration(view.getContext(), DividerItemDecoration.VERTICAL));

        // Setup recyclerview layout manager
        final LinearLayoutManager layoutManager = new LinearLayoutManager(view.getContext());
        recyclerview.setLayoutManager(layoutManager);

        // Setup adapter
        final OneTimeTransferSellSummaryAdapter adapter = new OneTimeTransferSellSummaryAdapter();
        // Attached before binding because refreshSellRecyclerViewBasedOnScreen gets the adapter
        // back from the RecyclerView and returns early if none is set.
        recyclerview.setAdapter(adapter);

        // Bind
        bindScreen();

        return view;
    }

    @Override
    public void bindScreen(Screen screen)
    {
        // A null screen is ignored, and any screen stored earlier stays in place.
        if (screen == null)
        {
            return;
        }

        // Stored before the view check so a screen that arrives before onCreateView is still kept
        // for later binding.
        this.screen = screen;

        if (view == null)
        {
            return;
        }

        // The buy amount is the sum of the sell amounts in every fund's text field, formatted once
        // here and shown in the buy card, so what is bought always matches what is sold.
        final String buyDollarAmount = CurrencyFormatter.format(TextInputErrorHelper.getTotalAmount(screen, "InvestmentsOneTimeTransferSellFund", "InvestmentsOneTimeTransferSellFundText"));

        //region Bind sell items
        // Bind the card view
        final MaterialCardView sellCardView = view.findViewById(R.id.cardview_investmentsonetimetransfersellcustomtransactionsummary_sell);
        ThemeViewHelper.tintCardView(sellCardView);
        final TextView sellTitle = view.findViewById(R.id.textview_investmentsonetimetransfersellcustomtransactionsummary_selltitle);
        ThemeViewHelper.tintCardHeader(sellTitle);

        final String sellTitleText = ResourceQuery.getFirstList("InvestmentsOneTimeTransferSellCustomSummaryScreenFrom", screen).title;
        sellTitle.setText(sellTitleText);

        // Fills the sell card's rows from the same fund lists that the total above was summed
        // from.
        refreshSellRecyclerViewBasedOnScreen();
        //endregion

        //region Bind buy items
        // Bind the card view
        final MaterialCardView buyCardView = view.findViewById(R.id.cardview_investmentsonetimetransfersellcustomtransactionsummary_buy);
        ThemeViewHelper.tintCardView(buyCardView);
        final TextView buyTitle = view.findViewById(R.id.textview_investmentsonetimetransfersellcustomtransactionsummary_buytitle);
        ThemeViewHelper.tintCardHeader(buyTitle);
        final String buyTitleText = ResourceQuery.getFirstList("InvestmentsOneTimeTransferSellCustomSummaryScreenTo", screen).title;
        buyTitle.setText(buyTitleText);

        // Plan name
        final TextView buyPlanNameTextView = view.findViewById(R.id.textview_investmentsonetimetransfersellcustomtransactionsummary_buyplanname);
        ThemeViewHelper.tintPrimaryText(buyPlanNameTextView);
        final String buyPlanNameValue = ResourceQuery.getFirstListItemFirstLineName("InvestmentsOneTimeTransferSellCustomSummaryScreenToAccount", screen);
        buyPlanNameTextView.setText(buyPlanNameValue);

        // Dollar amount
        final TextView buyDollarAmountTextView = view.findViewById(R.id.textview_investmentsonetimetransfersellcustomtransactionsummary_buydollaramount);
        ThemeViewHelper.tintSecondaryText(buyDollarAmountTextView);
        buyDollarAmountTextView.setText(buyDollarAmount);
        //endregion

        //region Bind notes
        // Bind the card view
        final MaterialCardView notesCardView = view.findViewById(R.id.cardview_investmentsonetimetransfersellcustomtransactionsummary_notes);
        ThemeViewHelper.tintCardView(notesCardView);
        final TextView notesTitle = view.findViewById(R.id.textview_investmentsonetimetransfersellcustomtransactionsummary_notestitle);
        ThemeViewHelper.tintCardHeader(notesTitle);
        final String notesTitleText = ResourceQuery.getFirstList("InvestmentsOneTimeTransferSellCustomSummaryScreenNotes", screen).title;
        notesTitle.setText(notesTitleText);

        // Bind the edit text
        final ListItem transactionSummaryListItem = Objects.requireNonNull(ResourceQuery.getFirstListItem("InvestmentsOneTimeTransferSellCustomNotes", screen));

        final TextInputLayout notesTextInputLayout = view.findViewById(R.id.textinputlayout_investmentsonetimetransfersellcustomtransactionsummary_notes);
        // Turning errors on up front keeps room for the error line, so showing an error later does
        // not shift the layout.
        notesTextInputLayout.setErrorEnabled(true);
        ThemeViewHelper.tintTextInputLayout(notesTextInputLayout);
        notesTextInputLayout.setHint(transactionSummaryListItem.input.textField.hint);

        final TextInputEditText notesTextInputEditText = view.findViewById(R.id.textinputedittext_investmentsonetimetransfersellcustomtransactionsummary_notes);

        // Restores notes already saved in the model, for example when the screen is bound again; a
        // null value leaves the field empty.
        if (transactionSummaryListItem.input.textField.getValue() != null)
        {
            notesTextInputEditText.setText(transactionSummaryListItem.input.getDisplayString());
        }

        // LengthFilter stops input at the text field's maxLength, so notes longer than that can
        // never be entered.
        final InputFilter[] characterLimit = new InputFilter[]{new InputFilter.LengthFilter(transactionSummaryListItem.input.textField.maxLength)};
        notesTextInputEditText.setFilters(characterLimit);

        notesTextInputEditText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            // Checks the whole text after every edit; an error disables the next button and
            // clearing it enables the button again, so the button's state follows the latest
            // check.
            @Override
            public void afterTextChanged(Editable s)
            {
                final String notes = s.toString();
                final ValidateNotesResult validateNotesResult = validateNotes(notes);

                if (validateNotesResult.hasError())
                {
                    updateViewToShowNotesError(validateNotesResult.Error);
                }
                else
                {
                    updateViewToHideNotesError();
                }
            }
        });
        //endregion

        // Bind the next step button
        final MaterialButton button = view.findViewById(R.id.button_investmentsonetimetransfersellcustomtransactionsummary_next);
        ThemeViewHelper.tintRaisedButton(button);

        final String title = ResourceQuery.getFirstListItemFirstLineName("InvestmentsOneTimeTransferSellCustomSummaryScreenNextStep", screen);
        button.setText(title);

        // The lambda parameter shadows the view field; handleNextButtonClick ignores it.
        button.setOnClickListener((final View view) -> handleNextButtonClick(view));

        // Show the custodian disclaimer text, then call the super implementation of this method, so its view elements
        // are bound too
        setupCustodianDisclaimerText(screen);
        super.bindScreen(screen);
    }

    @Override
    BaseAdapter getNewBaseAdapter(List<ScreenList> screenLists)
    {
        // Returns null because the summary rows are shown by the RecyclerView adapter set up in
        // onCreateView.
        return null;
    }

    @Override
    public ListView getListView()
    {
        return null;
    }

    private void handleNextButtonClick(View view)
    {
        // Reads the notes from the live view rather than the model, because the model is updated
        // only after the check below passes.
        final String notes = Objects.requireNonNull(((TextInputEditText) Objects.requireNonNull(getView()).findViewById(R.id.textinputedittext_investmentsonetimetransfersellcustomtransactionsummary_notes)).getText()).toString();
        // Checks again on submit, so notes that were never edited, and so never checked by the
        // watcher, are also validated.
        final ValidateNotesResult validateNotesResult = validateNotes(notes);

        if (validateNotesResult.hasError())
        {
            updateViewToShowNotesError(validateNotesResult.Error);
        }
        else
        {
            final ListItem transactionSummaryListItem = Objects.requireNonNull(ResourceQuery.getFirstListItem("InvestmentsOneTimeTransferSellCustomNotes", screen));
            // Writes the notes into the screen model so they go out in the form body built below.
            transactionSummaryListItem.input.textField.setValue(notes);

            // Submit the form
            final Uri submitUri = Objects.requireNonNull(ResourceHelper.getFirstSubmitAction(screen)).getUri();
            final FormSubmitType formSubmitType = FormSubmitType.Loading;
            // Turns the whole screen into the form body, including the fund amounts set on the
            // custom sell step and the notes just written.
            byte[] body = screen.getScreenAsFormByteArray();

            submitForm(body, submitUri, formSubmitType);
        }
    }

    //region refresh...BasedOnScreen() methods
    private void refreshSellRecyclerViewBasedOnScreen()
    {
        final RecyclerView recyclerView = view.findViewById(R.id.recyclerview_investmentsonetimetransfersellcustomtransactionsummary_sell);
        final OneTimeTransferSellSummaryAdapter adapter = (OneTimeTransferSellSummaryAdapter) recyclerView.getAdapter();

        if (adapter == null)
        {
            return;
        }

        adapter.clear();

        // Funds without an amount text field, or whose amount is zero, get no summary row, so only
        // funds actually being sold are listed.
        for (ScreenList screenList : ResourceQuery.getLists("InvestmentsOneTimeTransferSellFund", screen))
        {
            final ListItem transferInputListItem = TextInputErrorHelper.findListItem(screenList, "InvestmentsOneTimeTransferSellFundText");
            if (transferInputListItem == null) continue;

            final BigDecimal sellAmount = TextInputErrorHelper.getAmount(transferInputListItem);

            if (AmountHelper.isZero(sellAmount)) continue;

            final String name = ResourceQuery.getFirstListItemFirstLineName("InvestmentsOneTimeTransferSellFundName", screenList);
            // The ticker and balance come from the first line's value, while the name comes from
            // the first line's name.
            final String ticker = ResourceQuery.getFirstListItemFirstLineValue("InvestmentsOneTimeTransferSellFundInputTicker", screenList);
            final String balance = ResourceQuery.getFirstListItemFirstLineValue("InvestmentsOneTimeTransferSellFundSubtitle", screenList);

            // Create the sell summary item
            final OneTimeTransferSellSummaryAdapter.SellSummaryItem item = new OneTimeTransferSellSummaryAdapter.SellSummaryItem(name, ticker, sellAmount, balance);

            // Add it
            adapter.addItem(item);
        }
    }

    private void updateViewToShowNotesError(final String error)
    {
        final TextInputLayout textInputLayout = Objects.requireNonNull(getView()).findViewById(R.id.textinputlayout_investmentsonetimetransfersellcustomtransactionsummary_notes);
        // The error and the disabled button are set together, so the notes cannot be submitted
        // while an error is showing.
        TextInputErrorHelper.showError(textInputLayout, error);

        final MaterialButton button = Objects.requireNonNull(getView()).findViewById(R.id.button_investmentsonetimetransfersellcustomtransactionsummary_next);
        button.setEnabled(false);
    }

    private void updateViewToHideNotesError()
    {
        final TextInputLayout textInputLayout = Objects.requireNonNull(getView()).findViewById(R.id.textinputlayout_investmentsonetimetransfersellcustomtransactionsummary_notes);
        TextInputErrorHelper.clearError(textInputLayout);

        final MaterialButton button = Objects.requireNonNull(getView()).findViewById(R.id.button_investmentsonetimetransfersellcustomtransactionsummary_next);
        // Clearing the error always enables the button; nothing else on this screen disables it.
        button.setEnabled(true);
    }
    //endregion

    /**
     * Result of validating the notes; holds an error message when the notes are invalid
     */
    private static class ValidateNotesResult
    {
        /**
         * Null means the notes are valid; hasError also treats an empty message as no error, so an
         * empty warning text from the screen lets invalid notes pass.
         */
        String Error;

        ValidateNotesResult()
        {

        }

        ValidateNotesResult(String error)
        {
            Error = error;
        }

        boolean hasError()
        {
            return !TextUtils.isEmpty(Error);
        }
    }

    /**
     * Only checks for special characters; the disallowed set comes from the screen, and
     * CharacterValidator decides whether the notes contain any of them.
     */
    private ValidateNotesResult validateNotes(final String notes)
    {
        final String specialChars = ResourceQuery.getFirstListItemFirstLineName("InvestmentsOneTimeTransferSellCustomNotesSpecialChars", screen);
        final boolean containsSpecialChars = CharacterValidator.containsSpecialChars(notes, specialChars);
        if (containsSpecialChars)
        {
            // The error message is the screen's warning text, shown unchanged under the notes
            // field.
            final String error = ResourceQuery.getFirstListItemFirstLineName("InvestmentsOneTimeTransferSellCustomNotesWarningSpecialChars", screen);
            return new ValidateNotesResult(error);
        }

        return new ValidateNotesResult();
    }

    private void setupCustodianDisclaimerText(Screen screen)
    {
        // Logic to show the disclaimer text
        final TextView disclaimerTextView = view.findViewById(R.id.textview_investmentsonetimetransfersellcustomtransactionsummary_custodiandisclaimer);

        //region Set text based on screen
        String htmlCustodianDisclaimerText = ResourceQuery.getFirstListItemFirstLineName("InvestmentsCustodianDisclaimerText", screen);
        int visibility;

        // A null or empty disclaimer hides the text view, and no text is set in that case.
        if (TextUtils.isEmpty(htmlCustodianDisclaimerText))
        {
            visibility = View.GONE;
        }
        else
        {
            visibility = View.VISIBLE;

            // Set text
            disclaimerTextView.setText(HtmlLinkHelper.linkifyHtml(htmlCustodianDisclaimerText, (ScreenActivity) getContext()));
            // LinkMovementMethod makes the links produced by linkifyHtml respond to taps.
            disclaimerTextView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        //endregion

        // Set visibility
        disclaimerTextView.setVisibility(visibility);
    }
}

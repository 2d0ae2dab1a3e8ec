/*
 * Shows a review of a custom one-time buy transfer built from a server-supplied Screen, and lets
 * the user add notes before submitting. onCreateView inflates the layout and installs the buy-list
 * adapter. Binding then fills three cards: a sell card with the source account and an amount
 * computed from the fund lists, a buy card listing each fund with a nonzero amount, and a notes
 * card whose text is checked against a screen-supplied character set on every edit. The next
 * button revalidates the notes, copies them into the screen's notes item and submits the whole
 * screen as a form, so the screen field is the state that both display and submission read.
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
import com.belsavik.mobilebenefits.adapter.OneTimeTransferBuySummaryAdapter;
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

public class InvestmentsOneTimeTransferBuyCustomTransactionSummaryFragment extends ScreenBaseFragment {

    /**
     * Outcome of a notes check. A null or empty Error means the notes passed; otherwise the
     * message text is what the notes field displays.
     */
    private static class ValidateNotesResult {
        String Error;

        /**
         * Success result: Error stays null, so hasError returns false.
         */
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
     * Validates again at click time rather than relying on the button's enabled state, and submits
     * only when the notes pass.
     */
    private void handleNextButtonClick(View view) {

        // Reads the current text through the fragment's root view; requireNonNull throws a
        // NullPointerException if the fragment has no view or the field has no text object.
        String notes = Objects.requireNonNull(((TextInputEditText) Objects.requireNonNull(getView()).findViewById(R.id.textinputedittext_investmentsonetimetransferbuycustomtransactionsummary_notes)).getText()).toString();
        ValidateNotesResult validationResult = validateNotes(notes);
        if (validationResult.hasError()) {
            updateViewToShowNotesError(validationResult.Error);
            return;
        }

        // The notes must be stored on the screen's list item before serialization, because the
        // submitted form bytes are produced from the screen and would otherwise carry the old
        // value.
        ListItem notesItem = Objects.requireNonNull(ResourceQuery.getFirstListItem("InvestmentsOneTimeTransferBuyCustomNotes", screen));
        notesItem.input.textField.setValue(notes);

        // Posts to the first submit action on the screen; a screen without one throws here before
        // anything is sent.
        Uri baseAction = Objects.requireNonNull(ResourceHelper.getFirstSubmitAction(screen)).getUri();
        submitForm(screen.getScreenAsFormByteArray(), baseAction, FormSubmitType.Loading);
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
     * Rebuilds the buy list from the current screen. The adapter is cleared first so repeated
     * binds do not append duplicate rows, and each fund list adds one row only if it has an amount
     * item whose amount is nonzero. For example, funds entered as 0, 250 and 100 yield two rows,
     * for 250 and 100.
     */
    private void refreshBuyRecyclerViewBasedOnScreen() {

        RecyclerView recyclerViewBuy = view.findViewById(R.id.recyclerview_investmentsonetimetransferbuycustomtransactionsummary_buy);
        OneTimeTransferBuySummaryAdapter adapter = (OneTimeTransferBuySummaryAdapter) recyclerViewBuy.getAdapter();
        // The adapter is installed in onCreateView; without it there is nothing to fill.
        if (adapter == null) {
            return;
        }

        adapter.clear();

        List<ScreenList> screenListOfFunds = ResourceQuery.getLists("InvestmentsOneTimeTransferBuyFund", screen);
        for (ScreenList screenListForFund : screenListOfFunds) {
            ListItem fundTextListItem = TextInputErrorHelper.findListItem(screenListForFund, "InvestmentsOneTimeTransferBuyFundText");
            // A fund list lacking the amount item is skipped rather than shown without an amount.
            if (fundTextListItem == null) {
                continue;
            }

            BigDecimal amount = TextInputErrorHelper.getAmount(fundTextListItem);
            if (AmountHelper.isZero(amount)) {
                continue;
            }

            // The name comes from the first line's name, while ticker and subtitle come from the
            // first line values of their own items.
            String fundName = ResourceQuery.getFirstListItemFirstLineName("InvestmentsOneTimeTransferBuyFundName", screenListForFund);
            String fundTicker = ResourceQuery.getFirstListItemFirstLineValue("InvestmentsOneTimeTransferBuyFundInputTicker", screenListForFund);
            String fundSubtitle = ResourceQuery.getFirstListItemFirstLineValue("InvestmentsOneTimeTransferBuyFundSubtitle", screenListForFund);
            OneTimeTransferBuySummaryAdapter.BuySummaryItem buySummaryItem = new OneTimeTransferBuySummaryAdapter.BuySummaryItem(fundName, fundTicker, amount, fundSubtitle);
            adapter.addItem(buySummaryItem);
        }
    }

    /**
     * Shows the disclaimer as HTML with tappable links, or hides it entirely when the screen has
     * no text for it so no empty block takes space.
     */
    private void setupCustodianDisclaimerText(Screen screen) {

        TextView textView = view.findViewById(R.id.textview_investmentsonetimetransferbuycustomtransactionsummary_custodiandisclaimer);

        String value = ResourceQuery.getFirstListItemFirstLineName("InvestmentsCustodianDisclaimerText", screen);
        int visibility;
        if (TextUtils.isEmpty(value)) {
            visibility = View.GONE;
        } else {
            // The context is cast to ScreenActivity for link handling, so the host must be of that
            // type or the cast throws.
            textView.setText(HtmlLinkHelper.linkifyHtml(value, (ScreenActivity) getContext()));
            // Without LinkMovementMethod the linkified spans would render but not respond to taps.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            visibility = View.VISIBLE;
        }

        textView.setVisibility(visibility);
    }

    /**
     * Clears the notes error and re-enables the next button. Paired with
     * updateViewToShowNotesError, this keeps the button disabled exactly while an error is shown.
     */
    private void updateViewToHideNotesError() {
        TextInputLayout textInputLayoutNotes = Objects.requireNonNull(getView()).findViewById(R.id.textinputlayout_investmentsonetimetransferbuycustomtransactionsummary_notes);
        TextInputErrorHelper.clearError(textInputLayoutNotes);

        MaterialButton button = Objects.requireNonNull(getView()).findViewById(R.id.button_investmentsonetimetransferbuycustomtransactionsummary_next);
        button.setEnabled(true);
    }

    private void updateViewToShowNotesError(String error) {
        TextInputLayout textInputLayoutNotes = Objects.requireNonNull(getView()).findViewById(R.id.textinputlayout_investmentsonetimetransferbuycustomtransactionsummary_notes);
        TextInputErrorHelper.showError(textInputLayoutNotes, error);

        MaterialButton button = Objects.requireNonNull(getView()).findViewById(R.id.button_investmentsonetimetransferbuycustomtransactionsummary_next);
        button.setEnabled(false);
    }

    /**
     * Flags notes that contain any character from the screen-supplied special-character list and
     * returns the screen's warning text as the error; otherwise returns a success result.
     */
    private ValidateNotesResult validateNotes(String notes) {

        if (CharacterValidator.containsSpecialChars(notes, ResourceQuery.getFirstListItemFirstLineName("InvestmentsOneTimeTransferBuyCustomNotesSpecialChars", screen))) {
            return new ValidateNotesResult(ResourceQuery.getFirstListItemFirstLineName("InvestmentsOneTimeTransferBuyCustomNotesWarningSpecialChars", screen));
        }

        return new ValidateNotesResult();
    }

    @Override
    public void bindScreen(Screen screen) {
        // A null screen is ignored, so the previously bound screen, if any, stays in place.
        if (screen == null) {
            return;
        }

        // The screen is stored before the view check, so one delivered before the view exists is
        // still kept for validateNotes and handleNextButtonClick.
        this.screen = screen;

        if (view == null) {
            return;
        }

        // Computed from the same fund lists and amount items that feed the buy rows, then
        // formatted as currency for the sell card.
        String sellAmountForDisplay = CurrencyFormatter.format(TextInputErrorHelper.getTotalAmount(screen, "InvestmentsOneTimeTransferBuyFund", "InvestmentsOneTimeTransferBuyFundText"));

        MaterialCardView cardViewSell = view.findViewById(R.id.cardview_investmentsonetimetransferbuycustomtransactionsummary_sell);
        ThemeViewHelper.tintCardView(cardViewSell);

        // "Sell" card

        {
            TextView textViewSellTitle = view.findViewById(R.id.textview_investmentsonetimetransferbuycustomtransactionsummary_selltitle);
            ThemeViewHelper.tintCardHeader(textViewSellTitle);

            ScreenList screenList = ResourceQuery.getFirstList("InvestmentsOneTimeTransferBuyCustomSummaryScreenFrom", screen);
            // The list lookup is dereferenced directly; if it yields null, binding stops with a
            // NullPointerException.
            textViewSellTitle.setText(screenList.title);
        }

        {
            TextView textViewSellPlanName = view.findViewById(R.id.textview_investmentsonetimetransferbuycustomtransactionsummary_sellplanname);
            ThemeViewHelper.tintPrimaryText(textViewSellPlanName);

            String planName = ResourceQuery.getFirstListItemFirstLineName("InvestmentsOneTimeTransferBuyCustomSummaryScreenFromAccountName", screen);
            textViewSellPlanName.setText(planName);
        }

        {
            TextView textViewSellDollarAmount = view.findViewById(R.id.textview_investmentsonetimetransferbuycustomtransactionsummary_selldollaramount);
            ThemeViewHelper.tintSecondaryText(textViewSellDollarAmount);

            textViewSellDollarAmount.setText(sellAmountForDisplay);
        }

        // "Buy" card

        MaterialCardView cardViewBuy = view.findViewById(R.id.cardview_investmentsonetimetransferbuycustomtransactionsummary_buy);
        ThemeViewHelper.tintCardView(cardViewBuy);

        {
            TextView textViewBuyTitle = view.findViewById(R.id.textview_investmentsonetimetransferbuycustomtransactionsummary_buytitle);
            ThemeViewHelper.tintCardHeader(textViewBuyTitle);

            ScreenList screenList = ResourceQuery.getFirstList("InvestmentsOneTimeTransferBuyCustomSummaryScreenTo", screen);
            textViewBuyTitle.setText(screenList.title);
        }

        // Runs on every bind, so a new screen replaces the old buy rows.
        refreshBuyRecyclerViewBasedOnScreen();

        // "Notes" card

        MaterialCardView cardViewNotes = view.findViewById(R.id.cardview_investmentsonetimetransferbuycustomtransactionsummary_notes);
        ThemeViewHelper.tintCardView(cardViewNotes);

        {
            TextView textViewNotesTitle = view.findViewById(R.id.textview_investmentsonetimetransferbuycustomtransactionsummary_notestitle);
            ThemeViewHelper.tintCardHeader(textViewNotesTitle);

            ScreenList screenList = ResourceQuery.getFirstList("InvestmentsOneTimeTransferBuyCustomSummaryScreenNotes", screen);
            textViewNotesTitle.setText(screenList.title);
        }

        // The notes item is required: its hint, stored value and max length configure the field,
        // and handleNextButtonClick writes back into the same item.
        ListItem listItem = Objects.requireNonNull(ResourceQuery.getFirstListItem("InvestmentsOneTimeTransferBuyCustomNotes", screen));

        {
            TextInputLayout textInputLayout = view.findViewById(R.id.textinputlayout_investmentsonetimetransferbuycustomtransactionsummary_notes);
            // Enabling errors up front reserves the error area, so later show and clear calls only
            // change its text.
            textInputLayout.setErrorEnabled(true);
            ThemeViewHelper.tintTextInputLayout(textInputLayout);

            textInputLayout.setHint(listItem.input.textField.hint);

            TextInputEditText editText = view.findViewById(R.id.textinputedittext_investmentsonetimetransferbuycustomtransactionsummary_notes);

            // Prefills only when the item already carries a value. The watcher added below is not
            // attached yet, so this text does not trigger it during binding.
            if (null != listItem.input.textField.getValue()) {
                editText.setText(listItem.input.getDisplayString());
            }

            InputFilter[] FilterArray = new InputFilter[1];
            // setFilters replaces any filters on the field, leaving only the screen's maximum
            // length; longer input is cut to that length.
            FilterArray[0] = new InputFilter.LengthFilter(listItem.input.textField.maxLength);
            editText.setFilters(FilterArray);

            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                }

                // Revalidates after each edit, so the error and the next button's enabled state
                // track the text as it is typed.
                @Override
                public void afterTextChanged(Editable editable) {
                    String notes = editable.toString();
                    ValidateNotesResult validateNotesResult = validateNotes(notes);
                    if (validateNotesResult.hasError()) {
                        updateViewToShowNotesError(validateNotesResult.Error);
                    } else {
                        updateViewToHideNotesError();
                    }
                }
            });
        }

        {
            MaterialButton button = view.findViewById(R.id.button_investmentsonetimetransferbuycustomtransactionsummary_next);
            ThemeViewHelper.tintRaisedButton(button);
            // The button label comes from the screen, not from app resources.
            button.setText(ResourceQuery.getFirstListItemFirstLineName("InvestmentsOneTimeTransferBuyCustomSummaryScreenNextStep", screen));
            button.setOnClickListener(view -> handleNextButtonClick(view));
        }

        setupCustodianDisclaimerText(screen);

        super.bindScreen(screen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is inflated and stored in the view field before any binding, because bindScreen
        // returns early while it is null.
        view = inflater.inflate(R.layout.fragment_investmentsonetimetransferbuycustomtransactionsummary, container, false);
        RecyclerView recyclerViewBuy = view.findViewById(R.id.recyclerview_investmentsonetimetransferbuycustomtransactionsummary_buy);
        // Divider, layout manager and adapter are set once here;
        // refreshBuyRecyclerViewBasedOnScreen only clears and refills this adapter.
        recyclerViewBuy.addItemDecoration(new DividerItemDecoration(view.getContext(), DividerItemDecoration.VERTICAL));
        recyclerViewBuy.setLayoutManager(new LinearLayoutManager(view.getContext()));
        recyclerViewBuy.setAdapter(new OneTimeTransferBuySummaryAdapter());

        // The no-argument bindScreen from the base class runs once the view and adapter exist.
        bindScreen();
        return view;
    }
}

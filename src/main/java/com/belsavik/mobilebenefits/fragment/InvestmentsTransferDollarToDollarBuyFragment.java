/*
 * Shows the buy side of a dollar-to-dollar investment transfer. It lists the destination funds
 * from the bound Screen in a RecyclerView, shows how much of the sold dollar total is still
 * unallocated, and enables Next only when that remainder is exactly zero. bindScreen stores the
 * screen and themes the views, then refreshViewBasedOnScreen rebuilds the fund rows and recomputes
 * the remainder. Tapping a fund passes its fields to the host listener, and the host writes the
 * chosen amount back through setInputTextFieldValueUsingBuyDollarAmount, which changes the
 * screen's text field and refreshes again. Next launches the summary activity with the current
 * screen.
 */
package com.belsavik.mobilebenefits.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.belsavik.mobilebenefits.activity.InvestmentsTransferDollarToDollarTransactionSummaryActivity;
import com.belsavik.mobilebenefits.activity.ScreenActivity;
import com.belsavik.mobilebenefits.adapter.DollarToDollarBuyAdapter;
import com.belsavik.mobilebenefits.bel.R;
import com.belsavik.mobilebenefits.manager.ScreenIntents;
import com.belsavik.mobilebenefits.util.AmountHelper;
import com.belsavik.mobilebenefits.util.CurrencyFormatter;
import com.belsavik.mobilebenefits.util.HtmlLinkHelper;
import com.belsavik.mobilebenefits.util.TextInputErrorHelper;
import com.belsavik.mobilebenefits.util.ThemeViewHelper;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.ListItem;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.Screen;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.ScreenList;
import com.belsavik.mobilebenefits.webservice.datacontract.helper.ResourceQuery;

import java.math.BigDecimal;
import java.util.List;
import java.util.Objects;

public class InvestmentsTransferDollarToDollarBuyFragment extends ScreenBaseFragment {
    /**
     * Host callback target, set through setListener; it is dereferenced without a null check in
     * onResume and in the row click handlers, so it must be set before either can run.
     */
    private InvestmentsTransferDollarToDollarBuyListener mInvestmentsTransferDollarToDollarBuyListener;

    /**
     * Callbacks to the host: a tap on a blocked fund, a tap on a buyable fund carrying everything
     * needed to prompt for an amount, and a notice on each resume.
     */
    public interface InvestmentsTransferDollarToDollarBuyListener {
        void onInvestmentsTransferDollarToDollarBuyBlockedItemSelected(String dialogUri, String dialogTitle, String dialogMessage);
        void onInvestmentsTransferDollarToDollarBuyItemSelected(String fundName, String listItemContentWithId, String availableAmountLabel, String availableAmountValue, String tickerLabel, String tickerValue, String detailsName, String dialogUri, String dialogTitle, String dialogMessage, String inputTitle, BigDecimal remainingAmount, BigDecimal amount, String amountHint, String amountText, BigDecimal amountMinValue, int amountMaxLength);
        void onInvestmentsTransferDollarToDollarBuyResume();
    }

    /**
     * Subtracts the summed buy amounts from the summed sell amounts, so the result can be negative
     * when more is bought than sold. For example, selling 500 and buying 300 plus 250 gives -50.
     */
    private static BigDecimal calculateRemainingDollarAmount(Screen screen) {
        final String FIELD_FROM_FUND = "InvestmentsTransferFromFund", FIELD_FROM_FUND_TEXT = "InvestmentsTransferFromFundText";
        final String FIELD_BUY_FUND = "InvestmentsTransferToFund", FIELD_BUY_FUND_TEXT = "InvestmentsTransferToFundText";

        BigDecimal sellFundAmount = TextInputErrorHelper.getTotalAmount(screen, FIELD_FROM_FUND, FIELD_FROM_FUND_TEXT);
        BigDecimal buyFundAmount = TextInputErrorHelper.getTotalAmount(screen, FIELD_BUY_FUND, FIELD_BUY_FUND_TEXT);
        return sellFundAmount.subtract(buyFundAmount);
    }

    /**
     * Clamps the remainder at zero, so -50 becomes 0; this clamped value goes only to the
     * item-selection callback, while the label and Next button use the unclamped value.
     */
    private static BigDecimal calculateRemainingDollarAmountWithMinimumOfZero(Screen screen) {
        return BigDecimal.ZERO.max(calculateRemainingDollarAmount(screen));
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // The view is stored before binding because bindScreen returns early while view is null.
        view = inflater.inflate(R.layout.fragment_investmentstransferdollartodollarbuy, container, false);

        RecyclerView recyclerView = view.findViewById(R.id.recyclerview_investmentstransferdollartodollarbuy_availablefunds);
        recyclerView.addItemDecoration(new DividerItemDecoration(view.getContext(), DividerItemDecoration.VERTICAL));
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        // The adapter must be attached here; refreshRecyclerViewBasedOnScreen returns without
        // doing anything if the RecyclerView has no adapter.
        recyclerView.setAdapter(new DollarToDollarBuyAdapter());

        bindScreen();
        return view;
    }

    @Override
    public void bindScreen(Screen screen) {
        // The screen is kept even before the view exists, so a screen that arrives before
        // onCreateView is not lost.
        if (screen == null) return;
        this.screen = screen;

        if (view == null) return;

        ThemeViewHelper.tintCardHeader(view.findViewById(R.id.textview_investmentstransferdollartodollarbuy_availablefundstitle));
        ThemeViewHelper.tintCardView(view.findViewById(R.id.cardview_investmentstransferdollartodollarbuy_availablefunds));

        MaterialButton button = view.findViewById(R.id.button_investmentstransferdollartodollarbuy_next);
        ThemeViewHelper.tintRaisedButton(button);
        // Each bind replaces the previous click listener, so repeated binds do not stack handlers.
        button.setOnClickListener(v -> handleNextButtonClick(v));

        refreshViewBasedOnScreen();
        setupCustodianDisclaimerText(screen);
        super.bindScreen(screen);
    }

    private void handleNextButtonClick(View nextButton) {
        // The intent carries the screen object, including the amounts the user has written into
        // its text fields.
        Intent intent = ScreenIntents.createIntent(getContext(), screen, InvestmentsTransferDollarToDollarTransactionSummaryActivity.class);
        startActivity(intent);
    }

    private void refreshRecyclerViewBasedOnScreen() {
        RecyclerView recyclerView = view.findViewById(R.id.recyclerview_investmentstransferdollartodollarbuy_availablefunds);
        DollarToDollarBuyAdapter adapter = (DollarToDollarBuyAdapter)recyclerView.getAdapter();
        if (adapter == null) return;
        // Clearing first lets every refresh rebuild the rows from the screen without duplicating
        // funds.
        adapter.clearItems();

        final String FIELD_LIST = "InvestmentsTransferToFund", FIELD_ITEM_NAME = "InvestmentsTransferToFundName", FIELD_DETAILS = "InvestmentsTransferToFundDetails", FIELD_ITEM_SUBTITLE = "InvestmentsTransferToFundSubtitle", FIELD_INPUT_TITLE = "InvestmentsTransferToFundInputTitle",FIELD_INPUT_BALANCE = "InvestmentsTransferToFundInputBalance",FIELD_INPUT_TICKER = "InvestmentsTransferToFundInputTicker", FIELD_BLOCKED = "InvestmentsTransferToFundBlocked", FIELD_ITEM_TEXT = "InvestmentsTransferToFundText";
        // Each matching list describes one destination fund.
        for (ScreenList list : ResourceQuery.getLists(FIELD_LIST, screen)) {
            if (TextInputErrorHelper.isListHidden(list, screen)) continue;

            String name = ResourceQuery.getFirstLineName(ResourceQuery.getFirstListItem(FIELD_ITEM_NAME, list));
            // A fund without a details item throws NullPointerException here, because the details
            // fields feed both row types.
            ListItem detailsListItem = Objects.requireNonNull(ResourceQuery.getFirstListItem(FIELD_DETAILS, list));
            String detailsUri = detailsListItem.uri;
            String detailsTitle = detailsListItem.screenTitle;
            String detailsMessage = detailsListItem.content;
            String detailsName = ResourceQuery.getFirstLineName(detailsListItem);
            ListItem subtitleListItem = ResourceQuery.getFirstListItem(FIELD_ITEM_SUBTITLE, list);
            String subtitleName = ResourceQuery.getFirstLineName(subtitleListItem);
            String availableDollars = ResourceQuery.getFirstLineValue(subtitleListItem);
            ListItem inputTitleItem = ResourceQuery.getFirstListItem(FIELD_INPUT_TITLE, list);
            String inputTitleName = ResourceQuery.getFirstLineName(inputTitleItem);
            String inputTitleMessage = ResourceQuery.getFirstLineValue(inputTitleItem);
            ListItem inputBalanceItem = ResourceQuery.getFirstListItem(FIELD_INPUT_BALANCE, list);
            String inputBalanceName = ResourceQuery.getFirstLineName(inputBalanceItem);
            String inputBalanceValue = ResourceQuery.getFirstLineValue(inputBalanceItem);
            ListItem inputTickerItem = ResourceQuery.getFirstListItem(FIELD_INPUT_TICKER, list);
            String inputTickerName = ResourceQuery.getFirstLineName(inputTickerItem);
            String inputTickerValue = ResourceQuery.getFirstLineValue(inputTickerItem);
            ListItem blockedListItem = ResourceQuery.getFirstListItem(FIELD_BLOCKED, list);
            // When a blocked item is present, the fund is shown as blocked, and tapping it opens
            // the details dialog instead of amount entry.
            if (blockedListItem != null) {
                String blockedMessage = ResourceQuery.getFirstLineName(blockedListItem);
                View.OnClickListener onClickListener = v -> mInvestmentsTransferDollarToDollarBuyListener.onInvestmentsTransferDollarToDollarBuyBlockedItemSelected(detailsUri, detailsTitle, detailsMessage);
                DollarToDollarBuyAdapter.DollarToDollarBuyBlockedItem item = new DollarToDollarBuyAdapter.DollarToDollarBuyBlockedItem(name, subtitleName, blockedMessage, onClickListener);
                adapter.addBlockedItem(item);
            } else {
                // A non-blocked fund without a text item is not added to the adapter at all.
                ListItem listItem = TextInputErrorHelper.findListItem(list,FIELD_ITEM_TEXT);
                if (listItem != null) {
                    String listItemContentWithId = listItem.content;
                    BigDecimal amountMinValue = AmountHelper.parseAmount(listItem.input.textField.minValue);
                    int amountMaxLength = listItem.input.textField.maxLength;
                    String amountHint = listItem.input.textField.hint;
                    // The row amount is read when the row is built; this stays current because
                    // every amount change calls refreshViewBasedOnScreen, which rebuilds all rows.
                    BigDecimal itemAmount = TextInputErrorHelper.getAmount(listItem);

                    View.OnClickListener onClickListener = v -> {
                        // The remainder is computed at tap time, not at build time, so it reflects
                        // the latest amounts entered for the other funds.
                        BigDecimal remainingAmount = calculateRemainingDollarAmountWithMinimumOfZero(screen);
                        mInvestmentsTransferDollarToDollarBuyListener.onInvestmentsTransferDollarToDollarBuyItemSelected(name, listItemContentWithId,inputBalanceName,inputBalanceValue,inputTickerName,inputTickerValue,detailsName,detailsUri, detailsTitle, detailsMessage, inputTitleName,remainingAmount,itemAmount,amountHint,inputTitleMessage,amountMinValue,amountMaxLength);
                    };

                    DollarToDollarBuyAdapter.DollarToDollarBuyItem item = new DollarToDollarBuyAdapter.DollarToDollarBuyItem(name, subtitleName, itemAmount, availableDollars, onClickListener);
                    adapter.addDollarItem(item);

                }
            }
        }

            TextView textView = view.findViewById(R.id.textview_investmentstransferdollartodollarbuy_availablefundsnone);
            // When every fund is hidden or skipped, the list is replaced by the "no funds" text.
            if (adapter.getItemCount() == 0) {
                recyclerView.setVisibility(View.GONE);
                textView.setVisibility(View.VISIBLE);
            } else {
                recyclerView.setVisibility(View.VISIBLE);
                textView.setVisibility(View.GONE);
            }
    }


    private void refreshViewBasedOnRemainingDollarAmount(BigDecimal remainingDollarAmount) {
        TextView remainingDollarAmountTextView = view.findViewById(R.id.textview_investmentstransferdollartodollarbuy_remainingdollaramount);
        remainingDollarAmountTextView.setText(CurrencyFormatter.format(remainingDollarAmount));

        MaterialButton button = view.findViewById(R.id.button_investmentstransferdollartodollarbuy_next);
        // Next is enabled only when the remainder is exactly zero, so both under- and
        // over-allocation disable it. For example, 500 sold and 450 bought shows 50 and leaves
        // Next disabled.
        boolean amountIsValid = AmountHelper.isZero(remainingDollarAmount);
        button.setEnabled(amountIsValid);
    }



    /**
     * Called by the host after amount entry, with inputId naming the fund's text item. A zero
     * amount clears the field to null instead of storing 0, and the refresh then rebuilds the rows
     * and the remainder.
     */
    public void setInputTextFieldValueUsingBuyDollarAmount(String inputId, BigDecimal amount) {
        // Throws NullPointerException if no item with inputId exists in the screen.
        ListItem item = Objects.requireNonNull(ResourceQuery.getFirstListItem(inputId, screen));
        boolean amountIsZero = AmountHelper.isZero(amount);
        item.input.textField.setValue(amountIsZero ? null : CurrencyFormatter.formatAmount(amount));
        refreshViewBasedOnScreen();
    }



    /**
     * Rows are rebuilt first, then the remainder label and Next button are updated from the same
     * screen state.
     */
    private void refreshViewBasedOnScreen() {
        refreshRecyclerViewBasedOnScreen();
        refreshViewBasedOnRemainingDollarAmount(calculateRemainingDollarAmount(screen));
    }



    private void setupCustodianDisclaimerText(Screen screen) {
        final String TEXTVIEW_CUSTODIAN_DISCLAIMER = "InvestmentsCustodianDisclaimerText";
        TextView custodianDisclaimerTextView = view.findViewById(R.id.textview_investmentstransferdollartodollarbuy_custodiandisclaimer);

        String disclaimerText = ResourceQuery.getFirstListItemFirstLineName(TEXTVIEW_CUSTODIAN_DISCLAIMER, screen);
        // A null or empty disclaimer hides the view; its text is set only when it will be shown.
        int visibility = TextUtils.isEmpty(disclaimerText) ? View.GONE : View.VISIBLE;
        if (visibility == View.VISIBLE) {
            // The host context must be a ScreenActivity or the cast throws; LinkMovementMethod
            // makes the generated links respond to taps.
            custodianDisclaimerTextView.setText(HtmlLinkHelper.linkifyHtml(disclaimerText, (ScreenActivity)getContext()));
            custodianDisclaimerTextView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        custodianDisclaimerTextView.setVisibility(visibility);
    }



    @Override
    public void onResume() {
        super.onResume();
        // Notifies the host every time the fragment resumes, including the first time.
        mInvestmentsTransferDollarToDollarBuyListener.onInvestmentsTransferDollarToDollarBuyResume();
    }

    @Override
    public ListView getListView() {
        return null;
    }

    @Override
    BaseAdapter getNewBaseAdapter(List<ScreenList> lists) {
        return null;
    }

    /**
     * Replaces any earlier listener, and it must be called before the fragment resumes.
     */
    public void setListener(InvestmentsTransferDollarToDollarBuyListener listener) {
        this.mInvestmentsTransferDollarToDollarBuyListener = listener;
    }
}

/*
 * Shows the buy step of a dollar-to-percent investment transfer: a themed card lists funds taken
 * from the server-driven Screen, the entered percentages are summed, and Next is enabled only at
 * exactly 100. onCreateView installs the RecyclerView adapter, and bindScreen(Screen) stores the
 * screen, wires Next and rebuilds the rows, the total and the disclaimer. Row taps and resumes go
 * out through the host listener. The host writes a chosen percent back with
 * setInputTextFieldValueUsingBuyPercent, which edits the screen's list item and redraws everything
 * from it. The listener must be set before the fragment resumes or a row is tapped, since neither
 * path checks it for null.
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
import com.google.android.material.card.MaterialCardView;
import com.belsavik.mobilebenefits.activity.InvestmentsTransferDollarToPercentTransactionSummaryActivity;
import com.belsavik.mobilebenefits.activity.ScreenActivity;
import com.belsavik.mobilebenefits.adapter.DollarToPercentBuyAdapter;
import com.belsavik.mobilebenefits.bel.R;
import com.belsavik.mobilebenefits.manager.ScreenIntents;
import com.belsavik.mobilebenefits.util.CurrencyFormatter;
import com.belsavik.mobilebenefits.util.HtmlLinkHelper;
import com.belsavik.mobilebenefits.util.TextInputErrorHelper;
import com.belsavik.mobilebenefits.util.ThemeViewHelper;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.ListItem;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.Screen;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.ScreenList;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.TextFieldInput;
import com.belsavik.mobilebenefits.webservice.datacontract.helper.ResourceQuery;

import java.util.List;
import java.util.Objects;

/**
 * All row data and the running total are read from the stored screen on each refresh rather than
 * kept in fields, so the screen is the single source of truth.
 */
public class InvestmentsTransferDollarToPercentBuyFragment extends ScreenBaseFragment {

    @Override
    public void bindScreen(Screen screen) {
        // A null screen is ignored and the previously bound screen stays in place.
        if (screen == null) {
            return;
        }

        // The screen is stored before the view check, so a bind that arrives before onCreateView
        // is not lost.
        this.screen = screen;

        if (view == null) {
            return;
        }

        MaterialCardView cardView = view.findViewById(R.id.cardview_investmentstransferdollartopercentbuy_availablefunds);
        TextView titleView = view.findViewById(R.id.textview_investmentstransferdollartopercentbuy_availablefundstitle);
        ThemeViewHelper.tintCardHeader(titleView);
        ThemeViewHelper.tintCardView(cardView);
        MaterialButton nextButton = view.findViewById(R.id.button_investmentstransferdollartopercentbuy_next);
        ThemeViewHelper.tintRaisedButton(nextButton);
        // setOnClickListener replaces any earlier listener, so repeated binds do not stack
        // handlers.
        nextButton.setOnClickListener(v -> {
            handleNextButtonClick(v);
        });
        // This runs before the base bind, so the rows, total and Next state already match the new
        // screen when the base class handles it.
        refreshViewBasedOnScreen();
        setupCustodianDisclaimerText(screen);
        super.bindScreen(screen);
    }

    /**
     * Funds are shown in the RecyclerView set up in onCreateView, so no ListView is supplied to
     * the base class.
     */
    @Override
    public ListView getListView() {
        return null;
    }

    /**
     * No BaseAdapter is needed because rows are built into DollarToPercentBuyAdapter by
     * refreshRecyclerViewBasedOnScreen.
     */
    @Override
    BaseAdapter getNewBaseAdapter(List<ScreenList> screenLists) {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_investmentstransferdollartopercentbuy, container, false);
        // Setup the recycler view.
        RecyclerView recyclerView = view.findViewById(R.id.recyclerview_investmentstransferdollartopercentbuy_availablefunds);
        recyclerView.addItemDecoration(new DividerItemDecoration(view.getContext(), DividerItemDecoration.VERTICAL));
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        // The adapter must exist before any refresh; refreshRecyclerViewBasedOnScreen returns
        // early when getAdapter() is null.
        recyclerView.setAdapter(new DollarToPercentBuyAdapter());
        // Called after the view is assigned, because bindScreen(Screen) returns without drawing
        // while view is null.
        bindScreen();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fires on every resume, including a return from the summary activity, and needs
        // setListener to have been called first.
        mInvestmentsTransferDollarToPercentBuyListener.onInvestmentsTransferDollarToPercentBuyResume();
    }

    public void setInputTextFieldValueUsingBuyPercent(String listItemContentWithId, int buyPercent) {
        // Looks the item up by its content id; requireNonNull throws NullPointerException if the
        // screen has no such item.
        ListItem listItem = Objects.requireNonNull(ResourceQuery.getFirstListItem(listItemContentWithId, screen));
        // A percent of 0 stores null rather than a number, which clears the field. Any other
        // value, such as 25, is formatted with CurrencyFormatter.formatInteger.
        listItem.input.textField.setValue(buyPercent == 0 ? null : CurrencyFormatter.formatInteger(buyPercent));
        // Rebuilds the rows and the total so the new value appears in its row and in the sum.
        refreshViewBasedOnScreen();
    }

    public void setListener(InvestmentsTransferDollarToPercentBuyListener listener) {
        mInvestmentsTransferDollarToPercentBuyListener = listener;
    }

    ///region Private

    private void handleNextButtonClick(View view) {
        // The current screen, with the percentages entered so far, is packed into the intent for
        // the summary activity.
        Intent intent = ScreenIntents.createIntent(getContext(), screen, InvestmentsTransferDollarToPercentTransactionSummaryActivity.class);
        startActivity(intent);
    }

    private void refreshRecyclerViewBasedOnScreen() {
        // The list is rebuilt from scratch on every call, so rows always mirror the screen's
        // current input values.
        RecyclerView recyclerView = view.findViewById(R.id.recyclerview_investmentstransferdollartopercentbuy_availablefunds);
        DollarToPercentBuyAdapter adapter = (DollarToPercentBuyAdapter) recyclerView.getAdapter();
        if (adapter == null) {
            return;
        }
        // Clearing first prevents each refresh from appending duplicate rows.
        adapter.clearItems();
        // Build adapter using the screen lists.
        List<ScreenList> screenLists = ResourceQuery.getLists("InvestmentsTransferToFund", screen);
        // Each fund is one screen list named InvestmentsTransferToFund, and rows are added in the
        // order these lists come back.
        for (ScreenList screenList : screenLists) {
            // Skip lists that are not shown as funds.
            if (TextInputErrorHelper.isListHidden(screenList, screen)) {
                continue;
            }
            String fundNameListItemName = "InvestmentsTransferToFundName";
            ListItem fundNameListItem = ResourceQuery.getFirstListItem(fundNameListItemName, screenList);
            String fundName = ResourceQuery.getFirstLineName(fundNameListItem);
            // The details list item applies to both a regular item and a blocked item.
            String detailsListItemName = "InvestmentsTransferToFundDetails";
            // Every visible fund, blocked or selectable, must carry a details item; without one
            // this throws NullPointerException and the refresh stops partway.
            ListItem detailsListItem = Objects.requireNonNull(ResourceQuery.getFirstListItem(detailsListItemName, screenList));
            // These are copied into locals so the click lambdas capture the values from this
            // build.
            String screenListUri = detailsListItem.uri;
            String screenListScreenTitle = detailsListItem.screenTitle;
            String screenListContent = detailsListItem.content;
            String detailsText = ResourceQuery.getFirstLineName(detailsListItem);

            // Get the fund subtitle item.
            String fundBlurbListItemName = "InvestmentsTransferToFundSubtitle";
            ListItem fundBlurbListItem = ResourceQuery.getFirstListItem(fundBlurbListItemName, screenList);
            String fundBlurbName = ResourceQuery.getFirstLineName(fundBlurbListItem);
            String fundBlurbText = ResourceQuery.getFirstLineValue(fundBlurbListItem);

            // Get the purchase percentage input title item.
            ListItem selectedFundPurchasePercentageListItem = ResourceQuery.getFirstListItem("InvestmentsTransferToFundInputTitle", screenList);
            String selectedFundPurchaseTitle = ResourceQuery.getFirstLineName(selectedFundPurchasePercentageListItem);
            String selectedFundPurchaseText = ResourceQuery.getFirstLineValue(selectedFundPurchasePercentageListItem);

            // Get the balance amount item.
            String selectedFundBalanceName = "InvestmentsTransferToFundInputBalance";
            ListItem selectedFundBalanceItem = ResourceQuery.getFirstListItem(selectedFundBalanceName, screenList);
            String selectedFundBalanceText = ResourceQuery.getFirstLineName(selectedFundBalanceItem);
            String selectedFundBalanceAmount = ResourceQuery.getFirstLineValue(selectedFundBalanceItem);

            // Get the ticker item.
            String tickerName = "InvestmentsTransferToFundInputTicker";
            ListItem tickerItem = ResourceQuery.getFirstListItem(tickerName, screenList);
            String tickerText = ResourceQuery.getFirstLineName(tickerItem);
            String tickerSymbol = ResourceQuery.getFirstLineValue(tickerItem);

            // A blocked fund is added instead of a selectable fund.
            String fundBlockedListItemName = "InvestmentsTransferToFundBlocked";
            ListItem fundBlockedListItem = ResourceQuery.getFirstListItem(fundBlockedListItemName, screenList);
            // The blocked check comes before the text item lookup, so a fund that has both is
            // shown only as blocked.
            if (fundBlockedListItem != null) {
                String fundBlockedLabel = ResourceQuery.getFirstLineName(fundBlockedListItem);
                // A blocked row forwards just the details item's uri, title and content.
                View.OnClickListener screenListItemBlockedOnClickListener = v -> mInvestmentsTransferDollarToPercentBuyListener.onInvestmentsTransferDollarToPercentBuyBlockedItemSelected(screenListUri, screenListScreenTitle, screenListContent);
                DollarToPercentBuyAdapter.DollarToPercentBuyBlockedItem item = new DollarToPercentBuyAdapter.DollarToPercentBuyBlockedItem(fundName, fundBlurbName, fundBlockedLabel, screenListItemBlockedOnClickListener);
                adapter.addBlockedItem(item);
                continue;
            }

            // For the fund to select, get the text and values to pass to the listener.
            String screenListItemName = "InvestmentsTransferToFundText";
            // A list that is neither blocked nor has a text item adds no row at all.
            ListItem screenListItem = TextInputErrorHelper.findListItem(screenList, screenListItemName);
            if (screenListItem != null) {
                String screenListItemContent = screenListItem.content;
                TextFieldInput textFieldInput = screenListItem.input.textField;
                double textFieldMinValue = textFieldInput.minValue;
                double textFieldMaxValue = textFieldInput.maxValue;
                int textFieldMaxLength = textFieldInput.maxLength;
                String textFieldHint = textFieldInput.hint;
                // The entered percent is read when the row is built. Because every value change
                // triggers a rebuild, the row shows the latest value.
                int buyPercent = TextInputErrorHelper.getIntInputValue(screenListItem);

                // The remaining percent is worked out when the row is tapped, not when it is
                // built, so it reflects the values of all funds at that moment.
                View.OnClickListener screenListItemOnClickListener = v -> {
                    // Calculate the percentage to pass into the event.
                    int percent = TextInputErrorHelper.getRemainingPercent(screen, "InvestmentsTransferToFund", "InvestmentsTransferToFundText");
                    // Notify the listener with the selected fund's values.
                    mInvestmentsTransferDollarToPercentBuyListener.onInvestmentsTransferDollarToPercentBuyItemSelected(fundName, screenListItemContent, selectedFundBalanceText, selectedFundBalanceAmount, tickerText, tickerSymbol, detailsText, screenListUri, screenListScreenTitle, screenListContent, selectedFundPurchaseTitle, percent, buyPercent, textFieldHint, selectedFundPurchaseText, textFieldMinValue, textFieldMaxValue, textFieldMaxLength);
                };
                DollarToPercentBuyAdapter.DollarToPercentBuyItem item = new DollarToPercentBuyAdapter.DollarToPercentBuyItem(fundName, fundBlurbName, buyPercent, fundBlurbText, screenListItemOnClickListener);
                adapter.addDollarItem(item);
            }
        }
        // Set a message if there are no funds available.
        TextView messageView = view.findViewById(R.id.textview_investmentstransferdollartopercentbuy_availablefundsnone);
        // Blocked and selectable rows both count, so a screen with only blocked funds still shows
        // the list instead of the empty message.
        if (adapter.getItemCount() == 0) {
            recyclerView.setVisibility(View.GONE);
            messageView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            messageView.setVisibility(View.GONE);
        }
    }

    private void refreshViewBasedOnScreen() {
        refreshRecyclerViewBasedOnScreen();
        // The total uses the same list and item names as the rows, so it sums exactly the fields
        // the rows display.
        refreshViewBasedOnTotalPercent(TextInputErrorHelper.getTotalPercent(screen, "InvestmentsTransferToFund", "InvestmentsTransferToFundText"));
    }

    private void refreshViewBasedOnTotalPercent(int totalPercent) {
        TextView totalPercentTextView = view.findViewById(R.id.textview_investmentstransferdollartopercentbuy_totalpercent);
        totalPercentTextView.setText(CurrencyFormatter.formatPercent(totalPercent));
        MaterialButton nextButton = view.findViewById(R.id.button_investmentstransferdollartopercentbuy_next);
        // Only an exact total enables Next. For example, 60 and 40 give 100 and enable it, while
        // 60 and 30 (90) or 70 and 40 (110) leave it disabled.
        nextButton.setEnabled(totalPercent == 100);
    }

    private void setupCustodianDisclaimerText(Screen screen) {
        TextView textView = view.findViewById(R.id.textview_investmentstransferdollartopercentbuy_custodiandisclaimer);
        // The disclaimer text is HTML taken from the first line name of the
        // InvestmentsCustodianDisclaimerText item.
        String stringWithHtml = ResourceQuery.getFirstListItemFirstLineName("InvestmentsCustodianDisclaimerText", screen);
        // Both null and empty text hide the view, so no blank gap is left in the layout.
        if (TextUtils.isEmpty(stringWithHtml)) {
            textView.setVisibility(View.GONE);
        } else {
            // The fragment must be hosted by a ScreenActivity, because the context is cast to one
            // for link handling.
            textView.setText(HtmlLinkHelper.linkifyHtml(stringWithHtml, (ScreenActivity) getContext()));
            // LinkMovementMethod is required for the links produced by linkifyHtml to respond to
            // taps.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setVisibility(View.VISIBLE);
        }
    }

    /// region Private Members

    private InvestmentsTransferDollarToPercentBuyListener mInvestmentsTransferDollarToPercentBuyListener;

    ///endregion
    ///endregion

    public interface InvestmentsTransferDollarToPercentBuyListener {
        /**
         * remainingPercent is the percent computed at click time, and buyPercent comes from the text
         * item's input value.
         */
        void onInvestmentsTransferDollarToPercentBuyItemSelected(String fundName, String listItemContentWithId, String balanceLabelText, String balanceAmountText, String tickerLabelText, String tickerSymbolText, String detailsText, String uri, String screenTitle, String content, String input, int remainingPercent, int buyPercent, String inputHint, String inputText, double minValue, double maxValue, int maxLength);

        /**
         * Called when a blocked fund row is tapped. It receives the uri, title and content of that
         * fund's details item.
         */
        void onInvestmentsTransferDollarToPercentBuyBlockedItemSelected(String uri, String screenTitle, String content);

        /**
         * Called from onResume each time the fragment resumes, so the host can refresh whatever
         * state it keeps for this screen.
         */
        void onInvestmentsTransferDollarToPercentBuyResume();
    }
}

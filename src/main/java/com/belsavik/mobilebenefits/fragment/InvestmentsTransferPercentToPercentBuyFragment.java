/*
 * Shows a card of funds the user can buy into by percentage, built from the bound Screen's lists,
 * with a running total percentage that enables Next only at exactly 100. bindScreen stores the
 * screen and, once the view exists, themes the card, header and button. It then rebuilds the fund
 * rows and the total and shows the disclaimer. Tapping a row hands that fund's fields and the
 * remaining percentage to the listener set through setListener.
 * setInputTextFieldValueUsingBuyPercent writes a chosen percent into the screen's text field and
 * refreshes the rows and total, and Next opens the transaction summary with the current screen.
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
import com.belsavik.mobilebenefits.activity.InvestmentsTransferPercentToPercentTransactionSummaryActivity;
import com.belsavik.mobilebenefits.activity.ScreenActivity;
import com.belsavik.mobilebenefits.adapter.InvestmentsFundListAdapter;
import com.belsavik.mobilebenefits.bel.R;
import com.belsavik.mobilebenefits.manager.ScreenIntents;
import com.belsavik.mobilebenefits.util.CurrencyFormatter;
import com.belsavik.mobilebenefits.util.HtmlLinkHelper;
import com.belsavik.mobilebenefits.util.TextInputErrorHelper;
import com.belsavik.mobilebenefits.util.ThemeViewHelper;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.ListItem;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.Screen;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.ScreenList;
import com.belsavik.mobilebenefits.webservice.datacontract.helper.ResourceQuery;

import java.util.List;
import java.util.Objects;

public class InvestmentsTransferPercentToPercentBuyFragment extends ScreenBaseFragment {

    /**
     * Used by onResume and by every row's click handler without a null check, so setListener must
     * be called before the fragment resumes.
     */
    private InvestmentsTransferPercentToPercentBuyListener mInvestmentsTransferPercentToPercentBuyListener;

    /**
     * Hands the current screen, including any percents written by
     * setInputTextFieldValueUsingBuyPercent, to the summary activity.
     */
    private void handleNextButtonClick(View view) {
        Intent intent = ScreenIntents.createIntent(this.getContext(), screen, InvestmentsTransferPercentToPercentTransactionSummaryActivity.class);

        startActivity(intent);
    }

    /**
     * Rebuilds the adapter from scratch on each call. For every visible
     * "InvestmentsTransferToFund" list it reads the labelled items and adds either a blocked row
     * or a buyable row. A list that is neither blocked nor has a text item adds no row at all.
     */
    private void refreshRecyclerViewBasedOnScreen() {
        RecyclerView recyclerView = view.findViewById(R.id.recyclerview_investmentstransferpercenttopercentbuy_availablefunds);
        InvestmentsFundListAdapter investmentsFundListAdapter = (InvestmentsFundListAdapter) recyclerView.getAdapter();

        // Once our adapter has not been set to the recycler view we should not proceed
        if (investmentsFundListAdapter == null) {
            return;
        }

        // Clearing first keeps repeated refreshes, such as after each percent change, from
        // duplicating rows.
        investmentsFundListAdapter.clear();

        List<ScreenList> screenListList = ResourceQuery.getLists("InvestmentsTransferToFund", screen);
        for (ScreenList screenList : screenListList) {
            if (TextInputErrorHelper.isListHidden(screenList, screen)) {
                continue;
            }
            ListItem headerListItem = ResourceQuery.getFirstListItem("InvestmentsTransferToFundName", screenList);
            String name = ResourceQuery.getFirstLineName(headerListItem);

            ListItem detailsListItem = ResourceQuery.getFirstListItem("InvestmentsTransferToFundDetails", screenList);
            // The details item is mandatory: a list without it throws here instead of producing a
            // row.
            Objects.requireNonNull(detailsListItem);
            String detailsTitle = ResourceQuery.getFirstLineName(detailsListItem);
            String detailsUri = detailsListItem.uri;
            String detailsScreenTitle = detailsListItem.screenTitle;
            String detailsContent = detailsListItem.content;

            ListItem subtitleListItem = ResourceQuery.getFirstListItem("InvestmentsTransferToFundSubtitle", screenList);
            String subtitleHint = ResourceQuery.getFirstLineName(subtitleListItem);
            String subtitle = ResourceQuery.getFirstLineValue(subtitleListItem);

            ListItem inputListItem = ResourceQuery.getFirstListItem("InvestmentsTransferToFundInputTitle", screenList);
            String inputTitle = ResourceQuery.getFirstLineName(inputListItem);
            String inputValue = ResourceQuery.getFirstLineValue(inputListItem);

            ListItem balanceListItem = ResourceQuery.getFirstListItem("InvestmentsTransferToFundInputBalance", screenList);
            String balanceName = ResourceQuery.getFirstLineName(balanceListItem);
            String balanceAmount = ResourceQuery.getFirstLineValue(balanceListItem);

            ListItem tickerListItem = ResourceQuery.getFirstListItem("InvestmentsTransferToFundInputTicker", screenList);
            String tickerName = ResourceQuery.getFirstLineName(tickerListItem);
            String tickerValue = ResourceQuery.getFirstLineValue(tickerListItem);

            ListItem blockedListItem = ResourceQuery.getFirstListItem("InvestmentsTransferToFundBlocked", screenList);

            // A blocked item takes precedence over any text field, and its row only forwards the
            // details info when tapped.
            if (blockedListItem != null) {
                String blockedMessage = ResourceQuery.getFirstLineName(blockedListItem);
                // The lambda captures this list's detail values, so each row reports its own fund.
                View.OnClickListener onClickListener = v -> mInvestmentsTransferPercentToPercentBuyListener.onInvestmentsTransferPercentToPercentBuyBlockedItemSelected(detailsUri, detailsScreenTitle, detailsContent);

                InvestmentsFundListAdapter.BlockedFundItem blockedFundItem = new InvestmentsFundListAdapter.BlockedFundItem(
                        name,
                        subtitleHint,
                        blockedMessage,
                        onClickListener);

                investmentsFundListAdapter.addItem(blockedFundItem);
            } else {
                // Without a text item the list contributes no row.
                ListItem textListItem = TextInputErrorHelper.findListItem(screenList, "InvestmentsTransferToFundText");

                if (textListItem != null) {
                    String listItemContentWithId = textListItem.content;
                    String placeholder = textListItem.input.textField.hint;
                    double minimumValue = textListItem.input.textField.minValue;
                    double maximumValue = textListItem.input.textField.maxValue;
                    int maximumLength = textListItem.input.textField.maxLength;

                    // Read when the row is built; since the whole list is rebuilt after each value
                    // change, the shown and forwarded percent stay in step with the screen.
                    int buyPercent = TextInputErrorHelper.getIntInputValue(textListItem);

                    View.OnClickListener onClickListener = v -> {
                        // Computed at tap time rather than build time, so it reflects the other
                        // funds' values as they stand when the row is selected.
                        int remainingPercent = TextInputErrorHelper.getRemainingPercent(screen, "InvestmentsTransferToFund", "InvestmentsTransferToFundText");

                        mInvestmentsTransferPercentToPercentBuyListener.onInvestmentsTransferPercentToPercentBuyItemSelected(
                                name,
                                listItemContentWithId,
                                balanceName,
                                balanceAmount,
                                tickerName,
                                tickerValue,
                                detailsTitle,
                                detailsUri,
                                detailsScreenTitle,
                                detailsContent,
                                inputTitle,
                                remainingPercent,
                                buyPercent,
                                placeholder,
                                inputValue,
                                minimumValue,
                                maximumValue,
                                maximumLength);
                    };

                    InvestmentsFundListAdapter.FundItem fundItem = new InvestmentsFundListAdapter.FundItem(
                            name,
                            subtitleHint,
                            buyPercent,
                            subtitle,
                            onClickListener);

                    investmentsFundListAdapter.addItem(fundItem);
                }
            }
        }

        // Empty state: when every list is hidden or none yields a row, the "none" text replaces
        // the list.
        TextView availableFundsNoneTextView = view.findViewById(R.id.textview_investmentstransferpercenttopercentbuy_availablefundsnone);

        if (investmentsFundListAdapter.getItemCount() == 0) {
            recyclerView.setVisibility(View.GONE);
            availableFundsNoneTextView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            availableFundsNoneTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Both steps read the same screen, so the rows and the total always agree after a refresh.
     */
    private void refreshViewBasedOnScreen() {
        refreshRecyclerViewBasedOnScreen();
        // Summed over the same list and item labels that the rows are built from.
        int percentValue = TextInputErrorHelper.getTotalPercent(screen, "InvestmentsTransferToFund", "InvestmentsTransferToFundText");
        refreshViewBasedOnTotalPercent(percentValue);
    }

    private void refreshViewBasedOnTotalPercent(int percentValue) {
        TextView totalPercentTextView = view.findViewById(R.id.textview_investmentstransferpercenttopercentbuy_totalpercent);
        totalPercentTextView.setText(CurrencyFormatter.formatPercent(percentValue));

        MaterialButton nextMaterialButton = view.findViewById(R.id.button_investmentstransferpercenttopercentbuy_next);
        // Exact equality: for example 60 and 40 give 100 and enable Next, while 60 and 30 (90) or
        // 60 and 50 (110) leave it disabled.
        nextMaterialButton.setEnabled(percentValue == 100);
    }

    /**
     * A null or empty disclaimer hides the view. Otherwise the HTML is linkified against the host,
     * which is cast to ScreenActivity, so a different host activity throws ClassCastException.
     */
    private void setupCustodianDisclaimerText(Screen screen) {
        TextView custodianDisclaimerTextView = view.findViewById(R.id.textview_investmentstransferpercenttopercentbuy_custodiandisclaimer);

        String custodianDisclaimerText = ResourceQuery.getFirstListItemFirstLineName("InvestmentsCustodianDisclaimerText", screen);

        if (TextUtils.isEmpty(custodianDisclaimerText)) {
            custodianDisclaimerTextView.setVisibility(View.GONE);
        } else {
            custodianDisclaimerTextView.setVisibility(View.VISIBLE);
            custodianDisclaimerTextView.setText(HtmlLinkHelper.linkifyHtml(custodianDisclaimerText, (ScreenActivity) getContext()));
            // Without this movement method the linkified spans render but do not respond to taps.
            custodianDisclaimerTextView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * A null screen is ignored and the previous one kept. The screen is stored even before the
     * view exists so the later bind from onCreateView can use it, and the base class is bound
     * last, after this fragment's views are filled.
     */
    @Override
    public void bindScreen(Screen screen) {
        if (screen == null) {
            return;
        }
        this.screen = screen;

        if (view == null) {
            return;
        }

        TextView availableFundsTextView = view.findViewById(R.id.textview_investmentstransferpercenttopercentbuy_availablefundstitle);
        ThemeViewHelper.tintCardHeader(availableFundsTextView);
        ThemeViewHelper.tintCardView(view.findViewById(R.id.cardview_investmentstransferpercenttopercentbuy_availablefunds));
        MaterialButton nextMaterialButton = view.findViewById(R.id.button_investmentstransferpercenttopercentbuy_next);
        ThemeViewHelper.tintRaisedButton(nextMaterialButton);
        // Reassigned on every bind, replacing any earlier listener rather than stacking them.
        nextMaterialButton.setOnClickListener(
                v -> handleNextButtonClick(v));

        refreshViewBasedOnScreen();
        setupCustodianDisclaimerText(screen);

        super.bindScreen(screen);
    }

    /**
     * The fund list here is a RecyclerView set up in onCreateView, so no ListView is supplied.
     */
    @Override
    public ListView getListView() {
        return null;
    }

    /**
     * Returns no adapter; the RecyclerView's InvestmentsFundListAdapter holds the rows instead.
     */
    @Override
    BaseAdapter getNewBaseAdapter(List<ScreenList> allScreenListsExceptText) {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // Assigned to the shared view field before binding so the refresh methods can find their
        // views.
        view = layoutInflater.inflate(R.layout.fragment_investmentstransferpercenttopercentbuy, viewGroup, false);

        RecyclerView recyclerView = view.findViewById(R.id.recyclerview_investmentstransferpercenttopercentbuy_availablefunds);
        recyclerView.addItemDecoration(new DividerItemDecoration(view.getContext(), DividerItemDecoration.VERTICAL));
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));

        InvestmentsFundListAdapter investmentsFundListAdapter = new InvestmentsFundListAdapter();
        // Must be attached before binding, because refreshRecyclerViewBasedOnScreen returns early
        // while getAdapter() is null.
        recyclerView.setAdapter(investmentsFundListAdapter);

        // Runs only after the view and adapter exist, so a screen stored earlier by
        // bindScreen(Screen) can now be drawn.
        bindScreen();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Notifies the listener on every resume, including returns from the summary or detail
        // screens.
        mInvestmentsTransferPercentToPercentBuyListener.onInvestmentsTransferPercentToPercentBuyResume();
    }

    /**
     * The first argument is an item label looked up across the whole screen and must exist, or
     * requireNonNull throws. A percent of 0 clears the field to null rather than writing "0"; 25
     * is stored as formatInteger(25). The refresh then rebuilds the rows and total, which may
     * enable Next.
     */
    public void setInputTextFieldValueUsingBuyPercent(String investmentsTransferToFundBuyPercent, int percentValue) {
        ListItem investmentsTransferToFundListItem = ResourceQuery.getFirstListItem(investmentsTransferToFundBuyPercent, screen);

        Objects.requireNonNull(investmentsTransferToFundListItem);
        String textFieldValue = percentValue == 0 ? null : CurrencyFormatter.formatInteger(percentValue);
        investmentsTransferToFundListItem.input.textField.setValue(textFieldValue);

        refreshViewBasedOnScreen();
    }

    /**
     * Must be called before onResume; rows built earlier pick up the new listener because their
     * lambdas read the field when tapped.
     */
    public void setListener(InvestmentsTransferPercentToPercentBuyListener investmentsTransferPercentToPercentBuyListener) {
        mInvestmentsTransferPercentToPercentBuyListener = investmentsTransferPercentToPercentBuyListener;
    }

    /**
     * Callbacks through which the host handles row taps and resume events.
     */
    public interface InvestmentsTransferPercentToPercentBuyListener {
        /**
         * Sent for blocked rows, carrying only that fund's details item.
         */
        void onInvestmentsTransferPercentToPercentBuyBlockedItemSelected(
                String infoUri,
                String infoScreenTitle,
                String infoContent);

        /**
         * The arguments mirror the values read from that fund's list, with remainingPercent
         * computed at tap time and buyPercent taken when the row was built.
         */
        void onInvestmentsTransferPercentToPercentBuyItemSelected(
                String investmentsTransferToFund,
                String listItemContentWithId,
                String investmentsTransferToFundBalanceHint,
                String investmentsTransferToFundBalance,
                String investmentsTransferToFundTickerHint,
                String investmentsTransferToFundTickerValue,
                String infoListHint,
                String infoUri,
                String infoScreenTitle,
                String infoContent,
                String textHint,
                int remainingPercent,
                int buyPercent,
                String textPlaceholder,
                String textValue,
                double minimumValue,
                double maximumValue,
                int maximumLength);

        /**
         * Called from onResume each time the fragment resumes.
         */
        void onInvestmentsTransferPercentToPercentBuyResume();
    }
}

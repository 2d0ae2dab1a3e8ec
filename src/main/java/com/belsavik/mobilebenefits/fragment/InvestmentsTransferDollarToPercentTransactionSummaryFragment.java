/*
 * Shows a review of a dollar-to-percent investment transfer before it is sent. One card lists the
 * funds being sold, by dollar amount, and another lists the funds being bought, by percent.
 * onCreateView sets up both RecyclerViews with their summary adapters. bindScreen(Screen) tints
 * the cards and rebuilds both lists from the screen, leaving out any fund whose amount or percent
 * is zero. The sell rows read the same InvestmentsTransferFromFund lists and fields the sell
 * fragment edits. Next submits the whole screen as a form to the screen's first submit action.
 */
package com.belsavik.mobilebenefits.fragment;

import android.net.Uri;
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
import com.belsavik.mobilebenefits.FormSubmitType;
import com.belsavik.mobilebenefits.activity.ScreenActivity;
import com.belsavik.mobilebenefits.adapter.TransferBuyFundsSummaryAdapter;
import com.belsavik.mobilebenefits.adapter.TransferSellFundsSummaryAdapter;
import com.belsavik.mobilebenefits.bel.R;
import com.belsavik.mobilebenefits.util.AmountHelper;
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

public class InvestmentsTransferDollarToPercentTransactionSummaryFragment extends ScreenBaseFragment {

    //////////////////////////////////// REQUIRED OVERRIDES ///////////////////////////////////////////

    @Override
    public ListView getListView() {
        // Returns null because both lists here are RecyclerViews set up in onCreateView.
        return null;
    }

    @Override
    BaseAdapter getNewBaseAdapter(List<ScreenList> screenLists) {
        // No BaseAdapter is built; rows are added by the two refresh methods below.
        return null;
    }
    
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        view = layoutInflater.inflate(R.layout.fragment_investmentstransferdollartopercenttransactionsummary, container, false);

        // The sell list comes first: a vertical layout, dividers, and an empty
        // TransferSellFundsSummaryAdapter that is filled on bind.
        RecyclerView recyclerView = view.findViewById(R.id.recyclerview_investmentstransferdollartopercenttransactionsummary_sell);
        recyclerView.addItemDecoration(new DividerItemDecoration(view.getContext(), DividerItemDecoration.VERTICAL));
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(view.getContext());
        recyclerView.setLayoutManager(layoutManager);
        RecyclerView.Adapter adapter = new TransferSellFundsSummaryAdapter();
        recyclerView.setAdapter(adapter);

        // The same local variables are reused for the buy list. It gets its own
        // LinearLayoutManager because a layout manager can be attached to only one RecyclerView.
        recyclerView = view.findViewById(R.id.recyclerview_investmentstransferdollartopercenttransactionsummary_buy);
        recyclerView.addItemDecoration(new DividerItemDecoration(view.getContext(), DividerItemDecoration.VERTICAL));
        layoutManager = new LinearLayoutManager(view.getContext());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new TransferBuyFundsSummaryAdapter();
        recyclerView.setAdapter(adapter);

        // Calls the inherited no-argument bindScreen now that view exists, since
        // bindScreen(Screen) skips all view work while view is null.
        bindScreen();

        return view;
    }

    //////////////////////////////////// BIND ///////////////////////////////////////////

    private void refreshSellRecyclerViewBasedOnScreen() {
        // Rebuilds the sell card. The adapter is cleared first so rebinding doesn't duplicate
        // rows, and a missing adapter means nothing is drawn.
        final RecyclerView recyclerView = view.findViewById(R.id.recyclerview_investmentstransferdollartopercenttransactionsummary_sell);
        final TransferSellFundsSummaryAdapter adapter = (TransferSellFundsSummaryAdapter) recyclerView.getAdapter();
        if (adapter == null) return;
        adapter.clear();
        for (final ScreenList screenListFromFund : ResourceQuery.getLists("InvestmentsTransferFromFund", screen)) {
            final ListItem listItemDollarAmount = TextInputErrorHelper.findListItem(screenListFromFund, "InvestmentsTransferFromFundText");
            // Funds without an amount field get no sell row.
            if (listItemDollarAmount == null) continue;
            final BigDecimal dollarAmount = TextInputErrorHelper.getAmount(listItemDollarAmount);
            // Only non-zero amounts are listed. For example, from-funds with 500, 0 and 250 give
            // two rows, for 500 and 250.
            if (AmountHelper.isZero(dollarAmount)) continue;

            final String fundName = ResourceQuery.getFirstListItemFirstLineName("InvestmentsTransferFromFundName", screenListFromFund);
            // The ticker is the first-line value of the ticker item. percentText is the first-line
            // value of the subtitle item, the same item the sell screen shows as a fund's balance.
            final String tickerLabel = ResourceQuery.getFirstListItemFirstLineValue("InvestmentsTransferFromFundInputTicker", screenListFromFund);
            final String percentText = ResourceQuery.getFirstListItemFirstLineValue("InvestmentsTransferFromFundSubtitle", screenListFromFund);
            final TransferSellFundsSummaryAdapter.SellItem sellItem = new TransferSellFundsSummaryAdapter.SellItem(fundName, tickerLabel, dollarAmount, percentText);
            adapter.addItem(sellItem);
        }
    }

    /**
     * Rebuilds the buy card the same way from the InvestmentsTransferToFund lists, keyed on an
     * integer percent instead of a dollar amount.
     */
    private void refreshBuyRecyclerViewBasedOnScreen() {
        final RecyclerView recyclerView = view.findViewById(R.id.recyclerview_investmentstransferdollartopercenttransactionsummary_buy);
        final TransferBuyFundsSummaryAdapter adapter = (TransferBuyFundsSummaryAdapter) recyclerView.getAdapter();
        if (adapter == null) return;
        adapter.clear();
        for (final ScreenList screenListToFund : ResourceQuery.getLists("InvestmentsTransferToFund", screen)) {
            final ListItem percentListItem = TextInputErrorHelper.findListItem(screenListToFund, "InvestmentsTransferToFundText");
            if (percentListItem == null) continue;
            final int percent = TextInputErrorHelper.getIntInputValue(percentListItem);
            // Only non-zero percents are listed. For example, to-funds set to 60, 0 and 40 give
            // two rows, for 60 and 40.
            if (percent == 0) continue;

            final String fundName = ResourceQuery.getFirstListItemFirstLineName("InvestmentsTransferToFundName", screenListToFund);
            final String tickerLabel = ResourceQuery.getFirstListItemFirstLineValue("InvestmentsTransferToFundInputTicker", screenListToFund);
            final String percentText = ResourceQuery.getFirstListItemFirstLineValue("InvestmentsTransferToFundSubtitle", screenListToFund);
            final TransferBuyFundsSummaryAdapter.BuyItem buyItem = new TransferBuyFundsSummaryAdapter.BuyItem(fundName, tickerLabel, percent, percentText);
            adapter.addItem(buyItem);
        }
    }

    /**
     * Handles the disclaimer as the sell screen does: linkified HTML from the screen, or the view
     * hidden when the text is missing or empty.
     */
    private void setupCustodianDisclaimerText(final Screen screen) {
        final TextView textView = view.findViewById(R.id.textview_investmentstransferdollartopercenttransactionsummary_custodiandisclaimer);
        String custodianDisclaimerText = ResourceQuery.getFirstListItemFirstLineName("InvestmentsCustodianDisclaimerText", screen);
        if (TextUtils.isEmpty(custodianDisclaimerText)) {
            textView.setVisibility(View.GONE);
        } else {
            // The cast requires the hosting activity to be a ScreenActivity; any other host throws
            // ClassCastException here.
            final CharSequence linkifiedText = HtmlLinkHelper.linkifyHtml(custodianDisclaimerText, (ScreenActivity) getContext()); // If there any links in this HTML, they will be handled by this activity
            textView.setText(linkifiedText);
            textView.setMovementMethod(LinkMovementMethod.getInstance()); // Without this, any links set up don't work even though they show as links
            textView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void bindScreen(final Screen screen) {
        // A null screen is ignored. The screen is stored before the view check, so it is kept even
        // when this runs before onCreateView.
        if (screen == null) return;
        this.screen = screen;
        if (view == null) return;

        // Both cards get the same header and card tint.
        final TextView sellTitleTextView = view.findViewById(R.id.textview_investmentstransferdollartopercenttransactionsummary_selltitle);
        ThemeViewHelper.tintCardHeader(sellTitleTextView);
        final MaterialCardView sellCardView = view.findViewById(R.id.cardview_investmentstransferdollartopercenttransactionsummary_sell);
        ThemeViewHelper.tintCardView(sellCardView);

        final TextView buyTitleTextView = view.findViewById(R.id.textview_investmentstransferdollartopercenttransactionsummary_buytitle);
        ThemeViewHelper.tintCardHeader(buyTitleTextView);
        final MaterialCardView buyCardView = view.findViewById(R.id.cardview_investmentstransferdollartopercenttransactionsummary_buy);
        ThemeViewHelper.tintCardView(buyCardView);

        final MaterialButton nextButton = view.findViewById(R.id.button_investmentstransferdollartopercenttransactionsummary_next);
        ThemeViewHelper.tintRaisedButton(nextButton);
        // The click listener is set again on every bind, and the click reads the fragment's screen
        // field when it happens.
        nextButton.setOnClickListener(view -> handleNextButtonClick(view));

        // Both lists are rebuilt on every bind, before the base class's bindScreen runs.
        refreshSellRecyclerViewBasedOnScreen();
        refreshBuyRecyclerViewBasedOnScreen();

        setupCustodianDisclaimerText(screen);

        super.bindScreen(screen);
    }

    //////////////////////////////////// OTHER FUNCTIONS ///////////////////////////////////////////

    private void handleNextButtonClick(final View view) {
        // Sends the form to the URI of the screen's first submit action; a screen without one
        // throws NullPointerException here. The form body is the whole screen from
        // getScreenAsFormByteArray, sent with the Loading submit type.
        final Uri uri = Objects.requireNonNull(ResourceHelper.getFirstSubmitAction(screen)).getUri();
        submitForm(screen.getScreenAsFormByteArray(), uri, FormSubmitType.Loading);
    }
}

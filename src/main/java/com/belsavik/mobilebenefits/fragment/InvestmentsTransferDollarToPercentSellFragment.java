/*
 * Shows the funds a user can sell from in a dollar-to-percent investment transfer, with a running
 * dollar total and a Next button that moves on to the buy step. onCreateView inflates the layout
 * and attaches an empty TransferSellFundsAdapter. bindScreen(Screen) then tints the views, builds
 * one row per fund list in the screen and sets up the disclaimer. Tapping a row hands that fund's
 * values to the listener. A chosen amount comes back through
 * setInputTextFieldValueUsingSellDollarAmount, which writes it into the shared screen model and
 * redraws the rows and the total. The listener must be set before the fragment resumes or a row is
 * tapped.
 */
package com.belsavik.mobilebenefits.fragment;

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
import com.belsavik.mobilebenefits.activity.InvestmentsTransferDollarToPercentBuyActivity;
import com.belsavik.mobilebenefits.activity.ScreenActivity;
import com.belsavik.mobilebenefits.adapter.TransferSellFundsAdapter;
import com.belsavik.mobilebenefits.bel.R;
import com.belsavik.mobilebenefits.analytics.AnalyticsTracker;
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

public class InvestmentsTransferDollarToPercentSellFragment extends ScreenBaseFragment {

    /**
     * Callbacks the host supplies through setListener. The fragment calls them on resume and when
     * a fund row or a blocked row is tapped, passing values read from that fund's list in the
     * screen.
     */
    public interface InvestmentsTransferDollarToPercentSellListener {
        void onInvestmentsTransferDollarToPercentSellResume();
        /**
         * listItemContentWithId is the same string setInputTextFieldValueUsingSellDollarAmount
         * takes to find this fund's amount text field again. minValue, maxValue, hint and max
         * length come from that field's own settings.
         */
        void onInvestmentsTransferDollarToPercentSellItemSelected(String fundName, String listItemContentWithId, String balanceInputName, String balanceInputValue, String tickerInputName, String tickerInputValue, String detailsLabel, String detailsUri, String detailsTitle, String detailsContent, String dollarAmountInputTitle, BigDecimal sellDollarAmount, String sellDollarAmountHint, String dollarAmountInputHelperText, BigDecimal minValue, BigDecimal maxValue, String overBalanceInputErrorText, int sellDollarAmountInputMaxLength);
        void onInvestmentsTransferDollarToPercentSellBlockedItemSelected(String detailsUri, String detailsTitle, String detailsContent);
    }

    //////////////////////////////////// OTHER MEMBERS ///////////////////////////////////////////

    private InvestmentsTransferDollarToPercentSellListener mInvestmentsTransferDollarToPercentSellListener;

    //////////////////////////////////// REQUIRED OVERRIDES ///////////////////////////////////////////

    @Override
    public ListView getListView() {
        // Returns null because this screen shows its lists in a RecyclerView set up in
        // onCreateView, not in a ListView.
        return null;
    }

    @Override
    BaseAdapter getNewBaseAdapter(List<ScreenList> screenLists) {
        // No BaseAdapter is built either; rows are added by refreshRecyclerViewBasedOnScreen.
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        view = layoutInflater.inflate(R.layout.fragment_investmentstransferdollartopercentsell, container, false);

        final RecyclerView recyclerView = view.findViewById(R.id.recyclerview_investmentstransferdollartopercentsell_currentfunds);
        // Rows are stacked vertically with a divider between them. The adapter starts empty and is
        // filled each time the screen is bound or an amount changes.
        recyclerView.addItemDecoration(new DividerItemDecoration(view.getContext(), DividerItemDecoration.VERTICAL));
        final RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(view.getContext());
        recyclerView.setLayoutManager(layoutManager);
        final RecyclerView.Adapter adapter = new TransferSellFundsAdapter();
        recyclerView.setAdapter(adapter);

        // Calls the inherited no-argument bindScreen now that view is set, since
        // bindScreen(Screen) skips all view work while view is null.
        bindScreen();

        return view;
    }

    //////////////////////////////////// BIND ///////////////////////////////////////////

    private void refreshRecyclerViewBasedOnScreen() {
        // Rebuilds the fund rows from the current screen. The adapter is taken from the
        // RecyclerView, so this relies on onCreateView having attached a TransferSellFundsAdapter;
        // with no adapter it returns without drawing anything.
        final RecyclerView recyclerView = view.findViewById(R.id.recyclerview_investmentstransferdollartopercentsell_currentfunds);
        final TransferSellFundsAdapter adapter = (TransferSellFundsAdapter) recyclerView.getAdapter();
        if (adapter == null) return;
        // Clearing first keeps repeated refreshes, such as the one after each amount change, from
        // stacking duplicate rows.
        adapter.clear();
        final List<ScreenList> screenListsCurrentFunds = ResourceQuery.getLists("InvestmentsTransferFromFund", screen);
        // Each InvestmentsTransferFromFund list is one fund. All its values are read up front so
        // the click lambdas below capture that fund's own values rather than the loop's last ones.
        for (final ScreenList screenListCurrentFund : screenListsCurrentFunds) {
            final String fundName = ResourceQuery.getFirstLineName(ResourceQuery.getFirstListItem("InvestmentsTransferFromFundName", screenListCurrentFund));
            final ListItem detailsScreenListItem = ResourceQuery.getFirstListItem("InvestmentsTransferFromFundDetails", screenListCurrentFund);
            // Every fund list must carry a details item. If one is missing, requireNonNull throws
            // NullPointerException and the whole refresh stops partway, with the rows added so far
            // left in place.
            final String detailsUri = Objects.requireNonNull(detailsScreenListItem).uri;
            final String detailsTitle = detailsScreenListItem.screenTitle;
            final String detailsContent = detailsScreenListItem.content;
            final String detailsLabel = ResourceQuery.getFirstLineName(detailsScreenListItem);
            final ListItem currentBalanceScreenListItem = ResourceQuery.getFirstListItem("InvestmentsTransferFromFundSubtitle", screenListCurrentFund);
            final String currentBalanceName = ResourceQuery.getFirstLineName(currentBalanceScreenListItem);
            // The subtitle item supplies both the row label (first-line name) and the balance text
            // shown on the row (first-line value).
            final String currentBalanceValue = ResourceQuery.getFirstLineValue(currentBalanceScreenListItem);
            final ListItem dollarAmountInputScreenListItem = ResourceQuery.getFirstListItem("InvestmentsTransferFromFundInputTitle", screenListCurrentFund);
            final String dollarAmountInputTitle = ResourceQuery.getFirstLineName(dollarAmountInputScreenListItem);
            final String dollarAmountInputHelperText = ResourceQuery.getFirstLineValue(dollarAmountInputScreenListItem);
            final ListItem balanceInputScreenListItem = ResourceQuery.getFirstListItem("InvestmentsTransferFromFundInputBalance", screenListCurrentFund);
            final String balanceInputName = ResourceQuery.getFirstLineName(balanceInputScreenListItem);
            final String balanceInputValue = ResourceQuery.getFirstLineValue(balanceInputScreenListItem);
            final ListItem tickerInputScreenListItem = ResourceQuery.getFirstListItem("InvestmentsTransferFromFundInputTicker", screenListCurrentFund);
            final String tickerInputName = ResourceQuery.getFirstLineName(tickerInputScreenListItem);
            final String tickerInputValue = ResourceQuery.getFirstLineValue(tickerInputScreenListItem);
            final ListItem overBalanceInputErrorScreenListItem = ResourceQuery.getFirstListItem("InvestmentsTransferFromFundInputBalanceOverErrorText", screenListCurrentFund);
            final String overBalanceInputErrorText = ResourceQuery.getFirstLineName(overBalanceInputErrorScreenListItem);
            final ListItem blockedScreenListItem = ResourceQuery.getFirstListItem("InvestmentsTransferFromFundBlocked", screenListCurrentFund);
            // A blocked item takes priority. The fund is shown as blocked even if it also has an
            // amount field, and tapping it only opens the details.
            if (blockedScreenListItem != null) {
                final String blockedMessage = ResourceQuery.getFirstLineName(blockedScreenListItem);
                final View.OnClickListener onClickListener = v -> mInvestmentsTransferDollarToPercentSellListener.onInvestmentsTransferDollarToPercentSellBlockedItemSelected(detailsUri, detailsTitle, detailsContent);
                final TransferSellFundsAdapter.BlockedItem blockedItem = new TransferSellFundsAdapter.BlockedItem(fundName, currentBalanceName, blockedMessage, onClickListener);
                adapter.addItem(blockedItem);
            } else {
                final TransferSellFundsAdapter.FundItem fundItem;
                final ListItem dollarAmountListItem = TextInputErrorHelper.findListItem(screenListCurrentFund, "InvestmentsTransferFromFundText"); // The dollar amount they are selling
                // A fund with neither a blocked item nor an amount item gets no row at all.
                if (dollarAmountListItem != null) {
                    final String listItemContentWithId = dollarAmountListItem.content;
                    // The limits are parsed from the text field's own strings, so each fund can
                    // carry its own range.
                    final BigDecimal minValue = AmountHelper.parseAmount(dollarAmountListItem.input.textField.minValue);
                    final BigDecimal maxValue = AmountHelper.parseAmount(dollarAmountListItem.input.textField.maxValue);
                    final int sellDollarAmountInputMaxLength = dollarAmountListItem.input.textField.maxLength;
                    final String sellDollarAmountHint = dollarAmountListItem.input.textField.hint;
                    // The amount already in the field. It is shown on the row and passed as the
                    // starting value on click.
                    final BigDecimal sellDollarAmount = TextInputErrorHelper.getAmount(dollarAmountListItem);
                    final View.OnClickListener onClickListener = v -> mInvestmentsTransferDollarToPercentSellListener.onInvestmentsTransferDollarToPercentSellItemSelected(fundName, listItemContentWithId, balanceInputName, balanceInputValue, tickerInputName, tickerInputValue, detailsLabel, detailsUri, detailsTitle, detailsContent, dollarAmountInputTitle, sellDollarAmount, sellDollarAmountHint, dollarAmountInputHelperText, minValue, maxValue, overBalanceInputErrorText, sellDollarAmountInputMaxLength);
                    fundItem = new TransferSellFundsAdapter.FundItem(fundName, currentBalanceName, sellDollarAmount, currentBalanceValue, onClickListener);
                    adapter.addItem(fundItem);
                }
            }
        }
    }

    /**
     * Runs after any change to the screen: the rows first, then the total and the Next button
     * state.
     */
    private void refreshViewBasedOnScreen() {
        refreshRecyclerViewBasedOnScreen();
        // The total is read with the same list and item names the rows use, so the rows and the
        // total describe the same fields.
        final BigDecimal totalDollarAmount = TextInputErrorHelper.getTotalAmount(screen, "InvestmentsTransferFromFund", "InvestmentsTransferFromFundText");
        refreshViewBasedOnTotalDollarAmount(totalDollarAmount);
    }

    /**
     * Shows the formatted total and sets the Next state. For example, a total of 0 keeps Next
     * disabled, while 25.00 enables it.
     */
    private void refreshViewBasedOnTotalDollarAmount(final BigDecimal totalDollarAmount) {
        final TextView textView = view.findViewById(R.id.textview_investmentstransferdollartopercentsell_totaldollaramount);
        textView.setText(CurrencyFormatter.format(totalDollarAmount));
        final MaterialButton button = view.findViewById(R.id.button_investmentstransferdollartopercentsell_next);
        boolean enableNext = AmountHelper.isPositive(totalDollarAmount); // If the user does not have an owned amount>0, don't allow them to continue
        button.setEnabled(enableNext);
    }

    /**
     * Shows the screen's disclaimer as linkified HTML, or hides the view when the screen has no
     * disclaimer text or the text is empty.
     */
    private void setupCustodianDisclaimerText(final Screen screen) {
        final TextView textView = view.findViewById(R.id.textview_investmentstransferdollartopercentsell_custodiandisclaimer);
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
        // A null screen is ignored and the screen stored earlier is kept.
        if (screen == null) return;
        // The screen is stored before the view check. A call made before onCreateView still keeps
        // it, while the view work waits until the view exists.
        this.screen = screen;
        if (view == null) return;
        // Every bind that has a view reports a screen view, so binding the same screen again
        // tracks it again.
        AnalyticsTracker.getInstance().trackScreen(screen.analyticsScreenName);

        final TextView fundsTitleTextView = view.findViewById(R.id.textview_investmentstransferdollartopercentsell_currentfundstitle);
        ThemeViewHelper.tintCardHeader(fundsTitleTextView);
        final MaterialCardView currentFundsCardView = view.findViewById(R.id.cardview_investmentstransferdollartopercentsell_currentfunds);
        ThemeViewHelper.tintCardView(currentFundsCardView);

        final MaterialButton nextButton = view.findViewById(R.id.button_investmentstransferdollartopercentsell_next);
        ThemeViewHelper.tintRaisedButton(nextButton);
        // The click listener is set again on every bind. Next always forwards whatever the
        // fragment's screen field holds at click time.
        nextButton.setOnClickListener(view -> handleNextButtonClick(view));

        refreshViewBasedOnScreen();

        setupCustodianDisclaimerText(screen);

        // The base class is bound last, after this fragment's rows, total and disclaimer are
        // filled.
        super.bindScreen(screen);
    }

    //////////////////////////////////// OTHER FUNCTIONS ///////////////////////////////////////////

    private void handleNextButtonClick(final View view) {
        // Passes the current screen to the buy activity, including any amounts written back by
        // setInputTextFieldValueUsingSellDollarAmount.
        startActivity(ScreenIntents.createIntent(getContext(), screen, InvestmentsTransferDollarToPercentBuyActivity.class));
    }

    @Override
    public void onResume() {
        super.onResume();

        // The listener is used without a null check, so setListener must have been called before
        // the fragment resumes or this throws NullPointerException.
        mInvestmentsTransferDollarToPercentSellListener.onInvestmentsTransferDollarToPercentSellResume();
    }

    /**
     * Stores a fund's chosen sell amount in the screen model, so the screen later handed to the
     * buy step carries it, then redraws.
     */
    public void setInputTextFieldValueUsingSellDollarAmount(final String listItemContentWithId, final BigDecimal sellDollarAmount) {
        // listItemContentWithId is used as the name of the list item whose text field holds that
        // fund's amount. A missing item throws NullPointerException.
        final ListItem listItem = Objects.requireNonNull(ResourceQuery.getFirstListItem(listItemContentWithId, screen));
        // A zero amount sets the field to null instead of storing a formatted zero. Any other
        // amount, say 150, is stored as CurrencyFormatter.formatAmount renders it.
        final boolean clearTextField = AmountHelper.isZero(sellDollarAmount);
        listItem.input.textField.setValue(clearTextField ? null : CurrencyFormatter.formatAmount(sellDollarAmount));
        // Rebuilds the rows and the total so the edited fund's row and the Next state match the
        // new value.
        refreshViewBasedOnScreen();
    }

    /**
     * Must be called before onResume and before any row is tapped. The row lambdas read this field
     * at click time, so a later call also retargets rows that are already shown.
     */
    public void setListener(InvestmentsTransferDollarToPercentSellListener investmentsTransferDollarToPercentSellListener) {
        mInvestmentsTransferDollarToPercentSellListener = investmentsTransferDollarToPercentSellListener;
    }
}

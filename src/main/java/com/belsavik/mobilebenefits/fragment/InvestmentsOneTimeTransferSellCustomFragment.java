/*
 * Shows the funds a user can sell from as a list built from the current screen data, with a
 * running total and a next button that is enabled only while that total is positive. Each fund
 * becomes either a blocked row or a sell row, and tapping a row hands that fund's labels, limits
 * and warnings to the listener supplied through setListener. The host passes the chosen amount
 * back through setInputTextFieldValueUsingSellDollarAmount, which writes it into the screen model
 * and rebuilds the list and the total. The next button opens the transaction summary activity,
 * passing the same screen.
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
import com.belsavik.mobilebenefits.activity.InvestmentsOneTimeTransferSellCustomTransactionSummaryActivity;
import com.belsavik.mobilebenefits.activity.ScreenActivity;
import com.belsavik.mobilebenefits.adapter.OneTimeTransferSellCustomAdapter;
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

public class InvestmentsOneTimeTransferSellCustomFragment extends ScreenBaseFragment
{
    /**
     * Set only through setListener and called with no null check in onResume and in every row
     * click, so the host must set it before the fragment resumes.
     */
    private InvestmentsOneTimeTransferSellCustomListener mInvestmentsOneTimeTransferSellCustomListener;

    public interface InvestmentsOneTimeTransferSellCustomListener
    {
        void onInvestmentsOneTimeTransferSellCustomResume();

        /**
         * Receives everything the host needs to show an amount entry for one fund; sellAmount is
         * the amount read from the fund's text field when the list was last rebuilt, and minValue
         * and maxValue come from the text field's limits as parsed by AmountHelper.
         */
        void onInvestmentsOneTimeTransferSellCustomItemSelected(String fundName, String listItemContentWithId, String balanceLabel,
                                                                String balanceValue, String tickerLabel, String tickerValue,
                                                                String inputDetailName, String uri, String screenTitle,
                                                                String content, String inputTitleName, BigDecimal sellAmount,
                                                                String hint, String inputTitleValue,
                                                                BigDecimal minValue, BigDecimal maxValue,
                                                                String exceedMaxWarning, int maxLength,
                                                                String belowMinimumWarning,
                                                                String mustBeMonetaryWarning,
                                                                String liquidationWarning, String saveLabel);

        /**
         * Only the fund's details content is passed on, because a blocked fund offers no amount
         * entry.
         */
        void onInvestmentsOneTimeTransferSellCustomBlockedItemSelected(String uri, String screenTitle, String content);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Stored in the inherited view field, which bindScreen and the refresh methods use to find
        // child views.
        view = inflater.inflate(R.layout.fragment_investmentsonetimetransfersellcustom, container, false);
        // Setup recyclerview item decoration to be a divider
        final RecyclerView recyclerview = view.findViewById(R.id.recyclerview_investmentsonetimetransfersellcustom_currentfunds);
        recyclerview.addItemDecoration(new DividerItemDecoration(view.getContext(), DividerItemDecoration.VERTICAL));

        // Setup recyclerview layout manager
        final LinearLayoutManager layoutManager = new LinearLayoutManager(view.getContext());
        recyclerview.setLayoutManager(layoutManager);

        // Setup adapter
        final OneTimeTransferSellCustomAdapter adapter = new OneTimeTransferSellCustomAdapter();
        // The adapter is not kept in a field; refreshRecyclerViewBasedOnScreen gets it back from
        // the RecyclerView and does nothing if none is set, so it is attached here before binding
        // starts.
        recyclerview.setAdapter(adapter);

        // Bind
        bindScreen();

        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Notifies the host on every resume; this throws if setListener has not been called yet.
        mInvestmentsOneTimeTransferSellCustomListener.onInvestmentsOneTimeTransferSellCustomResume();
    }

    public void setListener(InvestmentsOneTimeTransferSellCustomListener listener)
    {
        mInvestmentsOneTimeTransferSellCustomListener = listener;
    }

    //region bindScreen()-related methods
    @Override
    public void bindScreen(Screen screen)
    {
        // A null screen is ignored, and any screen stored earlier is kept.
        if (screen == null)
        {
            return;
        }

        // The screen is stored before the view check, so a screen that arrives before onCreateView
        // is still kept, while the view-dependent binding below is skipped until a view exists.
        this.screen = screen;

        if (view == null)
        {
            return;
        }

        // Track screen with analytics
        AnalyticsTracker.getInstance().trackScreen(screen.analyticsScreenName);

        // Bind the current funds section
        final TextView textviewCurrentFundsTitle = view.findViewById(R.id.textview_investmentsonetimetransfersellcustom_currentfundstitle);
        ThemeViewHelper.tintCardHeader(textviewCurrentFundsTitle);
        final String currentFundsTitle = ResourceQuery.getFirstList("InvestmentsOneTimeTransferSellCustomForm", screen).title;
        textviewCurrentFundsTitle.setText(currentFundsTitle);
        final MaterialCardView currentFundsMaterialCardView = view.findViewById(R.id.cardview_investmentsonetimetransfersellcustom_currentfunds);
        ThemeViewHelper.tintCardView(currentFundsMaterialCardView);

        // Bind the total field
        final TextView textViewTotalLabel = view.findViewById(R.id.textview_investmentsonetimetransfersellcustom_totallabel);
        final String totalLabel = ResourceQuery.getFirstListItemFirstLineName("InvestmentsOneTimeTransferSellCustomTotal", screen);
        textViewTotalLabel.setText(totalLabel);

        // Bind the next step button
        final MaterialButton button = view.findViewById(R.id.button_investmentsonetimetransfersellcustom_next);
        ThemeViewHelper.tintRaisedButton(button);

        final String title = ResourceQuery.getFirstListItemFirstLineName("InvestmentsOneTimeTransferSellCustomNext", screen);
        button.setText(title);

        // The lambda parameter shadows the view field; handleNextButtonClick ignores it.
        button.setOnClickListener((final View view) -> handleNextButtonClick(view));

        // Builds the fund rows, the total and the next button's enabled state from the screen just
        // stored, before the base class binds its own elements.
        refreshViewBasedOnScreen();

        // Show the custodian disclaimer text
        setupCustodianDisclaimerText(screen);

        // Now that we've bound the screen-specific view elements, call the super implementation of this method, so they can be
        // bound too
        super.bindScreen(screen);
    }

    /**
     * Returns null because the fund rows are shown by the RecyclerView adapter set up in
     * onCreateView.
     */
    @Override
    BaseAdapter getNewBaseAdapter(List<ScreenList> screenLists)
    {
        return null;
    }

    @Override
    public ListView getListView()
    {
        return null;
    }

    private void handleNextButtonClick(View view)
    {
        // The intent carries the current screen, including any amounts written by
        // setInputTextFieldValueUsingSellDollarAmount.
        final Intent intent = ScreenIntents.createIntent(getContext(), screen, InvestmentsOneTimeTransferSellCustomTransactionSummaryActivity.class);
        startActivity(intent);
    }
    //endregion

    //region refresh...BasedOnScreen() methods
    // Refresh the entire view
    private void refreshViewBasedOnScreen()
    {
        // The rows are rebuilt first, then the total is summed by TextInputErrorHelper over the
        // text field of every InvestmentsOneTimeTransferSellFund list, so the row amounts and the
        // total come from the same screen state.
        refreshRecyclerViewBasedOnScreen();
        final BigDecimal totalDollarAmount = TextInputErrorHelper.getTotalAmount(screen, "InvestmentsOneTimeTransferSellFund", "InvestmentsOneTimeTransferSellFundText");
        refreshViewBasedOnTotalDollarAmount(totalDollarAmount);
    }

    private void refreshRecyclerViewBasedOnScreen()
    {
        final RecyclerView recyclerView = view.findViewById(R.id.recyclerview_investmentsonetimetransfersellcustom_currentfunds);
        final OneTimeTransferSellCustomAdapter adapter = (OneTimeTransferSellCustomAdapter) recyclerView.getAdapter();

        if (adapter == null)
        {
            return;
        }

        // Clears the old rows so that each refresh replaces the list instead of adding to it.
        adapter.clear();

        List<ScreenList> investmentsOneTimeTransferSellFundLists = ResourceQuery.getLists("InvestmentsOneTimeTransferSellFund", screen);

        // One pass per fund list, in screen order; each fund yields at most one row.
        for (ScreenList screenList : investmentsOneTimeTransferSellFundLists)
        {
            //region Bind a single sell fund
            final String name = ResourceQuery.getFirstListItemFirstLineName("InvestmentsOneTimeTransferSellFundName", screenList);
            // Every fund, blocked or not, must have an input-details item, because requireNonNull
            // throws otherwise.
            final ListItem detailsListItem = Objects.requireNonNull(ResourceQuery.getFirstListItem("InvestmentsOneTimeTransferSellFundInputDetails", screenList));
            final String detailsUri = detailsListItem.uri;
            final String detailsScreenTitle = detailsListItem.screenTitle;
            final String detailsContent = detailsListItem.content;
            final String detailsInputDetailName = ResourceQuery.getFirstLineName(detailsListItem);

            final ListItem balanceListItem = ResourceQuery.getFirstListItem("InvestmentsOneTimeTransferSellFundSubtitle", screenList);
            final String balanceLabel = ResourceQuery.getFirstLineName(balanceListItem);
            final String balance = ResourceQuery.getFirstLineValue(balanceListItem);

            final ListItem inputTitleListItem = ResourceQuery.getFirstListItem("InvestmentsOneTimeTransferSellFundInputTitle", screenList);
            final String inputTitleLabel = ResourceQuery.getFirstLineName(inputTitleListItem);
            final String inputTitleValue = ResourceQuery.getFirstLineValue(inputTitleListItem);

            final ListItem balanceInputListItem = ResourceQuery.getFirstListItem("InvestmentsOneTimeTransferSellFundInputBalance", screenList);
            final String inputBalanceLabel = ResourceQuery.getFirstLineName(balanceInputListItem);
            final String inputBalanceValue = ResourceQuery.getFirstLineValue(balanceInputListItem);

            final ListItem tickerInputListItem = ResourceQuery.getFirstListItem("InvestmentsOneTimeTransferSellFundInputTicker", screenList);
            final String inputTickerLabel = ResourceQuery.getFirstLineName(tickerInputListItem);
            final String inputTickerValue = ResourceQuery.getFirstLineValue(tickerInputListItem);

            final String exceedMaxWarning = ResourceQuery.getFirstListItemFirstLineName("InvestmentsOneTimeTransferSellFundInputWarningExceedMax", screenList);
            final String belowMinimumWarning = ResourceQuery.getFirstListItemFirstLineName("InvestmentsOneTimeTransferSellFundInputWarningBelowMinimum", screenList);
            final String mustBeMonetaryWarning = ResourceQuery.getFirstListItemFirstLineName("InvestmentsOneTimeTransferSellFundInputWarningMustBeMonetary", screenList);
            final String liquidationWarning = ResourceQuery.getFirstListItemFirstLineName("InvestmentsOneTimeTransferSellFundInputWarningLiquidation", screenList);
            final String saveLabel = ResourceQuery.getFirstListItemFirstLineName("InvestmentsOneTimeTransferSellFundInputSave", screenList);

            // Whether this item is present alone decides the row type; a blocked fund's text field
            // and amount are never read.
            final ListItem blockedListItem = ResourceQuery.getFirstListItem("InvestmentsOneTimeTransferSellFundBlocked", screenList);

            // Fund is blocked
            if (blockedListItem != null)
            {
                // The first line's name is used as the reason shown on the blocked row.
                final String reason = ResourceQuery.getFirstLineName(blockedListItem);

                // Blocked item click listener
                View.OnClickListener listener = view -> this.mInvestmentsOneTimeTransferSellCustomListener.onInvestmentsOneTimeTransferSellCustomBlockedItemSelected(detailsUri, detailsScreenTitle, detailsContent);

                // Create the blocked item
                final OneTimeTransferSellCustomAdapter.SellBlockedItem sellBlockedItem = new OneTimeTransferSellCustomAdapter.SellBlockedItem(name, balanceLabel, reason, listener);
                adapter.addBlockedItem(sellBlockedItem);
            }
            else // Fund is not blocked
            {
                // Get the current sell dollar amount from the text field
                final ListItem textFieldListItem = TextInputErrorHelper.findListItem(screenList, "InvestmentsOneTimeTransferSellFundText");
                // A fund that is not blocked but has no amount text field gets no row at all.
                if (textFieldListItem == null) continue;

                // The amount is read once here and captured by the click listener below, so after
                // an amount changes the list has to be rebuilt before a click passes on the new
                // value.
                final BigDecimal sellAmount = TextInputErrorHelper.getAmount(textFieldListItem);

                // Save data for the listener
                final String textFieldContent = textFieldListItem.content; // Textbox
                // Assumes the item carries an input with a text field; if either is null this
                // throws.
                final String textFieldHint = textFieldListItem.input.textField.hint;
                final BigDecimal textFieldMinValue = AmountHelper.parseAmount(textFieldListItem.input.textField.minValue);
                final BigDecimal textFieldMaxValue = AmountHelper.parseAmount(textFieldListItem.input.textField.maxValue);
                final int textFieldMaxLength = textFieldListItem.input.textField.maxLength;

                // Sell item click listener
                View.OnClickListener listener = view -> mInvestmentsOneTimeTransferSellCustomListener
                        .onInvestmentsOneTimeTransferSellCustomItemSelected(name, textFieldContent, inputBalanceLabel, inputBalanceValue, inputTickerLabel, inputTickerValue, detailsInputDetailName, detailsUri, detailsScreenTitle, detailsContent, inputTitleLabel, sellAmount, textFieldHint, inputTitleValue, textFieldMinValue, textFieldMaxValue, exceedMaxWarning, textFieldMaxLength, belowMinimumWarning, mustBeMonetaryWarning, liquidationWarning, saveLabel);

                // Create the sell item
                final OneTimeTransferSellCustomAdapter.SellItem sellItem = new OneTimeTransferSellCustomAdapter.SellItem(name, balanceLabel, sellAmount, balance, listener);
                // The row shows the fund name, the balance label, the current sell amount and the
                // balance value.
                adapter.addSellItem(sellItem);
            }
            //endregion
        }
    }

    // Refresh the total dollar amount
    private void refreshViewBasedOnTotalDollarAmount(final BigDecimal totalDollarAmount)
    {
        final TextView totalAmountTextView = view.findViewById(R.id.textview_investmentsonetimetransfersellcustom_totaldollaramount);

        // Bind total amount
        totalAmountTextView.setText(CurrencyFormatter.format(totalDollarAmount));

        // Enable/disable button
        final MaterialButton button = view.findViewById(R.id.button_investmentsonetimetransfersellcustom_next);
        // For example, a total of 0 from all funds disables the button, while a total of 25.00
        // enables it.
        button.setEnabled(AmountHelper.isPositive(totalDollarAmount));
    }

    // Set the text field value from the given sell dollar amount and refresh the view
    public void setInputTextFieldValueUsingSellDollarAmount(String textFieldProperty, BigDecimal sellDollarAmount)
    {
        // Looks up the first list item matching textFieldProperty anywhere in the screen;
        // requireNonNull throws if none matches.
        ListItem textFieldListItem = Objects.requireNonNull(ResourceQuery.getFirstListItem(textFieldProperty, screen));
        // A zero amount counts as liquidation: the field is cleared to null instead of storing a
        // formatted zero, while 1250.5 is stored as the string returned by
        // CurrencyFormatter.formatAmount.
        final boolean dollarAmountIsLiquidation = AmountHelper.isZero(sellDollarAmount);
        final String displayString = dollarAmountIsLiquidation ? null : CurrencyFormatter.formatAmount(sellDollarAmount);

        // Set text field value
        textFieldListItem.input.textField.setValue(displayString);

        // Refresh the entire view
        refreshViewBasedOnScreen();
    }
    //endregion

    private void setupCustodianDisclaimerText(Screen screen)
    {
        //region Show disclaimer
        final TextView disclaimerTextView = view.findViewById(R.id.textview_investmentsonetimetransfersellcustom_custodiandisclaimer);

        //region Set text based on screen
        String htmlCustodianDisclaimerText = ResourceQuery.getFirstListItemFirstLineName("InvestmentsCustodianDisclaimerText", screen);
        int visibility;

        // A null or empty disclaimer hides the text view; no text is set in that case.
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
        //endregion
    }
}

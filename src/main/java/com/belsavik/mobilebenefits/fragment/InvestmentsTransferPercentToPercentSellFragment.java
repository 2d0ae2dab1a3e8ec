/*
 * Builds the sell-side fund list from the bound Screen and keeps the chosen percents inside that
 * Screen. bindScreen stores the screen and, once the view exists, fills a RecyclerView through
 * FundAdapter. Tapping a sellable row hands that fund's labels, bounds and current percent to the
 * listener. The chosen value comes back through setInputTextFieldValueUsingSellPercent, which
 * writes it into the screen's input and rebuilds the rows and the Next state. Next then starts the
 * buy activity with that same screen, and the listener must be set before the fragment resumes.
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
import com.belsavik.mobilebenefits.activity.InvestmentsTransferPercentToPercentBuyActivity;
import com.belsavik.mobilebenefits.activity.ScreenActivity;
import com.belsavik.mobilebenefits.adapter.FundAdapter;
import com.belsavik.mobilebenefits.bel.R;
import com.belsavik.mobilebenefits.analytics.AnalyticsTracker;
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
 * Lists the funds that can be sold from on the current screen. Funds with a blocked item show as
 * blocked rows. The rest become sellable rows that open the percent entry screen. Next is enabled
 * only once some sell percent holds a value.
 */
public class InvestmentsTransferPercentToPercentSellFragment extends ScreenBaseFragment {
    //region Fields
    private InvestmentsTransferPercentToPercentSellListener mInvestmentsTransferPercentToPercentSellListener;
    //endregion

    //region Event Listeners
    private void handleNextButtonClick(View view) {
        // The intent carries the current screen, which already holds every percent written back
        // through setInputTextFieldValueUsingSellPercent.
        Intent intent = ScreenIntents.createIntent(getContext(), screen, InvestmentsTransferPercentToPercentBuyActivity.class);
        startActivity(intent);
    }
    //endregion

    //region Getters & Setters
    @Override
    public ListView getListView() {
        // Rows are shown in a RecyclerView backed by FundAdapter, so no ListView is offered.
        return null;
    }
    //endregion

    //region Private Methods
    private void refreshRecyclerViewBasedOnScreen() {
        // view and screen are inherited fields; this lookup needs onCreateView to have set view.
        RecyclerView currentFundsRecyclerView = view.findViewById(R.id.recyclerview_investmentstransferpercenttopercentsell_currentfunds);
        FundAdapter fundAdapter = (FundAdapter) currentFundsRecyclerView.getAdapter();
        // The adapter is attached in onCreateView; without it there is nothing to fill, so the
        // rebuild is skipped.
        if (fundAdapter == null) {
            return;
        }
        // Rows are rebuilt from scratch on every refresh, so a changed percent replaces the old
        // row instead of adding a second one.
        fundAdapter.clearItems();

        // Each list of this type is a candidate for one row, in the order the screen returns the
        // lists.
        List<ScreenList> listsFrom = ResourceQuery.getLists("InvestmentsTransferFromFund", screen);
        for (ScreenList listFrom : listsFrom) {
            // From Fields
            ListItem listItemFromName = ResourceQuery.getFirstListItem("InvestmentsTransferFromFundName", listFrom);
            String fromName = ResourceQuery.getFirstLineName(listItemFromName);

            // Details Button
            ListItem listItemDetails = ResourceQuery.getFirstListItem("InvestmentsTransferFromFundDetails", listFrom);
            // Every fund list must carry a details item; if one is missing, this throws and stops
            // the whole rebuild.
            Objects.requireNonNull(listItemDetails);
            String detailsButtonUri = listItemDetails.uri;
            String detailsButtonScreenTitle = listItemDetails.screenTitle;
            String detailsButtonListItemContent = listItemDetails.content;
            String detailsButtonLabel = ResourceQuery.getFirstLineName(listItemDetails);

            // Subtitle
            ListItem listItemFromSubtitle = ResourceQuery.getFirstListItem("InvestmentsTransferFromFundSubtitle", listFrom);
            String subtitleLabel = ResourceQuery.getFirstLineName(listItemFromSubtitle);
            String subtitleValue = ResourceQuery.getFirstLineValue(listItemFromSubtitle);

            // Sell Value
            ListItem listItemFromSellValue = ResourceQuery.getFirstListItem("InvestmentsTransferFromFundInputTitle", listFrom);
            String title = ResourceQuery.getFirstLineName(listItemFromSellValue);
            // The value of the input-title line becomes the helper text on the entry screen, while
            // the hint comes from the text field itself.
            String sellValueHintText = ResourceQuery.getFirstLineValue(listItemFromSellValue);

            // Current Balance
            ListItem listItemFromBalance = ResourceQuery.getFirstListItem("InvestmentsTransferFromFundInputBalance", listFrom);
            String currentBalanceLabel = ResourceQuery.getFirstLineName(listItemFromBalance);
            String currentBalance = ResourceQuery.getFirstLineValue(listItemFromBalance);

            // Ticker Symbol
            ListItem listItemFromTickerSymbol = ResourceQuery.getFirstListItem("InvestmentsTransferFromFundInputTicker", listFrom);
            String tickerLabel = ResourceQuery.getFirstLineName(listItemFromTickerSymbol);
            String tickerSymbol = ResourceQuery.getFirstLineValue(listItemFromTickerSymbol);

            // A blocked item takes precedence, so such a fund gets a blocked row even if it also
            // has a percent field.
            ListItem listItemFundBlocked = ResourceQuery.getFirstListItem("InvestmentsTransferFromFundBlocked", listFrom);
            if (listItemFundBlocked != null) {
                // Fund Blocked
                String fundBlockedLabel = ResourceQuery.getFirstLineName(listItemFundBlocked);

                // Fund Item
                View.OnClickListener onClickListener = view -> mInvestmentsTransferPercentToPercentSellListener.onInvestmentsTransferPercentToPercentSellBlockedItemSelected(detailsButtonUri, detailsButtonScreenTitle, detailsButtonListItemContent);
                // Tapping a blocked row only forwards the details values; no percent entry is
                // offered for it.
                FundAdapter.BlockedFundItem blockedFundItem = new FundAdapter.BlockedFundItem(
                        fromName,
                        subtitleLabel,
                        fundBlockedLabel,
                        onClickListener
                );
                fundAdapter.addItem(blockedFundItem);
            } else {
                // Sell Percent
                String sellPercentType = "InvestmentsTransferFromFundText";
                // A fund with neither a blocked item nor this text item gets no row at all.
                ListItem listItemFromSellPercent = TextInputErrorHelper.findListItem(listFrom, sellPercentType);
                if (listItemFromSellPercent != null) {
                    String listItemContent = listItemFromSellPercent.content;
                    TextFieldInput sellPercentInput = listItemFromSellPercent.input.textField;
                    double sellPercentMinValue = sellPercentInput.minValue;
                    double sellPercentMaxValue = sellPercentInput.maxValue;
                    int sellPercentMaxLength = sellPercentInput.maxLength;
                    String sellPercentHint = sellPercentInput.hint;
                    // The stored percent as an int. It is passed both to the row and, as the
                    // initial value, to the entry screen.
                    int sellPercentChoice = TextInputErrorHelper.getIntInputValue(listItemFromSellPercent);

                    // Fund Item
                    View.OnClickListener onClickListener = view -> mInvestmentsTransferPercentToPercentSellListener.onInvestmentsTransferPercentToPercentSellItemSelected(
                            fromName,
                            listItemContent,
                            currentBalanceLabel,
                            currentBalance,
                            tickerLabel,
                            tickerSymbol,
                            detailsButtonLabel,
                            detailsButtonUri,
                            detailsButtonScreenTitle,
                            detailsButtonListItemContent,
                            title,
                            sellPercentChoice,
                            sellPercentHint,
                            sellValueHintText,
                            sellPercentMinValue,
                            sellPercentMaxValue,
                            sellPercentMaxLength
                    );
                    // The click lambda captured this iteration's locals, so each row reports its
                    // own fund's values.
                    FundAdapter.SellableFundItem sellableFundItem = new FundAdapter.SellableFundItem(
                            fromName,
                            subtitleLabel,
                            sellPercentChoice,
                            subtitleValue,
                            onClickListener
                    );
                    fundAdapter.addItem(sellableFundItem);
                }
            }
        }
    }

    private void refreshViewBasedOnHasAnySellValues(boolean hasAnySellValues) {
        MaterialButton nextButton = view.findViewById(R.id.button_investmentstransferpercenttopercentsell_next);
        // Next follows the flag directly, so it is disabled again once every percent is back to 0.
        nextButton.setEnabled(hasAnySellValues);
    }

    private void refreshViewBasedOnScreen() {
        // Rows are rebuilt before Next is updated, and both read the same screen.
        refreshRecyclerViewBasedOnScreen();

        // Next Button: a sell percent entered in any from-fund (zero is stored as no value)
        boolean hasAnySellValues = TextInputErrorHelper.getTotalPercent(screen, "InvestmentsTransferFromFund", "InvestmentsTransferFromFundText") > 0;
        refreshViewBasedOnHasAnySellValues(hasAnySellValues);
    }

    private void setupCustodianDisclaimerText(Screen screen) {
        TextView custodianDisclaimerTextView = view.findViewById(R.id.textview_investmentstransferpercenttopercentsell_custodiandisclaimer);
        String custodianDisclaimerText = ResourceQuery.getFirstListItemFirstLineName("InvestmentsCustodianDisclaimerText", screen);
        // With no disclaimer text the view is hidden and takes no space.
        if (TextUtils.isEmpty(custodianDisclaimerText)) {
            custodianDisclaimerTextView.setVisibility(View.GONE);
        } else {
            custodianDisclaimerTextView.setVisibility(View.VISIBLE);
            // The context is cast to ScreenActivity, so the hosting activity must be one.
            custodianDisclaimerTextView.setText(HtmlLinkHelper.linkifyHtml(custodianDisclaimerText, (ScreenActivity) getContext()));
            // LinkMovementMethod lets the links produced by linkifyHtml respond to taps.
            custodianDisclaimerTextView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
    //endregion

    //region Overriden Methods
    @Override
    BaseAdapter getNewBaseAdapter(List<ScreenList> screenLists) {
        // No BaseAdapter is used, for the same reason getListView returns null.
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_investmentstransferpercenttopercentsell, container, false);

        RecyclerView currentFundsRecyclerView = view.findViewById(R.id.recyclerview_investmentstransferpercenttopercentsell_currentfunds);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(view.getContext(), DividerItemDecoration.VERTICAL);
        currentFundsRecyclerView.addItemDecoration(itemDecoration);
        RecyclerView.LayoutManager currentFundsRecyclerViewLayoutManager = new LinearLayoutManager(view.getContext());
        currentFundsRecyclerView.setLayoutManager(currentFundsRecyclerViewLayoutManager);
        FundAdapter fundAdapter = new FundAdapter();
        // The adapter is attached before binding, so refreshRecyclerViewBasedOnScreen finds it and
        // fills the rows.
        currentFundsRecyclerView.setAdapter(fundAdapter);

        // Runs after view is assigned, so the binding can reach the inflated views.
        bindScreen();
        return view;
    }

    @Override
    public void bindScreen(Screen screen) {
        // A null screen is ignored, and the previously bound screen stays in place.
        if (screen == null) {
            return;
        }

        // Stored before the view check, so a screen that arrives before onCreateView is kept for
        // later binding.
        this.screen = screen;

        if (view == null) {
            return;
        }

        // Tracked on every bind, including a rebind of the same screen.
        AnalyticsTracker.getInstance().trackScreen(screen.analyticsScreenName);

        // Current funds title and card
        TextView currentFundsTitle = view.findViewById(R.id.textview_investmentstransferpercenttopercentsell_currentfundstitle);
        ThemeViewHelper.tintCardHeader(currentFundsTitle);
        MaterialCardView currentFundsCardView = view.findViewById(R.id.cardview_investmentstransferpercenttopercentsell_currentfunds);
        ThemeViewHelper.tintCardView(currentFundsCardView);

        // Next Button
        MaterialButton nextButton = view.findViewById(R.id.button_investmentstransferpercenttopercentsell_next);
        ThemeViewHelper.tintRaisedButton(nextButton);
        nextButton.setOnClickListener(v -> handleNextButtonClick(v));

        // Needs both the screen stored above and the non-null view checked earlier.
        refreshViewBasedOnScreen();

        setupCustodianDisclaimerText(screen);

        // The base class binding runs last, after this fragment's own views are set up.
        super.bindScreen(screen);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume; the listener must already be set.
        mInvestmentsTransferPercentToPercentSellListener.onInvestmentsTransferPercentToPercentSellResume();
    }
    //endregion

    //region Other Methods
    public void setInputTextFieldValueUsingSellPercent(String type, int sellPercent) {
        // type must name a list item present in the screen; a missing one throws before anything
        // is changed.
        ListItem listItem = Objects.requireNonNull(ResourceQuery.getFirstListItem(type, screen));
        // 0 clears the value to null so the fund counts as having no input for the Next button.
        // Any other value is formatted, for example 25 becomes formatInteger(25). This pairs with
        // the entry screen, where an empty field saves as 0.
        String sellPercentString = sellPercent == 0
                ? null
                : CurrencyFormatter.formatInteger(sellPercent);
        // Writes into the screen's own input, so the value is present when Next hands the screen
        // on.
        listItem.input.textField.setValue(sellPercentString);

        // Rebuilds the rows and the Next state so the new percent shows at once.
        refreshViewBasedOnScreen();
    }

    public void setListener(InvestmentsTransferPercentToPercentSellListener investmentsTransferPercentToPercentSellInterface) {
        // Stores the single listener; a later call replaces it.
        mInvestmentsTransferPercentToPercentSellListener = investmentsTransferPercentToPercentSellInterface;
    }
    //endregion

    //region Interfaces
    public interface InvestmentsTransferPercentToPercentSellListener {
        void onInvestmentsTransferPercentToPercentSellResume();
        /**
         * Receives every value the entry screen needs, in the same order as that fragment's
         * newInstance parameters.
         */
        void onInvestmentsTransferPercentToPercentSellItemSelected(
                String fundName,
                String fundListItemContentWithId,
                String currentBalanceLabel,
                String currentBalance,
                String tickerSymbolLabel,
                String tickerSymbolValue,
                String detailsButtonLabel,
                String detailsButtonUri,
                String detailsButtonScreenTitle,
                String detailsButtonListItemContent,
                String title,
                int sellPercentInitialValue,
                String sellPercentHint,
                String sellPercentHelperText,
                double sellPercentMinValue,
                double sellPercentMaxValue,
                int sellPercentMaxLength
        );
        /**
         * Receives only the details values, because blocked funds carry no percent input.
         */
        void onInvestmentsTransferPercentToPercentSellBlockedItemSelected(String detailsButtonUri, String detailsButtonScreenTitle, String detailsButtonListItemContent);
    }
    //endregion
}

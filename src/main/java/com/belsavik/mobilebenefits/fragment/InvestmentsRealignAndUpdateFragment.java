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
import com.belsavik.mobilebenefits.adapter.RealignAndUpdateAdapter;
import com.belsavik.mobilebenefits.analytics.AnalyticsTracker;
import com.belsavik.mobilebenefits.bel.R;
import com.belsavik.mobilebenefits.util.CurrencyFormatter;
import com.belsavik.mobilebenefits.util.HtmlLinkHelper;
import com.belsavik.mobilebenefits.util.TextInputErrorHelper;
import com.belsavik.mobilebenefits.util.ThemeViewHelper;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.ListItem;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.Screen;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.ScreenList;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.TextFieldInput;
import com.belsavik.mobilebenefits.webservice.datacontract.helper.ResourceHelper;
import com.belsavik.mobilebenefits.webservice.datacontract.helper.ResourceQuery;

import java.util.List;
import java.util.Objects;

/**
 * Shows the realign election funds as a list with a running total, and submits the screen once the
 * elected percents add up to exactly 100. The host must call setListener before the fragment
 * resumes or a row is tapped, because the listener is used without a null check.
 */
public class InvestmentsRealignAndUpdateFragment extends ScreenBaseFragment {
    //
    // Callbacks for the host of this fragment:
    //

    public interface InvestmentsRealignAndUpdateListener {
        void onInvestmentsRealignAndUpdateBlockedItemSelected(String detailsButtonUri, String detailsButtonScreenTitle, String detailsButtonListItemContent);
        void onInvestmentsRealignAndUpdateItemSelected(
            String fundName, String listItemContentWithId,
            String currentBalanceLabel,  String currentBalance,
            String tickerSymbolLabel,  String tickerSymbolValue,
            String detailsButtonLabel, String detailsButtonUri, String detailsButtonScreenTitle, String detailsButtonListItemContent,
            String title,  int remainingPercent, int newPercentInitialValue,  String newPercentHint, String newPercentHelperText,
            double newPercentMinValue, double newPercentMaxValue, int newPercentMaxLength);
        void onInvestmentsRealignAndUpdateResume();
    }

    //
    // Listener set by the host of this fragment:
    //

    private InvestmentsRealignAndUpdateListener mInvestmentsRealignAndUpdateListener;

    public void setListener(InvestmentsRealignAndUpdateListener listener) {
        mInvestmentsRealignAndUpdateListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_investmentsrealignandupdate, container, false);

        // Setup the recyclerview for funds list.
        RecyclerView recyclerView = view.findViewById(R.id.recyclerview_investmentsrealignandupdate_availablefunds);
        RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(this.view.getContext(), DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.view.getContext()));
        // The adapter is attached before binding because refreshRecyclerViewBasedOnScreen leaves
        // the list empty when the RecyclerView has no adapter.
        recyclerView.setAdapter(new RealignAndUpdateAdapter());

        bindScreen();

        return view;
    }

    @Override
    public ListView getListView() {
        // Always null, because this screen lists funds in a RecyclerView, not a ListView.
        return null;
    }

    @Override
    BaseAdapter getNewBaseAdapter(List<ScreenList> screenListList) {
        // Always null for the same reason; rows come from RealignAndUpdateAdapter.
        return null;
    }

    @Override
    public void bindScreen(Screen screen) {
        // A null screen keeps the previously stored one. The screen is stored before the view
        // check, so it is kept even when no view exists yet; nothing is drawn in that case.
        if (screen == null) return;
        this.screen = screen;
        if (view == null) return;

        // Register this screen with the analytics trackers:
        AnalyticsTracker.getInstance().trackScreen(this.screen.analyticsScreenName);

        // Initialize the layout's themed views:
        TextView textViewTitle = view.findViewById(R.id.textview_investmentsrealignandupdate_availablefundstitle);
        ThemeViewHelper.tintCardHeader(textViewTitle);

        MaterialCardView cardViewAvailableFunds = view.findViewById(R.id.cardview_investmentsrealignandupdate_availablefunds);
        ThemeViewHelper.tintCardView(cardViewAvailableFunds);

        // Initialize and setup the click listener for next button:
        MaterialButton buttonNext = view.findViewById(R.id.button_investmentsrealignandupdate_next);
        ThemeViewHelper.tintRaisedButton(buttonNext);
        // Next is enabled only when the total is 100; see refreshViewBasedOnTotalPercent.
        buttonNext.setOnClickListener(v -> handleNextButtonClick(v));

        // Populate the funds list and the total percent from the screen:
        refreshViewBasedOnScreen();

        //Initialize the custodian disclaimer text view:
        setupCustodianDisclaimerText(screen);
        super.bindScreen(screen);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Notify the listener that this screen resumed.
        mInvestmentsRealignAndUpdateListener.onInvestmentsRealignAndUpdateResume();
    }

    /**
     * Writes the saved percent into the screen's text field so the form submitted by Next carries
     * it, then rebuilds the rows and the total. Throws NullPointerException when no list item
     * matches inputFieldNamePath.
     */
    public void setInputTextFieldValueUsingNewPercent(String inputFieldNamePath, int newPercentEditTextValue) {
        // Stores the investment election's input text field data in Screen for later use.
        ListItem listItem = ResourceQuery.getFirstListItem(inputFieldNamePath, screen);
        Objects.requireNonNull(listItem).input.textField.setValue(CurrencyFormatter.formatInteger(newPercentEditTextValue));

        // Refresh View
        refreshViewBasedOnScreen();
    }

    private void setupCustodianDisclaimerText(Screen screen) {
        TextView textViewCustodianDisclaimer = view.findViewById(R.id.textview_investmentsrealignandupdate_custodiandisclaimer);

        String value = ResourceQuery.getFirstListItemFirstLineName("InvestmentsCustodianDisclaimerText", screen);
        int visibility = View.VISIBLE;
        // A null or empty disclaimer hides the text view entirely.
        if (TextUtils.isEmpty(value)) {
            visibility = View.GONE;
        }
        else {
            // Apply markup and set the text view.
            CharSequence text = HtmlLinkHelper.linkifyHtml(value, (ScreenActivity) this.getContext());
            textViewCustodianDisclaimer.setText(text);

            // Make the links clickable.
            textViewCustodianDisclaimer.setMovementMethod(LinkMovementMethod.getInstance());
        }

        textViewCustodianDisclaimer.setVisibility(visibility);
    }

    private void handleNextButtonClick(View viewNextButton) {
        // Get the submit url from the first submit action.
        Uri submitUri = Objects.requireNonNull(ResourceHelper.getFirstSubmitAction(this.screen)).getUri();

        // Convert screen data into form bytes:
        byte[] formBytes = this.screen.getScreenAsFormByteArray();

        // Submit the form:
        submitForm(formBytes, submitUri, FormSubmitType.Loading);
    }

    private void refreshViewBasedOnScreen() {
        // First, remove the previous items from the adapter, and set the new ones.
        refreshRecyclerViewBasedOnScreen();

        // This total drives both the label and the Next button state.
        int totalPercent = TextInputErrorHelper.getTotalPercent(screen, "InvestmentsRealignAndUpdateElection", "InvestmentsRealignAndUpdateElectionText");
        refreshViewBasedOnTotalPercent(totalPercent);
    }

    private void refreshRecyclerViewBasedOnScreen() {
        RecyclerView recyclerView = view.findViewById(R.id.recyclerview_investmentsrealignandupdate_availablefunds);
        RealignAndUpdateAdapter adapter = (RealignAndUpdateAdapter) recyclerView.getAdapter();
        if (adapter == null) return;

        // Remove all items from the adapter.
        adapter.clear();

        List<ScreenList> screenLists = ResourceQuery.getLists("InvestmentsRealignAndUpdateElection", screen);
        for (ScreenList screenList : screenLists) {
            String fundName = ResourceQuery.getFirstLineName(ResourceQuery.getFirstListItem("InvestmentsRealignAndUpdateElectionName", screenList));

            // Details Button Items
            // First line name: details button label.
            // Uri, screen title and content: the details screen to open.
            ListItem detailsButtonListItem = ResourceQuery.getFirstListItem("InvestmentsRealignAndUpdateElectionDetails", screenList);
            // Every election list must carry a details item; a missing one throws
            // NullPointerException here.
            String detailsButtonUri = Objects.requireNonNull(detailsButtonListItem).uri;
            String detailsButtonScreenTitle = detailsButtonListItem.screenTitle;
            String detailsButtonListItemContent = detailsButtonListItem.content;
            String detailsButtonLabel = ResourceQuery.getFirstLineName(detailsButtonListItem);

            // Subtitle Items
            // First line name: subtitle.
            // First line value: subtitle value.
            ListItem listItemSubtitle = ResourceQuery.getFirstListItem("InvestmentsRealignAndUpdateElectionSubtitle", screenList);
            String subtitle = ResourceQuery.getFirstLineName(listItemSubtitle);
            String subtitleValue = ResourceQuery.getFirstLineValue(listItemSubtitle);

            // Input Items
            // First line name: input title.
            // First line value: new percent helper text.
            ListItem listItemInputTitle = ResourceQuery.getFirstListItem("InvestmentsRealignAndUpdateElectionInputTitle", screenList);
            String inputTitle = ResourceQuery.getFirstLineName(listItemInputTitle);
            String newPercentHelperText = ResourceQuery.getFirstLineValue(listItemInputTitle);

            // First line name: current balance label.
            // First line value: current balance.
            ListItem listItemInputBalance = ResourceQuery.getFirstListItem("InvestmentsRealignAndUpdateElectionInputBalance", screenList);
            String currentBalanceLabel = ResourceQuery.getFirstLineName(listItemInputBalance);
            String currentBalance = ResourceQuery.getFirstLineValue(listItemInputBalance);

            // First line name: ticker symbol label.
            // First line value: ticker symbol value.
            ListItem listItemInputTicker = ResourceQuery.getFirstListItem("InvestmentsRealignAndUpdateElectionInputTicker", screenList);
            String tickerSymbolLabel = ResourceQuery.getFirstLineName(listItemInputTicker);
            String tickerSymbolValue = ResourceQuery.getFirstLineValue(listItemInputTicker);

            // Check if fund selection is blocked or not.
            // First line name: blocked tag.
            ListItem listItemBlocked = ResourceQuery.getFirstListItem("InvestmentsRealignAndUpdateElectionBlocked", screenList);
            // A blocked election gets only its blocked row; the others get an editable row.
            if (listItemBlocked != null) {
                // Blocked Item
                String blockedTag = ResourceQuery.getFirstLineName(listItemBlocked);

                // Listener:
                View.OnClickListener onClickListener = tappedView -> mInvestmentsRealignAndUpdateListener.onInvestmentsRealignAndUpdateBlockedItemSelected(detailsButtonUri, detailsButtonScreenTitle, detailsButtonListItemContent);

                // Add item to adapter to display:
                adapter.addBlockedItem(new RealignAndUpdateAdapter.RealignAndUpdateBlockedItem(fundName, subtitle, blockedTag, onClickListener));
            } else {

            // Percent Items
            ListItem listItemPercent = TextInputErrorHelper.findListItem(screenList, "InvestmentsRealignAndUpdateElectionText");
            // A list without a percent item gets no editable row. Every value except the remaining
            // percent is captured now and stays fixed until the next refresh.
            if (listItemPercent != null) {
                String listItemContentWithId = listItemPercent.content;
                TextFieldInput textFieldInput = listItemPercent.input.textField;
                double newPercentMinValue = textFieldInput.minValue;
                double newPercentMaxValue = textFieldInput.maxValue;
                int newPercentMaxLength = textFieldInput.maxLength;
                String newPercentHint = textFieldInput.hint;
                int newPercentInitialValue = TextInputErrorHelper.getIntInputValue(listItemPercent);

                // Listener (the remaining percent is computed when the item is tapped):
                View.OnClickListener onClickListener = tappedView -> {
                    // Read at tap time so it reflects the screen as it is when the row is tapped,
                    // not when the rows were built.
                    int remainingPercent = TextInputErrorHelper.getRemainingPercent(screen,
                        "InvestmentsRealignAndUpdateElection",
                        "InvestmentsRealignAndUpdateElectionText");
                    mInvestmentsRealignAndUpdateListener.onInvestmentsRealignAndUpdateItemSelected(
                        fundName, listItemContentWithId,
                        currentBalanceLabel,  currentBalance,
                        tickerSymbolLabel,  tickerSymbolValue,
                        detailsButtonLabel, detailsButtonUri, detailsButtonScreenTitle, detailsButtonListItemContent,
                        inputTitle, remainingPercent, newPercentInitialValue,  newPercentHint, newPercentHelperText,
                        newPercentMinValue, newPercentMaxValue, newPercentMaxLength);
                };

                // Add item to adapter to display:
                adapter.addRealignItem(new RealignAndUpdateAdapter.RealignAndUpdateItem(fundName, subtitle, newPercentInitialValue, subtitleValue, onClickListener));
            }
            }
        }
    }

    private void refreshViewBasedOnTotalPercent(int percent) {
        // Total % Text View
        TextView textViewTotalPercent = view.findViewById(R.id.textview_investmentsrealignandupdate_totalpercent);
        textViewTotalPercent.setText(CurrencyFormatter.formatPercent(percent));

        // Next Button - Enable if % is 100
        MaterialButton buttonNext = view.findViewById(R.id.button_investmentsrealignandupdate_next);
        // Only exactly 100 enables Next. For example, 60 + 40 enables it, while a total of 99 or
        // 101 leaves it disabled.
        buttonNext.setEnabled(percent == 100);
    }
}

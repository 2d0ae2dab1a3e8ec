/*
 * Shows fund balances whose percent allocations the user edits, with a running total and an
 * optional disclaimer, all read from a Screen. onCreateView installs an empty RealignAdapter and
 * then binds; bindScreen keeps the screen, themes the card and Next button, and rebuilds the rows
 * and total. Row taps and resumes go to an InvestmentsRealignListener given through setListener.
 * setInputTextFieldValueUsingNewPercent writes a new percent into the screen and redraws. Next
 * sends the whole screen as form data and is enabled only while the percents add up to 100.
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
import com.belsavik.mobilebenefits.FormSubmitType;
import com.belsavik.mobilebenefits.activity.ScreenActivity;
import com.belsavik.mobilebenefits.adapter.RealignAdapter;
import com.belsavik.mobilebenefits.analytics.AnalyticsTracker;
import com.belsavik.mobilebenefits.bel.R;
import com.belsavik.mobilebenefits.util.CurrencyFormatter;
import com.belsavik.mobilebenefits.util.HtmlLinkHelper;
import com.belsavik.mobilebenefits.util.TextInputErrorHelper;
import com.belsavik.mobilebenefits.util.ThemeViewHelper;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.ListItem;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.Screen;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.ScreenList;
import com.belsavik.mobilebenefits.webservice.datacontract.helper.ResourceHelper;
import com.belsavik.mobilebenefits.webservice.datacontract.helper.ResourceQuery;

import java.util.List;
import java.util.Objects;

public class InvestmentsRealignFragment extends ScreenBaseFragment
{
    /**
     * Set through setListener and called with no null check from row clicks and onResume, so it
     * must be set before the fragment resumes.
     */
    private InvestmentsRealignListener mInvestmentsRealignListener;

    @Override
    public void bindScreen(final Screen screen)
    {
        // A null screen is ignored and leaves any earlier screen and its views as they were.
        if (screen == null)
        {
            return;
        }

        // Kept before the view check, so a screen bound before the layout is inflated is still
        // held for later.
        this.screen = screen;

        // Without an inflated view, tracking, tinting and row building are all skipped.
        if (view == null)
        {
            return;
        }

        AnalyticsTracker.getInstance().trackScreen(screen.analyticsScreenName);

        ThemeViewHelper.tintCardHeader(view.findViewById(R.id.textview_investmentsrealign_availablefundstitle));
        ThemeViewHelper.tintCardView(view.findViewById(R.id.cardview_investmentsrealign_availablefunds));
        MaterialButton buttonNext = view.findViewById(R.id.button_investmentsrealign_next);
        ThemeViewHelper.tintRaisedButton(buttonNext);
        buttonNext.setOnClickListener(this::handleNextButtonClick);

        // Rows must be rebuilt before the total so the list and the Next button show the same
        // screen state.
        refreshViewBasedOnScreen();

        setupCustodianDisclaimerText(screen);

        super.bindScreen(screen);
    }

    private void handleNextButtonClick(View view)
    {
        // The screen must carry a submit action; if it has none, requireNonNull throws
        // NullPointerException here.
        Uri serviceUri = Objects.requireNonNull(ResourceHelper.getFirstSubmitAction(screen)).getUri();

        // The form body is built from the current screen, so it includes every percent written
        // through setInputTextFieldValueUsingNewPercent.
        byte[] screenResponseData = screen.getScreenAsFormByteArray();

        submitForm(screenResponseData, serviceUri, FormSubmitType.Loading);
    }

    /**
     * Clears the adapter and adds one row for each "InvestmentsRealignBalance" list. A list with a
     * blocked item becomes a blocked row; otherwise it becomes an editable row only if it has an
     * "InvestmentsRealignBalanceText" field, and with neither it adds nothing.
     */
    private void refreshRecyclerViewBasedOnScreen()
    {
        RecyclerView recyclerView = view.findViewById(R.id.recyclerview_investmentsrealign_availablefunds);
        RealignAdapter realignAdapter = (RealignAdapter) recyclerView.getAdapter();
        // The adapter is installed in onCreateView, so when none is present the rows are left as
        // they are.
        if (realignAdapter == null)
        {
            return;
        }

        // Clearing first matters because this runs after every percent change; without it, each
        // refresh would append a second copy of every row.
        realignAdapter.clear();

        for (ScreenList realignList : ResourceQuery.getLists("InvestmentsRealignBalance", screen))
        {
            String balanceName = ResourceQuery.getFirstLineName(ResourceQuery.getFirstListItem("InvestmentsRealignBalanceName", realignList));

            // Each balance must have a details item; a balance without one makes requireNonNull
            // throw and stops the refresh.
            ListItem detailsListItem = Objects.requireNonNull(ResourceQuery.getFirstListItem("InvestmentsRealignBalanceDetails", realignList));
            String detailsUri = detailsListItem.uri;
            String detailsScreenTitle = detailsListItem.screenTitle;
            String detailsScreenDescription = detailsListItem.content;
            String detailsLabel = ResourceQuery.getFirstLineName(detailsListItem);

            ListItem subtitleListItem = ResourceQuery.getFirstListItem("InvestmentsRealignBalanceSubtitle", realignList);

            String currentPercentName = ResourceQuery.getFirstLineName(subtitleListItem);
            String currentPercentValue = ResourceQuery.getFirstLineValue(subtitleListItem);

            ListItem screenTitleNameListItem = ResourceQuery.getFirstListItem("InvestmentsRealignBalanceInputTitle", realignList);
            String screenTitleName = ResourceQuery.getFirstLineName(screenTitleNameListItem);
            String screenTitleValue = ResourceQuery.getFirstLineValue(screenTitleNameListItem);

            ListItem inputBalanceListItem = ResourceQuery.getFirstListItem("InvestmentsRealignBalanceInputBalance", realignList);
            String inputBalanceName = ResourceQuery.getFirstLineName(inputBalanceListItem);
            String inputBalanceValue = ResourceQuery.getFirstLineValue(inputBalanceListItem);

            ListItem inputTickerListItem = ResourceQuery.getFirstListItem("InvestmentsRealignBalanceInputTicker", realignList);
            String inputTickerName = ResourceQuery.getFirstLineName(inputTickerListItem);
            String inputTickerValue = ResourceQuery.getFirstLineValue(inputTickerListItem);

            // A blocked item wins over any percent field, so a blocked balance can never be edited
            // from this list.
            ListItem blockedListItem = ResourceQuery.getFirstListItem("InvestmentsRealignBalanceBlocked", realignList);
            if (blockedListItem != null)
            {
                String blockedMessage = ResourceQuery.getFirstLineName(blockedListItem);

                // Blocked rows only pass the details link, title and description to the listener.
                View.OnClickListener onClickListener = v ->
                    mInvestmentsRealignListener.onInvestmentsRealignBlockedItemSelected(detailsUri, detailsScreenTitle, detailsScreenDescription);

                realignAdapter.addBlockedItem(new RealignAdapter.RealignBlockedItem(balanceName, currentPercentName, blockedMessage, onClickListener));
            }
            else
            {
                ListItem percentListItem = TextInputErrorHelper.findListItem(realignList, "InvestmentsRealignBalanceText");

                if (percentListItem != null)
                {
                    String listItemContentWithId = percentListItem.content;

                    // The limits and length are read when the row is built and passed on unchanged
                    // to the listener.
                    double minValue = percentListItem.input.textField.minValue;
                    double maxValue = percentListItem.input.textField.maxValue;
                    int maxLength = percentListItem.input.textField.maxLength;

                    String percentHint = percentListItem.input.textField.hint;

                    // Read once per build, but rows are rebuilt after each change, so the value
                    // stays in step with the screen.
                    int currentPercent = TextInputErrorHelper.getIntInputValue(percentListItem);

                    View.OnClickListener onClickListener = v ->
                    {
                        // The remaining percent is looked up when the row is clicked, not when it is built.
                        int remainingPercent = TextInputErrorHelper.getRemainingPercent(screen, "InvestmentsRealignBalance", "InvestmentsRealignBalanceText");

                        mInvestmentsRealignListener.onInvestmentsRealignItemSelected(balanceName, listItemContentWithId, inputBalanceName, inputBalanceValue,
                            inputTickerName, inputTickerValue, detailsLabel, detailsUri, detailsScreenTitle, detailsScreenDescription, screenTitleName, remainingPercent, currentPercent,
                            percentHint, screenTitleValue, minValue, maxValue, maxLength);
                    };

                    // Each row gets its own click listener, which closes over that balance's
                    // values.
                    realignAdapter.addRealignItem(new RealignAdapter.RealignItem(balanceName, currentPercentName, currentPercent, currentPercentValue, onClickListener));
                }
            }
        }
    }

    /**
     * Used both on bind and after a percent is written, so the list and total always come from the
     * same screen.
     */
    private void refreshViewBasedOnScreen()
    {
        refreshRecyclerViewBasedOnScreen();
        // The total sums the text field of every balance list, which gives the number the Next
        // button checks.
        refreshViewBasedOnTotalPercent(TextInputErrorHelper.getTotalPercent(screen, "InvestmentsRealignBalance", "InvestmentsRealignBalanceText"));
    }

    private void refreshViewBasedOnTotalPercent(int total)
    {
        TextView totalTextView = view.findViewById(R.id.textview_investmentsrealign_totalpercent);
        totalTextView.setText(CurrencyFormatter.formatPercent(total));

        // Allocations must add up to exactly 100% before continuing
        MaterialButton nextButton = view.findViewById(R.id.button_investmentsrealign_next);
        // For example, balances of 60 and 35 give 95 and keep Next disabled, while 60 and 40 give
        // 100 and enable it.
        nextButton.setEnabled(total == 100);
    }

    /**
     * A null or empty disclaimer hides the text view; otherwise the HTML is turned into clickable
     * text and shown.
     */
    private void setupCustodianDisclaimerText(Screen screen)
    {
        TextView textView = view.findViewById(R.id.textview_investmentsrealign_custodiandisclaimer);

        String disclaimerText = ResourceQuery.getFirstListItemFirstLineName("InvestmentsCustodianDisclaimerText", screen);

        if (TextUtils.isEmpty(disclaimerText))
        {
            textView.setVisibility(View.GONE);
            return;
        }

        // The cast requires the fragment to be hosted by a ScreenActivity, or it throws
        // ClassCastException.
        CharSequence formattedText = HtmlLinkHelper.linkifyHtml(disclaimerText, (ScreenActivity) getContext());
        textView.setText(formattedText);

        // Without LinkMovementMethod, taps on the links in the text would not be handled.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setVisibility(View.VISIBLE);
    }

    /**
     * The first item of the list named by listCode must exist, or requireNonNull throws. After the
     * value is stored as a formatted integer, the rows, total and Next state are rebuilt from it.
     */
    public void setInputTextFieldValueUsingNewPercent(String listCode, int newValue)
    {
        ListItem listItem = Objects.requireNonNull(ResourceQuery.getFirstListItem(listCode, screen));
        listItem.input.textField.setValue(CurrencyFormatter.formatInteger(newValue));

        refreshViewBasedOnScreen();
    }

    /**
     * Returns no adapter because rows are shown in the RecyclerView, not through a BaseAdapter.
     */
    @Override
    BaseAdapter getNewBaseAdapter(List<ScreenList> listItems)
    {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Stored in the shared view field that bindScreen and the refresh methods read.
        view = inflater.inflate(R.layout.fragment_investmentsrealign, container, false);

        RecyclerView recyclerView = view.findViewById(R.id.recyclerview_investmentsrealign_availablefunds);

        DividerItemDecoration itemDecoration = new DividerItemDecoration(view.getContext(), DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(itemDecoration);

        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));

        // The adapter must be in place before bindScreen runs, since the row refresh returns early
        // when it finds none.
        RecyclerView.Adapter<?> adapter = new RealignAdapter();
        recyclerView.setAdapter(adapter);

        bindScreen();

        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // The listener is told each time the fragment comes back to the foreground.
        mInvestmentsRealignListener.onInvestmentsRealignResume();
    }

    public void setListener(InvestmentsRealignListener listener)
    {
        mInvestmentsRealignListener = listener;
    }

    /**
     * No ListView exists in this layout, so none is returned.
     */
    @Override
    public ListView getListView()
    {
        return null;
    }

    /**
     * Callbacks to the host for blocked-row taps, editable-row taps and resume.
     */
    public interface InvestmentsRealignListener
    {
        void onInvestmentsRealignBlockedItemSelected(String detailsUri, String detailsScreenTitle, String detailsScreenDescription);
        /**
         * Percent values are whole numbers, while the field's allowed range comes as doubles.
         */
        void onInvestmentsRealignItemSelected(String balanceName, String listItemContentWithId, String inputBalanceName, String inputBalanceValue,
                                              String inputTickerName, String inputTickerValue, String detailsLabel, String detailsUri, String detailsScreenTitle, String detailsScreenDescription,
                                              String screenTitleName, int remainingPercent, int currentPercent,
                                              String percentHint, String screenTitleValue, double minValue, double maxValue, int maxLength);

        void onInvestmentsRealignResume();
    }
}

/*
 * Builds the investments dashboard from a server-supplied Screen as five cards: investments, cash,
 * elections, portfolio and custodian disclaimer. Each card is filled from lists and list items
 * looked up by key through ResourceQuery. onCreateView inflates the layout, gives both recycler
 * views a layout manager, a divider and an empty adapter, then calls bindScreen(). bindScreen
 * stores the screen and, once the view exists, records the analytics screen name, runs each card
 * setup and then defers to the superclass. Buttons navigate through the hosting
 * InvestmentsDashboardActivity, and some cards or rows are hidden when their data is missing or
 * empty.
 */
package com.belsavik.mobilebenefits.fragment;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.belsavik.mobilebenefits.FragmentType;
import com.belsavik.mobilebenefits.activity.BaseActivity;
import com.belsavik.mobilebenefits.activity.InvestmentsDashboardActivity;
import com.belsavik.mobilebenefits.activity.ScreenActivity;
import com.belsavik.mobilebenefits.adapter.ElectionsAdapter;
import com.belsavik.mobilebenefits.adapter.PortfolioAdapter;
import com.belsavik.mobilebenefits.analytics.AnalyticsTracker;
import com.belsavik.mobilebenefits.bel.R;
import com.belsavik.mobilebenefits.util.HtmlLinkHelper;
import com.belsavik.mobilebenefits.util.ThemeViewHelper;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.ListItem;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.Screen;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.ScreenList;
import com.belsavik.mobilebenefits.webservice.datacontract.helper.ResourceQuery;

import java.util.List;
import java.util.Objects;

/**
 * getListView and getNewBaseAdapter return null here, because the content is laid out in cards and
 * recycler views rather than a ListView.
 */
public class InvestmentsDashboardFragment extends ScreenBaseFragment {
    /**
     * Fills the cash card, which is always shown. Its title and balance are read unconditionally.
     * The auto-transfer row appears only when its amount item exists.
     */
    private void setupCashCard(Screen screen) {
        MaterialCardView cardView = view.findViewById(R.id.cardview_investmentsdashboard_cash);
        ThemeViewHelper.tintCardView(cardView);

        TextView titleTextView = view.findViewById(R.id.textview_investmentsdashboard_cashtitle);
        ThemeViewHelper.tintCardHeader(titleTextView);

        // cashList is dereferenced without a null check, so the screen must contain the
        // "InvestmentsDashboardCash" list.
        ScreenList cashList = ResourceQuery.getFirstList("InvestmentsDashboardCash", screen);
        titleTextView.setText(cashList.title);

        // cash balance
        ListItem cashBalanceListItem = ResourceQuery.getFirstListItem("InvestmentsDashboardCashBalance", screen);
        TextView cashBalanceTextView = view.findViewById(R.id.textview_investmentsdashboard_cashbalance);
        cashBalanceTextView.setText(ResourceQuery.getFirstLineValue(cashBalanceListItem));

        // auto-transfer
        LinearLayout autoTransferLinearLayout = view.findViewById(R.id.linearlayout_investmentsdashboard_cashautotransferrow);
        final ListItem autoTransferListItem = ResourceQuery.getFirstListItem("InvestmentsDashboardAutoTransferAmount", screen);
        // Without an auto-transfer amount, the whole row, including its manage button, is removed
        // from the layout.
        if (autoTransferListItem == null) {
            autoTransferLinearLayout.setVisibility(View.GONE);
        } else {
            TextView amountTextView = view.findViewById(R.id.textview_investmentsdashboard_cashautotransfer);
            amountTextView.setText(ResourceQuery.getFirstLineValue(autoTransferListItem));

            MaterialButton manageButton = view.findViewById(R.id.button_investmentsdashboard_cashautotransfer);
            ThemeViewHelper.tintMaterialButton(manageButton);
            ListItem autoInvestListItem = ResourceQuery.getFirstListItem("InvestmentsAutoInvest", screen);
            // Once the auto-transfer row is shown, the "InvestmentsAutoInvest" item is mandatory;
            // if it is missing, this throws NullPointerException and the binding stops.
            Objects.requireNonNull(autoInvestListItem);
            manageButton.setText(ResourceQuery.getFirstLineName(autoInvestListItem));
            // getActivity() is null if the fragment is detached when the click arrives, so the
            // null check skips navigation. The cast assumes the host is
            // InvestmentsDashboardActivity.
            manageButton.setOnClickListener(v -> {
                InvestmentsDashboardActivity activity = (InvestmentsDashboardActivity) getActivity();
                if (activity != null) {
                    activity.navigateTo(autoInvestListItem, BaseActivity.NavigationLevel.Other);
                }
            });
        }
    }

    /**
     * Hides the whole disclaimer card when the list is absent. Otherwise it renders the
     * disclaimer's first-line name as HTML with tappable links.
     */
    private void setupDisclaimerCard(Screen screen) {
        ScreenList disclaimerList = ResourceQuery.getFirstList("InvestmentsCustodianDisclaimer", screen);
        MaterialCardView cardView = view.findViewById(R.id.cardview_investmentsdashboard_disclaimer);
        if (disclaimerList == null) {
            cardView.setVisibility(View.GONE);
        } else {
            ThemeViewHelper.tintCardView(cardView);

            TextView titleTextView = view.findViewById(R.id.textview_investmentsdashboard_disclaimertitle);
            ThemeViewHelper.tintCardHeader(titleTextView);

            titleTextView.setText(disclaimerList.title);

            TextView disclaimerTextTextView = view.findViewById(R.id.textview_investmentsdashboard_disclaimer);
            ListItem disclaimerListItem = ResourceQuery.getFirstListItem("InvestmentsCustodianDisclaimerText", screen);
            String disclaimerText = ResourceQuery.getFirstLineName(disclaimerListItem);
            // The context is cast to ScreenActivity for the link helper. Setting
            // LinkMovementMethod is what lets the spans react to taps; without it the links render
            // but do nothing.
            disclaimerTextTextView.setText(HtmlLinkHelper.linkifyHtml(disclaimerText, (ScreenActivity) getContext()));
            disclaimerTextTextView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Shows the elections card only when its list has items. One adapter row is built per item,
     * and tapping a row navigates with that item.
     */
    private void setupElectionsCard(Screen screen) {
        ScreenList electionsList = ResourceQuery.getFirstList("InvestmentsDashboardElections", screen);
        // The list itself must be present, since .listItems is read without a null check. An empty
        // list hides the card.
        List<ListItem> electionsListItems = electionsList.listItems;
        MaterialCardView cardView = view.findViewById(R.id.cardview_investmentsdashboard_elections);
        if (electionsListItems.isEmpty()) {
            cardView.setVisibility(View.GONE);
        } else {
            // VISIBLE is set explicitly so that a rebind after an earlier empty result brings the
            // card back.
            cardView.setVisibility(View.VISIBLE);
            ThemeViewHelper.tintCardView(cardView);

            TextView titleTextView = view.findViewById(R.id.textview_investmentsdashboard_electionstitle);
            ThemeViewHelper.tintCardHeader(titleTextView);

            titleTextView.setText(electionsList.title);

            RecyclerView electionsRecyclerView = view.findViewById(R.id.recyclerview_investmentsdashboard_elections);
            // The adapter is attached in onCreateView. If it were missing, the card would show a
            // title but no rows.
            ElectionsAdapter electionsAdapter = (ElectionsAdapter) electionsRecyclerView.getAdapter();
            if (electionsAdapter != null) {
                // Clearing first keeps repeated bindScreen calls from appending duplicate rows.
                electionsAdapter.clear();
                for (final ListItem electionsListItem : electionsListItems) {
                    // Each item needs at least two lines, or get(1) throws
                    // IndexOutOfBoundsException. For example, lines [{name:"Growth mix"},
                    // {name:"Fund A", value:"40%"}] give the title "Fund A", the percentage "40%"
                    // and the description "Growth mix".
                    String electionTitleText = electionsListItem.lines.get(1).name;
                    String electionPercentageText = electionsListItem.lines.get(1).value;
                    String electionDescriptionText = ResourceQuery.getFirstLineName(electionsListItem);
                    View.OnClickListener listener = v -> {
                        InvestmentsDashboardActivity activity = (InvestmentsDashboardActivity) getActivity();
                        if (activity != null) {
                            activity.navigateTo(electionsListItem, BaseActivity.NavigationLevel.Other);
                        }
                    };
                    electionsAdapter.add(new ElectionsAdapter.ElectionItem(electionTitleText, electionPercentageText, electionDescriptionText, listener));
                }
            }
        }
    }

    /**
     * Fills the investments card, whose title, balance and as-of date are read unconditionally.
     * The details and manage buttons are each hidden when their item is absent.
     */
    private void setupInvestmentsCard(Screen screen) {
        MaterialCardView cardView = view.findViewById(R.id.cardview_investmentsdashboard_investments);
        ThemeViewHelper.tintCardView(cardView);

        TextView titleTextView = view.findViewById(R.id.textview_investmentsdashboard_investmentstitle);
        ThemeViewHelper.tintCardHeader(titleTextView);

        ScreenList investmentsList = ResourceQuery.getFirstList("InvestmentsDashboardInvestments", screen);
        titleTextView.setText(investmentsList.title);

        // investments balance
        ListItem investmentsBalanceListItem = ResourceQuery.getFirstListItem("InvestmentsDashboardInvestmentBalance", screen);
        TextView investmentsBalanceTextView = view.findViewById(R.id.textview_investmentsdashboard_investmentsbalance);
        investmentsBalanceTextView.setText(ResourceQuery.getFirstLineValue(investmentsBalanceListItem));

        // balance as of
        ListItem balanceAsOfListItem = ResourceQuery.getFirstListItem("InvestmentsDashboardInvestmentBalanceAsOfDate", screen);
        TextView balanceAsOfTextView = view.findViewById(R.id.textview_investmentsdashboard_investmentsbalanceasofdate);
        balanceAsOfTextView.setText(ResourceQuery.getFirstLineValue(balanceAsOfListItem));

        // details button
        MaterialButton detailsButton = view.findViewById(R.id.button_investmentsdashboard_investmentsdetails);
        ListItem investmentPortalListItem = ResourceQuery.getFirstListItem("InvestmentPortal", screen);
        // The "InvestmentPortal" item only controls visibility and the label. The click does not
        // pass the item; it opens the HsaInvestments fragment type with null arguments.
        if (investmentPortalListItem == null) {
            detailsButton.setVisibility(View.GONE);
        } else {
            ThemeViewHelper.tintMaterialButton(detailsButton);
            detailsButton.setText(ResourceQuery.getFirstLineName(investmentPortalListItem));
            detailsButton.setOnClickListener(v -> {
                InvestmentsDashboardActivity activity = (InvestmentsDashboardActivity) getActivity();
                if (activity != null) {
                    activity.navigateTo(null, null, FragmentType.HsaInvestments, BaseActivity.NavigationLevel.Other);
                }
            });
        }

        // manage button
        MaterialButton manageButton = view.findViewById(R.id.button_investmentsdashboard_investmentsmanageinvestments);
        final ListItem manageInvestmentsListItem = ResourceQuery.getFirstListItem("InvestmentsManage", screen);
        if (manageInvestmentsListItem == null) {
            manageButton.setVisibility(View.GONE);
        } else {
            // Unlike the details button, this one gets the raised-button tint.
            ThemeViewHelper.tintRaisedButton(manageButton);
            manageButton.setText(ResourceQuery.getFirstLineName(manageInvestmentsListItem));
            manageButton.setOnClickListener(v -> {
                InvestmentsDashboardActivity activity = (InvestmentsDashboardActivity) getActivity();
                if (activity != null) {
                    activity.navigateTo(manageInvestmentsListItem, BaseActivity.NavigationLevel.Other);
                }
            });
        }
    }

    /**
     * Works like setupElectionsCard, using the portfolio list and PortfolioAdapter. The same
     * two-line requirement applies to each item.
     */
    private void setupPortfolioCard(Screen screen) {
        ScreenList portfolioList = ResourceQuery.getFirstList("InvestmentsDashboardPortfolio", screen);
        List<ListItem> portfolioListItems = portfolioList.listItems;
        MaterialCardView cardView = view.findViewById(R.id.cardview_investmentsdashboard_portfolio);
        if (portfolioListItems.isEmpty()) {
            cardView.setVisibility(View.GONE);
        } else {
            cardView.setVisibility(View.VISIBLE);
            ThemeViewHelper.tintCardView(cardView);

            TextView titleTextView = view.findViewById(R.id.textview_investmentsdashboard_portfoliotitle);
            ThemeViewHelper.tintCardHeader(titleTextView);

            titleTextView.setText(portfolioList.title);

            RecyclerView portfolioRecyclerView = view.findViewById(R.id.recyclerview_investmentsdashboard_portfolio);
            PortfolioAdapter portfolioAdapter = (PortfolioAdapter) portfolioRecyclerView.getAdapter();
            if (portfolioAdapter != null) {
                portfolioAdapter.clear();
                for (final ListItem portfolioListItem : portfolioListItems) {
                    // The second line supplies the title (name) and percentage (value). The first
                    // line's name is the description.
                    String portfolioTitleText = portfolioListItem.lines.get(1).name;
                    String portfolioPercentageText = portfolioListItem.lines.get(1).value;
                    String portfolioDescriptionText = ResourceQuery.getFirstLineName(portfolioListItem);
                    View.OnClickListener listener = v -> {
                        InvestmentsDashboardActivity activity = (InvestmentsDashboardActivity) getActivity();
                        if (activity != null) {
                            activity.navigateTo(portfolioListItem, BaseActivity.NavigationLevel.Other);
                        }
                    };
                    portfolioAdapter.add(new PortfolioAdapter.PortfolioItem(portfolioTitleText, portfolioPercentageText, portfolioDescriptionText, listener));
                }
            }
        }
    }

    /**
     * A null screen is ignored and keeps the previous binding. The screen is stored before the
     * view check so it can be bound after inflation.
     */
    @Override
    public void bindScreen(Screen screen) {
        if (screen == null) {
            return;
        }
        this.screen = screen;

        // if the view isn't ready, return. it will be bound when the view is ready
        if (view == null) {
            return;
        }

        // Tracking
        AnalyticsTracker tracker = AnalyticsTracker.getInstance();
        tracker.trackScreen(screen.analyticsScreenName);

        // Every setup method reads the shared view field, so it must run only after inflation.
        // super.bindScreen runs last, after all cards are filled.
        setupInvestmentsCard(screen);
        setupCashCard(screen);
        setupElectionsCard(screen);
        setupPortfolioCard(screen);
        setupDisclaimerCard(screen);
        super.bindScreen(screen);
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
     * The adapters are installed before bindScreen() runs, because the elections and portfolio
     * setup fill rows only when getAdapter() returns non-null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_investmentsdashboard, container, false);

        RecyclerView electionsRecyclerView = view.findViewById(R.id.recyclerview_investmentsdashboard_elections);
        // Both recycler views scroll vertically with a divider between rows. Each gets its own
        // decoration, manager and adapter instance.
        electionsRecyclerView.addItemDecoration(new DividerItemDecoration(view.getContext(), LinearLayoutManager.VERTICAL));
        electionsRecyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        electionsRecyclerView.setAdapter(new ElectionsAdapter());

        RecyclerView portfolioRecyclerView = view.findViewById(R.id.recyclerview_investmentsdashboard_portfolio);
        portfolioRecyclerView.addItemDecoration(new DividerItemDecoration(view.getContext(), LinearLayoutManager.VERTICAL));
        portfolioRecyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        portfolioRecyclerView.setAdapter(new PortfolioAdapter());

        // If a screen was already stored before the view existed, this call binds it now.
        bindScreen();
        return view;
    }
}

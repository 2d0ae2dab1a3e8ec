/*
 * Builds the home screen from a server-sent Screen as four cards (accounts, quick links, tasks and
 * charts), each a RecyclerView whose adapter is created in onCreateView. bindScreen keeps the
 * Screen, and once the view exists it clears every adapter and refills them through the setup
 * methods. Those methods look up items by tag through ResourceQuery. Each row's click handler
 * navigates through the hosting HomeActivity. Some quick links also depend on the device: a camera
 * must exist for the scan link to appear, and Google Play services and the barcode detector are
 * checked when it is tapped. The HSA investment link also stores URIs in AppConfig for
 * HsaInvestmentsFragment to read.
 */
package com.belsavik.mobilebenefits.fragment;

import android.app.Dialog;
import android.content.Context;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.google.android.material.card.MaterialCardView;
import com.belsavik.mobilebenefits.FragmentType;
import com.belsavik.mobilebenefits.activity.BaseActivity;
import com.belsavik.mobilebenefits.activity.HomeActivity;
import com.belsavik.mobilebenefits.adapter.AccountListAdapter;
import com.belsavik.mobilebenefits.adapter.ChartsListAdapter;
import com.belsavik.mobilebenefits.adapter.QuickLinksAdapter;
import com.belsavik.mobilebenefits.adapter.TaskListAdapter;
import com.belsavik.mobilebenefits.bel.R;
import com.belsavik.mobilebenefits.core.AppConfig;
import com.belsavik.mobilebenefits.core.ConfigSettings;
import com.belsavik.mobilebenefits.dialog.ErrorDialogFragment;
import com.belsavik.mobilebenefits.util.ContentDescriptions;
import com.belsavik.mobilebenefits.util.ThemeViewHelper;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.Line;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.ListItem;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.Screen;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.ScreenList;
import com.belsavik.mobilebenefits.webservice.datacontract.helper.ResourceQuery;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends ScreenBaseFragment {
    //region Member Variables

    private AccountListAdapter mAccountAdapter;
    /**
     * Only the charts card keeps its card view and title as fields, because setupCharts hides or
     * shows the whole card and sets its title on every bind; the other cards always stay visible.
     */
    private ChartsListAdapter mChartsAdapter;
    private MaterialCardView mChartsCardView;
    private TextView mChartsTitle;
    private QuickLinksAdapter mQuickLinksAdapter;
    private TaskListAdapter mTaskAdapter;

    //endregion //Members

    //region Fragment Lifecycle

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The last two arguments ensure LayoutParams are inflated properly.
        view = inflater.inflate(R.layout.fragment_home, container, false);

        // Accounts Card Setup
        ThemeViewHelper.tintCardHeader(view.findViewById(R.id.textview_home_accounts));
        ThemeViewHelper.tintCardView(view.findViewById(R.id.cardview_home_accounts));
        mAccountAdapter = new AccountListAdapter();
        LinearLayoutManager linearLayoutManagerAccounts = new LinearLayoutManager(getActivity());
        RecyclerView recyclerViewAccounts = view.findViewById(R.id.recyclerview_home_accounts);
        // The divider decoration draws a line between rows; the same pattern repeats for each of
        // the four lists.
        recyclerViewAccounts.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        recyclerViewAccounts.setLayoutManager(linearLayoutManagerAccounts);
        recyclerViewAccounts.setAdapter(mAccountAdapter);

        // Quick Link Card Setup
        ThemeViewHelper.tintCardHeader(view.findViewById(R.id.textview_home_quicklinks));
        ThemeViewHelper.tintCardView(view.findViewById(R.id.cardview_home_quicklinks));
        mQuickLinksAdapter = new QuickLinksAdapter();
        LinearLayoutManager linearLayoutManagerQuickLinks = new LinearLayoutManager(getActivity());
        RecyclerView recyclerViewQuickLinks = view.findViewById(R.id.recyclerview_home_quicklinks);
        recyclerViewQuickLinks.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        recyclerViewQuickLinks.setLayoutManager(linearLayoutManagerQuickLinks);
        recyclerViewQuickLinks.setAdapter(mQuickLinksAdapter);

        // Task Card Setup
        ThemeViewHelper.tintCardHeader(view.findViewById(R.id.textview_home_tasks));
        ThemeViewHelper.tintCardView(view.findViewById(R.id.cardview_home_tasks));
        mTaskAdapter = new TaskListAdapter();
        LinearLayoutManager linearLayoutManagerTasks = new LinearLayoutManager(getActivity());
        RecyclerView recyclerViewTasks = view.findViewById(R.id.recyclerview_home_tasks);
        recyclerViewTasks.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        recyclerViewTasks.setLayoutManager(linearLayoutManagerTasks);
        recyclerViewTasks.setAdapter(mTaskAdapter);

        // Charts Card Setup
        mChartsCardView = view.findViewById(R.id.cardview_home_charts);
        mChartsTitle = view.findViewById(R.id.textview_home_charts);
        ThemeViewHelper.tintCardHeader(mChartsTitle);
        ThemeViewHelper.tintCardView(mChartsCardView);
        mChartsAdapter = new ChartsListAdapter();
        LinearLayoutManager linearLayoutManagerCharts = new LinearLayoutManager(getActivity());
        RecyclerView recyclerViewCharts = view.findViewById(R.id.recyclerview_home_charts);
        recyclerViewCharts.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        recyclerViewCharts.setLayoutManager(linearLayoutManagerCharts);
        recyclerViewCharts.setAdapter(mChartsAdapter);

        // The banner's spoken description joins two config strings, a description and a suffix,
        // through ContentDescriptions.combine.
        view.findViewById(R.id.imageview_home_partnerbanner).setContentDescription(
                ContentDescriptions.combine(ConfigSettings.getInstance().getString(ConfigSettings.PARTNER_BANNER_DESCRIPTION),
                        ConfigSettings.getInstance().getString(ConfigSettings.PARTNER_BANNER_DESCRIPTION_SUFFIX)));

        ContentDescriptions.applyAccessibility(view.findViewById(R.id.imageview_home_partnerbanner));

        // Populate static content.
        bindScreen();

        return view;
    }

    //endregion //Fragment Lifecycle

    //region Fragment Public Methods

    @Override
    public void bindScreen(@NonNull Screen screen) {
        // The @NonNull annotation is not enforced at run time, so a null Screen is ignored here
        // and any previously bound Screen stays in place.
        if (screen == null)
            return;

        // The Screen is stored before the view check, so a bind that comes before onCreateView
        // still keeps the data. The adapters are created only in onCreateView, so filling them
        // before then would throw a NullPointerException.
        this.screen = screen;
        if (view == null)
            return;

            // The adapters are cleared, so a repeated bind replaces the rows instead of adding to them.
            mAccountAdapter.clear();
            mQuickLinksAdapter.clear();
            mTaskAdapter.clear();
            mChartsAdapter.clear();
            // Each setup method only adds rows to its own adapter, so the order of these four
            // calls does not affect the result.
            setupAccounts(screen);
            setupQuickLinks(screen);
            setupTasks(screen);
            setupCharts(screen);

        // The base bind runs only when the view exists, because the early returns above skip it.
        super.bindScreen(screen);
    }

    //endregion //Fragment Public Methods

    //region Fragment Internal Methods

    private int getIconByChartType(String valueImageTag) {
        // valueImageTag must not be null, because switching on a null String throws a
        // NullPointerException.
        switch (valueImageTag) {
            case "PieChart":
                return R.drawable.lmlline_piechart;

            case "PercentageChart":
                return R.drawable.lmlline_percentagechart;

            default:
                // An unknown chart type gets a transparent color resource, so the row's image slot
                // is drawn empty instead of failing.
                return android.R.color.transparent;
        }
    }

    /**
     * Reports whether the device has at least one camera, for example true when getCameraIdList
     * returns a single rear camera id. It returns false when the fragment is detached (no
     * Context), when no CameraManager is returned, or when listing the cameras throws. Catching
     * Throwable means any failure simply hides the scan link.
     */
    private boolean hasCameraDevice() {
        Context context = getContext();
        if (context == null)
            return false;

        CameraManager cameraManager = (CameraManager)context.getSystemService(Context.CAMERA_SERVICE);
        if (cameraManager == null)
            return false;

        try {
            return (cameraManager.getCameraIdList().length > 0);
        }
        catch (Throwable error) {
            error.printStackTrace();
        }

        return false;
    }

    /**
     * Builds a detector limited to five one-dimensional formats only to ask whether it is
     * operational, which depends on the Play services vision component being ready on the device.
     */
    private boolean isBarcodeDetectorOperational(HomeActivity activity) {
        BarcodeDetector.Builder barcodeDetectorBuilder = new BarcodeDetector.Builder(activity);
        barcodeDetectorBuilder.setBarcodeFormats(Barcode.CODE_128 | Barcode.EAN_13 | Barcode.ITF | Barcode.UPC_A | Barcode.UPC_E);
        BarcodeDetector barcodeDetector = barcodeDetectorBuilder.build();
        boolean isOperational = barcodeDetector.isOperational();
        // The detector is built only to ask, so its native resources are released at once.
        barcodeDetector.release();
        if (!isOperational)
            return false;

        return true;
    }

    /**
     * Returns true only for ConnectionResult.SUCCESS. Otherwise it tells the user and returns
     * false. A user-resolvable problem, such as services that are out of date or disabled, gets
     * Google's resolution dialog, and its result comes back to HomeActivity under
     * REQUEST_CODE_PLAY_SERVICES. Any other problem gets a toast.
     */
    private boolean isGooglePlayServicesAvailable(HomeActivity activity) {
        GoogleApiAvailability playServicesAvailability = GoogleApiAvailability.getInstance();
        int availability = playServicesAvailability.isGooglePlayServicesAvailable(activity);
        if (availability == ConnectionResult.SUCCESS)
            return true;

        if (playServicesAvailability.isUserResolvableError(availability)) {
            Dialog dialog = playServicesAvailability.getErrorDialog(activity, availability, HomeActivity.REQUEST_CODE_PLAY_SERVICES);
            dialog.show();
        }
        else {
            activity.showToastMessage(getString(R.string.home_playservicesnotoperational));
        }

        return false;
    }

    /**
     * The checks run in order: the fragment must be attached, then Play services must be
     * available, then the barcode detector must be operational. The detector comes from Play
     * services, so the first check makes the second meaningful. Only when both pass does the scan
     * item open as a top-level screen.
     */
    private void onScanExpense(ListItem listItem) {
        HomeActivity activity = (HomeActivity)getActivity();
        if (activity == null || !isGooglePlayServicesAvailable(activity))
            return;

        if (isBarcodeDetectorOperational(activity))
            activity.navigateTo(listItem, BaseActivity.NavigationLevel.TopLevel);
        else {
            // The error dialog is shown with a null title and only the "scanner not operational"
            // message.
            ErrorDialogFragment dialog = new ErrorDialogFragment();
            dialog.setTitleAndMessage(null, getString(R.string.home_barcodescannernotoperational));
            activity.showDialogFragment(dialog);
        }
    }

    /**
     * Each "Account" item must have at least one line, because lines.get(0) is read without a
     * check. The first line gives the row's name and value. The second line's name is used only
     * when there are exactly two lines and the second is non-null; otherwise the second text is
     * "". For example, lines ("Savings", "$50.00") and ("Available") give AccountItem("Savings",
     * "$50.00", "Available").
     */
    private void setupAccounts(@NonNull Screen screen) {
        List<ListItem> listItemList = ResourceQuery.getListItems("Account", screen);
        if (listItemList != null && !listItemList.isEmpty()) {
            for (ListItem listItem : listItemList) {
                Line line1 = listItem.lines.get(0);
                String lineText2 = "";
                if (listItem.lines.size() == 2 && listItem.lines.get(1) != null)
                    lineText2 = listItem.lines.get(1).name;
                // The listener casts getActivity() at click time, not at bind time, so it uses
                // whichever activity hosts the fragment when the row is tapped.
                View.OnClickListener onClickListener = v -> ((HomeActivity)getActivity()).navigateTo(listItem, BaseActivity.NavigationLevel.TopLevel);
                mAccountAdapter.addItem(new AccountListAdapter.AccountItem(line1.name, line1.value, lineText2, onClickListener));
            }
        }
        else {
            // When there are no accounts, a single text-only row from the "NoAccounts" item takes
            // their place. If that item is also missing, the card is left empty.
            ListItem listItem = ResourceQuery.getFirstListItem("NoAccounts", screen);
            if (listItem != null) {
                Line line1 = listItem.lines.get(0);
                mAccountAdapter.addItem(new AccountListAdapter.AccountItem(line1.name));
            }
        }
    }

    private void setupCharts(@NonNull Screen screen) {
        ScreenList charts = ResourceQuery.getFirstList("Charts", screen);
        boolean showcharts = ConfigSettings.getInstance().getBoolean(ConfigSettings.SHOW_HOME_CHARTS);

        // The card is hidden when the Charts list is missing or empty, or when the
        // SHOW_HOME_CHARTS setting is off. Visibility is set on every bind because an earlier bind
        // may have hidden the card.
        if (charts == null || charts.listItems.isEmpty() || !showcharts) {
            mChartsCardView.setVisibility(View.GONE);
            return;
        }

        mChartsCardView.setVisibility(View.VISIBLE);
        mChartsTitle.setText(charts.title);

        for (ListItem item : charts.listItems) {
            int chartImage = getIconByChartType(item.lines.get(0).valueImageTag);
            String row1 = item.lines.size() > 0 ? item.lines.get(0).name : null;
            // A single-line item gives a null second row.
            String row2 = item.lines.size() > 1 ? item.lines.get(1).name : null;

            ChartsListAdapter.ChartItem chartItem = new ChartsListAdapter.ChartItem(
                    chartImage,
                    ContentDescriptions.describe(item.screenTitle),
                    row1,
                    row2,
                    view -> {
                        // A tap can arrive after the fragment detaches, so navigation is skipped
                        // when there is no activity.
                        if (getActivity() != null)
                            ((HomeActivity) getActivity()).navigateTo(item, BaseActivity.NavigationLevel.TopLevel);
                    });

            mChartsAdapter.addItem(chartItem);
        }
    }

    private void setupDashboardQuickLink(@NonNull Screen screen) {
        // Add Dashboard quick link.
        ListItem dashboardItem = ResourceQuery.getFirstListItem("Dashboard", screen);
        if (dashboardItem != null) {
            // The first line's name is both the visible label and the start of the spoken
            // description, which adds the shared quick-link suffix.
            String contentDescription = ResourceQuery.getFirstLineName(dashboardItem);

            QuickLinksAdapter.QuickLinkItem quickLinkItem = new QuickLinksAdapter.QuickLinkItem(
                    R.drawable.quicklinks_dashboard,
                    ContentDescriptions.combine(contentDescription,
                            ConfigSettings.getInstance().getString(ConfigSettings.QUICK_LINK_DESCRIPTION_SUFFIX)),
                    contentDescription,
                    v -> ((HomeActivity)getActivity()).navigateTo(dashboardItem, BaseActivity.NavigationLevel.TopLevel));
            mQuickLinksAdapter.addItem(quickLinkItem);
        }
    }

    private void setupFileAClaimQuickLink(@NonNull Screen screen) {
        // Add file a claim / Request payment quick link.
        List<String> searchContentList = new ArrayList<String>(5);
        searchContentList.add("RequestPayment");
        searchContentList.add("FileClaimRequestPayment");
        searchContentList.add("FileClaimRequestPaymentWithPayee");
        searchContentList.add("FileClaimRequestPaymentByAccount");
        searchContentList.add("FileClaimRequestPaymentByAccountWithPayee");
        ListItem fileAClaimRequestPaymentItem = ResourceQuery.getFirstListItemByContent(searchContentList, screen);
        if (fileAClaimRequestPaymentItem == null)
            return;

        String contentDescription = ResourceQuery.getFirstLineName(fileAClaimRequestPaymentItem);

        QuickLinksAdapter.QuickLinkItem quickLinkItem = new QuickLinksAdapter.QuickLinkItem(
                R.drawable.quicklinks_fileaclaim,
                ContentDescriptions.combine(contentDescription,
                        ConfigSettings.getInstance().getString(ConfigSettings.QUICK_LINK_DESCRIPTION_SUFFIX)),
                contentDescription,
                view -> ((HomeActivity)getActivity()).openFileClaim(fileAClaimRequestPaymentItem));
        mQuickLinksAdapter.addItem(quickLinkItem);
    }

    private void setupHsaInvestmentsQuickLink(@NonNull Screen screen) {
        // Add HSA Investments quick link.
        ListItem hsaInvestmentUrl = ResourceQuery.getFirstListItem("HsaInvestmentUrl", screen);
        // Without an HsaInvestmentUrl item, no investment link is added and AppConfig is left
        // unchanged.
        if (hsaInvestmentUrl == null)
            return;

        // The login URI stored here is what HsaInvestmentsFragment.bindScreen loads, and the
        // logout URI is what its InvestmentLogout sends to. Both are stored as soon as the
        // HsaInvestmentUrl item exists, even before the link is tapped.
        AppConfig.getInstance().setHsaInvestmentUri(Uri.parse(ResourceQuery.getFirstLineValue(hsaInvestmentUrl)));

        ListItem hsaInvestmentLogoutUrl = ResourceQuery.getFirstListItem("HsaInvestmentLogoutUrl", screen);
        AppConfig.getInstance().setHsaInvestmentLogoutUri(Uri.parse(ResourceQuery.getFirstLineValue(hsaInvestmentLogoutUrl)));

        ListItem pageUrl = ResourceQuery.getFirstListItem("InvestmentsDashboardUrl", screen);
        // With an InvestmentsDashboardUrl item, the link opens the InvestmentsDashboard screen
        // with that URI, which is also stored in AppConfig. Otherwise it opens the HsaInvestments
        // screen with a null URI, and that fragment reads the investment URI from AppConfig
        // itself.
        if (pageUrl != null) {
            Uri uri = Uri.parse(ResourceQuery.getFirstLineValue(pageUrl));
            AppConfig.getInstance().setInvestmentsDashboardUri(uri);

            String contentDescription = ResourceQuery.getFirstLineName(pageUrl);
            QuickLinksAdapter.QuickLinkItem quickLinkItem = new QuickLinksAdapter.QuickLinkItem(
                    R.drawable.quicklinks_hsainvestments,
                    ContentDescriptions.combine(contentDescription,
                            ConfigSettings.getInstance().getString(ConfigSettings.QUICK_LINK_DESCRIPTION_SUFFIX)),
                    contentDescription,
                    v -> {
                        BaseActivity baseActivity = (HomeActivity)getActivity();
                        if (baseActivity != null) {
                            baseActivity.navigateTo(uri,
                                    ResourceQuery.getFirstLineName(pageUrl),
                                    FragmentType.InvestmentsDashboard,
                                    BaseActivity.NavigationLevel.TopLevel);
                        }
                    });
            mQuickLinksAdapter.addItem(quickLinkItem);
        }
        else {
            String contentDescription = ResourceQuery.getFirstLineName(hsaInvestmentUrl);
            QuickLinksAdapter.QuickLinkItem quickLinkItem = new QuickLinksAdapter.QuickLinkItem(
                    R.drawable.quicklinks_hsainvestments,
                    ContentDescriptions.combine(contentDescription,
                            ConfigSettings.getInstance().getString(ConfigSettings.QUICK_LINK_DESCRIPTION_SUFFIX)),
                    contentDescription,
                    view -> {
                        BaseActivity baseActivity = (HomeActivity)getActivity();
                        if (baseActivity != null) {
                            baseActivity.navigateTo(null,
                                    ResourceQuery.getFirstLineName(hsaInvestmentUrl),
                                    FragmentType.HsaInvestments,
                                    BaseActivity.NavigationLevel.TopLevel);
                        }
                    });
            mQuickLinksAdapter.addItem(quickLinkItem);
        }
    }

    /**
     * Uses the screen field rather than a parameter, which works because bindScreen assigns it
     * before calling setupQuickLinks. The link appears only when AppConfig already holds an HSA
     * transaction-accounts URI, which this code does not set. Its destination is fixed, so
     * navigation passes a null URI and an empty title.
     */
    private void setupHsaQuicklink() {
        // View HSA Account quick link.
        if (AppConfig.getInstance().getHsaTransactionAccountsUri() != null) {
            ListItem listItem = ResourceQuery.getFirstListItem("IsHSATransactionAllowed", screen);
            String contentDescription = ResourceQuery.getFirstLineName(listItem);
            QuickLinksAdapter.QuickLinkItem quickLinkItem = new QuickLinksAdapter.QuickLinkItem(
                    R.drawable.quicklinks_hsa,
                    ContentDescriptions.combine(contentDescription,
                            ConfigSettings.getInstance().getString(ConfigSettings.QUICK_LINK_DESCRIPTION_SUFFIX)),
                    contentDescription,
                    v -> {
                        BaseActivity baseActivity = (HomeActivity)getActivity();
                        if (baseActivity != null)
                            baseActivity.navigateTo(null, "", FragmentType.HsaTransactionAccounts, BaseActivity.NavigationLevel.TopLevel);
                    });
            mQuickLinksAdapter.addItem(quickLinkItem);
        }
    }

    /**
     * Quick links appear in the card in the order these calls add them. Each call adds at most one
     * link, and only when its items are present.
     */
    private void setupQuickLinks(@NonNull Screen screen) {
        setupFileAClaimQuickLink(screen);
        setupHsaQuicklink();
        setupHsaInvestmentsQuickLink(screen);
        setupScanExpenseQuickLink(screen);
        setupDashboardQuickLink(screen);
        setupReceiptOrganizerQuickLink(screen);
    }

    private void setupReceiptOrganizerQuickLink(@NonNull Screen screen) {
        ListItem item = ResourceQuery.getFirstListItem("ReceiptOrganizerItem", screen);
        if (item != null) {
            // The item's screenTitle is used for both the spoken description and the label, and
            // the click opens the item's own URI on the ReceiptOrganizer screen.
            String contentDescription = item.screenTitle;
            QuickLinksAdapter.QuickLinkItem quickLinkItem = new QuickLinksAdapter.QuickLinkItem(
                    R.drawable.quicklinks_receiptorganizer,
                    ContentDescriptions.combine(contentDescription,
                            ConfigSettings.getInstance().getString(ConfigSettings.QUICK_LINK_DESCRIPTION_SUFFIX)),
                    contentDescription,
                    v -> ((HomeActivity) getActivity()).navigateTo(item.getUri(), item.screenTitle,
                            FragmentType.ReceiptOrganizer, BaseActivity.NavigationLevel.TopLevel));
            mQuickLinksAdapter.addItem(quickLinkItem);
        }
    }

    private void setupScanExpenseQuickLink(@NonNull Screen screen) {
        // Add scan expense quick link.
        ScreenList scanExpenseQuickLink = ResourceQuery.getFirstList("ScanAnEligibleExpense", screen);
        ListItem scanExpenseItem = ResourceQuery.getFirstListItem("ScanAnEligibleExpenseItem", screen);
        // The link needs both the list (for its title) and its item (for navigation), plus a
        // camera. The Play services and barcode checks are left until tap time in onScanExpense.
        if (scanExpenseQuickLink == null || scanExpenseItem == null || !hasCameraDevice())
            return;

        String contentDescription = scanExpenseQuickLink.title;
        // A null list title becomes "", so combine and the label always get a non-null string.
        if (contentDescription == null)
            contentDescription = "";

        QuickLinksAdapter.QuickLinkItem quickLinkItem = new QuickLinksAdapter.QuickLinkItem(
                R.drawable.quicklinks_scanexpense,
                ContentDescriptions.combine(contentDescription,
                        ConfigSettings.getInstance().getString(ConfigSettings.QUICK_LINK_DESCRIPTION_SUFFIX)),
                contentDescription,
                v -> onScanExpense(scanExpenseItem));
        mQuickLinksAdapter.addItem(quickLinkItem);
    }

    private void setupTasks(@NonNull Screen screen) {
        // A "no messages" item takes precedence: it becomes the only, text-only row, and the
        // message list is not read.
        ListItem listItem = ResourceQuery.getFirstListItem("NoMessageCenterMessagesItem", screen);
        if (listItem != null) {
            String lineText1 = listItem.lines.get(0).name;
            mTaskAdapter.addItem(new TaskListAdapter.TaskItem(lineText1));
            return;
        }

        ScreenList taskMessageCenter = ResourceQuery.getFirstList("MessageCenterMessageList", screen);
        if (taskMessageCenter == null)
            return;

        String lineText1;
        String lineText2;
        // An item with exactly two lines gives a title and a body. Any other count gives a null
        // title and uses only the first line as the body, so for three lines the second and third
        // are dropped. An item with no lines would throw on get(0).
        for (ListItem item : taskMessageCenter.listItems) {
            if (item.lines.size() == 2) {
                lineText1 = item.lines.get(0).name;
                lineText2 = item.lines.get(1).name;
            }
            else {
                lineText1 = null;
                lineText2 = item.lines.get(0).name;
            }

            mTaskAdapter.addItem(new TaskListAdapter.TaskItem(lineText1, lineText2, v -> ((HomeActivity)getActivity()).navigateTo(item, BaseActivity.NavigationLevel.TopLevel)));
        }
    }

    //endregion //Fragment Internal Methods

    //region BaseFragment Overrides

    @Nullable
    @Override
    public String getAnalyticsScreenName() {
        // This constant names the screen for analytics.
        return "Home";
    }

    /**
     * The cards use RecyclerViews, so no ListView or BaseAdapter is provided to the base class.
     */
    @Nullable
    @Override
    public ListView getListView() {
        // Not needed for this fragment.
        return null;
    }

    @Nullable
    @Override
    BaseAdapter getNewBaseAdapter(List<ScreenList> list) {
        // Not needed for this fragment.
        return null;
    }

    //endregion //BaseFragment Overrides
}

package com.belsavik.mobilebenefits.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.belsavik.mobilebenefits.FormSubmitType;
import com.belsavik.mobilebenefits.FragmentType;
import com.belsavik.mobilebenefits.bel.R;
import com.belsavik.mobilebenefits.dialog.LoadingDialogFragment;
import com.belsavik.mobilebenefits.dialog.MessageDialogFragment;
import com.belsavik.mobilebenefits.fragment.HsaInvestmentsFragment;
import com.belsavik.mobilebenefits.fragment.HsaTransactionAccountsFragment;
import com.belsavik.mobilebenefits.manager.ScreenIntents;
import com.belsavik.mobilebenefits.request.LoadingIndicator;
import com.belsavik.mobilebenefits.util.ThemeViewHelper;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.Form;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.Link;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.ListItem;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of every activity: the toolbar, dialogs and toasts, the loading overlay, and navigation to
 * other screens, home and login.
 */
public class BaseActivity extends AppCompatActivity
{
    /**
     * How deep a screen sits: top-level screens (opened from home) show no up arrow.
     */
    public enum NavigationLevel
    {
        TopLevel,
        Other
    }

    /**
     * An activity or fragment that steps back within itself before the activity goes back.
     */
    public interface BackNavigable
    {
        boolean canGoBack();

        void goBack();
    }

    /**
     * The activities that host the screens of list items with these contents; other items open
     * in a plain screen activity.
     */
    private static final Map<String, Class<? extends Activity>> LIST_ITEM_ACTIVITIES = new HashMap<>();
    static
    {
        LIST_ITEM_ACTIVITIES.put("InvestmentsTransferDollarToDollar", InvestmentsTransferDollarToDollarSellActivity.class);
        LIST_ITEM_ACTIVITIES.put("InvestmentsTransferDollarToPercent", InvestmentsTransferDollarToPercentSellActivity.class);
        LIST_ITEM_ACTIVITIES.put("InvestmentsTransferPercentToPercent", InvestmentsTransferPercentToPercentSellActivity.class);
        LIST_ITEM_ACTIVITIES.put("InvestmentsRealign", InvestmentsRealignActivity.class);
        LIST_ITEM_ACTIVITIES.put("InvestmentsRealignAndUpdate", InvestmentsRealignAndUpdateActivity.class);
        LIST_ITEM_ACTIVITIES.put("DashboardExpenseForm", ScreenFragmentActivity.class);
        LIST_ITEM_ACTIVITIES.put("InvestmentsOneTimeTransferSellCustom", InvestmentsOneTimeTransferSellCustomActivity.class);
        LIST_ITEM_ACTIVITIES.put("InvestmentsOneTimeTransferSellCurrentElections", InvestmentsOneTimeTransferSellCurrentElectionsActivity.class);
        LIST_ITEM_ACTIVITIES.put("InvestmentsOneTimeTransferBuyCustom", InvestmentsOneTimeTransferBuyCustomActivity.class);
        LIST_ITEM_ACTIVITIES.put("InvestmentsOneTimeTransferBuyCurrentElections", InvestmentsOneTimeTransferBuyCurrentElectionsActivity.class);
        LIST_ITEM_ACTIVITIES.put("InvestmentsOneTimeTransferBuyAutoInvestChange", InvestmentsOneTimeTransferBuyAutoInvestChangeActivity.class);
        LIST_ITEM_ACTIVITIES.put("InvestmentsOneTimeTransferBuyAutoInvestSuspend", InvestmentsOneTimeTransferBuyAutoInvestSuspendActivity.class);
        LIST_ITEM_ACTIVITIES.put("InvestmentsOneTimeTransferSellAutoInvestChange", InvestmentsOneTimeTransferSellAutoInvestChangeActivity.class);
        LIST_ITEM_ACTIVITIES.put("InvestmentsOneTimeTransferSellAutoInvestSuspend", InvestmentsOneTimeTransferSellAutoInvestSuspendActivity.class);
    }

    /**
     * The activities that host the screens a post's result links to, by the link's path; other
     * links open in a plain screen activity.
     */
    private static final Map<String, Class<? extends Activity>> LINK_ACTIVITIES = new HashMap<>();
    static { LINK_ACTIVITIES.put("/investments/success", InvestmentsSuccessActivity.class); }

    private String toolbarTitle;
    private boolean showCloseInToolbar;

    /**
     * Kept until the toolbar is set up, and written to it at once when it already is.
     */
    public void setToolbarTitle(String title)
    {
        toolbarTitle = title;
        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle(title);
    }

    /**
     * Makes the layout's toolbar the action bar, with an up arrow below the top level.
     */
    public void setupToolbar()
    {
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar == null)
            return;

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(toolbarTitle != null ? toolbarTitle : ScreenIntents.getTitle(this));
        getSupportActionBar().setDisplayHomeAsUpEnabled(ScreenIntents.getNavigationLevel(this) != NavigationLevel.TopLevel && !isTaskRoot());
        ThemeViewHelper.tintToolbar(toolbar);
        if (showCloseInToolbar)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(androidx.appcompat.R.drawable.abc_ic_clear_material);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void showDialogFragment(DialogFragment dialogFragment)
    {
        if (!getSupportFragmentManager().isStateSaved())
            dialogFragment.show(getSupportFragmentManager(), dialogFragment.getClass().getSimpleName());
    }

    public void showDialogFragmentAllowingStateLoss(DialogFragment dialogFragment)
    {
        getSupportFragmentManager().beginTransaction()
                .add(dialogFragment, dialogFragment.getClass().getSimpleName())
                .commitAllowingStateLoss();
    }

    public void showToastMessage(String message)
    {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Dismisses the loading dialog and removes the loading overlay.
     */
    public void hideLoadingIndicator()
    {
        for (Fragment fragment : getSupportFragmentManager().getFragments())
            if (fragment instanceof LoadingDialogFragment)
                ((LoadingDialogFragment) fragment).dismissAllowingStateLoss();

        View overlay = findViewById(R.id.framelayout_loading);
        if (overlay != null)
            ((ViewGroup) overlay.getParent()).removeView(overlay);
    }

    /**
     * Ends the session here and starts over at login.
     */
    public void logout()
    {
        startActivity(ScreenIntents.createLoginIntent(this));
        finish();
    }

    public void navigateToHome()
    {
        Intent intent = ScreenIntents.createMainIntent(this);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    public void navigateToLink(Link link)
    {
        navigateTo(Uri.parse(link.uri), link.screenTitle, FragmentType.Generic, NavigationLevel.Other);
    }

    /**
     * Opens the item's screen, titled with the item's screen title.
     */
    public void navigateTo(ListItem listItem, NavigationLevel navigationLevel)
    {
        Class<? extends Activity> activityClass = LIST_ITEM_ACTIVITIES.get(listItem.content);
        startActivity(ScreenIntents.createIntent(this, listItem.getUri(), listItem.screenTitle,
                activityClass != null ? activityClass : getActivityClass(FragmentType.Generic), navigationLevel));
    }

    /**
     * Starts the activity that hosts screens of the given type (the HSA screens instead open in
     * this activity's fragment container, when it has one); without a type (a post's result
     * link), the one that hosts the link's screen.
     */
    public void navigateTo(Uri uri, String title, FragmentType fragmentType, NavigationLevel navigationLevel)
    {
        Fragment fragment = createContainedFragment(uri, fragmentType);
        if (fragment != null && findViewById(R.id.fragment_container) != null)
        {
            if (title != null)
                setToolbarTitle(title);
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).addToBackStack(null).commit();
            return;
        }
        Class<? extends Activity> linkActivityClass = fragmentType == null ? LINK_ACTIVITIES.get(uri.getPath()) : null;
        startActivity(ScreenIntents.createIntent(this, uri, title,
                linkActivityClass != null ? linkActivityClass : getActivityClass(fragmentType), navigationLevel));
    }

    /**
     * The HSA screens open inside an activity that holds a fragment container (Home, the
     * investments dashboard), over the fragment it shows; null for the other types.
     */
    private static Fragment createContainedFragment(Uri uri, FragmentType fragmentType)
    {
        if (fragmentType == FragmentType.HsaInvestments)
            return new HsaInvestmentsFragment();
        if (fragmentType != FragmentType.HsaTransactionAccounts)
            return null;
        Fragment fragment = new HsaTransactionAccountsFragment();
        if (uri != null)
        {
            Bundle arguments = new Bundle();
            arguments.putString(HsaTransactionAccountsFragment.HSA_TRANSACTION_ACCOUNTS_URI_KEY, uri.toString());
            fragment.setArguments(arguments);
        }
        return fragment;
    }

    Class<? extends Activity> getActivityClass(FragmentType fragmentType)
    {
        if (fragmentType == FragmentType.InvestmentsDashboard)
            return InvestmentsDashboardActivity.class;
        if (fragmentType == FragmentType.ReceiptOrganizer)
            return ReceiptOrganizerActivity.class;
        return ScreenActivity.class;
    }

    /**
     * The close button of a form: the form is left without posting it.
     */
    public void closeForm()
    {
        finish();
    }

    /**
     * Leaves a finished flow (the success screen's button) for home.
     */
    public void dismiss()
    {
        navigateToHome();
    }

    /**
     * Hook for activities that hand a listener to each fragment as it attaches.
     */
    public void attachListener(Fragment fragment)
    {
    }

    @Override
    public void onAttachFragment(Fragment fragment)
    {
        super.onAttachFragment(fragment);
        attachListener(fragment);
    }

    /**
     * An activity, or its current fragment, that can step back within itself does so first.
     */
    @Override
    public void onBackPressed()
    {
        if (this instanceof BackNavigable && ((BackNavigable) this).canGoBack())
        {
            ((BackNavigable) this).goBack();
            return;
        }
        for (Fragment fragment : getSupportFragmentManager().getFragments())
        {
            if (fragment instanceof BackNavigable && fragment.isVisible() && ((BackNavigable) fragment).canGoBack())
            {
                ((BackNavigable) fragment).goBack();
                return;
            }
        }
        super.onBackPressed();
    }

    public LoadingIndicator displayLoadingView(FormSubmitType formSubmitType)
    {
        return displayLoadingView(formSubmitType, 0, 0);
    }

    /**
     * Covers the content with the loading overlay; current and total (1-based) fill the counted
     * texts. The next setContentView or hideLoadingIndicator removes it.
     */
    public LoadingIndicator displayLoadingView(FormSubmitType formSubmitType, int current, int total)
    {
        hideLoadingIndicator();

        View overlay = getLayoutInflater().inflate(R.layout.view_loading, null);
        ((TextView) overlay.findViewById(R.id.textview_loading_message)).setText(getLoadingText(formSubmitType, current, total));
        addContentView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new LoadingIndicator()
        {
        };
    }

    private String getLoadingText(FormSubmitType formSubmitType, int current, int total)
    {
        switch (formSubmitType)
        {
            case LoggingIn:
                return getString(R.string.loading_loggingin);
            case SubmittingReceipt:
                return getString(R.string.loading_submittingreceipt);
            case SubmittingReceiptWithCount:
                return getString(R.string.loading_submittingreceiptwithcount, current, total);
            case SubmittingDocumentWithCount:
                return getString(R.string.loading_submittingdocumentwithcount, current, total);
            default:
                return getString(R.string.all_loading);
        }
    }

    /**
     * Opens a screen whose result comes back under requestCode; the form and post address, when
     * given, travel with it.
     */
    public void navigateToUriForResult(String uri, String title, FragmentType fragmentType, Form form, Uri postUri, int requestCode, NavigationLevel navigationLevel)
    {
        startActivityForResult(ScreenIntents.createIntent(this, Uri.parse(uri), title, getActivityClass(fragmentType), navigationLevel)
                .putExtra(ScreenIntents.EXTRA_FORM, form).putExtra(ScreenIntents.EXTRA_POST_URI, postUri), requestCode);
    }

    /**
     * Opens the details screen at uri; details without a screen show their text.
     */
    public void showDetails(String uri, String title, String content, NavigationLevel navigationLevel)
    {
        if (uri != null)
        {
            navigateTo(Uri.parse(uri), title, FragmentType.Generic, navigationLevel);
            return;
        }
        MessageDialogFragment dialog = new MessageDialogFragment();
        dialog.setMessage(content);
        showDialogFragment(dialog);
    }

    /**
     * Sets the title and whether the toolbar shows the up arrow or, instead, a close button.
     */
    public void configureToolbar(String title, boolean showUp, boolean showClose)
    {
        setToolbarTitle(title);
        showCloseInToolbar = showClose && !showUp;
    }
}

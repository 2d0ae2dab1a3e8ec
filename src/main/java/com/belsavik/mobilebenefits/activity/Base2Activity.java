package com.belsavik.mobilebenefits.activity;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belsavik.mobilebenefits.FormSubmitType;
import com.belsavik.mobilebenefits.FragmentType;
import com.belsavik.mobilebenefits.bel.R;
import com.belsavik.mobilebenefits.dialog.MessageDialogFragment;
import com.belsavik.mobilebenefits.manager.ScreenIntents;
import com.belsavik.mobilebenefits.request.LoadingIndicator;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.Form;

/**
 * Between BaseActivity and the screen activities: the loading overlay with its texts, screens
 * opened for a result, details screens and the toolbar's display options.
 */
public class Base2Activity extends BaseActivity
{
    private boolean showCloseInToolbar;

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

    @Override
    public void setupToolbar()
    {
        super.setupToolbar();
        if (showCloseInToolbar && getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(androidx.appcompat.R.drawable.abc_ic_clear_material);
        }
    }
}

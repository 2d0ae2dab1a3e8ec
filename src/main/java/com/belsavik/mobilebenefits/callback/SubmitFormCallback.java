package com.belsavik.mobilebenefits.callback;

import android.net.Uri;

import com.belsavik.mobilebenefits.activity.BaseActivity;
import com.belsavik.mobilebenefits.activity.ScreenActivity;
import com.belsavik.mobilebenefits.manager.AccountGuideState;
import com.belsavik.mobilebenefits.manager.ScreenIntents;
import com.belsavik.mobilebenefits.request.ActivityRequestCallback;
import com.belsavik.mobilebenefits.request.ServiceResult;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.ConsumerLoginResult;

/**
 * The outcome of a form posted by a screen activity. A login (the reply carries a token) opens
 * the member's home, and the member's first Accounts screen then shows the account guide. Another
 * form releases its file slots, opens the reply's link, if any, and completes. A failure redraws
 * the form and explains.
 */
public class SubmitFormCallback<T, A extends ScreenActivity> extends ActivityRequestCallback<T, A>
{
    public SubmitFormCallback(A activity)
    {
        super(activity);
    }

    @Override
    public void handleGetDataIsSuccessful(ServiceResult<T> response, A activity)
    {
        ConsumerLoginResult result = response.result;
        if (result.accessToken != null)
        {
            AccountGuideState.Flags.getInstance().showOnAccounts = true;
            activity.startActivity(ScreenIntents.createLoggedInIntent(activity));
            activity.finish();
            return;
        }

        // The form's files are uploaded by now; their slots and local copies go.
        activity.releaseFileSlotState();
        if (result.hasLinkUri())
            activity.navigateTo(Uri.parse(result.link.uri), result.link.screenTitle, null, BaseActivity.NavigationLevel.Other);

        activity.completeCurrentScreen(result.getMessage());
    }

    @Override
    public void handleGetDataIsUnsuccessful(ServiceResult<T> response, A activity)
    {
        activity.showUnsuccessfulFormAndRefresh();
        activity.handleObjectFromUnsuccessfulRequest(response);
    }
}

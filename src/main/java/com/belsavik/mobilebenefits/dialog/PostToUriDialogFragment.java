/*
 * Shows a loading dialog that can't be cancelled and, once started, checks connectivity for the
 * stored URI, then posts to it with the access token the check hands back. The post's success
 * dismisses, toasts and reloads the host screen. A connectivity failure is turned into a
 * network-unavailable result and, like a failed post, goes through fail. The URI is consumed on
 * the first start, so a later start of the same fragment posts nothing.
 */
package com.belsavik.mobilebenefits.dialog;

import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.belsavik.mobilebenefits.activity.ScreenActivity;
import com.belsavik.mobilebenefits.bel.R;
import com.belsavik.mobilebenefits.manager.DataLoader;
import com.belsavik.mobilebenefits.request.ActivityRequestCallback;
import com.belsavik.mobilebenefits.request.DataRequestHelper;
import com.belsavik.mobilebenefits.request.ServiceResult;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.ConsumerLoginResult;

/**
 * Posts to a URI while it shows progress, then shows the reply's message and reloads the screen
 * that opened it (the post changed its data); a failure goes to the screen's error handling.
 */
public class PostToUriDialogFragment extends DialogFragment
{
    /**
     * Set only through setUri; it is not saved with the fragment.
     */
    private Uri uri;

    public void setUri(Uri uri)
    {
        this.uri = uri;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Cancelling is turned off so back or an outside tap can't close the dialog while the
        // check or post is still running.
        setCancelable(false);
        return new AlertDialog.Builder(requireContext()).setMessage(R.string.all_loading).create();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        if (uri == null)
        {
            // Recreated without its URI: nothing is posted twice.
            dismissAllowingStateLoss();
            return;
        }

        // The host must be a ScreenActivity; any other host makes this cast throw
        // ClassCastException.
        ScreenActivity activity = (ScreenActivity) requireActivity();
        String uriText = uri.toString();
        // Clearing the field before the asynchronous work means a second onStart, such as after
        // returning from the background, takes the null branch and dismisses instead of posting
        // again; uriText keeps the value for the callbacks.
        uri = null;
        DataLoader.getInstance().checkConnectivity(activity, uriText, (accessToken, failed) ->
        {
            if (failed)
            {
                ServiceResult<ConsumerLoginResult> result = new ServiceResult<>();
                // A result marked as network-unavailable lets the activity's failure handling
                // treat it the same as a post that could not reach the network.
                result.markAsNetworkUnavailable();
                fail(activity, result);
                return;
            }
            DataRequestHelper.post(uriText, ConsumerLoginResult.class, true, new ActivityRequestCallback<ConsumerLoginResult, ScreenActivity>(activity)
            {
                @Override
                public void handleGetDataIsSuccessful(ServiceResult<ConsumerLoginResult> result, ScreenActivity target)
                {
                    // Dismissal allows state loss because the reply can arrive after the activity
                    // has saved its state.
                    dismissAllowingStateLoss();
                    target.showToast(result.result);
                    target.reloadScreen();
                }

                @Override
                public void handleGetDataIsUnsuccessful(ServiceResult<ConsumerLoginResult> result, ScreenActivity target)
                {
                    fail(target, result);
                }
            }, accessToken);
        });
    }

    /**
     * Dismisses first, then hands the result to the activity, so any error dialog the activity
     * shows does not sit under the loading dialog.
     */
    private void fail(ScreenActivity activity, ServiceResult<ConsumerLoginResult> result)
    {
        dismissAllowingStateLoss();
        activity.handleObjectFromUnsuccessfulRequest(result);
    }
}

package com.belsavik.mobilebenefits.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.belsavik.mobilebenefits.bel.R;
import com.belsavik.mobilebenefits.request.ServiceResult;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.ConsumerLoginResult;

/**
 * An error or info message with an OK button. The preset texts are resources, read when the
 * dialog is built, so they can be chosen before the fragment is attached. With
 * finishActivityOnClose, closing the dialog (OK or cancel) also finishes the host activity.
 */
public class ErrorDialogFragment extends DialogFragment
{
    private String title;
    private int titleResId;
    private String message;
    private int messageResId;
    private boolean finishActivityOnClose;

    public void setMessage(String message, boolean finishActivityOnClose, boolean cancelable)
    {
        this.message = message;
        this.finishActivityOnClose = finishActivityOnClose;
        setCancelable(cancelable);
    }

    public void setTitleAndMessage(String title, String text)
    {
        this.title = title;
        this.message = text;
    }

    public void setLoginResult(ConsumerLoginResult result)
    {
        setLoginResult(result, false);
    }

    /**
     * Shows the result's message, else the no-network text for a network failure, else the
     * generic error text.
     */
    public void setLoginResult(ConsumerLoginResult result, boolean finishActivityOnClose)
    {
        titleResId = R.string.all_titleerror;
        message = result.message;
        if (message == null)
            messageResId = ServiceResult.STATUS_NETWORK_UNAVAILABLE.equals(result.status)
                    ? R.string.errordialog_nonetworkmessage
                    : R.string.all_genericerrormessage;
        this.finishActivityOnClose = finishActivityOnClose;
    }

    public void setNoNetworkMessage()
    {
        titleResId = R.string.all_titleerror;
        messageResId = R.string.errordialog_nonetworkmessage;
    }

    public void setDefaultError()
    {
        titleResId = R.string.all_titleerror;
        messageResId = R.string.all_genericerrormessage;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        return new AlertDialog.Builder(requireContext())
                .setTitle(titleResId != 0 ? getString(titleResId) : title)
                .setMessage(messageResId != 0 ? getString(messageResId) : message)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> close())
                .create();
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog)
    {
        super.onCancel(dialog);
        close();
    }

    private void close()
    {
        if (finishActivityOnClose)
            requireActivity().finish();
    }
}

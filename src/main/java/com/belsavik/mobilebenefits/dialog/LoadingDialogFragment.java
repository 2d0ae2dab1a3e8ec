package com.belsavik.mobilebenefits.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * A message with a spinning progress bar. It can't be cancelled; the host dismisses it when the
 * work is done.
 */
public class LoadingDialogFragment extends DialogFragment
{
    private String message;

    public static LoadingDialogFragment newInstance(String message)
    {
        LoadingDialogFragment fragment = new LoadingDialogFragment();
        fragment.message = message;
        fragment.setCancelable(false);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        return new AlertDialog.Builder(requireContext())
                .setMessage(message)
                .setView(new ProgressBar(requireContext()))
                .create();
    }
}

/*
 * Holds the title, message, button labels and positive listener given to setContent, and turns
 * them into an alert dialog each time the dialog is built.
 */
package com.belsavik.mobilebenefits.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * Asks a yes/no question. The positive button runs the given listener; the negative one only
 * closes the dialog.
 */
public class ConfirmDialogFragment extends DialogFragment
{
    private String title;
    private String message;
    private DialogInterface.OnClickListener positiveListener;
    private String positiveText;
    private String negativeText;

    /**
     * The fields are read only when onCreateDialog runs, so setContent must be called before the
     * dialog is built. PostToUriWithConfirmDialogFragment does this from its own onCreateDialog
     * just before calling this class's version.
     */
    public void setContent(String title, String message, DialogInterface.OnClickListener positiveListener, String positiveText, String negativeText)
    {
        this.title = title;
        this.message = message;
        this.positiveListener = positiveListener;
        this.positiveText = positiveText;
        this.negativeText = negativeText;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // The negative button gets a null listener, so the alert dialog's own dismissal on a
        // button tap is all that happens.
        return new AlertDialog.Builder(requireContext())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveText, positiveListener)
                .setNegativeButton(negativeText, null)
                .create();
    }
}

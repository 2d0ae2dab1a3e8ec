/*
 * Builds an alert dialog from the guide held in its field, with the guide's title, its steps as
 * the message and an OK button that only closes it.
 */
package com.belsavik.mobilebenefits.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.belsavik.mobilebenefits.callback.AccountAutomaticGuide;

/**
 * Shows the automatic account guide's steps, one per paragraph.
 */
public class AccountAutomaticGuideDialogFragment extends DialogFragment
{
    /**
     * Set only through setGuide and not saved with the fragment, so a fragment recreated by the
     * system has a null guide.
     */
    private AccountAutomaticGuide guide;

    public void setGuide(AccountAutomaticGuide guide)
    {
        this.guide = guide;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        // Recreated without its guide, the dialog closes at once.
        if (guide == null)
        {
            dismissAllowingStateLoss();
            return builder.create();
        }
        // The steps are joined with a blank line between them, so steps ["Open", "Tap"] become
        // "Open\n\nTap".
        return builder.setTitle(guide.getTitle())
                .setMessage(TextUtils.join("\n\n", guide.getSteps()))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}

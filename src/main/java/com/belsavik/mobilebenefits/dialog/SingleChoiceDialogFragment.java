package com.belsavik.mobilebenefits.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;

/**
 * A titled list of options. Tapping one runs its listener and closes the dialog.
 */
public class SingleChoiceDialogFragment extends DialogFragment
{
    private String title;
    private ArrayList<ChoiceOption> options;

    /**
     * cancelable decides whether back or an outside tap can close the list without a choice being
     * made.
     */
    public void setOptions(String title, ArrayList<ChoiceOption> options, boolean cancelable)
    {
        this.title = title;
        this.options = options;
        setCancelable(cancelable);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Recreated without its options, the dialog closes.
        if (options == null)
        {
            dismissAllowingStateLoss();
            return super.onCreateDialog(savedInstanceState);
        }
        // The row texts keep the order of the options, so a tap's index picks the matching option.
        // With options ("A", l1) and ("B", l2), tapping "B" gives which 1 and runs l2 with which
        // 1.
        String[] texts = new String[options.size()];
        for (int i = 0; i < texts.length; i++)
            texts[i] = options.get(i).text;

        return new AlertDialog.Builder(requireContext())
                .setTitle(title)
                .setItems(texts, (dialog, which) -> options.get(which).listener.onClick(dialog, which))
                .create();
    }

    /**
     * Pairs the text shown for a row with the listener that runs when that row is tapped; both are
     * fixed once built.
     */
    public static class ChoiceOption
    {
        private final String text;
        private final DialogInterface.OnClickListener listener;

        public ChoiceOption(String text, DialogInterface.OnClickListener listener)
        {
            this.text = text;
            this.listener = listener;
        }
    }
}

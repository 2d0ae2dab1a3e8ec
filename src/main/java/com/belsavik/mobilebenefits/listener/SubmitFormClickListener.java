package com.belsavik.mobilebenefits.listener;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.belsavik.mobilebenefits.webservice.datacontract.consumer.Action;

/**
 * The submit button of a screen, bound to its action. A view click submits; a dialog click comes
 * from the action's confirmation.
 */
public abstract class SubmitFormClickListener implements View.OnClickListener, DialogInterface.OnClickListener
{
    private Action action;

    public Action getAction()
    {
        return action;
    }

    public void setAction(Action action)
    {
        this.action = action;
    }

    /**
     * Submits from the view, or first asks with the action's confirmation message; cancel
     * answers the dialog's negative button.
     */
    public void submit(View view, DialogInterface.OnClickListener cancel)
    {
        if (action.confirmationMessage == null)
        {
            onClick(view);
            return;
        }
        new AlertDialog.Builder(view.getContext())
                .setMessage(action.confirmationMessage)
                .setPositiveButton(android.R.string.ok, this)
                .setNegativeButton(android.R.string.cancel, cancel)
                .show();
    }
}

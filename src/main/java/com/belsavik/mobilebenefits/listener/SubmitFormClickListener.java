package com.belsavik.mobilebenefits.listener;

import android.content.DialogInterface;
import android.view.View;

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
}

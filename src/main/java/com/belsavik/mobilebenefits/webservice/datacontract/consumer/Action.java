package com.belsavik.mobilebenefits.webservice.datacontract.consumer;

import android.net.Uri;

import java.io.Serializable;

/**
 * A button of a screen. A submit action posts the screen as a form to its URI; with a
 * confirmation message it asks first. A close action leaves the screen.
 */
public class Action implements Serializable
{
    public static final String TYPE_SUBMIT = "Submit";
    public static final String TYPE_CLOSE = "Close";

    public String type;
    public String name;
    public String uri;
    public boolean monitorTransaction;
    public String confirmationMessage;

    public Uri getUri()
    {
        return uri == null ? null : Uri.parse(uri);
    }
}

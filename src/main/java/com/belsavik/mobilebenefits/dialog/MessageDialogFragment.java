package com.belsavik.mobilebenefits.dialog;

/**
 * A plain message with an OK button.
 */
public class MessageDialogFragment extends ErrorDialogFragment
{
    public void setMessage(String message)
    {
        setMessage(message, false, true);
    }
}

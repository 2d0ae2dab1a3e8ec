package com.belsavik.mobilebenefits.listener;

import android.content.DialogInterface;
import android.view.View;

/**
 * The close button of a screen. A view click closes the form; a dialog click dismisses the
 * dialog it came from.
 */
public abstract class CloseFormClickListener implements View.OnClickListener, DialogInterface.OnClickListener
{
}

package com.belsavik.mobilebenefits.dialog;

/**
 * Confirms before a link leaves the app; the confirm dialog under the name its callers use.
 */
public class ExternalLinkDialogFragment extends ConfirmDialogFragment
{
}

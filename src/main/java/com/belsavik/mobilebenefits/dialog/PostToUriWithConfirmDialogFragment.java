/*
 * Fills the confirm dialog from the stored title and text just before the parent builds it. OK
 * starts a PostToUriDialogFragment for the stored URI through the host activity, and Cancel only
 * closes.
 */
package com.belsavik.mobilebenefits.dialog;

import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.belsavik.mobilebenefits.activity.BaseActivity;

/**
 * Asks to confirm with the item's message, then posts to the URI as PostToUriDialogFragment does.
 */
public class PostToUriWithConfirmDialogFragment extends ConfirmDialogFragment
{
    private Uri uri;
    private String title;
    private String text;

    public void setUriAndMessage(Uri uri, String title, String text)
    {
        this.uri = uri;
        this.title = title;
        this.text = text;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // setContent has to run here, before super.onCreateDialog, because the parent reads its
        // fields while building. The OK listener casts the host to BaseActivity to show the post
        // dialog.
        setContent(title, text, (dialog, which) ->
        {
            PostToUriDialogFragment postDialog = new PostToUriDialogFragment();
            postDialog.setUri(uri);
            ((BaseActivity) requireActivity()).showDialogFragment(postDialog);
        }, getString(android.R.string.ok), getString(android.R.string.cancel));
        return super.onCreateDialog(savedInstanceState);
    }
}

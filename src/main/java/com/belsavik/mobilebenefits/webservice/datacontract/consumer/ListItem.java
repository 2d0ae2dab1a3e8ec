package com.belsavik.mobilebenefits.webservice.datacontract.consumer;

import android.net.Uri;
import android.view.View;

import com.belsavik.mobilebenefits.listener.CloseFormClickListener;
import com.belsavik.mobilebenefits.listener.SubmitFormClickListener;
import com.belsavik.mobilebenefits.manager.FileSlotManager;

import java.io.Serializable;
import java.util.List;

/**
 * One row of a screen list. The server sends the data fields; the app adds local file rows,
 * action rows, validation state and the click behaviour of the copies it shows.
 */
public class ListItem implements Serializable
{
    public String content;
    public String uri;
    public String screenTitle;
    public List<Line> lines;
    public Input input;
    public ListItemMessage listItemMessage;
    public List<UriContentType> uriContentTypes;
    /**
     * Set by the server where the click behaviour does not follow from the data.
     */
    public ListItemOnClickBehaviorType onClickBehaviorType;
    public OnFocusChangeListenerType onFocusChangeListenerType;

    /** The local file of a row added by the app, else null. */
    public FileSlotManager.FileSlot fileSlot;
    /** The action of an action row, else null. */
    public Action action;
    public boolean shouldShowValidationErrorMessage;
    public String validationErrorMessage;
    public boolean hasAtLeastOneAttachedReceipt;
    public boolean isLoading;

    public transient IListItemOnClickBehavior onClickBehavior;
    public transient View.OnFocusChangeListener onFocusChangeListener;
    public transient SubmitFormClickListener submitFormClickListener;
    public transient CloseFormClickListener closeFormClickListener;

    public Uri getUri()
    {
        return uri == null ? null : Uri.parse(uri);
    }

    public FileSlotManager.FileSlot getFileSlot()
    {
        return fileSlot;
    }

    public DatePickerInput getListItemInputDatePicker()
    {
        return input == null ? null : input.datePicker;
    }

    public void executeOnClickBehavior()
    {
        if (onClickBehavior != null)
            onClickBehavior.execute(this);
    }

    /**
     * A copy that shares the input, so values entered on the copy reach the form.
     */
    ListItem copy()
    {
        ListItem copy = new ListItem();
        copy.content = content;
        copy.uri = uri;
        copy.screenTitle = screenTitle;
        copy.lines = lines;
        copy.input = input;
        copy.listItemMessage = listItemMessage;
        copy.uriContentTypes = uriContentTypes;
        copy.onClickBehaviorType = onClickBehaviorType;
        copy.onFocusChangeListenerType = onFocusChangeListenerType;
        copy.fileSlot = fileSlot;
        copy.action = action;
        copy.shouldShowValidationErrorMessage = shouldShowValidationErrorMessage;
        copy.validationErrorMessage = validationErrorMessage;
        copy.hasAtLeastOneAttachedReceipt = hasAtLeastOneAttachedReceipt;
        copy.isLoading = isLoading;
        copy.submitFormClickListener = submitFormClickListener;
        copy.closeFormClickListener = closeFormClickListener;
        return copy;
    }
}

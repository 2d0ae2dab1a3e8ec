package com.belsavik.mobilebenefits.webservice.datacontract.consumer;

import java.io.Serializable;
import java.text.DateFormat;

/**
 * The input of a list item. Exactly one of textField, datePicker, chooser and linkedResource is
 * set.
 */
public class Input implements Serializable
{
    /**
     * The validation result of a required input that has no value.
     */
    public static final String VALIDATION_NOT_SPECIFIED = "NotSpecified";

    public String title;
    public boolean required;
    public TextFieldInput textField;
    public DatePickerInput datePicker;
    public ChooserInput chooser;
    public LinkedResourceInput linkedResource;

    /**
     * The current value as the user sees it: the text, the formatted date or the chosen text.
     */
    public String getDisplayString()
    {
        if (textField != null)
            return textField.getValue();
        if (datePicker != null && datePicker.getSimpleDate() != null)
            return DateFormat.getDateInstance(DateFormat.MEDIUM).format(datePicker.getSimpleDate().getCalendar().getTime());
        if (chooser != null && chooser.valueSet != null && chooser.valueSet.getSelectedValue() != null)
            return chooser.valueSet.getSelectedValue().text;
        return null;
    }

    /**
     * The value that is posted; empty when nothing was entered, null for a file input (files are
     * uploaded on their own).
     */
    String getFormValue()
    {
        String value = null;
        if (textField != null)
            value = textField.getValue();
        else if (datePicker != null && datePicker.getSimpleDate() != null)
            value = datePicker.getSimpleDate().toString();
        else if (chooser != null && chooser.valueSet != null && chooser.valueSet.getSelectedValue() != null)
            value = chooser.valueSet.getSelectedValue().value;
        else if (linkedResource != null)
            return null;
        return value == null ? "" : value;
    }

    /**
     * Null when valid, else the validation result code.
     */
    String getValidationResult(boolean hasAttachedFile)
    {
        if (!required)
            return null;
        boolean specified = linkedResource != null ? hasAttachedFile : !getFormValue().trim().isEmpty();
        return specified ? null : VALIDATION_NOT_SPECIFIED;
    }
}

package com.belsavik.mobilebenefits.webservice.datacontract.consumer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A screen sent by the service: its titles, its lists of items and its actions. A screen with a
 * submit action is a form; its inputs are validated and posted with getScreenAsForm.
 */
public class Screen implements Serializable
{
    public String content;
    public String uri;
    public String title;
    public String heading;
    public String subheading;
    public String analyticsScreenName;
    public boolean displayBanner;
    public boolean logoutOnBackPressed;
    public boolean navigateToHome;
    public String inputValidationErrorMessage;
    public String submitFailureMessage;
    public List<ScreenList> lists = new ArrayList<>();
    public List<Action> actions = new ArrayList<>();

    public boolean getDisplayBanner()
    {
        return displayBanner;
    }

    public String getInputValidationErrorMessage()
    {
        return inputValidationErrorMessage;
    }

    public String getSubmitFailureMessage()
    {
        return submitFailureMessage;
    }

    /**
     * Copies of the lists and their items. The copies share the inputs with this screen, so what
     * is entered on them is posted by getScreenAsForm.
     */
    public List<ScreenList> getClonedLists()
    {
        List<ScreenList> clonedLists = new ArrayList<>();
        for (ScreenList list : lists)
            clonedLists.add(list.copy());
        return clonedLists;
    }

    /**
     * Validates every input and marks each item to show (or hide) its message. A message is the
     * format of the item's validation result, filled with the input title.
     */
    public void setAllListItemsShouldShowValidationErrorMessageAndSetValidationErrorMessage(boolean shouldShow, Map<String, String> validationResultToMessageFormat)
    {
        for (ScreenList list : lists)
        {
            boolean hasAttachedFile = list.hasLocalFile();
            for (ListItem listItem : list.listItems)
            {
                listItem.shouldShowValidationErrorMessage = shouldShow;
                String result = listItem.input == null ? null : listItem.input.getValidationResult(hasAttachedFile);
                String format = result == null ? null : validationResultToMessageFormat.get(result);
                listItem.validationErrorMessage = result == null ? null
                        : format == null ? result : String.format(format, listItem.input.title);
            }
        }
    }

    public boolean getHasInputValidationError()
    {
        for (ScreenList list : lists)
        {
            boolean hasAttachedFile = list.hasLocalFile();
            for (ListItem listItem : list.listItems)
                if (listItem.input != null && listItem.input.getValidationResult(hasAttachedFile) != null)
                    return true;
        }
        return false;
    }

    /**
     * The inputs as an ordered form, keyed by item content.
     */
    public Form getScreenAsForm()
    {
        Form form = new Form();
        for (ScreenList list : lists)
            for (ListItem listItem : list.listItems)
            {
                String value = listItem.input == null ? null : listItem.input.getFormValue();
                if (value != null)
                    form.addKeyValuePair(listItem.content, value);
            }
        return form;
    }

    public byte[] getScreenAsFormByteArray()
    {
        return getScreenAsForm().toByteArray();
    }
}

/*
 * A list of items under a content key and title. hasLocalFile answers true as soon as one item
 * holds a file slot, and false for an empty list. copy builds a new list object holding item
 * copies, so adding or removing rows on the copy leaves this list as it is.
 */
package com.belsavik.mobilebenefits.webservice.datacontract.consumer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ScreenList implements Serializable
{
    public String content;
    public String title;
    public List<ListItem> listItems = new ArrayList<>();

    /**
     * True when an item of the list holds a local file.
     */
    public boolean hasLocalFile()
    {
        for (ListItem listItem : listItems)
            if (listItem.fileSlot != null)
                return true;
        return false;
    }

    ScreenList copy()
    {
        ScreenList copy = new ScreenList();
        copy.content = content;
        copy.title = title;
        copy.listItems = new ArrayList<>();
        for (ListItem listItem : listItems)
            copy.listItems.add(listItem.copy());
        return copy;
    }
}

/*
 * Lookups over a screen's lists, items and lines, plus removeListItem, which mutates the items it
 * is given. Content keys are compared as key.equals(content), so the key must not be null, while
 * items or lists with null content are skipped. Item, list and line lookups return the screen's
 * own objects, so changing them changes the screen. getListItems and getLists build a new result
 * list on each call.
 */
package com.belsavik.mobilebenefits.webservice.datacontract.helper;

import com.belsavik.mobilebenefits.webservice.datacontract.consumer.Line;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.ListItem;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.Screen;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.ScreenList;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Finds lists, items and lines of a screen by their content key (exact match). Every lookup
 * answers null, or an empty list, when nothing matches.
 */
public final class ResourceQuery
{
    private ResourceQuery()
    {
    }

    /**
     * Lists are searched in order, and the first list holding a match decides, even if a later
     * list holds one too.
     */
    public static ListItem getFirstListItem(String content, Screen screen)
    {
        if (screen == null || screen.lists == null)
            return null;
        for (ScreenList list : screen.lists)
        {
            ListItem listItem = getFirstListItem(content, list);
            if (listItem != null)
                return listItem;
        }
        return null;
    }

    public static ListItem getFirstListItem(String content, ScreenList list)
    {
        // A null list answers null instead of throwing.
        return list == null ? null : getFirstListItemByContent(content, list.listItems);
    }

    /**
     * A null items list answers null; content must be non-null.
     */
    public static ListItem getFirstListItemByContent(String content, List<ListItem> listItems)
    {
        if (listItems == null)
            return null;
        for (ListItem listItem : listItems)
            if (content.equals(listItem.content))
                return listItem;
        return null;
    }

    /**
     * The first item, in screen order, whose content is one of the given ones.
     */
    public static ListItem getFirstListItemByContent(List<String> contents, Screen screen)
    {
        // The result follows screen order, not the order of contents. Example: with contents [B,
        // A] and an A item before a B item on the screen, the A item is returned.
        if (screen == null || screen.lists == null)
            return null;
        for (ScreenList list : screen.lists)
            for (ListItem listItem : list.listItems)
                if (contents.contains(listItem.content))
                    return listItem;
        return null;
    }

    /**
     * Collects every match across all lists, in screen order.
     */
    public static List<ListItem> getListItems(String content, Screen screen)
    {
        List<ListItem> listItems = new ArrayList<>();
        if (screen == null || screen.lists == null)
            return listItems;
        for (ScreenList list : screen.lists)
            for (ListItem listItem : list.listItems)
                if (content.equals(listItem.content))
                    listItems.add(listItem);
        return listItems;
    }

    /**
     * Built on getLists, so all matching lists are gathered before the first is taken.
     */
    public static ScreenList getFirstList(String content, Screen screen)
    {
        List<ScreenList> lists = getLists(content, screen);
        return lists.isEmpty() ? null : lists.get(0);
    }

    /**
     * Matches the list's own content, not the content of its items.
     */
    public static List<ScreenList> getLists(String content, Screen screen)
    {
        List<ScreenList> lists = new ArrayList<>();
        if (screen == null || screen.lists == null)
            return lists;
        for (ScreenList list : screen.lists)
            if (content.equals(list.content))
                lists.add(list);
        return lists;
    }

    /**
     * lists must not be null; the answer is the list that holds the item, not the item itself.
     */
    public static ScreenList getFirstListContainingListItem(String content, List<ScreenList> lists)
    {
        for (ScreenList list : lists)
            if (getFirstListItem(content, list) != null)
                return list;
        return null;
    }

    /**
     * Removes only the first matching item and stops. The given list must support removal through
     * its iterator; otherwise remove throws UnsupportedOperationException.
     */
    public static void removeListItem(String content, List<ListItem> listItems)
    {
        for (Iterator<ListItem> iterator = listItems.iterator(); iterator.hasNext(); )
        {
            if (content.equals(iterator.next().content))
            {
                iterator.remove();
                return;
            }
        }
    }

    public static String getFirstLineName(ListItem listItem)
    {
        // Null when the item is null or has no lines; only the first line is read.
        Line line = getFirstLine(listItem);
        return line == null ? null : line.name;
    }

    public static String getFirstLineValue(ListItem listItem)
    {
        Line line = getFirstLine(listItem);
        return line == null ? null : line.value;
    }

    /**
     * A null anywhere along the chain (no screen, no item or no line) answers null.
     */
    public static String getFirstListItemFirstLineName(String content, Screen screen)
    {
        return getFirstLineName(getFirstListItem(content, screen));
    }

    public static String getFirstListItemFirstLineName(String content, ScreenList list)
    {
        return getFirstLineName(getFirstListItem(content, list));
    }

    public static String getFirstListItemFirstLineValue(String content, Screen screen)
    {
        return getFirstLineValue(getFirstListItem(content, screen));
    }

    public static String getFirstListItemFirstLineValue(String content, ScreenList list)
    {
        return getFirstLineValue(getFirstListItem(content, list));
    }

    /**
     * lineName must be non-null; lines with a null name are skipped, and the first match wins.
     */
    public static Line getFirstLineByName(ListItem listItem, String lineName)
    {
        if (listItem == null || listItem.lines == null)
            return null;
        for (Line line : listItem.lines)
            if (lineName.equals(line.name))
                return line;
        return null;
    }

    public static boolean getShouldScreenLogoutOnBackPressed(Screen screen)
    {
        // A null screen answers false.
        return screen != null && screen.logoutOnBackPressed;
    }

    public static boolean getShouldScreenNavigateToHome(Screen screen)
    {
        return screen != null && screen.navigateToHome;
    }

    private static Line getFirstLine(ListItem listItem)
    {
        // Treats null and empty lines alike.
        return listItem == null || listItem.lines == null || listItem.lines.isEmpty() ? null : listItem.lines.get(0);
    }
}

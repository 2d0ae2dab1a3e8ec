/*
 * Static steps that prepare a deserialized Screen in place before and while it is shown.
 * addActionsAsListItems turns actions into rows of the last list and hangs new listeners on them
 * from the given factories. setListsBehaviors then resolves, through getOnClickBehaviorType, a
 * click behaviour type per item and takes the behaviour and focus listener from the caller's maps.
 * The local-file methods insert or remove rows keyed by file slot, and the receipt methods read
 * those rows back, so flags and slot lists reflect only the rows present at the moment of the
 * call. Behaviours are set only on items present when setListsBehaviors runs, so rows added later
 * need another pass.
 */
package com.belsavik.mobilebenefits.webservice.datacontract.helper;

import android.net.Uri;
import android.view.View;
import androidx.core.util.Supplier;

import com.belsavik.mobilebenefits.listener.CloseFormClickListener;
import com.belsavik.mobilebenefits.listener.SubmitFormClickListener;
import com.belsavik.mobilebenefits.manager.FileSlotManager;
import com.belsavik.mobilebenefits.util.FileUtils;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.Action;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.IListItemOnClickBehavior;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.Line;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.ListItem;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.ListItemOnClickBehaviorType;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.OnFocusChangeListenerType;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.Screen;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.ScreenList;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.UriContentType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Prepares screens for display and submission: action rows, click behaviours, local file rows
 * and the flags that depend on them.
 */
public final class ResourceHelper
{
    /** The content of a row for a file picked on this device and not yet uploaded. */
    public static final String LOCAL_FILE_CONTENT = "LinkedResourceLocalFile";
    /** The content of a row that shows a screen action as a button. */
    public static final String ACTION_CONTENT = "Action";

    /**
     * Screen contents that count as a finished transaction; they are matched exactly and
     * case-sensitively, and Arrays.asList makes the list fixed-size.
     */
    private static final List<String> SUCCESSFUL_TRANSACTION_CONTENTS = Arrays.asList(
            "ClaimOptions", "DashboardExpenseForm", "DashboardExpensePayEobSummary", "HsaDistributionAdvanceAccountAffirmation");

    /**
     * Private so the class cannot be instantiated from outside; it only holds static members.
     */
    private ResourceHelper()
    {
    }

    /**
     * Answers the first action, in list order, whose type equals Action.TYPE_SUBMIT, or null for a
     * null screen, null actions or no match. The constant is the receiver of equals, so an action
     * with a null type is skipped rather than throwing.
     */
    public static Action getFirstSubmitAction(Screen screen)
    {
        if (screen == null || screen.actions == null)
            return null;
        for (Action action : screen.actions)
            if (Action.TYPE_SUBMIT.equals(action.type))
                return action;
        return null;
    }

    /**
     * A screen with a submit action is a form.
     */
    public static boolean getIsScreenSubmittableAsForm(Screen screen)
    {
        // A null screen, or one without actions, answers false.
        return getFirstSubmitAction(screen) != null;
    }

    /**
     * Adds one row per action to the last list, once, and gives every action row a fresh
     * listener on each call (listeners are not saved with the screen).
     */
    public static void addActionsAsListItems(Screen screen,
                                             Supplier<? extends SubmitFormClickListener> submitFormClickListenerFactory,
                                             Supplier<? extends CloseFormClickListener> closeFormClickListenerFactory)
    {
        // With nothing to add or nowhere to add it, the method returns; the empty check also keeps
        // get(size - 1) below from throwing.
        if (screen.actions == null || screen.lists == null || screen.lists.isEmpty())
            return;

        // Every new action row goes to the end of the last list, after its existing rows.
        List<ListItem> listItems = screen.lists.get(screen.lists.size() - 1).listItems;
        for (Action action : screen.actions)
        {
            // Looks in any list for a row already holding this very action object (== identity,
            // not equals), so repeat calls reuse it instead of adding another; if several match,
            // the last one found wins. Example: a screen with two actions gets two new rows on the
            // first call and none on the second, which only renews the listeners.
            ListItem actionListItem = null;
            for (ScreenList list : screen.lists)
                for (ListItem listItem : list.listItems)
                    if (listItem.action == action)
                        actionListItem = listItem;

            if (actionListItem == null)
            {
                actionListItem = new ListItem();
                actionListItem.content = ACTION_CONTENT;
                // The row shows the action's name as its single line, with no value.
                actionListItem.lines = Collections.singletonList(new Line(action.name, null));
                actionListItem.action = action;
                listItems.add(actionListItem);
            }

            // Only submit actions get a submit listener, and setAction tells it which action to
            // post; other rows keep whatever submit listener they had.
            if (Action.TYPE_SUBMIT.equals(action.type))
            {
                SubmitFormClickListener listener = submitFormClickListenerFactory.get();
                listener.setAction(action);
                actionListItem.submitFormClickListener = listener;
            }
            // Every action row, submit or not, gets a new close listener from the factory on each
            // call.
            actionListItem.closeFormClickListener = closeFormClickListenerFactory.get();
        }
    }

    /**
     * Attaches to every item the behaviour and focus listener of its type.
     */
    public static void setListsBehaviors(List<ScreenList> lists,
                                         Map<ListItemOnClickBehaviorType, IListItemOnClickBehavior> behaviorMap,
                                         Map<OnFocusChangeListenerType, View.OnFocusChangeListener> focusListenerMap,
                                         String screenAcceptHeader)
    {
        // Overwrites each item's behaviour and focus listener on every call; a null type, or a
        // type or focus key missing from its map, leaves the field null.
        for (ScreenList list : lists)
            for (ListItem listItem : list.listItems)
            {
                ListItemOnClickBehaviorType type = getOnClickBehaviorType(listItem, screenAcceptHeader);
                listItem.onClickBehavior = type == null ? null : behaviorMap.get(type);
                listItem.onFocusChangeListener = listItem.onFocusChangeListenerType == null ? null
                        : focusListenerMap.get(listItem.onFocusChangeListenerType);
            }
    }

    /**
     * The server names the behaviour where the data does not tell it. A linked screen is one
     * the service serves in the app's screen media type; another media type is a download.
     */
    static ListItemOnClickBehaviorType getOnClickBehaviorType(ListItem listItem, String screenAcceptHeader)
    {
        // Precedence runs top to bottom: rows that are loading or hold an action get no behaviour,
        // then a type sent with the item beats every inferred one, then file rows, then the
        // NextPage content, then inputs, then the uri.
        if (listItem.isLoading || listItem.action != null)
            return null;
        if (listItem.onClickBehaviorType != null)
            return listItem.onClickBehaviorType;
        if (listItem.fileSlot != null)
            return ListItemOnClickBehaviorType.ShowLocalImageFile;
        if ("NextPage".equals(listItem.content))
            return ListItemOnClickBehaviorType.NextPage;
        // An input decides alone: date picker first, then chooser, then linked resource, and an
        // input with none of these gets null even when the item also has a uri. Example: an input
        // with a linkedResource and content "NewReceipt" yields NewReceipt; with any other content
        // it yields AddLinkedResource.
        if (listItem.input != null)
        {
            if (listItem.input.datePicker != null)
                return ListItemOnClickBehaviorType.InputDatePicker;
            if (listItem.input.chooser != null)
                return ListItemOnClickBehaviorType.InputChooser;
            if (listItem.input.linkedResource != null)
                return "NewReceipt".equals(listItem.content)
                        ? ListItemOnClickBehaviorType.NewReceipt
                        : ListItemOnClickBehaviorType.AddLinkedResource;
            return null;
        }
        // Without a uri the only possible behaviour is showing the item's message.
        if (listItem.uri == null)
            return listItem.listItemMessage != null ? ListItemOnClickBehaviorType.ShowMessage : null;
        // Scheme checks are plain case-sensitive prefixes, so "MAILTO:" falls through to the media
        // type check.
        if (listItem.uri.startsWith("mailto:"))
            return ListItemOnClickBehaviorType.MailTo;
        if (listItem.uri.startsWith("tel:"))
            return ListItemOnClickBehaviorType.Tel;
        // Any listed media type equal to the accept header, ignoring case, makes the item a linked
        // screen; otherwise it is a download. Example: types [application/pdf] against a different
        // accept header give DownloadFile, and a null accept header never matches, so every such
        // uri then becomes DownloadFile.
        if (listItem.uriContentTypes != null && !listItem.uriContentTypes.isEmpty())
        {
            for (UriContentType uriContentType : listItem.uriContentTypes)
                if (uriContentType.mediaType != null && uriContentType.mediaType.equalsIgnoreCase(screenAcceptHeader))
                    return ListItemOnClickBehaviorType.ContainsMediaType;
            return ListItemOnClickBehaviorType.DownloadFile;
        }
        // A uri with no media types and no mail or phone scheme gets no behaviour.
        return null;
    }

    /**
     * Flags the "…HasAttachedReceipt" items of lists that hold a local file.
     */
    public static void setHasAttachedReceiptListItemHasAtLeastOneAttachedReceipt(List<ScreenList> lists)
    {
        // Works per list: the flag is set true in lists holding a file row and false in all
        // others, overwriting earlier values; the suffix match is case-sensitive.
        for (ScreenList list : lists)
        {
            boolean hasLocalFile = list.hasLocalFile();
            for (ListItem listItem : list.listItems)
                if (listItem.content != null && listItem.content.endsWith("HasAttachedReceipt"))
                    listItem.hasAtLeastOneAttachedReceipt = hasLocalFile;
        }
    }

    /**
     * Once every file slot is taken, no further receipt can be attached, so the add row goes.
     */
    public static void removeClaimOptionHasAttachedReceiptListItemIfNecessary(List<ScreenList> lists, List<FileSlotManager.FileSlot> reservedFileSlots)
    {
        // Below the maximum nothing is removed; at or above it, each list loses its first
        // "ClaimOptionHasAttachedReceipt" item, if it has one.
        if (reservedFileSlots.size() < FileSlotManager.MAXIMUM_FILE_SLOTS)
            return;
        for (ScreenList list : lists)
            ResourceQuery.removeListItem("ClaimOptionHasAttachedReceipt", list.listItems);
    }

    /**
     * Collects the file slots of all rows, in screen order, into a new list; null for a null
     * screen or null lists, empty when no row holds a slot.
     */
    public static List<FileSlotManager.FileSlot> getUploadReceiptsListLocalReceiptFileSlots(Screen screen)
    {
        if (screen == null || screen.lists == null)
            return null;
        List<FileSlotManager.FileSlot> fileSlots = new ArrayList<>();
        for (ScreenList list : screen.lists)
            for (ListItem listItem : list.listItems)
                if (listItem.fileSlot != null)
                    fileSlots.add(listItem.fileSlot);
        return fileSlots;
    }

    /**
     * A captured or picked image; without stored file info it is a JPEG named after its slot.
     */
    public static void addLinkedResourceListItem(Screen screen, FileSlotManager.FileSlot fileSlot, Map<FileSlotManager.FileSlot, FileUtils.FileInfo> fileInfoMap)
    {
        FileUtils.FileInfo fileInfo = fileInfoMap.get(fileSlot);
        // Example: with no file info for a slot whose number is 3, the row is named "image3.jpg"
        // with type image/jpeg.
        String fileName = fileInfo != null ? fileInfo.getFileName() : "image" + fileSlot.getNumber() + ".jpg";
        String contentType = fileInfo != null ? fileInfo.getContentType() : "image/jpeg";
        addLocalFileListItem(screen, fileSlot, fileName, contentType, null);
    }

    /**
     * Rows from the storage picker carry no uri.
     */
    public static void addStorageAccessFrameworkListItem(Screen screen, FileSlotManager.FileSlot fileSlot, String fileName, String mimeType)
    {
        addLocalFileListItem(screen, fileSlot, fileName, mimeType, null);
    }

    public static void addReceiptOrganizerLinkedResourceListItem(Screen screen, FileSlotManager.FileSlot fileSlot, Uri selectedListItemUri, String fileName, String contentType)
    {
        // The selected item's uri is stored as text on the row; null when none is given.
        addLocalFileListItem(screen, fileSlot, fileName, contentType, selectedListItemUri == null ? null : selectedListItemUri.toString());
    }

    /**
     * Removes the row of the item's file slot; the item may be a copy of the row.
     */
    public static void removeLinkedResourceListItem(Screen screen, ListItem listItem)
    {
        // Rows are matched by file slot equality, not by identity, so a copied item still finds
        // its row. Every row of that slot in every list is removed, and the iterator's remove
        // keeps the loop from throwing ConcurrentModificationException. A given item without a
        // file slot matches nothing.
        for (ScreenList list : screen.lists)
            for (Iterator<ListItem> items = list.listItems.iterator(); items.hasNext(); )
            {
                ListItem item = items.next();
                if (item.fileSlot != null && item.fileSlot.equals(listItem.fileSlot))
                    items.remove();
            }
    }

    /**
     * Turns a NextPage row into a loading row with one line of loading text; isLoading makes
     * getOnClickBehaviorType answer null on later passes.
     */
    public static void convertToNextPageLoadingListItem(ListItem listItem, String loadingText)
    {
        listItem.lines = Collections.singletonList(new Line(loadingText, null));
        listItem.isLoading = true;
        // Clears the current behaviour at once, without waiting for setListsBehaviors to run
        // again.
        listItem.onClickBehavior = null;
    }

    public static Uri parseUri(String uri)
    {
        return uri == null ? null : Uri.parse(uri);
    }

    public static boolean getShouldIndicateSuccessfulTransactionForRateTheApp(String screenContent)
    {
        return SUCCESSFUL_TRANSACTION_CONTENTS.contains(screenContent);
    }

    /**
     * Inserts the row after the file input's add row and the rows already added there.
     */
    private static void addLocalFileListItem(Screen screen, FileSlotManager.FileSlot fileSlot, String fileName, String contentType, String uri)
    {
        // The row is keyed by LOCAL_FILE_CONTENT and its file slot, shows the file name as its one
        // line, and records the content type as its only media type.
        ListItem listItem = new ListItem();
        listItem.content = LOCAL_FILE_CONTENT;
        listItem.uri = uri;
        listItem.fileSlot = fileSlot;
        listItem.lines = Collections.singletonList(new Line(fileName, null));
        listItem.uriContentTypes = Collections.singletonList(new UriContentType(contentType));

        // Searches lists in order for the first row whose input has a linked resource, which is
        // the add row for files.
        for (ScreenList list : screen.lists)
            for (int i = 0; i < list.listItems.size(); i++)
            {
                ListItem addListItem = list.listItems.get(i);
                if (addListItem.input != null && addListItem.input.linkedResource != null)
                {
                    // Skips the file rows right after the add row, so files keep the order in
                    // which they were added. Example: an add row at index 2 with file rows at 3
                    // and 4 puts the new row at 5.
                    int position = i + 1;
                    while (position < list.listItems.size() && list.listItems.get(position).fileSlot != null)
                        position++;
                    list.listItems.add(position, listItem);
                    // Only the first add row found receives the file.
                    return;
                }
            }
        // With no add row anywhere, the file row is appended to the first list; the screen must
        // then have at least one list, or get(0) throws.
        screen.lists.get(0).listItems.add(listItem);
    }
}

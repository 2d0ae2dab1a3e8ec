/*
 * Shows one server-described Screen as a scrolling list and runs everything a user can do on it.
 * The screen comes from a saved state, from the intent, or from a request to the intent's URI (a
 * GET, or a POST of a Form carried in the intent). bindScreenLists clones the screen's lists into
 * one adapter, and taps reach the per-type behaviors in listItemOnClickBehaviorMap. Receipts and
 * documents are picked through camera, camera roll, receipt organizer or storage access into
 * either a temporary file (uploaded at once to postReceiptUri) or a reserved file slot (shown as a
 * list item and uploaded before the form is posted). The pickers keep their state in
 * postReceiptUri, currentFileSlot and fileSlotManager between startActivityForResult and
 * onActivityResult, and save it across recreation.
 */
package com.belsavik.mobilebenefits.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.belsavik.mobilebenefits.FormSubmitType;
import com.belsavik.mobilebenefits.analytics.AnalyticsTracker;
import com.belsavik.mobilebenefits.config.AppConfigProvider;
import com.belsavik.mobilebenefits.core.AppConfig;
import com.belsavik.mobilebenefits.core.ConfigSettings;
import com.belsavik.mobilebenefits.FragmentType;
import com.belsavik.mobilebenefits.adapter.EmptyListAdapter;
import com.belsavik.mobilebenefits.adapter.ErrorPositioner;
import com.belsavik.mobilebenefits.adapter.ListAdapter;
import com.belsavik.mobilebenefits.adapter.ScreenListAdapter;
import com.belsavik.mobilebenefits.bel.R;
import com.belsavik.mobilebenefits.callback.AccountAutomaticGuide;
import com.belsavik.mobilebenefits.callback.SubmitFormCallback;
import com.belsavik.mobilebenefits.dialog.AccountAutomaticGuideDialogFragment;
import com.belsavik.mobilebenefits.dialog.ErrorDialogFragment;
import com.belsavik.mobilebenefits.dialog.ExternalLinkDialogFragment;
import com.belsavik.mobilebenefits.dialog.InputChooserDialogFragment;
import com.belsavik.mobilebenefits.dialog.InputDatePickerDialogFragment;
import com.belsavik.mobilebenefits.dialog.LoadingDialogFragment;
import com.belsavik.mobilebenefits.dialog.MessageDialogFragment;
import com.belsavik.mobilebenefits.dialog.PostToUriDialogFragment;
import com.belsavik.mobilebenefits.dialog.PostToUriWithConfirmDialogFragment;
import com.belsavik.mobilebenefits.dialog.SingleChoiceDialogFragment;
import com.belsavik.mobilebenefits.fragment.IOnActionButtonClickListener;
import com.belsavik.mobilebenefits.fragment.IOwningActivity;
import com.belsavik.mobilebenefits.listener.CloseFormClickListener;
import com.belsavik.mobilebenefits.listener.SubmitFormClickListener;
import com.belsavik.mobilebenefits.manager.AccountGuideState;
import com.belsavik.mobilebenefits.manager.DataLoader;
import com.belsavik.mobilebenefits.manager.FileSlotManager;
import com.belsavik.mobilebenefits.manager.FileSlotPostManager;
import com.belsavik.mobilebenefits.manager.FormSubmitTypeResolver;
import com.belsavik.mobilebenefits.manager.LoadingOverlayManager;
import com.belsavik.mobilebenefits.manager.RateTheAppManager;
import com.belsavik.mobilebenefits.manager.ScreenIntents;
import com.belsavik.mobilebenefits.manager.SessionManager;
import com.belsavik.mobilebenefits.request.ActivityRequestCallback;
import com.belsavik.mobilebenefits.request.DataRequestHelper;
import com.belsavik.mobilebenefits.request.LoadingIndicator;
import com.belsavik.mobilebenefits.request.RequestUris;
import com.belsavik.mobilebenefits.request.ServiceResult;
import com.belsavik.mobilebenefits.util.FileUtils;
import com.belsavik.mobilebenefits.util.ThemeViewHelper;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.Action;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.ChooserInputValueSet;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.ConsumerLoginResult;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.Form;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.IListItemOnClickBehavior;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.Input;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.Link;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.LinkedResourceInput;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.ListItem;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.ListItemMessage;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.ListItemOnClickBehaviorType;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.OnFocusChangeListenerType;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.Screen;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.ScreenList;
import com.belsavik.mobilebenefits.webservice.datacontract.helper.ResourceHelper;
import com.belsavik.mobilebenefits.webservice.datacontract.helper.ResourceQuery;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Fragments call back into this activity through IOwningActivity, and the date picker dialog
 * reports here through DatePickerResultListener, which onDateSet forwards to any fragment that
 * listens too.
 */
public class ScreenActivity extends BaseActivity  
    implements  IOwningActivity, IOnActionButtonClickListener, InputDatePickerDialogFragment.DatePickerResultListener
{    
    /**
     * Request codes for this activity's results, also used by its fragments for theirs. They must
     * stay below 0x10000, because onActivityResult passes any code with upper bits set to super
     * without looking at it.
     */
    public static final int REQUEST_CODE_RECEIPT_DOWNLOAD_VIEW = 123;
    /**
     * Result of a "new receipt" pick: performCameraCapture and performCameraRoll write it to the
     * shared temporary file, and handleCameraResult uploads it at once.
     */
    public static final int REQUEST_CODE_RECEIPT_UPLOAD_NEW = 125;
    /**
     * Result of an "add to list" pick: the file goes into a freshly reserved file slot and becomes
     * a list item that is uploaded when the form is submitted.
     */
    public static final int REQUEST_CODE_RECEIPT_UPLOAD_LIST = 126;
    /**
     * Passed when a slot file is opened from the receipt actions dialog; onActivityResult has no
     * branch for this code, so the returning result changes nothing.
     */
    public static final int REQUEST_CODE_RECEIPT_VIEW = 127;
    /**
     * On RESULT_CANCELED the activity backs out; on other results a non-form screen is loaded
     * again.
     */
    private static final int REQUEST_CODE_ELEVATE_PERMISSIONS = 140;
    /**
     * Used for both kinds of receipt organizer pick; handleReceiptOrganizerResult tells them apart
     * by whether postReceiptUri is still set.
     */
    public static final int REQUEST_CODE_RECEIPT_ORGANIZER_LINKED_RESOURCE = 145;
    /**
     * performStorageAccess maps 125 to 147 and 126 to 146.
     */
    public static final int REQUEST_CODE_LIST_STORAGE_ACCESS = 146;
    /**
     * Storage-access pick for a new receipt; handleStorageAccessResult copies the document to a
     * cache file and uploads it straight away.
     */
    private static final int REQUEST_CODE_NEW_RECEIPT_STORAGE_ACCESS = 147;

    /**
     * Set only through applyScreen. Many methods read screen.content without a null check, so they
     * rely on a screen having been shown first.
     */
    private Screen screen = null;             
    /**
     * Created once by bindScreenLists and then reused across showScreen calls. It is cast to
     * ErrorPositioner, ListAdapter, ScreenListAdapter, OnItemClickListener and OnScrollListener in
     * different places, so the class chosen in createListAdapter has to fit each cast used on this
     * screen.
     */
    private BaseAdapter adapter;

    /**
     * Created lazily by getOrInitFileSlotManager, written to the saved state when present, and
     * dropped by releaseFileSlotState so the next use starts with a new manager.
     */
    private FileSlotManager fileSlotManager;

    /**
     * Target of a new-receipt upload. It is set before the picker starts and consumed by
     * getAndClearPostReceiptUri, so one value serves one upload; it is saved in the instance state
     * so a recreated activity can still post.
     */
    private Uri postReceiptUri = null;
    /**
     * Saved under the key "displayBlankScreen"; when it is true and no screen was saved, onCreate
     * shows the submitting-receipt loading view instead of loading a screen.
     */
    private boolean displaySubmittingReceiptLoadingView = false;
    /**
     * Holds the display name and MIME type of slots filled through storage access.
     * handleUploadResult sends these with the file; a slot without an entry is sent under its
     * file's own name with a null type.
     */
    private final Map<FileSlotManager.FileSlot, FileUtils.FileInfo> fileSlotToStoredFileMap = new HashMap<>();
    /**
     * Slot reserved for the picker that is currently open. getFileForNextAvailableFileSlot sets
     * it, and the result handlers read it and then clear it.
     */
    private FileSlotManager.FileSlot currentFileSlot;

    /**
     * Built on first request by getListItemOnClickBehaviorTypeToBehaviorMap and kept for the life
     * of the activity.
     */
    private Map<ListItemOnClickBehaviorType, IListItemOnClickBehavior> listItemOnClickBehaviorMap;
    private HashMap<OnFocusChangeListenerType, View.OnFocusChangeListener> onFocusChangeListenerMap;

    /**
     * Bundle keys used by onSaveInstanceState, onCreate and onRestoreInstanceState; all three must
     * use the same strings.
     */
    private String currentFileSlotKey = "currentFileSlot";
    private String fileSlotManagerKey = "fileSlotManager";

    public Screen getScreen()
    {
        return screen;
    }

    /**
     * Receives the response of loadScreen for both the GET and the form POST.
     */
    private class ScreenLoadCallback<T, A extends ScreenActivity> extends ActivityRequestCallback<T, A>
    {
        ScreenLoadCallback(A activityArg)
        {
            super(activityArg);
        }

        @Override
        public void handleGetDataIsSuccessful(ServiceResult<T> response, A activity)
        {
            // The cast holds because loadScreen requests Screen.class for both request types.
            Screen screen = (Screen) response.data;
            activity.showScreen(screen, false);

            // The flag is cleared before the dialog is shown, so a later load of the Accounts
            // screen while the shared Flags instance lives does not show the guide again.
            if ("Accounts".equals(screen.content) && AccountGuideState.Flags.getInstance().showOnAccounts)
            {
                AccountGuideState.Flags.getInstance().showOnAccounts = false;

                AccountAutomaticGuideDialogFragment dialog = new AccountAutomaticGuideDialogFragment();
                dialog.setGuide(new AccountAutomaticGuide(activity));
                activity.showDialogFragment(dialog);
            }

        }

        @Override
        public void handleGetDataIsUnsuccessful(ServiceResult<T> response, A activity)
        {
            // A failed load goes to the shared failure handling: permission elevation, a returned
            // link, or an error dialog.
            activity.handleObjectFromUnsuccessfulRequest(response);
        }
    }

    /**
     * Each call replaces the current screen with a fresh copy from the server, so unsaved input on
     * the old one is lost.
     */
    private void loadScreen()
    {
        Uri screenUri = ScreenIntents.getScreenUri(this);
        if (screenUri == null)
        {
            // Without a URI nothing is requested; showScreen(null) draws only the toolbar.
            showScreen(null, false);
        }
        else
        {
            // The loading view goes up before the session reset and the request, and stays until
            // the new screen replaces the layout.
            displayLoadingForLogin();
            resetSession();

            final ScreenLoadCallback<Screen, ScreenActivity> serviceCallback = new ScreenLoadCallback<>(this);

            final Form optionalForm = ScreenIntents.getForm(this);
            // A form passed in the intent is posted to the screen URI and the reply is the screen;
            // when the intent asks to ignore the form, or holds none, a plain GET is made.
            if (optionalForm != null && !ScreenIntents.getIgnoreForm(this))
            {
                // checkConnectivity supplies the access token for the request; when it reports an
                // error, a network-unavailable result is built so the failure takes the same path
                // as a failed request.
                DataLoader.getInstance().checkConnectivity(this, screenUri.toString(), (accessToken, error) ->
                {
                    if (error)
                    {
                        ServiceResult serviceResult = new ServiceResult<>();
                        serviceResult.markAsNetworkUnavailable();
                        handleObjectFromUnsuccessfulRequest(serviceResult);
                        return;
                    }

                    DataRequestHelper.postBytes(screenUri.toString(), optionalForm.toByteArray(), Screen.class, true, serviceCallback, accessToken);
                });
            }
            else
            {
                DataLoader.getInstance().checkConnectivity(this, screenUri.toString(), (accessToken, error) ->
                {
                    if (error)
                    {
                        ServiceResult serviceResult = new ServiceResult<>();
                        serviceResult.markAsNetworkUnavailable();
                        handleObjectFromUnsuccessfulRequest(serviceResult);
                        return;
                    }

                    DataRequestHelper.get(screenUri.toString(), Screen.class, true, serviceCallback, accessToken);
                });
            }
        }
    }

    /**
     * Public entry used after a new receipt is uploaded, to fetch the screen again with the
     * server's updated lists.
     */
    public void reloadScreen()
    {
        loadScreen();
    }

    private BaseAdapter getAdapter()
    {
        return adapter;
    }

    private boolean isDisplaySubmittingReceiptLoadingView()
    {
        return displaySubmittingReceiptLoadingView;
    }

    private void resetSession()
    {
        ScreenIntents.resetSession(this);
    }

    private Intent createCameraIntent(File imageFile)
    {
        Intent intent = new Intent(this, CameraActivity.class);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
        return intent;
    }

    private FileSlotManager getFileSlotManager()
    {
        return fileSlotManager;
    }

    /**
     * Callers never see null from here. After releaseFileSlotState the next call creates an empty
     * manager, so slots reserved before are gone.
     */
    private FileSlotManager getOrInitFileSlotManager()
    {
        if (getFileSlotManager() == null)
            setFileSlotManager(FileSlotManager.create());
        return getFileSlotManager();
    }

    private ScreenListAdapter getReceiptAdapter()
    {
        return (ScreenListAdapter) getAdapter();
    }

    /**
     * Used after validation fails so the first invalid row comes into view.
     */
    public void scrollToSelectedItem()
    {
        ErrorPositioner listAdapter = getListAdapter();
        // No adapter exists when the screen had no lists.
        if (listAdapter == null)
            return;

        ListView listView = findViewById(R.id.listview_screen);
        // The adapter converts its first invalid item into a position of the ListView it is given.
        listView.setSelection(listAdapter.getFirstInvalidItemPosition(listView));
    }

    private ErrorPositioner getListAdapter()
    {
        return (ErrorPositioner) getAdapter();
    }

    /**
     * The section and item indexes come from view tags set on the row; the adapter maps them to
     * the ListView position used by setSelection.
     */
    private void scrollToViewPosition(int adapterSectionPosition, int itemPositionWithinAdapter)
    {
        ListView listView = findViewById(R.id.listview_screen);
        int scrollToPosition = getReceiptAdapter().getListViewPosition(listView, adapterSectionPosition, itemPositionWithinAdapter);

        listView.setSelection(scrollToPosition);
    }

    /**
     * Registered for OnFocusChangeListenerType.ClaimOptionsDescriptionTextField. When the field
     * gains focus the list scrolls to its row; losing focus does nothing.
     */
    private class FocusChangeListener implements View.OnFocusChangeListener
    {
        @Override
        public void onFocusChange(View view, boolean hasFocus)
        {
            if (!hasFocus)
                return;

            // Both tags must be set on the view as Integers; the casts unbox them, so a missing
            // tag throws.
            int sectionPositionWithinAdapter = (int) view.getTag(R.id.keyAdapterSectionPosition);
            int itemPositionWithinAdapter = (int) view.getTag(R.id.keyItemPositionWithinAdapter);
            scrollToViewPosition(sectionPositionWithinAdapter, itemPositionWithinAdapter);
        }
    }

    /**
     * Dialog clicks only dismiss; the view click leaves the form for the home screen.
     */
    private class CloseFormListener extends CloseFormClickListener
    {
        @Override
        public void onClick(DialogInterface dialogInterface, int i)
        {
            dialogInterface.dismiss();
        }

        @Override
        public void onClick(View view)
        {
            navigateToHome();
        }
    }

    /**
     * The dialog click posts to the action URI with no body and, on success, tracks a logout and
     * opens the login screen; the view click validates and submits the screen as a form.
     */
    class SubmitFormListener extends SubmitFormClickListener
    {
        @Override
        public void onClick(DialogInterface dialogInterface, int i)
        {
            final String uri = getAction().uri;

            DataLoader.getInstance().checkConnectivity(ScreenActivity.this, uri, (accessToken, error) ->
            {
                if (error)
                {
                    ServiceResult serviceResult = new ServiceResult<>();
                    serviceResult.markAsNetworkUnavailable();
                    handleObjectFromUnsuccessfulRequest(serviceResult);
                    return;
                }

                // The reply is read as a ConsumerLoginResult: without an error its message is
                // shown and the login intent started, otherwise the error's message is shown.
                DataRequestHelper.post(uri, ConsumerLoginResult.class, false, response ->
                {
                    if (!response.hasError())
                    {
                        showToast(response.result);
                        AnalyticsTracker.getInstance().trackLogout();

                        Intent intent = ScreenIntents.createLoginIntent(ScreenActivity.this);
                        startActivity(intent);
                    }
                    else
                    {
                        showToastMessage(response.error.getMessage());
                    }
                }, accessToken);
            });
        }

        @Override
        public void onClick(View view)
        {
            Screen screen = getScreen();

            // Every list item is flagged to show its validation message, with texts built from the
            // format map, so each invalid row displays why.
            screen.setAllListItemsShouldShowValidationErrorMessageAndSetValidationErrorMessage(true,
                    getInputValidationResultToInputValidationErrorMessageFormatMap());

            // On any validation error the list is rebuilt to show the messages, the first invalid
            // row is scrolled to and a dialog explains; nothing is posted.
            if (screen.getHasInputValidationError())
            {
                refreshList();
                scrollToSelectedItem();

                ErrorDialogFragment errorDialog = new ErrorDialogFragment();
                errorDialog.setMessage(screen.getInputValidationErrorMessage(), false, false);

                showDialogFragment(errorDialog);
                return;
            }

            // Does the form have any receipt slots that were filled
            // by tapping on the Upload New Receipt button?
            // If no, then the form may be posted.
            // If yes, we first try to upload the receipt files and then
            // post the form.
            List<FileSlotManager.FileSlot> uploadReceiptsListLocalReceiptFileSlots = ResourceHelper.getUploadReceiptsListLocalReceiptFileSlots(screen);
            // A null or empty list both count as having no local files to send.
            boolean doesFormHaveReceipts = uploadReceiptsListLocalReceiptFileSlots != null
                    && !uploadReceiptsListLocalReceiptFileSlots.isEmpty();

            // Stays empty on the plain path, so submitFormWithUris adds no linked resource ids.
            ArrayList<String> linkedResourceUris = new ArrayList<>();
            if (!doesFormHaveReceipts)
            {
                // The form may be submitted normally.
                submitFormWithUris(getAction().getUri(), linkedResourceUris);
                return;
            }

            // The post manager walks these slots one by one and collects the ids the server
            // returns for each.
            FileSlotPostManager fileSlotPostManager = FileSlotPostManager.create(uploadReceiptsListLocalReceiptFileSlots);

            // A scratch result carries the two URIs the upload loop needs. Files go to the linked
            // resource URI of the screen's file input (ClaimOptionHasAttachedReceipt, or
            // UploadIdvDocument on identity document screens), and the form is finally posted to
            // the action URI.
            ConsumerLoginResult tempResult = new ConsumerLoginResult();
            String fileInputContent = "UploadIdvDocuments".equals(screen.content) ? "UploadIdvDocument" : "ClaimOptionHasAttachedReceipt";
            // getFirstListItem is dereferenced directly, so the screen must contain an item with
            // the chosen content.
            tempResult.linkedResourceUriAsText = ResourceQuery.getFirstListItem(fileInputContent, screen).input.linkedResource.uri;
            tempResult.setFinalizeUri(getAction().uri);

            // handleUploadResult posts the files one at a time and
            // submits the form once no file slot is left.
            String unsuccessfulMessage = getPostLinkedResourceUnsuccessfulMessage(screen.content);
            handleUploadResult(fileSlotPostManager, unsuccessfulMessage, tempResult);
        }
    }

    /**
     * Receives the next page requested by NextPageBehavior.
     */
    private class NextPageCallback<T, A extends ScreenActivity> extends ActivityRequestCallback<T, A>
    {
        NextPageCallback(A activity)
        {
            super(activity);
        }

        @Override
        public void handleGetDataIsSuccessful(ServiceResult<T> response, A activity)
        {
            // Removes the loading indicator before the list is rebuilt.
            activity.hideLoadingIndicator();

            ScreenList nextPageList = (ScreenList) response.data;

            List<ListItem> nextPageListItems = nextPageList.listItems;
            Screen screen = activity.getScreen();

            // Replace the "NextPage" list item with the loaded items.
            ScreenList oldList = ResourceQuery.getFirstListContainingListItem("NextPage", screen.lists);
            // If no list holds a "NextPage" item any more, the loaded items are dropped but the
            // list is still rebuilt.
            if (oldList != null)
            {
                List<ListItem> oldListItems = oldList.listItems;
                ResourceQuery.removeListItem("NextPage", oldListItems);
                oldListItems.addAll(nextPageListItems);
            }

            // refreshList rebuilds the adapter from screen.lists, which was changed in place
            // above.
            activity.refreshList();

            ListView listView = activity.findViewById(R.id.listview_screen);
            // Restores the click listener that NextPageBehavior removed before the request.
            listView.setOnItemClickListener(activity.getItemClickListener());
        }

        @Override
        public void handleGetDataIsUnsuccessful(ServiceResult<T> response, A activity)
        {
            // The failure is reported first and then the list and the click listener are restored.
            activity.handleObjectFromUnsuccessfulRequest(response);

            // The "NextPage" row comes back in place of the loading row, and can be tapped again.
            activity.refreshList();
            ((ListView) activity.findViewById(R.id.listview_screen)).setOnItemClickListener(activity.getItemClickListener());
        }
    }

    /**
     * Listener which can be used for the "NextPage" data type to get more data.
     */
    private class NextPageBehavior implements IListItemOnClickBehavior
    {
        @Override
        public void execute(ListItem listItem)
        {
            // Disable item selection until the next page is loaded.
            ListView listView = findViewById(R.id.listview_screen);
            // Both outcomes of NextPageCallback set the listener again, so a second tap cannot
            // start a duplicate request while the first is running.
            listView.setOnItemClickListener(null);

            // The URI is read before the item is converted into the loading row.
            final String uri = listItem.getUri().toString();
            ResourceHelper.convertToNextPageLoadingListItem(listItem, getString(R.string.all_loading));
            // Redraws at once so the loading row appears while the request runs.
            getAdapter().notifyDataSetChanged();

            NextPageCallback<ScreenList, ScreenActivity> serviceCallback = new NextPageCallback<>(ScreenActivity.this);
            DataLoader.getInstance().checkConnectivity(ScreenActivity.this, uri, (accessToken, error) ->
            {
                if (error)
                {
                    ServiceResult serviceResult = new ServiceResult<>();
                    serviceResult.markAsNetworkUnavailable();
                    // A network error goes straight to the callback's failure handler, so the list
                    // and listener are restored as they are after a failed request.
                    serviceCallback.handleGetDataIsUnsuccessful(serviceResult, ScreenActivity.this);
                    return;
                }

                DataRequestHelper.get(uri, ScreenList.class, true, serviceCallback, accessToken);
            });
        }
    }

    /**
     * Opens the item's URI with ACTION_VIEW and lets the system pick the app for its scheme.
     */
    private class TelBehavior implements IListItemOnClickBehavior
    {
        @Override
        public void execute(ListItem listItem)
        {
            Intent intent = new Intent(Intent.ACTION_VIEW, listItem.getUri());
            startActivity(intent);
        }
    }

    /**
     * Opens the item as another screen at NavigationLevel.Other.
     */
    private class ContainsMediaTypeBehavior implements IListItemOnClickBehavior
    {
        @Override
        public void execute(ListItem listItem)
        {
            navigateTo(listItem, BaseActivity.NavigationLevel.Other);
        }
    }

    /**
     * Shows the item's message title and text in an error dialog; the item must carry a
     * listItemMessage.
     */
    private class ShowMessageBehavior implements IListItemOnClickBehavior
    {
        @Override
        public void execute(ListItem listItem)
        {
            ListItemMessage message = listItem.listItemMessage;

            ErrorDialogFragment dialog = new ErrorDialogFragment();
            dialog.setTitleAndMessage(message.title, message.text);
            showDialogFragment(dialog);
        }
    }

    /**
     * Only the recipient from the mailto URI is filled in; the chooser lets the user pick a mail
     * app.
     */
    private class MailToBehavior implements IListItemOnClickBehavior
    {
        @Override
        public void execute(ListItem listItem)
        {
            MailTo mailTo = MailTo.parse(listItem.uri);

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("plain/text");
            intent.putExtra(Intent.EXTRA_EMAIL, new String[] { mailTo.getTo() });

            Intent chooserIntent = Intent.createChooser(intent, getString(R.string.screen_sendemailchoosertitle));
            startActivity(chooserIntent);
        }
    }

    /**
     * Opens the date picker for the item as a new dialog, not one being restored; the chosen date
     * arrives through onDateSet.
     */
    private class InputDatePickerBehavior implements IListItemOnClickBehavior
    {
        @Override
        public void execute(ListItem listItem)
        {
            showInputDatePickerDialog(listItem, false);
        }
    }

    /**
     * Hands the chooser values and the current adapter to the dialog.
     */
    private class InputChooserBehavior implements IListItemOnClickBehavior
    {
        @Override
        public void execute(ListItem listItem)
        {
            BaseAdapter adapter = getAdapter();
            showInputChooserDialog(listItem, adapter);
        }
    }

    private class NewReceiptBehavior implements IListItemOnClickBehavior
    {
        @Override
        public void execute(ListItem listItem)
        {
            // The upload target is stored before any picker starts, because the result handlers
            // post the file to it after the picker returns.
            postReceiptUri = Uri.parse(listItem.input.linkedResource.uri);

            // With no other source available the camera opens directly; request code 125 sends the
            // result to the immediate-upload path.
            if (getIsUploadOptionsDialogNecessary())
                showUploadOptionsDialog(REQUEST_CODE_RECEIPT_UPLOAD_NEW);
            else
                performCameraCapture(REQUEST_CODE_RECEIPT_UPLOAD_NEW);
        }
    }

    /**
     * No postReceiptUri is set here: the picked file is kept in a file slot and uploaded only when
     * the form is submitted.
     */
    private class AddLinkedResourceBehavior implements IListItemOnClickBehavior
    {
        @Override
        public void execute(ListItem listItem)
        {
            if (getIsUploadOptionsDialogNecessary())
                showUploadOptionsDialog(REQUEST_CODE_RECEIPT_UPLOAD_LIST);
            else
                performCameraCapture(REQUEST_CODE_RECEIPT_UPLOAD_LIST);
        }
    }

    /**
     * Offers viewing or removing the local file behind the item.
     */
    private class ShowLocalFileBehavior implements IListItemOnClickBehavior
    {
        @Override
        public void execute(ListItem listItem)
        {
            showReceiptActionsDialog(listItem);
        }
    }

    /**
     * Asks for confirmation before leaving the app. On OK the dialog is dismissed and the item's
     * URI opened in a browser; the title comes from the item's screenTitle.
     */
    private class ExternalLinkBehavior implements IListItemOnClickBehavior
    {
        @Override
        public void execute(ListItem listItem)
        {
            ExternalLinkDialogFragment externalLinkDialog = new ExternalLinkDialogFragment();
            externalLinkDialog.setContent(
                    listItem.screenTitle,
                    getString(R.string.externallink_dialogmessage),
                    (dialogInterface, i) ->
                    {
                        dialogInterface.dismiss();

                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, listItem.getUri());
                        startActivity(browserIntent);
                    },
                    getString(android.R.string.ok),
                    getString(android.R.string.cancel));

            showDialogFragment(externalLinkDialog);
        }
    }

    /**
     * Same confirmation flow, titled with the item's first line name and opening the raw uri
     * string after parsing it.
     */
    private class UrlControlBehavior implements IListItemOnClickBehavior
    {
        @Override
        public void execute(ListItem listItem)
        {
            ExternalLinkDialogFragment externalLinkDialog = new ExternalLinkDialogFragment();
            externalLinkDialog.setContent(
                ResourceQuery.getFirstLineName(listItem),
                getString(R.string.externallink_dialogmessage),
                (dialogInterface, i) ->
                    {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(listItem.uri));
                        startActivity(browserIntent);
                    },
                getString(android.R.string.ok),
                getString(android.R.string.cancel));

            showDialogFragment(externalLinkDialog);
        }
    }

    /**
     * Receives the file bytes requested by DownloadFileBehavior.
     */
    private class DownloadCallback<T, A extends ScreenActivity> extends ActivityRequestCallback<T, A>
    {
        DownloadCallback(A activity)
        {
            super(activity);
        }

        @Override
        public void handleGetDataIsSuccessful(ServiceResult<T> response, A activity)
        {
            activity.hideLoadingIndicator();

            // Save and open the downloaded file
            File file = LoadingOverlayManager.getInstance(activity).saveDownloadedFile((byte[]) response.data, response.contentType);

            // Request code 123 makes onActivityResult delete temporary files when an external
            // viewer returns.
            activity.displayFile(file, response.contentType, REQUEST_CODE_RECEIPT_DOWNLOAD_VIEW);
        }

        @Override
        public void handleGetDataIsUnsuccessful(ServiceResult<T> response, A activity)
        {
            activity.handleObjectFromUnsuccessfulRequest(response);
        }
    }

    /**
     * Downloads the list item's file and opens it.
     */
    private class DownloadFileBehavior implements IListItemOnClickBehavior
    {
        /**
         * Example: "application/pdf" gives the PDF downloading message, any other media type,
         * including null, the receipt message.
         */
        private int getDownloadingDialogResourceIdForMediaType(String mediaType)
        {
            return "application/pdf".equals(mediaType)
                    ? R.string.screen_downloadingpdfdialogmessage
                    : R.string.screen_downloadingreceiptdialogmessage;
        }

        @Override
        public void execute(ListItem listItem)
        {
            // Uses the first content type, so the item must list at least one; the loading dialog
            // is shown before the connectivity check.
            showDialogFragment(LoadingDialogFragment.newInstance(getString(getDownloadingDialogResourceIdForMediaType(listItem.uriContentTypes.get(0).mediaType))));

            DownloadCallback<byte[], ScreenActivity> serviceCallback = new DownloadCallback<>(ScreenActivity.this);
            final String uri = listItem.getUri().toString();
            DataLoader.getInstance().checkConnectivity(ScreenActivity.this, uri, (accessToken, error) ->
            {
                if (error)
                {
                    ServiceResult serviceResult = new ServiceResult<>();
                    serviceResult.markAsNetworkUnavailable();
                    handleObjectFromUnsuccessfulRequest(serviceResult);
                    return;
                }

                // Requesting byte[].class gives DownloadCallback the raw body as response.data.
                DataRequestHelper.get(uri, byte[].class, true, serviceCallback, accessToken);
            });
        }
    }

    /**
     * Leaves the post to PostToUriDialogFragment, which gets only the item's URI.
     */
    private class PostToUriBehavior implements IListItemOnClickBehavior
    {
        @Override
        public void execute(ListItem listItem)
        {
            PostToUriDialogFragment dialog = new PostToUriDialogFragment();
            dialog.setUri(listItem.getUri());
            showDialogFragment(dialog);
        }
    }

    /**
     * Same as PostToUriBehavior, with the item's message used as the confirmation title and text.
     */
    private class PostToUriWithConfirmBehavior implements IListItemOnClickBehavior
    {
        @Override
        public void execute(ListItem listItem)
        {
            ListItemMessage message = listItem.listItemMessage;

            PostToUriWithConfirmDialogFragment dialog = new PostToUriWithConfirmDialogFragment();
            dialog.setUriAndMessage(listItem.getUri(), message.title, message.text);
            showDialogFragment(dialog);
        }
    }

    /**
     * Rebuilds the adapter's lists from the current screen without recreating the layout, headers
     * or ListView.
     */
    void refreshList()
    {
        Screen screen = getScreen();

        bindScreenLists(screen);
    }

    /**
     * Deletes every file the overlay manager holds and drops the slot manager, so all slot
     * reservations are forgotten.
     */
    public void releaseFileSlotState()
    {
        LoadingOverlayManager.getInstance(this).deleteAllFiles();

        setFileSlotManager(null);
    }

    /**
     * RESULT_CANCELED lets exitScreen log out on screens flagged to do that.
     */
    void exitScreenDefault(Screen screen)
    {
        exitScreen(screen, RESULT_CANCELED);
    }

    /**
     * Binds the passed screen to the layout and its list view.
     * @param screen
     */
    public void showScreen(Screen screen, boolean restoring)
    {
        // Analytics are tracked only when there is a screen to name.
        if (screen != null)
            AnalyticsTracker.getInstance().trackScreen(screen.analyticsScreenName);

        // Need to set the content first so we can get the toolbar to set the new title.
        setContentView(R.layout.activity_screen);
        final String title = screen != null ? screen.title : null;
        setToolbarTitle(title);

        setupToolbar();

        // Without a screen (no URI to load it from), only the toolbar is shown.
        if (screen == null)
            return;

        // The screen is stored before binding, because listeners built during binding, such as
        // SubmitFormListener, read it back through getScreen.
        applyScreen(screen);

        // Get the ListView
        ListView listView = findViewById(R.id.listview_screen);

        // The ListView comes from the layout just set, so it is fresh on every showScreen call.
        ThemeViewHelper.tintListView(listView);

        // Headers are added before the adapter is set, which older ListView versions require.
        addBannerHeader(screen, listView);

        addHeadingHeader(screen, listView);

        bindScreenLists(screen);

        // Get list into list view.
        bindListViewAdapter(listView);
    }

    /**
     * Restores the model only; nothing is drawn until showScreen runs.
     */
    void applySerializedScreen(Serializable serializable)
    {
        Screen screen = (Screen) serializable;
        applyScreen(screen);
    }

    /**
     * Each applied screen counts toward the rate-the-app prompt, including screens applied during
     * restore.
     */
    private void applyScreen(Screen screen)
    {
        RateTheAppManager.getInstance(this).onScreenShown(this);
        this.screen = screen;
    }

    private void setAdapter(BaseAdapter adapter)
    {
        this.adapter = adapter;
    }

    void saveScreenToBundle(Bundle outState)
    {
        // Only form screens are saved, since their entered values live in the Screen object;
        // others are loaded again when the activity is recreated.
        boolean saveAsSerializable = ResourceHelper.getIsScreenSubmittableAsForm(getScreen());
        if (saveAsSerializable)
            outState.putSerializable("screen", getScreen());
    }

    /**
     * The adapter also serves as the click and scroll listener. With no adapter (a screen without
     * lists) the ListView is left empty.
     */
    private void bindListViewAdapter(ListView listView)
    {
        BaseAdapter adapter = getAdapter();
        if (adapter != null)
        {
            listView.setOnItemClickListener((AdapterView.OnItemClickListener) adapter);
            listView.setAdapter(adapter);
            listView.setOnScrollListener((AbsListView.OnScrollListener) adapter);
        }
    }

    /**
     * A fragment hands back a screen that should be shown in place of the current one.
     */
    @Override
    public void bindFragmentScreen(Screen screen)
    {
        showScreen(screen, false);
    }

    private List<ScreenList> passThroughLists(List<ScreenList> lists)
    {
        return lists;
    }

    /**
     * Uses the screen held now for both the slot cleanup and the logout check.
     */
    private void exitCurrentScreen(int resultCode)
    {
        exitScreen(getScreen(), resultCode);
    }

    /**
     * Deletes the screen's slot files first, so a form that was left does not keep them.
     * RESULT_CANCELED on a logout screen logs out instead of going back.
     */
    void exitScreen(Screen screen, int resultCode)
    {
        // Runs before the screen is left, whichever way it is left, so files picked for an unsent
        // form do not stay behind.
        deleteSubmittableFileSlots(screen);

        // Only a cancel on a screen flagged to log out on back logs out; RESULT_OK from
        // finishSuccessfully always goes back.
        if (resultCode == RESULT_CANCELED && ResourceQuery.getShouldScreenLogoutOnBackPressed(getScreen()))
        {
            logout();
        }
        else
        {
            try
            {
                // Calls the base class directly, because this class's onBackPressed leads back
                // into exitScreen and would loop.
                super.onBackPressed();
            }
            catch (Exception e)
            {
                // If going back throws, the main screen is started with CLEAR_TOP and no animation
                // so the user still leaves this screen.
                e.printStackTrace();

                Intent intent = ScreenIntents.createMainIntent(this);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                startActivity(intent);
            }
        }

    }

    /**
     * Records the outcome of the upload that just ended, then goes on with the next slot.
     */
    void handleUploadResultWithFlag(FileSlotPostManager fileSlotPostManager, String unsuccessfulMessage, boolean successfully, ConsumerLoginResult result)
    {
        // The flag is stored before the next step so handleUploadFinished can see whether any
        // upload failed.
        fileSlotPostManager.setCurrentUploadSuccessful(successfully);

        handleUploadResult(fileSlotPostManager, unsuccessfulMessage, result);
    }

    /**
     * Drives the upload loop. Each call takes the next slot; if there is one it is posted, and its
     * callback calls back in through handleUploadResultWithFlag. With three slots, calls one to
     * three post the files and the fourth finds no slot and submits the form with the ids
     * collected.
     */
    public void handleUploadResult(FileSlotPostManager fileSlotPostManager, String unsuccessfulMessage, ConsumerLoginResult result)
    {
        FileSlotManager.FileSlot fileSlot = fileSlotPostManager.getNextFileSlot();
        if (fileSlot == null)
        {
            // A result without a linked resource URI ends the flow through handleUploadFinished.
            if (result.linkedResourceUriAsText == null)
                handleUploadFinished(fileSlotPostManager, unsuccessfulMessage, result);

            // With a finalize URI the form is posted there together with every linked resource id
            // the uploads returned.
            if (result.getFinalizeUri() != null)
            {
                DataLoader.getInstance().checkConnectivity(this, result.getFinalizeUri(), (accessToken, error) ->
                {
                    if (error)
                    {
                        // A network error at this point shows the no-network dialog instead of the
                        // shared failure handling.
                        ErrorDialogFragment errorDialog = new ErrorDialogFragment();
                        errorDialog.setNoNetworkMessage();
                        showDialogFragment(errorDialog);
                        return;
                    }

                    submitFormWithUris(ResourceHelper.parseUri(result.getFinalizeUri()), fileSlotPostManager.getLinkedResourceIds());
                });
            }
        }
        else
        {
            // The loading view shows which file of how many is being sent; the receipt wording is
            // used only on the ClaimsRequiringReceipts screen, the document wording elsewhere.
            int currentFileNumber = fileSlotPostManager.getCurrentFileNumber();
            int fileCount = fileSlotPostManager.getFileCount();
            LoadingIndicator loadingIndicator = displayLoadingView("ClaimsRequiringReceipts".equals(screen.content)
                    ? FormSubmitType.SubmittingReceiptWithCount
                    : FormSubmitType.SubmittingDocumentWithCount, currentFileNumber, fileCount);

            LinkedResourceUploadCallback<ConsumerLoginResult, ScreenActivity> uploadCallback =
                    new LinkedResourceUploadCallback<>(this, fileSlotPostManager, unsuccessfulMessage, result);
            File fileForFileSlot = getFileForFileSlot(fileSlot);
            // Name and type come from the storage-access map when the slot has an entry; camera
            // and camera-roll files use the file's own name and a null type.
            String fileName = fileSlotToStoredFileMap.containsKey(fileSlot)
                    ? fileSlotToStoredFileMap.get(fileSlot).getFileName()
                    : fileForFileSlot.getName();
            String mimeType = fileSlotToStoredFileMap.containsKey(fileSlot)
                    ? fileSlotToStoredFileMap.get(fileSlot).getContentType()
                    : null;

            // A network error counts this file as failed and the loop moves on to the next slot
            // instead of stopping.
            DataLoader.getInstance().checkConnectivity(this, result.getLinkedResourceUri().toString(), (accessToken, error) ->
            {
                if (error)
                {
                    handleUploadResultWithFlag(fileSlotPostManager, unsuccessfulMessage, false, result);
                    return;
                }

                DataRequestHelper.postFile(result.linkedResourceUriAsText, fileForFileSlot, fileName, mimeType,
                        ConsumerLoginResult.class, true, uploadCallback, loadingIndicator, accessToken);
            });
        }
    }

    /**
     * All temporary files are deleted first. If any upload failed, the screen's message is shown
     * when it has one; otherwise the result's link is opened if present and the screen completes
     * with the result's message.
     */
    private void handleUploadFinished(FileSlotPostManager fileSlotPostManager, String unsuccessfulMessage, ConsumerLoginResult result)
    {
        LoadingOverlayManager.getInstance(this).deleteAllFiles();

        if (fileSlotPostManager.hasUnsuccessfulUpload())
        {
            if (unsuccessfulMessage != null)
                showInfoDialogFragment(unsuccessfulMessage);
        }
        else
        {
            if (result.hasLinkUri())
                navigateTo(Uri.parse(result.link.uri), result.link.screenTitle, null, BaseActivity.NavigationLevel.Other);

            completeCurrentScreen(result.getMessage());
        }

        // The screen's slots are deleted and unreserved whether or not every upload succeeded.
        deleteAndUnreserveManagedFileSlotsForScreen(getScreen());
    }

    /**
     * Static so it does not hold an activity reference; the activity comes in with each call. The
     * post manager, message and result ride along through the whole upload chain.
     */
    private static class LinkedResourceUploadCallback<T, A extends ScreenActivity> extends ActivityRequestCallback<T, A>
    {
        private FileSlotPostManager fileSlotPostManager;
        private String unsuccessfulMessage;
        private ConsumerLoginResult result;

        LinkedResourceUploadCallback(A activity, FileSlotPostManager fileSlotPostManager, String unsuccessfulMessage, ConsumerLoginResult result)
        {
            super(activity);
            this.fileSlotPostManager = fileSlotPostManager;
            this.unsuccessfulMessage = unsuccessfulMessage;
            this.result = result;
        }

        @Override
        public void handleGetDataIsSuccessful(ServiceResult<T> response, A activity)
        {
            // The id returned for this file is kept for the final form post.
            fileSlotPostManager.addLinkedResourceId(response.result.linkedResourceId);
            activity.handleUploadResultWithFlag(fileSlotPostManager, unsuccessfulMessage, true, result);
        }

        @Override
        public void handleGetDataIsUnsuccessful(ServiceResult<T> response, A activity)
        {
            // The chain is not re-entered from here, so no further file is sent and the form is
            // not posted.
            fileSlotPostManager.abortUpload();
            // Redraws the screen held in memory, keeping the user's input.
            activity.showScreen(activity.getScreen(), true);

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.all_titleerror);
            String message = this.unsuccessfulMessage;
            // Screens without their own message get the generic error text.
            builder.setMessage(message == null ? activity.getString(R.string.all_genericerrormessage) : message);
            builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {});
            // The dialog can only be closed with OK.
            builder.setCancelable(false);
            builder.create().show();
        }
    }

    /**
     * Null lists leave the adapter, and so the shown rows, as they were. The adapter class is
     * chosen from the first non-null lists and kept afterwards.
     */
    private void bindScreenLists(Screen screen)
    {
        List<ScreenList> screenLists = prepareScreenLists(screen);

        if (screenLists != null)
        {
            List<ScreenList> passThroughScreenLists = passThroughLists(screenLists);

            BaseAdapter adapterFromActivityInstance = getAdapter();
            if (adapterFromActivityInstance == null)
            {
                BaseAdapter listAdapter = createListAdapter(screenLists);
                setAdapter(listAdapter);
                adapterFromActivityInstance = listAdapter;
            }
            // Both adapter classes that createListAdapter returns must be ListAdapters for this
            // cast.
            ListAdapter adapter = (ListAdapter) adapterFromActivityInstance;
            adapter.setScreenLists(passThroughScreenLists);
        }
    }

    private List<ScreenList> prepareScreenLists(Screen screen)
    {
        // The actions are added to the screen itself, then the lists are cloned, so the per-bind
        // changes below (receipt markers, removed items, behaviors) never alter screen.lists and
        // each refresh starts again from the screen.
        List<ScreenList> screenLists = screen.lists;
        if (screenLists != null && screenLists.size() > 0)
        {
            // Suppliers let the helper create a new listener for each action it adds.
            ResourceHelper.addActionsAsListItems(screen, () -> new SubmitFormListener(), () -> new CloseFormListener());

            screenLists = screen.getClonedLists();

            setHasAttachedReceiptListItemHasAtLeastOneAttachedReceipt(screenLists);
            removeClaimOptionHasAttachedReceiptListItemIfNecessary(screenLists);
            // Behaviors, focus listeners and the accept header string are attached to the cloned
            // items that the adapter will hold.
            ResourceHelper.setListsBehaviors(screenLists,
                    getListItemOnClickBehaviorTypeToBehaviorMap(),
                    getOnFocusChangeListenerTypeToListenerMap(),
                    getString(R.string.CommunicationLh1AcceptHeaderScreen));
        }
        else
        {
            // An empty list counts as no lists, so no adapter is made or updated.
            screenLists = null;
        }
        return screenLists;
    }

    private BaseAdapter createListAdapter(List<ScreenList> lists)
    {
        // Example: one list with a null title gives EmptyListAdapter; a titled list, or two lists,
        // give ScreenListAdapter.
        return (1 == lists.size() && lists.get(0).title == null)
                ? new EmptyListAdapter(this)
                : new ScreenListAdapter(this);
    }

    private void deleteSubmittableFileSlots(Screen screen)
    {
        // Only form screens reserve file slots, so other screens have nothing to clean up.
        if (!ResourceHelper.getIsScreenSubmittableAsForm(screen))
            return;

        deleteAndUnreserveManagedFileSlotsForScreen(screen);
    }

    private void addBannerHeader(Screen screen, ListView listView)
    {
        if (screen.getDisplayBanner())
        {
            View lml_banner = getLayoutInflater().inflate(R.layout.view_lmlbanner, null);
            // The banner is not selectable and carries no data.
            listView.addHeaderView(lml_banner, null, false);
        }
    }

    private void addHeadingHeader(Screen screen, ListView listView)
    {
        // A screen without a heading gets no header at all, even if it has a subheading.
        if (screen.heading == null)
            return;

        View lml_header = getLayoutInflater().inflate(R.layout.view_lmlheader, null);
        listView.addHeaderView(lml_header, null, false);

        View lml_header_linearlayout = findViewById(R.id.linearlayout_lmlheader);
        ThemeViewHelper.tintViewBackground(lml_header_linearlayout);

        final TextView textview_lmlheader_heading = findViewById(R.id.textview_lmlheader_heading);
        textview_lmlheader_heading.setText(screen.heading);
        ThemeViewHelper.tintPrimaryText(textview_lmlheader_heading);

        TextView textview_lmlheader_subheading = findViewById(R.id.textview_lmlheader_subheading);
        // The subheading is set even when it is null.
        textview_lmlheader_subheading.setText(screen.subheading);
        ThemeViewHelper.tintSecondaryText(textview_lmlheader_subheading);
    }

    /**
     * Attempts to open the specified file in an app capable of handling the file.
     * If none exists, message is shown to the user.
     *
     * @param file
     * @param mediaType
     */
    private void openFileOrPrompt(File file, String mediaType, int requestCode)
    {
        // resolveActivity returns null when no installed app can view the file, which shows the
        // message instead of starting a failing intent.
        Intent openFileIntent = ScreenIntents.createViewFileIntent(this, file, mediaType, true);
        if (openFileIntent.resolveActivity(getPackageManager()) == null)
        {
            MessageDialogFragment dialog = new MessageDialogFragment();
            dialog.setMessage(getString(R.string.screen_cantopendocument));

            showDialogFragment(dialog);
        }
        else
        {
            // Only JPEG views are tracked.
            if ("image/jpeg".equalsIgnoreCase(mediaType))
                AnalyticsTracker.getInstance().trackEvent("ViewImage");
            startActivityForResult(openFileIntent, requestCode);
        }
    }

    private void openPdf(File file, String displayedFileName)
    {
        // PDFs open in the app's own viewer, started without a request code.
        Intent intent = PdfActivity.createIntent(this, file.getPath(), displayedFileName);

        // putExtras copies this activity's intent extras onto the viewer's intent.
        startActivity(intent.putExtras(getIntent()));
    }

    private Intent createCameraRollIntent(File imageFile)
    {
        Intent cameraRollIntent = new Intent(this, CameraRollActivity.class);
        cameraRollIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));

        // Identity document screens ask for document confirmation, every other screen for receipt
        // confirmation.
        int messageResourceId = ("UploadIdvDocuments".equals(screen.content))
                        ? R.string.cameraroll_dialogdocumentconfirmmessage
                        : R.string.cameraroll_dialogreceiptconfirmmessage;

        cameraRollIntent.putExtra("ExtraConfirmationMessage", getString(messageResourceId));
        return cameraRollIntent;
    }

    @Override
    public void displayFile(final File file, String mediaType, final int requestCode)
    {
        displayFileWithName(file, mediaType, null, requestCode);
    }

    /**
     * A null file shows the open-failed error; PDFs open in PdfActivity and ignore the request
     * code; other types go to an external app started for a result with the given code.
     */
    public void displayFileWithName(final File file, String mediaType, String displayedFileName, final int requestCode)
    {
        if (file == null)
        {
            displayErrorDialogFileOpenFailed();
            return;
        }

        if (PdfActivity.isPdfMediaType(mediaType))
        {
            openPdf(file, displayedFileName);
            return;
        }

        openFileOrPrompt(file, mediaType, requestCode);
    }

    @Override
    public void displayErrorDialogFileOpenFailed()
    {
        // The screen is loaded again before the message is shown.
        loadScreen();

        String errorMessage = getString(R.string.all_cannotopenfileerrormessage);
        showInfoDialogFragment(errorMessage);
    }

    @Override
    public void displayErrorDialogMaxFileSizeExceedFailed()
    {
        // The state-loss variant lets the dialog appear even if state has already been saved.
        showInfoDialogFragmentAllowingStateLoss(getString(R.string.screen_errordialogmaxfilesizeexceedfaileddialogmessage), false);
    }

    @Override
    public void handleObjectFromUnsuccessfulRequest(ServiceResult<?> serviceResult)
    {
        // No dialog or navigation is started once the activity is finishing.
        if (isFinishing())
            return;

        // Elevate permissions logic
        final ConsumerLoginResult loginResult = serviceResult.result;
        final String status = loginResult.getStatus();
        // Either permission status opens the elevation screen for request code 140, and its
        // outcome is handled in onActivityResult.
        if ("HSATransactionPermissionsRequired".equals(status)
                || "UsernamePasswordPermissionsRequired".equals(status))
        {
            final String uri = AppConfig.getInstance().getElevatePermissionsUri(status);
            final String title = getString(R.string.elevatepermissions_title);
            navigateToUriForResult(uri, title, FragmentType.Generic, null, null, REQUEST_CODE_ELEVATE_PERMISSIONS, BaseActivity.NavigationLevel.Other);
            return;
        }

        Link link = loginResult.link;
        // A returned link with a URI is followed; without one an error dialog built from the login
        // result is shown.
        if (link != null && link.uri != null)
            navigateToLink(link);
        else
        {
            // Show an error message
            ErrorDialogFragment errorDialog = new ErrorDialogFragment();
            errorDialog.setLoginResult(loginResult);
            showDialogFragment(errorDialog);
        }
    }

    /**
     * Deletes the files of the passed file slots.
     *
     * @param fileSlots
     */
    private void releaseUploadedSlots(List<FileSlotManager.FileSlot> fileSlots)
    {
        // A null list does nothing.
        if (fileSlots == null)
            return;

        for (FileSlotManager.FileSlot fileSlot : fileSlots)
        {
            // The manager is created if needed, so slot lookup always has one to work with.
            LoadingOverlayManager.getInstance(ScreenActivity.this).deleteFileForFileSlot(getOrInitFileSlotManager(), fileSlot);
        }
    }

    /**
     * Uploads a file to the post receipt Uri.
     *
     * @param file
     * @param fileName
     * @param mimeType
     */
    private void uploadReceiptFile(final File file, String fileName, String mimeType)
    {
        // The loading view is shown and the session reset before the request starts.
        LoadingIndicator loadingIndicator = displayLoadingView(FormSubmitType.SubmittingReceipt);
        resetSession();

        // postReceiptUri must be set beforehand; it is consumed here, so a second call without a
        // new pick has no target.
        final String uri = getAndClearPostReceiptUri().toString();
        ReceiptCallback<ConsumerLoginResult, ScreenActivity> serviceCallback = new ReceiptCallback<>(this);

        DataLoader.getInstance().checkConnectivity(this, uri, (accessToken, error) ->
        {
            if (error)
            {
                ServiceResult serviceResult = new ServiceResult<>();
                serviceResult.markAsNetworkUnavailable();
                handleObjectFromUnsuccessfulRequest(serviceResult);
                return;
            }

            DataRequestHelper.postFile(uri, file, fileName, mimeType, ConsumerLoginResult.class, true, serviceCallback, loadingIndicator, accessToken);
        });
    }

    /**
     * Returns the stored upload URI and clears it in the same call.
     */
    @Override
    public Uri getAndClearPostReceiptUri()
    {
        Uri postReceiptUriValue = postReceiptUri;

        postReceiptUri = null;

        return postReceiptUriValue;
    }

    /**
     * Used both for direct file uploads and for posts of a receipt organizer choice.
     */
    private class ReceiptCallback<T,A extends ScreenActivity> extends ActivityRequestCallback<T,A>
    {
        ReceiptCallback(A activity)
        {
            super(activity);
        }

        @Override
        public void handleGetDataIsSuccessful(ServiceResult<T> response, A activity)
        {
            // On success the temporary capture file is deleted, the server's message shown and the
            // screen fetched again to show the new receipt.
            LoadingOverlayManager.getInstance(activity).deleteTemporaryFiles();

            activity.showToast((ConsumerLoginResult) response.data);

            // Refresh this screen (using the current screen Uri).
            activity.reloadScreen();
        }

        @Override
        public void handleGetDataIsUnsuccessful(ServiceResult<T> response, A activity)
        {
            // The error dialog will be displayed.
            activity.handleObjectFromUnsuccessfulRequest(response);
        }
    }

    /**
     * Order of sources: a saved screen, then the submitting-receipt overlay, then a screen passed
     * in the intent, then a fresh load. A screen that was not saved (not a form) is loaded again
     * from the intent when the activity is recreated.
     */
    @Override
    protected void onCreate(Bundle savedInstance)
    {
        // super.onCreate runs first, as the platform requires before any views are used.
        super.onCreate(savedInstance);

        Screen screen = null;

        if (savedInstance != null)  // Restore value of members from saved state
        {
            boolean displaySubmittingReceiptLoadingViewRestoredValue = savedInstance.getBoolean("displayBlankScreen");
            setDisplaySubmittingReceiptLoadingView(displaySubmittingReceiptLoadingViewRestoredValue);

            screen = (Screen) savedInstance.getSerializable("screen");

            // File slot state is restored before the screen is shown, so slot-based list items
            // find their slots.
            Serializable fileSlotManagerSerializable = savedInstance.getSerializable(fileSlotManagerKey);
            if (fileSlotManagerSerializable != null)
                restoreFileSlotManager(fileSlotManagerSerializable);

            Serializable currentFileSlotSerializable = savedInstance.getSerializable(currentFileSlotKey);
            if (currentFileSlotSerializable != null)
                restoreCurrentFileSlot(currentFileSlotSerializable);
        }

        if (screen != null)
        {
            // A saved screen is shown with its input as saved, without a network request.
            showScreen(screen, true);
        }
        else if (isDisplaySubmittingReceiptLoadingView())
        {
            // Shows the submitting-receipt loading view and resets the session instead of loading
            // a screen.
            displayLoadingView(FormSubmitType.SubmittingReceipt);

            resetSession();
        }
        else
        {
            // A screen passed in the intent is shown without a request; only when there is none is
            // one loaded.
            Screen intentScreen = ScreenIntents.getScreen(this);
            if (intentScreen == null)
            {
                loadScreen();
            }
            else
            {
                showScreen(intentScreen, false);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        // Runs after onCreate, so only values still null are filled from the bundle;
        // postReceiptUri and the loading flag are always taken from it.
        super.onRestoreInstanceState(savedInstanceState);

        if (getScreen() == null)
        {
            Serializable screenSerializable = savedInstanceState.getSerializable("screen");
            if (screenSerializable != null)
                applySerializedScreen(screenSerializable);
        }

        if (getFileSlotManager() == null)
        {
            Serializable fileSlotManagerSerializable = savedInstanceState.getSerializable(fileSlotManagerKey);
            if (fileSlotManagerSerializable != null)
                restoreFileSlotManager(fileSlotManagerSerializable);
        }

        if (getCurrentFileSlot() == null)
        {
            Serializable currentFileSlotSerializable = savedInstanceState.getSerializable(currentFileSlotKey);
            if (currentFileSlotSerializable != null)
                restoreCurrentFileSlot(currentFileSlotSerializable);
        }

        // postReceiptUri is restored only here, not in onCreate.
        postReceiptUri = savedInstanceState.getParcelable("postReceiptUri");

        boolean displaySubmittingReceiptLoadingViewRestoredValue = savedInstanceState.getBoolean("displayBlankScreen");
        setDisplaySubmittingReceiptLoadingView(displaySubmittingReceiptLoadingViewRestoredValue);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // The base class saves its state first; this class adds its own keys afterwards.
        super.onSaveInstanceState(outState);

        saveScreenToBundle(outState);

        FileSlotManager fileSlotManagerValue = getFileSlotManager();
        if (fileSlotManagerValue != null)
            outState.putSerializable(fileSlotManagerKey, fileSlotManagerValue);

        FileSlotManager.FileSlot currentFileSlotValue = getCurrentFileSlot();
        if (currentFileSlotValue != null)
            outState.putSerializable(currentFileSlotKey, currentFileSlotValue);

        // A null URI is stored as well, so restoring later gives null again.
        outState.putParcelable("postReceiptUri", postReceiptUri);

        outState.putBoolean("displayBlankScreen", isDisplaySubmittingReceiptLoadingView());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Results that arrive after the session expired are ignored.
        if (SessionManager.getInstance(this).getIsSessionExpired())
            return;

        // Request codes from fragments use the upper 16 bits.
        if ((requestCode >> 16) != 0)
        {
            // Passed to super, which routes it to the fragment that made the request.
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        // Computed once to choose between redrawing and reloading for the codes below.
        boolean isScreenSubmittableAsForm = ResourceHelper.getIsScreenSubmittableAsForm(getScreen());
        
        if (REQUEST_CODE_RECEIPT_DOWNLOAD_VIEW == requestCode)
        {
            // Once the external viewer returns, the downloaded temporary file is deleted.
            LoadingOverlayManager.getInstance(this).deleteTemporaryFiles();
        } 
        else if (REQUEST_CODE_RECEIPT_UPLOAD_NEW == requestCode)
        {
            // New-receipt camera and camera-roll results are uploaded at once.
            handleCameraResult(resultCode);
        }
        else if (requestCode == REQUEST_CODE_LIST_STORAGE_ACCESS || requestCode == REQUEST_CODE_NEW_RECEIPT_STORAGE_ACCESS)
        {
            // Both storage-access codes share one handler, which tells them apart by the code.
            handleStorageAccessResult(resultCode, requestCode, data);
        }
        else if (141 == requestCode)
        {
            // A result other than OK finishes the activity; OK loads the screen again.
            if (RESULT_OK != resultCode)
                finish();
            else
                loadScreen();
        }
        else if (isScreenSubmittableAsForm && 124 == requestCode)
        {
            // A form screen is redrawn from memory so its input survives; a non-form screen is
            // loaded again in the branch below.
            showScreen(getScreen(), false);
        }
        else if (REQUEST_CODE_ELEVATE_PERMISSIONS == requestCode && resultCode == RESULT_CANCELED)
        {
            // Cancelling the elevation leaves the screen; an OK elevation result on a form screen
            // matches no branch and leaves the screen as it is.
            onBackPressed();
        }
        else if (!isScreenSubmittableAsForm &&
                (124 == requestCode || REQUEST_CODE_ELEVATE_PERMISSIONS == requestCode))
        {
            loadScreen();
        }
        else if (REQUEST_CODE_RECEIPT_UPLOAD_LIST == requestCode)
        {
            // List uploads go to handleReceiptResult, which checks the slot file and its size.
            handleReceiptResult(resultCode);
        }
        else if (HomeActivity.REQUEST_CODE_PLAY_SERVICES == requestCode)
        {
            super.onActivityResult(requestCode, resultCode, data);
        }
        else if (REQUEST_CODE_RECEIPT_ORGANIZER_LINKED_RESOURCE == requestCode)
        {
            // Both kinds of receipt organizer pick come back here with request code 145.
            handleReceiptOrganizerResult(resultCode, data);
        }
    }

    @Override
    public void onBackPressed()
    {
        // RESULT_CANCELED lets exitScreen log out on screens flagged to log out on back.
        exitCurrentScreen(RESULT_CANCELED);
    }

    private void handleReceiptOrganizerResult(int resultCode, Intent data)
    {
        // A set postReceiptUri means a new-receipt pick: the selected item and the consumed
        // receipt URI form the post URI, and ReceiptCallback handles the reply.
        if (postReceiptUri != null)
        {
            if (RESULT_OK == resultCode)
            {
                Uri selectedListItemUri = data.getParcelableExtra("SelectedListItemUri");
                final Uri uri = RequestUris.ReceiptOrganizer.buildPostUri(selectedListItemUri, getAndClearPostReceiptUri());

                ReceiptCallback<ConsumerLoginResult, ScreenActivity> serviceCallback = new ReceiptCallback<>(this);
                DataLoader.getInstance().checkConnectivity(this, uri.toString(), (accessToken, error) ->
                {
                    if (error)
                    {
                        ServiceResult serviceResult = new ServiceResult<>();
                        serviceResult.markAsNetworkUnavailable();
                        handleObjectFromUnsuccessfulRequest(serviceResult);
                        return;
                    }

                    DataRequestHelper.post(uri.toString(), ConsumerLoginResult.class, true, serviceCallback, accessToken);
                });
            }
        }
        else
        {
            // Otherwise the pick filled the slot reserved for the list.
            final FileSlotManager.FileSlot fileSlot = getCurrentFileSlot();

            if (RESULT_OK == resultCode)
            {
                final Uri selectedListItemUri = data.getParcelableExtra("SelectedListItemUri");
                final File fileForFileSlot = getFileForFileSlot(fileSlot);

                // On OK with an existing file, a list item is added with the name and type the
                // organizer returned; a missing file shows the open-failed error.
                if (fileForFileSlot.exists())
                {
                    String fileName = data.getStringExtra("FileName");
                    String mimeType = data.getStringExtra("ContentType");

                    ResourceHelper.addReceiptOrganizerLinkedResourceListItem(getScreen(), fileSlot, selectedListItemUri, fileName, mimeType);
                    refreshList();
                }
                else
                {
                    displayErrorDialogFileOpenFailed();
                }
            }
            else if (RESULT_CANCELED == resultCode)
            {
                // Cancelling frees the slot so it can be reserved again.
                unreserveFileSlot(fileSlot);
            }

            // The current slot is cleared on every outcome of the list path.
            clearCurrentFileSlot();
        }
    }

    @Override
    public void handlePostFragmentFormUnsuccessful(Screen screen)
    {
        // The failure message is shown first, then the returned screen is shown.
        showPostFormUnsuccessfulDialog(screen);

        bindFragmentScreen(screen);
    }

    // Called if a user attempted to submit a Form Screen and it failed.
    @Override
    public void showPostFormUnsuccessfulDialog(Screen screen)
    {
        // A null or empty failure message shows no dialog.
        String reason = screen.getSubmitFailureMessage();
        if (reason != null && !reason.isEmpty())
        {
            MessageDialogFragment dialogFragment = new MessageDialogFragment();
            dialogFragment.setMessage(reason);

            showDialogFragment(dialogFragment);
        }
    }

    @Override
    public Map<ListItemOnClickBehaviorType, IListItemOnClickBehavior> getListItemOnClickBehaviorTypeToBehaviorMap()
    {
        // Built once; each behavior is an inner class and uses this activity.
        if (listItemOnClickBehaviorMap == null)
        {
            Map<ListItemOnClickBehaviorType, IListItemOnClickBehavior> map = new HashMap<>();

            map.put(ListItemOnClickBehaviorType.NextPage, new NextPageBehavior());
            map.put(ListItemOnClickBehaviorType.MailTo, new MailToBehavior());
            map.put(ListItemOnClickBehaviorType.Tel, new TelBehavior());
            map.put(ListItemOnClickBehaviorType.ContainsMediaType, new ContainsMediaTypeBehavior());
            map.put(ListItemOnClickBehaviorType.NewReceipt, new NewReceiptBehavior());
            map.put(ListItemOnClickBehaviorType.DownloadFile, new DownloadFileBehavior());
            map.put(ListItemOnClickBehaviorType.ShowMessage, new ShowMessageBehavior());
            map.put(ListItemOnClickBehaviorType.InputDatePicker, new InputDatePickerBehavior());
            map.put(ListItemOnClickBehaviorType.InputChooser, new InputChooserBehavior());
            map.put(ListItemOnClickBehaviorType.AddLinkedResource, new AddLinkedResourceBehavior());
            map.put(ListItemOnClickBehaviorType.ShowLocalImageFile, new ShowLocalFileBehavior());
            map.put(ListItemOnClickBehaviorType.PostToUri, new PostToUriBehavior());
            map.put(ListItemOnClickBehaviorType.PostToUriWithConfirm, new PostToUriWithConfirmBehavior());
            map.put(ListItemOnClickBehaviorType.ExternalLink, new ExternalLinkBehavior());
            map.put(ListItemOnClickBehaviorType.UrlControl, new UrlControlBehavior());

            this.listItemOnClickBehaviorMap = map;
        }

        return listItemOnClickBehaviorMap;
    }

    @Override
    public HashMap<OnFocusChangeListenerType, View.OnFocusChangeListener> getOnFocusChangeListenerTypeToListenerMap()
    {
        // Only the claim options description field has a focus listener.
        if (onFocusChangeListenerMap == null)
        {
            HashMap<OnFocusChangeListenerType, View.OnFocusChangeListener> map = new HashMap<>();
            map.put(OnFocusChangeListenerType.ClaimOptionsDescriptionTextField, new FocusChangeListener());

            onFocusChangeListenerMap = map;
        }

        return onFocusChangeListenerMap;
    }

    @Override
    public HashMap<String, String> getInputValidationResultToInputValidationErrorMessageFormatMap()
    {
        // Built fresh on each call; only the "NotSpecified" result has a message format.
        HashMap<String, String> inputValidationResultToInputErrorMessageFormatMap = new HashMap<>();
        inputValidationResultToInputErrorMessageFormatMap.put("NotSpecified", getString(R.string.screen_validationnotspecified));

        return inputValidationResultToInputErrorMessageFormatMap;
    }

    /**
     * Return true if cloud storage, the camera roll or the receipt organizer
     * can be offered in addition to the camera.
     */
    @Override
    public boolean getIsUploadOptionsDialogNecessary()
    {
        ListItem firstListItem = null;

        // Only four screen contents are handled; any other throws IllegalArgumentException, and a
        // null content throws NullPointerException from the string switch.
        switch (screen.content)
        {
            case "ClaimOptions":
                firstListItem = ResourceQuery.getFirstListItem("ClaimOptionHasAttachedReceipt", screen);
                break;
            case "ClaimDetails":
                firstListItem = ResourceQuery.getFirstListItem("NewReceipt", screen);
                break;
            case "UploadIdvDocuments":
                firstListItem = ResourceQuery.getFirstListItem("UploadIdvDocument", screen);
                break;
            case "DashboardExpenseForm":
                firstListItem = ResourceQuery.getFirstListItem("DashboardExpenseFormHasAttachedReceipt", screen);
                break;
            default:
                throw new IllegalArgumentException("Unexpected ScreenContent type");
        }

        // requireNonNull throws if the screen lacks the item that holds the linked resource input.
        LinkedResourceInput linkedResourceInput = Objects.requireNonNull(firstListItem).input.linkedResource;
        boolean hasCameraRollAccess = AppConfigProvider.getInstance().getConfig().cameraRollAllowed;
        boolean isReceiptOrganizerShown = AppConfig.getInstance().getReceiptOrganizerUri(null) != null;
        boolean allowStorageAccess = linkedResourceInput.allowedDataSources.contains("CloudStorage");

        // Example: camera roll off, no receipt organizer URI, but "CloudStorage" allowed gives
        // true and the options dialog; all three false sends the user straight to the camera.
        boolean hasOptions = isReceiptOrganizerShown || hasCameraRollAccess || allowStorageAccess;
        return hasOptions;
    }

    @Override
    public String getPostLinkedResourceUnsuccessfulMessage(String screenContent)
    {
        // Returns null for any other screen content; callers then skip the message or fall back to
        // the generic error text.
        int messageResourceId;
        if ("ClaimOptions".equals(screenContent))
        {
            messageResourceId = R.string.screen_claimreceipterrordialogmessage;
        }
        else if ("DashboardExpenseForm".equals(screenContent) || "ExpenseOptions".equals(screenContent))
        {
            messageResourceId = R.string.screen_expensereceipterrordialogmessage;
        }
        else if ("ExpenseOptionsUpdate".equals(screenContent))
        {
            messageResourceId = R.string.screen_expenseupdatereceipterrordialogmessage;
        }
        else if ("UploadIdvDocuments".equals(screenContent))
        {
            messageResourceId = R.string.screen_documentserrordialogmessage;
        }
        else
        {
            return null;
        }

        return getString(messageResourceId);
    }

    /**
     * Builds the source choices for the pick; each option calls a perform method with the same
     * request code, 125 or 126.
     */
    private void showUploadOptionsDialog(int requestCode)
    {
        SingleChoiceDialogFragment dialog = new SingleChoiceDialogFragment();
        ArrayList<SingleChoiceDialogFragment.ChoiceOption> choiceOptions = new ArrayList<>();

        ListItem firstListItem = null;
        boolean isIdvDocument = "UploadIdvDocuments".equals(screen.content);

        // Only three contents are handled here; any other throws IllegalArgumentException.
        switch (screen.content)
		{
		    case "ClaimOptions":
                firstListItem = ResourceQuery.getFirstListItem("ClaimOptionHasAttachedReceipt", screen);
                break;
            case "ClaimDetails":
                firstListItem = ResourceQuery.getFirstListItem("NewReceipt", screen);
                break;
            case "UploadIdvDocuments":
                firstListItem = ResourceQuery.getFirstListItem("UploadIdvDocument", screen);
		        break;
            default:
                throw new IllegalArgumentException("Unexpected ScreenContent type");
        }

        LinkedResourceInput linkedResourceInput = Objects.requireNonNull(firstListItem).input.linkedResource;

        // Cloud storage takes the place of the camera roll option when it is allowed.
        if (linkedResourceInput.allowedDataSources.contains("CloudStorage"))
        {
            DialogInterface.OnClickListener storageAccessProc = (dialogInterface, i) -> performStorageAccess(requestCode);
            choiceOptions.add(new SingleChoiceDialogFragment.ChoiceOption(getString(R.string.singlechoicelistdialog_uploadstorageaccessframework), storageAccessProc));
        }
        else
        {
            // The camera roll is offered only when cloud storage is not and the config allows it.
            if (AppConfigProvider.getInstance().getConfig().cameraRollAllowed)
            {
                DialogInterface.OnClickListener cameraRollProc = (dialogInterface, i) -> performCameraRoll(requestCode);
                choiceOptions.add(new SingleChoiceDialogFragment.ChoiceOption(
                        getString(R.string.singlechoicelistdialog_uploadphotos),
                        cameraRollProc));
            }
        }

        // The camera is always offered.
        DialogInterface.OnClickListener cameraProc = (dialogInterface, i) -> performCameraCapture(requestCode);
        choiceOptions.add(new SingleChoiceDialogFragment.ChoiceOption(getString(R.string.singlechoicelistdialog_uploadcamera), cameraProc));

        // The receipt organizer is not offered for identity documents.
        boolean isReceiptOrganizerShown = AppConfig.getInstance().getReceiptOrganizerUri(null) != null;
        // The receipt organizer appears only when configured and the screen is not for identity
        // documents.
        if (!isIdvDocument && isReceiptOrganizerShown)
        {
            DialogInterface.OnClickListener receiptOrganizerProc = (dialogInterface, i) -> performReceiptOrganizer(requestCode);
            choiceOptions.add(new SingleChoiceDialogFragment.ChoiceOption(
                    getString(R.string.all_receiptorganizertitle),
                    receiptOrganizerProc));
        }

        // The title names a document on identity screens and a receipt elsewhere.
        String receiptTitle = getString(isIdvDocument
                            ? R.string.singlechoicelistdialog_documentuploadtitle
                            : R.string.singlechoicelistdialog_receiptuploadtitle);

        dialog.setOptions(receiptTitle, choiceOptions, true);
        showDialogFragment(dialog);
    }

    @Override
    public Intent getCameraIntentUsingFileSlot()
    {
        // Reserves a new slot and records it as the current slot before the camera starts.
        File imageFile = getFileForNextAvailableFileSlot();
        return createCameraIntent(imageFile);
    }

    @Override
    public Intent getCameraRollIntentUsingFileSlot()
    {
        File imageFile = getFileForNextAvailableFileSlot();
        return createCameraRollIntent(imageFile);
    }

    @Override
    public Intent getCameraIntentUsingTempFile()
    {
        // The temporary file is the one getCapturedImage later reads back.
        File imageFile = LoadingOverlayManager.getInstance(this).getTemporaryFile();
        return createCameraIntent(imageFile);
    }

    @Override
    public Intent getCameraRollIntentUsingTempFile()
    {
        File imageFile = LoadingOverlayManager.getInstance(this).getTemporaryFile();
        return createCameraRollIntent(imageFile);
    }

    private Intent createReceiptOrganizerIntent(File imageFile)
    {
        Intent receiptOrganizerIntent = new Intent(this, ReceiptOrganizerActivity.class);
        receiptOrganizerIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
        // The organizer gets the output file and its "add" URI from the app configuration.
        receiptOrganizerIntent.setData(AppConfig.getInstance().getReceiptOrganizerUri("add"));

        return receiptOrganizerIntent;
    }

    @Override
    public Intent getReceiptOrganizerIntentUsingFileSlot()
    {
        // Reserves a slot exactly as the camera and camera-roll variants do.
        File imageFile = getFileForNextAvailableFileSlot();
        return createReceiptOrganizerIntent(imageFile);
    }

    @Override
    public Intent getReceiptOrganizerIntentUsingTempFile()
    {
        File imageFile = LoadingOverlayManager.getInstance(this).getTemporaryFile();
        return createReceiptOrganizerIntent(imageFile);
    }

    @Override
    public File getCapturedImage()
    {
        // Returns the same temporary file that the temp-file intents told the picker to write.
        return LoadingOverlayManager.getInstance(this).getTemporaryFile();
    }

    @Override
    public File getFileForFileSlot(FileSlotManager.FileSlot fileSlot)
    {
        // The file's path depends on the slot and on the slot manager, which is created if needed.
        return LoadingOverlayManager.getInstance(this).getFileForFileSlot(fileSlot, getOrInitFileSlotManager());
    }

    @Override
    public File getFileForNextAvailableFileSlot()
    {
        FileSlotManager fileSlotManager = getOrInitFileSlotManager();
        // Reserving, deleting and recording happen in this order: a stale file left in the slot is
        // deleted before the path is handed out, so the exists() check in the result handlers only
        // passes for a new pick.
        FileSlotManager.FileSlot fileSlot = fileSlotManager.reserveNextAvailableFileSlot();

        LoadingOverlayManager loadingOverlayManager = LoadingOverlayManager.getInstance(this);

        loadingOverlayManager.deleteFileForFileSlot(fileSlotManager, fileSlot);

        File imageFile = getFileForFileSlot(fileSlot);
        // Set before returning so the result handler can find and clear the slot.
        setCurrentFileSlot(fileSlot);

        return imageFile;
    }
    
    @Override
    public FileSlotManager.FileSlot getCurrentFileSlot()
    {
        return currentFileSlot;
    }

    private void setCurrentFileSlot(FileSlotManager.FileSlot currentFileSlot)
    {
        this.currentFileSlot = currentFileSlot;
    }

    @Override
    public void clearCurrentFileSlot()
    {
        setCurrentFileSlot(null);
    }

    @Override
    public void showReceiptActionsDialog(final ListItem listItem)
    {
        SingleChoiceDialogFragment dialog = new SingleChoiceDialogFragment();

        DialogInterface.OnClickListener displayAction =
                (dialogInterface, i) ->
                {
                    // View opens the item's slot file using the item's first content type and its
                    // first line name; Remove deletes the file and the item. Both close the dialog
                    // afterwards.
                    FileSlotManager.FileSlot fileSlot = listItem.getFileSlot();
                    File file = getFileForFileSlot(fileSlot);

                    String mimeType = listItem.uriContentTypes.get(0).mediaType;
                    String displayedFileName = ResourceQuery.getFirstLineName(listItem);

                    displayFileWithName(file, mimeType, displayedFileName, REQUEST_CODE_RECEIPT_VIEW);
                    dialog.dismiss();
                };

        DialogInterface.OnClickListener removeAction =
                (dialogInterface, i) ->
                {
                    removeListItemFromScreenAndClearFileSlot(listItem);
                    dialog.dismiss();
                };

        ArrayList<SingleChoiceDialogFragment.ChoiceOption> choiceOptions = new ArrayList<>();
        choiceOptions.add(new SingleChoiceDialogFragment.ChoiceOption(getString(R.string.singlechoicelistdialog_actionview), displayAction));
        choiceOptions.add(new SingleChoiceDialogFragment.ChoiceOption(getString(R.string.singlechoicelistdialog_actionremove), removeAction));

        // The title names a document on identity screens and a receipt elsewhere.
        String actionTitle = getString(
                "UploadIdvDocuments".equals(screen.content)
                        ? R.string.singlechoicelistdialog_documentactiontitle
                        : R.string.singlechoicelistdialog_receiptactiontitle);

        dialog.setOptions(actionTitle, choiceOptions, true);
        showDialogFragment(dialog);
    }

    @Override
    public void unreserveFileSlot(FileSlotManager.FileSlot fileSlot)
    {
        // The manager is created if needed, so unreserving never meets a null manager.
        getOrInitFileSlotManager().unreserveFileSlot(fileSlot);
    }

    @Override
    public void removeClaimOptionHasAttachedReceiptListItemIfNecessary(List<ScreenList> lists)
    {
        // Whether the item is removed depends on the slots the manager has reserved at the moment
        // of the bind.
        ResourceHelper.removeClaimOptionHasAttachedReceiptListItemIfNecessary(lists, getOrInitFileSlotManager().getReservedFileSlots());
    }

    @Override
    public void setHasAttachedReceiptListItemHasAtLeastOneAttachedReceipt(List<ScreenList> screenLists)
    {
        // Applied to the cloned lists on each bind, never to screen.lists.
        ResourceHelper.setHasAttachedReceiptListItemHasAtLeastOneAttachedReceipt(screenLists);
    }

    @Override
    public void setDisplaySubmittingReceiptLoadingView(boolean displaySubmittingReceiptLoadingView)
    {
        this.displaySubmittingReceiptLoadingView = displaySubmittingReceiptLoadingView;
    }

    /**
     * Deletes the file of the list item's file slot and removes the list item from the screen.
     * @param listItem
     */
    @Override
    public void removeListItemFromScreenAndClearFileSlot(ListItem listItem)
    {
        // The file is deleted and the slot freed before the item leaves the screen, so the slot
        // can be reserved again.
        FileSlotManager.FileSlot fileSlot = listItem.getFileSlot();
        LoadingOverlayManager.getInstance(this).deleteFileForFileSlot(getOrInitFileSlotManager(), fileSlot);
        unreserveFileSlot(fileSlot);
        // A photo that reuses the slot is not to take the removed file's name and type.
        fileSlotToStoredFileMap.remove(fileSlot);

        Screen screen = getScreen();
        ResourceHelper.removeLinkedResourceListItem(screen, listItem);
        refreshList();
    }

    @Override
    public void deleteAndUnreserveManagedFileSlotsForScreen(Screen screen)
    {
        // The screen's slot files are deleted and then the same slots unreserved.
        List<FileSlotManager.FileSlot> fileSlots = ResourceHelper.getUploadReceiptsListLocalReceiptFileSlots(screen);
        releaseUploadedSlots(fileSlots);

        FileSlotManager fileSlotManager = getOrInitFileSlotManager();
        fileSlotManager.unreserveFileSlots(fileSlots);
    }

    private void submitFormWithUris(Uri uri, List<String> linkedResourceIds)
    {
        Form form;
        // The RSA challenge screen sends the intent's form joined with its own inputs, two other
        // screens send only the intent's form, and every other screen sends its own inputs.
        if ("RsaSecurityChallengeOptionsTransactionMonitoring".equals(screen.content))
        {
            form = Form.concat(ScreenIntents.getForm(this), screen.getScreenAsForm());
        }
        else if ("DashboardExpensePayEobSummary".equals(screen.content)
                || "HsaDistributionAdvanceAccountAffirmation".equals(screen.content))
        {
            form = ScreenIntents.getForm(this);
        }
        else
        {
            form = screen.getScreenAsForm();
        }

        // Each non-null id adds one pair under the same key; for example two uploads give two
        // pairs, and a null id is skipped.
        for (String linkedResourceId : linkedResourceIds)
        {
            if (linkedResourceId != null)
                form.addKeyValuePair("ClaimOptionTemporaryReceiptImageLinkedResource", linkedResourceId);
        }

        // The RSA challenge screen posts to the URI from its intent instead of the given one.
        Uri postUri = "RsaSecurityChallengeOptionsTransactionMonitoring".equals(screen.content)
                ? ScreenIntents.getPostUri(this)
                : uri;
        // The submit type is chosen from the screen content and sets the loading view's wording.
        FormSubmitType submitType = FormSubmitTypeResolver.resolve(screen.content);
        postFormBytes(form.toByteArray(), postUri, submitType);
    }

    /**
     * A null submitType posts without a loading view. A network failure shows the failure dialog and
     * redraws the screen.
     */
    public void postFormBytes(byte[] formBytes, Uri postUri, FormSubmitType submitType)
    {
        if (submitType != null)
            displayLoadingView(submitType);

        // SubmitFormCallback receives the server's reply to the form post.
        SubmitFormCallback formCallback = new SubmitFormCallback<>(this);

        DataLoader.getInstance().checkConnectivity(this, postUri.toString(), (accessToken, error) ->
        {
            if (error)
            {
                showUnsuccessfulFormAndRefresh();
                return;
            }

            Action primarySubmitAction = ResourceHelper.getFirstSubmitAction(screen);
            // Transaction monitoring follows the screen's first submit action; with no such action
            // it is off.
            boolean monitorTransaction = primarySubmitAction != null && primarySubmitAction.monitorTransaction;
            DataRequestHelper.postForm(postUri.toString(), formBytes, ConsumerLoginResult.class, true, monitorTransaction, formCallback, accessToken);
        });
    }

    public void completeCurrentScreen(String message)
    {
        complete(message, screen);
    }

    @Override
    public void complete(String message, Screen screen)
    {
        // Only a completed ClaimOptions form counts as a successful transaction for the
        // rate-the-app prompt.
        if ("ClaimOptions".equals(screen.content))
            RateTheAppManager.getInstance(this).recordSuccessfulTransaction();

        // An empty or null message shows no toast.
        if (!TextUtils.isEmpty(message))
            showToastMessage(message);

        // The screen's flag decides between going home and finishing with RESULT_OK.
        if (ResourceQuery.getShouldScreenNavigateToHome(screen))
            navigateToHome();
        else
            finishSuccessfully();
    }

    @Override
    public void finishSuccessfully()
    {
        // The result is set before leaving so the caller sees RESULT_OK, and exiting with
        // RESULT_OK skips the logout-on-back check.
        setResult(RESULT_OK);
        exitCurrentScreen(RESULT_OK);
    }

    @Override
    public void showToast(ConsumerLoginResult result)
    {
        showToastMessage(result.getMessage());
    }

    @Override
    public void showInfoDialogFragment(String message)
    {
        // Builds the same error dialog used for failures, with only a message.
        ErrorDialogFragment errorDialog = new ErrorDialogFragment();
        errorDialog.setMessage(message, false, true);
        showDialogFragment(errorDialog);
    }

    @Override
    public void showInfoDialogFragmentAllowingStateLoss(String message, boolean cancelable)
    {
        ErrorDialogFragment errorDialog = new ErrorDialogFragment();
        errorDialog.setMessage(message, false, cancelable);
        showDialogFragmentAllowingStateLoss(errorDialog);
    }

    @Override
    public void showInputChooserDialog(ListItem listItem, BaseAdapter adapter)
    {
        // The item's input must have a chooser with a value set.
        Input input = listItem.input;
        String title = input.title;
        ChooserInputValueSet valueSet = input.chooser.valueSet;

        InputChooserDialogFragment dialog = new InputChooserDialogFragment();
        dialog.setChooser(title, valueSet, adapter);
        showDialogFragment(dialog);
    }

    @Override
    public void showInputDatePickerDialog(ListItem listItem, boolean restoring)
    {
        // The item must carry a date picker input; restoring is passed through to the dialog.
        showDialogFragment(InputDatePickerDialogFragment.newInstance(listItem.getListItemInputDatePicker(), restoring));
    }

    void displayLoadingForLogin()
    {
        FormSubmitType submitType;
        // The logging-in flag is read once and cleared, so only the first load after login shows
        // the logging-in wording.
        if (ScreenIntents.getIsLoggingIn(this))
        {
            submitType = FormSubmitType.LoggingIn;
            ScreenIntents.clearIsLoggingIn(this);
        }
        else
        {
            submitType = FormSubmitType.Loading;
        }

        displayLoadingView(submitType);
    }

    AdapterView.OnItemClickListener getItemClickListener()
    {
        // Works only because the adapter classes also act as item click listeners.
        return (AdapterView.OnItemClickListener) getAdapter();
    }

    /**
     * A fragment that binds its screen takes the loading view away.
     */
    @Override
    public void hideLoadingView()
    {
        // Hides the same indicator as the activity's own loading views.
        hideLoadingIndicator();
    }

    /**
     * The date picker reports to the activity; a fragment that owns the list redraws its own rows.
     */
    @Override
    public void onDateSet()
    {
        // Redraws the activity's rows when there are any, then the listening fragments redraw
        // theirs.
        if (adapter != null)
            adapter.notifyDataSetChanged();
        for (Fragment fragment : getSupportFragmentManager().getFragments())
            if (fragment instanceof InputDatePickerDialogFragment.DatePickerResultListener)
                ((InputDatePickerDialogFragment.DatePickerResultListener) fragment).onDateSet();
    }

    @Override
    public void onActionButtonClick(ListItem listItem)
    {
        // Runs whatever behavior was attached to the item during the last bind.
        listItem.executeOnClickBehavior();
    }

    private void handleCameraResult(int resultCode)
    {
        // The flag is cleared on every result, so a recreated activity will not show the
        // submitting-receipt view again.
        setDisplaySubmittingReceiptLoadingView(false);
        if (RESULT_OK == resultCode)
        {
            // On OK an existing temporary file is uploaded as a JPEG without a file name; a
            // missing file shows the open-failed error. A cancel does nothing.
            File imageFile = getCapturedImage();
            if (imageFile.exists())
                uploadReceiptFile(imageFile, null, "image/jpeg");
            else
                displayErrorDialogFileOpenFailed();
        }
    }

    private void handleReceiptResult(int resultCode)
    {
        // The slot was reserved and recorded when the picker started.
        final FileSlotManager.FileSlot fileSlot = getCurrentFileSlot();

        if (RESULT_OK == resultCode)
        {
            File imageFile = getFileForFileSlot(fileSlot);

            if (imageFile.exists())
            {
                // The limit comes from the app configuration; a file exactly at the limit is
                // accepted because the check uses <=.
                final long maximumFileSize = ConfigSettings.getInstance().getLong(ConfigSettings.MAXIMUM_RECEIPT_FILE_SIZE);

                if (imageFile.length() <= maximumFileSize)
                {
                    // The storage map is handed over so the new item uses a stored name and type
                    // when the slot has one.
                    ResourceHelper.addLinkedResourceListItem(getScreen(), fileSlot, fileSlotToStoredFileMap);
                    refreshList();
                }
                else
                {
                    displayErrorDialogMaxFileSizeExceedFailed();
                }
            }
            else
            {
                displayErrorDialogFileOpenFailed();
            }
        }
        else if (RESULT_CANCELED == resultCode)
        {
            // Cancelling frees the slot so it can be reserved again.
            unreserveFileSlot(fileSlot);
        }

        // The current slot is cleared on every outcome.
        clearCurrentFileSlot();
    }

    private void handleStorageAccessResult(int resultCode, int requestCode, Intent intent)
    {
        // A result without an intent is ignored, whatever the result code.
        if (intent == null)
            return;

        ListItem firstListItem = null;
        // Finds the linked resource input whose limits and messages apply; only three screen
        // contents are handled.
        switch (screen.content) {
            case "ClaimOptions":
                firstListItem = ResourceQuery.getFirstListItem("ClaimOptionHasAttachedReceipt", screen);
                break;
            case "ClaimDetails":
                firstListItem = ResourceQuery.getFirstListItem("NewReceipt", screen);
                break;
            case "UploadIdvDocuments":
                firstListItem = ResourceQuery.getFirstListItem("UploadIdvDocument", screen);
                break;
            default:
                throw new IllegalArgumentException("Unexpected ScreenContent type");
        }

        LinkedResourceInput linkedResourceInput = Objects.requireNonNull(firstListItem).input.linkedResource;

        if (resultCode == RESULT_OK)
        {
            // requireNonNull throws if an OK result carries no document URI.
            Uri uri = Objects.requireNonNull(intent.getData());

            // Name and type are read from the content URI before the document is copied.
            String displayedFileName = FileUtils.ContentUriAccessor.getFileName(this, uri);
            String mimeType = FileUtils.ContentUriAccessor.getMimeType(this, uri);

            if (requestCode == REQUEST_CODE_LIST_STORAGE_ACCESS)
            {
                // getFileForNextAvailableFileSlot reserves a slot and records it as current before
                // the copy runs, so the next line reads that same slot.
                File imageFile = FileUtils.ContentUriAccessor.copyToFile(this, uri, getFileForNextAvailableFileSlot());
                FileSlotManager.FileSlot currentFileSlot = getCurrentFileSlot();
                // A failed copy frees the slot and shows the input's generic upload error.
                if (imageFile == null)
                {
                    unreserveFileSlot(currentFileSlot);

                    new AlertDialog.Builder(this)
                            .setMessage(linkedResourceInput.fileUploadGenericErrorMessage)
                            .setPositiveButton(android.R.string.ok, (dialog, which) -> {})
                            .show();
                }
                else if (imageFile.length() <= linkedResourceInput.maximalFileSize)
                {
                    // A document within the input's size limit keeps its name and type for the
                    // later upload and is added as a list item.
                    fileSlotToStoredFileMap.put(currentFileSlot, new FileUtils.FileInfo(displayedFileName, mimeType));
                    ResourceHelper.addStorageAccessFrameworkListItem(getScreen(), currentFileSlot, displayedFileName, mimeType);
                    refreshList();
                }
                else
                {
                    unreserveFileSlot(currentFileSlot);

                    // "{0}" in the input's size message is replaced by the document's name.
                    new AlertDialog.Builder(this)
                            .setMessage(linkedResourceInput.fileSizeErrorMessage.replace("{0}", displayedFileName))
                            .setPositiveButton(android.R.string.ok, (dialog, which) -> {})
                            .show();
                }

                // The current slot is cleared on each outcome of the list path.
                clearCurrentFileSlot();
            }
            else if (requestCode == REQUEST_CODE_NEW_RECEIPT_STORAGE_ACCESS)
            {
                // The upload target comes from the input, since no NewReceiptBehavior click set it
                // for this pick.
                postReceiptUri = Uri.parse(linkedResourceInput.uri);
                File file = FileUtils.ContentUriAccessor.copyToCacheFile(this, uri);

                if (file == null)
                {
                    new AlertDialog.Builder(this)
                            .setMessage(linkedResourceInput.fileUploadGenericErrorMessage)
                            .setPositiveButton(android.R.string.ok, (dialog, which) -> {})
                            .show();
                }
                else if (file.length() <= linkedResourceInput.maximalFileSize)
                {
                    // A new receipt within the limit is uploaded at once under its original name
                    // and type.
                    uploadReceiptFile(file, displayedFileName, mimeType);
                }
                else
                {
                    new AlertDialog.Builder(this)
                            .setMessage(linkedResourceInput.fileSizeErrorMessage.replace("{0}", displayedFileName))
                            .setPositiveButton(android.R.string.ok, (dialog, which) -> {})
                            .show();
                }
            }
            else
                throw new IllegalArgumentException("Unknown request code");
        }
    }

    /**
     * Shows the form's failure message, if any, and redraws the screen from memory.
     */
    public void showUnsuccessfulFormAndRefresh()
    {
        showPostFormUnsuccessfulDialog(getScreen());

        showScreen(screen, false);
    }

    private void performStorageAccess(final int requestCode)
    {
        // Any loading indicator is hidden before the document picker opens.
        hideLoadingIndicator();

        ListItem firstListItem = null;
        switch (screen.content)
        {
            case "ClaimOptions":
                firstListItem = ResourceQuery.getFirstListItem("ClaimOptionHasAttachedReceipt", screen);
                break;
            case "ClaimDetails":
                firstListItem = ResourceQuery.getFirstListItem("NewReceipt", screen);
                break;
            case "UploadIdvDocuments":
                firstListItem = ResourceQuery.getFirstListItem("UploadIdvDocument", screen);
                break;
            default:
                throw new IllegalArgumentException("Unexpected ScreenContent type");
        }

        LinkedResourceInput linkedResourceInput = Objects.requireNonNull(firstListItem).input.linkedResource;
        // The picker offers only the MIME types the input allows.
        String[] allowedMimeTypes = linkedResourceInput.allowedMimeTypes.toArray(new String[0]);
        Intent intent = ScreenIntents.createOpenDocumentIntent(allowedMimeTypes);

        int storageAccessRequestCode;
        if (requestCode == REQUEST_CODE_RECEIPT_UPLOAD_NEW)
            storageAccessRequestCode = REQUEST_CODE_NEW_RECEIPT_STORAGE_ACCESS;
        else if (requestCode == REQUEST_CODE_RECEIPT_UPLOAD_LIST)
            storageAccessRequestCode = REQUEST_CODE_LIST_STORAGE_ACCESS;
        else
            throw new IllegalArgumentException("Unknown request code");

        // The storage-access code replaces the caller's one so onActivityResult sends the result
        // to handleStorageAccessResult.
        startActivityForResult(intent, storageAccessRequestCode);
    }

    private void restoreCurrentFileSlot(Serializable currentFileSlotSerializable)
    {
        // The cast relies on the bundle value having been written by onSaveInstanceState.
        setCurrentFileSlot((FileSlotManager.FileSlot) currentFileSlotSerializable);
    }

    private void restoreFileSlotManager(Serializable fileSlotManagerSerializable)
    {
        setFileSlotManager((FileSlotManager) fileSlotManagerSerializable);
    }

    private void setFileSlotManager(FileSlotManager fileSlotManager)
    {
        this.fileSlotManager = fileSlotManager;
    }

    private void performCameraCapture(int requestCode)
    {
        // Any loading indicator is hidden before the camera opens.
        hideLoadingIndicator();

        Intent intent;

        // Code 126 reserves a file slot, code 125 uses the temporary file, and any other code
        // starts nothing.
        if (requestCode == REQUEST_CODE_RECEIPT_UPLOAD_LIST)
            intent = getCameraIntentUsingFileSlot();
        else if (requestCode == REQUEST_CODE_RECEIPT_UPLOAD_NEW)
            intent = getCameraIntentUsingTempFile();
        else
            return;

        startActivityForResult(intent, requestCode);
    }

    private void performCameraRoll(int requestCode)
    {
        hideLoadingIndicator();

        Intent intent;

        // Same file choice as performCameraCapture, with the camera-roll screen instead of the
        // camera.
        if (requestCode == REQUEST_CODE_RECEIPT_UPLOAD_LIST)
            intent = getCameraRollIntentUsingFileSlot();
        else if (requestCode == REQUEST_CODE_RECEIPT_UPLOAD_NEW)
            intent = getCameraRollIntentUsingTempFile();
        else
            return;

        startActivityForResult(intent, requestCode);
    }

    private void performReceiptOrganizer(int requestCode)
    {
        hideLoadingIndicator();

        Intent intent;

        // Same file choice as the other pickers, but the result always comes back with code 145.
        if (requestCode == REQUEST_CODE_RECEIPT_UPLOAD_LIST)
            intent = getReceiptOrganizerIntentUsingFileSlot();
        else if (requestCode == REQUEST_CODE_RECEIPT_UPLOAD_NEW)
            intent = getReceiptOrganizerIntentUsingTempFile();
        else
            return;

        startActivityForResult(intent, REQUEST_CODE_RECEIPT_ORGANIZER_LINKED_RESOURCE);
    }

}

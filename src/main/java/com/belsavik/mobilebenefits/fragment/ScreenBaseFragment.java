/*
 * Shows a server-provided Screen as a list, attaches files to it, and submits it as a form.
 * bindScreenToBaseAdapter clones the screen's lists, attaches tap behaviors and hands the lists to
 * the adapter that the subclass builds in getNewBaseAdapter. The tap behaviors open dialogs or
 * start camera, camera roll, document picker or receipt organizer activities, and onActivityResult
 * sends each result to a handler that adds a list item and rebinds. After the form is posted,
 * postNextLinkedResourceIfNecessaryOtherwiseComplete and setStatusAndPostNext call each other
 * through request callbacks to upload one file slot at a time, then finalize if needed and finish
 * in completeFilesUpload. The owning activity, set in onAttach, is used by nearly every method,
 * and fileInfoMap carries picked-document names and types from the picker result to the upload.
 */
package com.belsavik.mobilebenefits.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.belsavik.mobilebenefits.DebugLog;
import com.belsavik.mobilebenefits.FormSubmitType;
import com.belsavik.mobilebenefits.FragmentType;
import com.belsavik.mobilebenefits.activity.BaseActivity;
import com.belsavik.mobilebenefits.activity.ScreenActivity;
import com.belsavik.mobilebenefits.adapter.ErrorPositioner;
import com.belsavik.mobilebenefits.adapter.ListAdapter;
import com.belsavik.mobilebenefits.bel.R;
import com.belsavik.mobilebenefits.callback.FragmentCallback;
import com.belsavik.mobilebenefits.config.AppConfigProvider;
import com.belsavik.mobilebenefits.core.AppConfig;
import com.belsavik.mobilebenefits.core.ConfigSettings;
import com.belsavik.mobilebenefits.dialog.ErrorDialogFragment;
import com.belsavik.mobilebenefits.dialog.InputDatePickerDialogFragment;
import com.belsavik.mobilebenefits.dialog.SingleChoiceDialogFragment;
import com.belsavik.mobilebenefits.listener.CloseFormClickListener;
import com.belsavik.mobilebenefits.listener.SubmitFormClickListener;
import com.belsavik.mobilebenefits.manager.DataLoader;
import com.belsavik.mobilebenefits.manager.FileSlotManager;
import com.belsavik.mobilebenefits.manager.FileSlotPostManager;
import com.belsavik.mobilebenefits.manager.FormSubmitTypeResolver;
import com.belsavik.mobilebenefits.manager.LoadingOverlayManager;
import com.belsavik.mobilebenefits.manager.RateTheAppManager;
import com.belsavik.mobilebenefits.manager.ScreenIntents;
import com.belsavik.mobilebenefits.request.ActivityRequestCallback;
import com.belsavik.mobilebenefits.request.DataRequestHelper;
import com.belsavik.mobilebenefits.request.LoadingIndicator;
import com.belsavik.mobilebenefits.request.ServiceResult;
import com.belsavik.mobilebenefits.util.FileUtils;
import com.belsavik.mobilebenefits.util.ThemeViewHelper;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.ConsumerLoginResult;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.Form;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.IListItemOnClickBehavior;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.LinkedResourceInput;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.ListItem;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.ListItemOnClickBehaviorType;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.OnFocusChangeListenerType;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.Screen;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.ScreenList;
import com.belsavik.mobilebenefits.webservice.datacontract.helper.ResourceHelper;
import com.belsavik.mobilebenefits.webservice.datacontract.helper.ResourceQuery;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Subclasses supply the list view and the adapter. The adapter from getNewBaseAdapter is cast here
 * to ListAdapter, AdapterView.OnItemClickListener, AbsListView.OnScrollListener and, when
 * scrolling to errors, ErrorPositioner, so it must implement all four.
 */
public abstract class ScreenBaseFragment extends BaseFragment implements InputDatePickerDialogFragment.DatePickerResultListener {

    /**
     * Created on the first bind that has lists and kept for the life of the fragment; later binds
     * only replace its lists.
     */
    private BaseAdapter baseAdapter;

    View view;
    /**
     * Only set and read through the public accessors; nothing in this class branches on it.
     */
    private boolean isGetDataUnsuccessful;
    private BaseActivity.NavigationLevel navigationLevel;
    Screen screen;
    private Uri uri;
    private FragmentType viewType;
    /**
     * Assigned in onAttach; methods that call into the activity throw a NullPointerException if
     * they run before the fragment is attached.
     */
    private IOwningActivity owningActivity;

    /**
     * The same key strings are used to write state in onSaveInstanceState and to read it back in
     * onCreate, so a key changed on one side must change on the other.
     */
    private final String extraKeyScreen = "fragmentScreen";
    private final String extraKeyUri = "fragmentUri";
    private final String extraKeyViewType = "fragmentViewType";
    private Form previousScreenAsForm;
    private final String extraKeyPreviousScreenAsForm = "fragmentPreviousScreenAsForm";

    /**
     * Only the document-picker handler adds entries, so slots filled by camera, camera roll or
     * receipt organizer have none and are uploaded under the file's own name with a null content
     * type.
     */
    private final Map<FileSlotManager.FileSlot, FileUtils.FileInfo> fileInfoMap = new HashMap<>(); /* for providing filename and content type inputs */

    /**
     * Kept from onCreate when state is restored; nothing in this class reads it afterwards.
     */
    private Bundle savedInstanceState;

    /**
     * The screen is passed along with the message so the activity knows which screen finished.
     */
    private void complete(String message) {
        owningActivity.complete(message, getScreen());
    }

    /**
     * Hides the overlay first. When an upload failed, only the optional message is shown.
     * Otherwise the result's link screen is opened if present, and the screen is completed with
     * the result message.
     */
    final void completeFilesUpload(FileSlotPostManager fileSlotPostManager, String postLinkedResourceUnsuccessfulMessage, ConsumerLoginResult postFormConsumerLoginResult) {
        // The overlay is hidden before any dialog or navigation, so neither appears under it.
        LoadingOverlayManager.getInstance(getActivity()).hide();

        if (fileSlotPostManager.hasUnsuccessfulUpload()) {
            if (postLinkedResourceUnsuccessfulMessage != null) {
                owningActivity.showInfoDialogFragment(postLinkedResourceUnsuccessfulMessage);
            }
        } else {
            if (postFormConsumerLoginResult.hasLinkUri()) {
                ((ScreenActivity) getActivity()).navigateTo(
                        Uri.parse(postFormConsumerLoginResult.link.uri),
                        postFormConsumerLoginResult.link.screenTitle,
                        null,
                        BaseActivity.NavigationLevel.Other);
            }
            complete(postFormConsumerLoginResult.getMessage());
        }

        // Runs on both branches: the slot files for this screen are deleted and released whether
        // or not every upload succeeded.
        owningActivity.deleteAndUnreserveManagedFileSlotsForScreen(getScreen());
    }

    private BaseAdapter getBaseAdapter() {
        return baseAdapter;
    }

    /**
     * Returns null when the screen has no lists. Otherwise the screen's actions are first added as
     * list items, with suppliers that build this fragment's submit and close listeners. The lists
     * are then cloned, and the receipt adjustments and behavior maps are applied to the clones.
     */
    private List<ScreenList> getClonedLists(Screen screen) {
        List<ScreenList> clonedLists = null;
        List<ScreenList> allScreenLists = screen.lists;

        // A null or empty list collection yields null, which bindScreenToBaseAdapter treats as
        // nothing to bind, so the adapter keeps its previous lists.
        if (allScreenLists != null && allScreenLists.size() > 0) {
            ResourceHelper.addActionsAsListItems(screen,
                    () -> new FragmentOnClickListenerSubmitForm(),
                    () -> new FragmentOnClickListenerCloseForm());

            clonedLists = screen.getClonedLists();

            owningActivity.setHasAttachedReceiptListItemHasAtLeastOneAttachedReceipt(clonedLists);
            owningActivity.removeClaimOptionHasAttachedReceiptListItemIfNecessary(clonedLists);

            Map<ListItemOnClickBehaviorType, IListItemOnClickBehavior> listItemOnClickBehaviorTypeToBehaviorMap = owningActivity.getListItemOnClickBehaviorTypeToBehaviorMap();
            Map onFocusChangeListenerTypeToListenerMap = owningActivity.getOnFocusChangeListenerTypeToListenerMap();

            // Copies are made so that the fragment's additions and the removal below do not change
            // the maps the activity shares with other screens.
            Map<ListItemOnClickBehaviorType, IListItemOnClickBehavior> listItemOnClickBehaviorTypeToBehaviorMapLocal = new HashMap<>(listItemOnClickBehaviorTypeToBehaviorMap);
            Map onFocusChangeListenerTypeToListenerMapLocal = new HashMap<>(onFocusChangeListenerTypeToListenerMap);

            // The fragment's own behaviors are put into the copy, replacing any activity entry of
            // the same type.
            getListItemOnClickBehaviorTypeToBehaviorMap(listItemOnClickBehaviorTypeToBehaviorMapLocal);

            // The claim-options description focus listener is dropped for lists shown by this
            // fragment; the activity's own map keeps it.
            onFocusChangeListenerTypeToListenerMapLocal.remove(OnFocusChangeListenerType.ClaimOptionsDescriptionTextField);

            ResourceHelper.setListsBehaviors(clonedLists, listItemOnClickBehaviorTypeToBehaviorMapLocal, onFocusChangeListenerTypeToListenerMapLocal, getString(R.string.CommunicationLh1AcceptHeaderScreen));
        }

        return clonedLists;
    }

    /**
     * The cast of a null adapter yields null, which
     * scrollToFirstListItemThatHasInputValidationError checks before use.
     */
    private ErrorPositioner getErrorPositioner() {
        return (ErrorPositioner) getBaseAdapter();
    }

    /**
     * Fills the given map instead of returning one. Each behavior is an inner class, so it can
     * reach this fragment's adapter, list view and owning activity.
     */
    private void getListItemOnClickBehaviorTypeToBehaviorMap(Map<ListItemOnClickBehaviorType, IListItemOnClickBehavior> listItemOnClickBehaviorTypeToBehaviorMapLocal) {
        listItemOnClickBehaviorTypeToBehaviorMapLocal.put(ListItemOnClickBehaviorType.NextPage, new ListItemOnClickBehaviorNextPage());
        listItemOnClickBehaviorTypeToBehaviorMapLocal.put(ListItemOnClickBehaviorType.AddLinkedResource, new ListItemOnClickBehaviorAddLinkedResource());
        listItemOnClickBehaviorTypeToBehaviorMapLocal.put(ListItemOnClickBehaviorType.InputDatePicker, new ListItemOnClickBehaviorInputDatePicker());
        listItemOnClickBehaviorTypeToBehaviorMapLocal.put(ListItemOnClickBehaviorType.InputChooser, new ListItemOnClickBehaviorInputChooser());
        listItemOnClickBehaviorTypeToBehaviorMapLocal.put(ListItemOnClickBehaviorType.ShowLocalImageFile, new ListItemOnClickBehaviorShowLocalImageFile());
    }

    /**
     * Yields null when no URI is set, so the saved state then holds a null string for the URI key.
     */
    private String getUriAsText() {
        Uri uri = getUri();
        return uri != null ? uri.toString() : null;
    }

    /**
     * Uses the slot that was reserved before the receipt organizer started. On OK the result must
     * carry the selected item's URI, file name and content type, and a list item is added only
     * when the slot's file exists. Result codes other than OK and CANCELED leave the slot
     * reserved. In every case the current-slot marker is cleared at the end.
     */
    private void handleRequestCodeReceiptOrganizer(int resultCode, Intent data) {
        FileSlotManager.FileSlot fileSlot = owningActivity.getCurrentFileSlot();

        if (Activity.RESULT_OK == resultCode) {
            Uri listItemUri = data.getParcelableExtra("SelectedListItemUri");
            File file = owningActivity.getFileForFileSlot(fileSlot);

            if (file.exists()) {
                String fileName = data.getStringExtra("FileName");
                String contentType = data.getStringExtra("ContentType");

                // The organizer's file name and content type go into the list item only; they are
                // not stored in fileInfoMap, so the upload loop sends this slot under the file's
                // own name and a null content type.
                ResourceHelper.addReceiptOrganizerLinkedResourceListItem(getScreen(), fileSlot, listItemUri, fileName, contentType);

                refreshBaseAdapter();
            } else {
                owningActivity.displayErrorDialogFileOpenFailed();
            }
        }
        else if (resultCode == Activity.RESULT_CANCELED) {
            owningActivity.unreserveFileSlot(fileSlot);
        }

        owningActivity.clearCurrentFileSlot();
    }

    /**
     * Acts only on RESULT_OK; any other result leaves the slot state and the current-slot marker
     * as they are. The picked content URI is copied into a slot file. A null copy shows the
     * generic upload error and a copy over the size limit shows the size error, and both release
     * the slot. Otherwise the document's name and type are recorded and a list item is added.
     */
    private void handleRequestCodeStorageAccessFramework(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // Throws a NullPointerException unless the screen has a list item named
            // DashboardExpenseFormHasAttachedReceipt; its linked-resource input supplies the size
            // limit and both error messages.
            LinkedResourceInput linkedResourceInput = Objects.requireNonNull(ResourceQuery.getFirstListItem("DashboardExpenseFormHasAttachedReceipt", screen)).input.linkedResource;

            // The result intent must carry a data URI; a missing one throws here before anything
            // is copied.
            Uri uri = Objects.requireNonNull(data.getData());

            File artificialFile = FileUtils.ContentUriAccessor.copyToFile(requireContext(), uri, owningActivity.getFileForNextAvailableFileSlot());

            FileSlotManager.FileSlot fileSlot = owningActivity.getCurrentFileSlot();

            String filename = FileUtils.ContentUriAccessor.getFileName(requireContext(), uri);
            String contentType = FileUtils.ContentUriAccessor.getMimeType(requireContext(), uri);

            if (artificialFile == null) {
                owningActivity.unreserveFileSlot(fileSlot);

                new AlertDialog.Builder(Objects.requireNonNull(getContext()))
                        .setMessage(linkedResourceInput.fileUploadGenericErrorMessage)
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> {

                        })
                        .show();
            }
            else if (artificialFile.length() <= linkedResourceInput.maximalFileSize) {
                // The picked document's own name and MIME type are saved for the upload loop,
                // which otherwise would send the copy's file name and no content type.
                fileInfoMap.put(fileSlot, new FileUtils.FileInfo(filename, contentType));

                ResourceHelper.addStorageAccessFrameworkListItem(getScreen(), fileSlot, filename, contentType);
                refreshBaseAdapter();
            }
            else {
                owningActivity.unreserveFileSlot(fileSlot);

                new AlertDialog.Builder(Objects.requireNonNull(getContext()))
                        .setMessage(linkedResourceInput.fileSizeErrorMessage.replace("{0}", filename))
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> {

                        })
                        .show();
            }

            owningActivity.clearCurrentFileSlot();
        }
    }

    /**
     * The same slot rules apply as for the receipt organizer. On OK, the file must exist and fit
     * within MAXIMUM_RECEIPT_FILE_SIZE, inclusive, before it is added as a list item. Only a cancel
     * releases the slot.
     */
    private void handleRequestCodeTakePictureLinkedResource(int resultCode) {
        FileSlotManager.FileSlot fileSlot = owningActivity.getCurrentFileSlot();

        if (Activity.RESULT_OK == resultCode) {
            File file = owningActivity.getFileForFileSlot(fileSlot);

            if (file.exists()) {
                // The camera limit comes from ConfigSettings, unlike the document-picker path,
                // which uses the screen input's maximalFileSize.
                long maxFileSize = ConfigSettings.getInstance().getLong(ConfigSettings.MAXIMUM_RECEIPT_FILE_SIZE);

                if (file.length() <= maxFileSize) {
                    ResourceHelper.addLinkedResourceListItem(getScreen(), fileSlot, fileInfoMap);

                    refreshBaseAdapter();
                }
                else {
                    // A file that is too large keeps its slot reserved; only the error dialog is
                    // shown.
                    owningActivity.displayErrorDialogMaxFileSizeExceedFailed();
                }
            } else {
                owningActivity.displayErrorDialogFileOpenFailed();
            }
        }
        else if (resultCode == Activity.RESULT_CANCELED) {
            owningActivity.unreserveFileSlot(fileSlot);
        }

        owningActivity.clearCurrentFileSlot();
    }

    private void setBaseAdapter(BaseAdapter baseAdapter) {
        this.baseAdapter = baseAdapter;
    }

    private void setUriAsText(String value) {
        setUri(ResourceHelper.parseUri(value));
    }

    /**
     * Offers View and Remove for an attached file. View opens the slot's file with the item's
     * first content type, and Remove detaches the item and rebinds. The dialog title switches to
     * the document wording when the screen content is UploadIdvDocuments.
     */
    private void showReceiptActionsDialog(ListItem listItem) {
        DialogInterface.OnClickListener viewListener = (dialog, which) -> {
            FileSlotManager.FileSlot fileSlot = listItem.getFileSlot();
            File file = owningActivity.getFileForFileSlot(fileSlot);

            // Index 0 is read without a check, so the item must carry at least one content type.
            String contentType = listItem.uriContentTypes.get(0).mediaType;

            owningActivity.displayFile(file, contentType, ScreenActivity.REQUEST_CODE_RECEIPT_VIEW);
        };

        DialogInterface.OnClickListener removeListener = (dialog, which) -> {
            // The stored name and type are removed with the item, so the upload loop cannot pick
            // them up for this slot.
            fileInfoMap.remove(listItem.getFileSlot());
            owningActivity.removeListItemFromScreenAndClearFileSlot(listItem);

            // A full rebind is needed because the item was removed from the screen itself, and the
            // adapter holds clones.
            refreshBaseAdapter();
        };

        ArrayList<SingleChoiceDialogFragment.ChoiceOption> choiceOptions = new ArrayList<>();
        String viewText = getString(R.string.singlechoicelistdialog_actionview);
        choiceOptions.add(new SingleChoiceDialogFragment.ChoiceOption(viewText, viewListener));
        String removeText = getString(R.string.singlechoicelistdialog_actionremove);
        choiceOptions.add(new SingleChoiceDialogFragment.ChoiceOption(removeText, removeListener));

        SingleChoiceDialogFragment singleChoiceDialog = new SingleChoiceDialogFragment();
        singleChoiceDialog.setOptions(getString("UploadIdvDocuments".equals(screen.content) ? R.string.singlechoicelistdialog_documentactiontitle : R.string.singlechoicelistdialog_receiptactiontitle), choiceOptions, true);

        owningActivity.showDialogFragment(singleChoiceDialog);
    }

    /**
     * Builds the upload choices in a fixed order. The first is either the document picker, when
     * the input allows CloudStorage, or the camera roll, only when CloudStorage is not allowed and
     * the config permits it. The camera follows, and the receipt organizer comes last when one is
     * configured. With CloudStorage allowed and an organizer URI set, the dialog shows three
     * options, document picker, camera and receipt organizer, and the camera roll is not offered
     * even if the config allows it.
     */
    private void showUploadReceiptOptionsDialog() {
        ArrayList<SingleChoiceDialogFragment.ChoiceOption> choiceOptions = new ArrayList<>();

        // Same lookup as the picker handler; a screen without the
        // DashboardExpenseFormHasAttachedReceipt item throws here before any option is shown.
        LinkedResourceInput linkedResourceInput = Objects.requireNonNull(ResourceQuery.getFirstListItem("DashboardExpenseFormHasAttachedReceipt", screen)).input.linkedResource;

        if (linkedResourceInput.allowedDataSources.contains("CloudStorage")) {
            DialogInterface.OnClickListener storageAccessFrameworkListener = (dialog, which) -> {
                String[] mimeTypes = linkedResourceInput.allowedMimeTypes.toArray(new String[0]);
                // The picker is limited to the input's allowed MIME types, and its result comes
                // back under REQUEST_CODE_LIST_STORAGE_ACCESS to the storage-access handler.
                startActivityForResult(ScreenIntents.createOpenDocumentIntent(mimeTypes), ScreenActivity.REQUEST_CODE_LIST_STORAGE_ACCESS);
            };

            String cameraRollText = getString(R.string.singlechoicelistdialog_uploadstorageaccessframework);
            choiceOptions.add(new SingleChoiceDialogFragment.ChoiceOption(cameraRollText, storageAccessFrameworkListener));
        }
        else if (AppConfigProvider.getInstance().getConfig().cameraRollAllowed) {
            // The camera roll shares its request code with the camera. Its result therefore goes
            // through the picture handler and the config size limit, not
            // linkedResourceInput.maximalFileSize.
            DialogInterface.OnClickListener cameraRollListener = (dialog, which) -> startActivityForResult(owningActivity.getCameraRollIntentUsingFileSlot(), ScreenActivity.REQUEST_CODE_RECEIPT_UPLOAD_LIST);

            String cameraRollText = getString(R.string.singlechoicelistdialog_uploadphotos);
            choiceOptions.add(new SingleChoiceDialogFragment.ChoiceOption(cameraRollText, cameraRollListener));
        }

        // The camera is always offered. Its intent is built only when the option is tapped, so
        // dismissing the dialog builds no intent.
        DialogInterface.OnClickListener cameraListener = (dialog, which) -> startActivityForResult(owningActivity.getCameraIntentUsingFileSlot(), ScreenActivity.REQUEST_CODE_RECEIPT_UPLOAD_LIST);
        choiceOptions.add(new SingleChoiceDialogFragment.ChoiceOption(getString(R.string.singlechoicelistdialog_uploadcamera), cameraListener));

        // The receipt organizer appears only when the config returns a URI for it.
        if (AppConfig.getInstance().getReceiptOrganizerUri(null) != null)
        {
            DialogInterface.OnClickListener receiptOrganizerListener = (dialog, which) -> startActivityForResult(owningActivity.getReceiptOrganizerIntentUsingFileSlot(), ScreenActivity.REQUEST_CODE_RECEIPT_ORGANIZER_LINKED_RESOURCE);

            choiceOptions.add(new SingleChoiceDialogFragment.ChoiceOption(getString(R.string.all_receiptorganizertitle), receiptOrganizerListener));
        }

        SingleChoiceDialogFragment singleChoiceDialog = new SingleChoiceDialogFragment();
        singleChoiceDialog.setOptions(getString("UploadIdvDocuments".equals(screen.content) ? R.string.singlechoicelistdialog_documentuploadtitle : R.string.singlechoicelistdialog_receiptuploadtitle), choiceOptions, true);

        owningActivity.showDialogFragment(singleChoiceDialog);
    }

    /**
     * Does nothing until both the adapter and the list view exist. The adapter is installed as the
     * list's data source, item click listener and scroll listener.
     */
    void bindBaseAdapterToListView(ListView listView) {
        BaseAdapter baseAdapter = getBaseAdapter();

        if (baseAdapter != null && listView != null) {
            listView.setOnItemClickListener((AdapterView.OnItemClickListener) baseAdapter);
            listView.setAdapter(baseAdapter);
            listView.setOnScrollListener((AbsListView.OnScrollListener) baseAdapter);
        }
    }

    /**
     * Rebinds from the fragment's current screen field.
     */
    void bindScreen() {
        bindScreen(screen);
    }

    /**
     * At this level it only hides the activity's loading view; the screen argument is not used
     * here.
     */
    public void bindScreen(Screen screen) {
        owningActivity.hideLoadingView();
    }

    /**
     * The first call creates the adapter with the filtered lists and then also passes them to
     * setScreenLists; later calls only pass the new lists. When the screen has no lists, nothing
     * changes.
     */
    void bindScreenToBaseAdapter(Screen screen) {
        List<ScreenList> allScreenLists = getClonedLists(screen);

        if(allScreenLists != null) {
            List<ScreenList> filteredScreenLists = filterLists(allScreenLists);

            BaseAdapter baseAdapter = getBaseAdapter();

            if (baseAdapter == null) {
                baseAdapter = getNewBaseAdapter(filteredScreenLists);

                setBaseAdapter(baseAdapter);
            }

            ((ListAdapter) baseAdapter).setScreenLists(filteredScreenLists);
        }
    }

    /**
     * Returns the lists unchanged. Because it is non-final and package-private, a subclass can
     * override it to narrow what reaches the adapter.
     */
    List<ScreenList> filterLists(List<ScreenList> clonedLists) {
        return clonedLists;
    }

    @Override
    public String getAnalyticsScreenName() {
        // Null when no screen is loaded.
        return screen != null ? screen.analyticsScreenName : null;
    }

    public boolean getIsGetDataUnsuccessful() {
        return isGetDataUnsuccessful;
    }

    public abstract ListView getListView();

    public BaseActivity.NavigationLevel getNavigationLevel() {
        return navigationLevel;
    }

    abstract BaseAdapter getNewBaseAdapter(List<ScreenList> filteredScreenLists);

    /**
     * Null before the first bind. This is the listener that the next-page callbacks put back after
     * a page load.
     */
    public AdapterView.OnItemClickListener getOnItemClickListener() {
        return (AdapterView.OnItemClickListener) getBaseAdapter();
    }

    public IOwningActivity getOwningActivity() {
        return owningActivity;
    }

    public Form getPreviousScreenAsForm() {
        return previousScreenAsForm;
    }

    public Screen getScreen() {
        return screen;
    }

    public Uri getUri() {
        return uri;
    }

    <T extends View> T getView(int viewId) {
        return view.findViewById(viewId);
    }

    public FragmentType getViewType() {
        return viewType;
    }

    public boolean isShowingUri(String value) {
        // The comparison ignores case and is false when no screen is loaded; a loaded screen must
        // have a non-null uri.
        return (screen != null && screen.uri.equalsIgnoreCase(value));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        DebugLog.log("Fragment Lifecycle", this, "onActivityResult");

        // Each code is tied to its handler: the upload code is used for both the camera and the
        // camera roll. Any other code throws, so every startActivityForResult call here must use
        // one of these three.
        switch (requestCode) {
            case ScreenActivity.REQUEST_CODE_RECEIPT_UPLOAD_LIST:
                handleRequestCodeTakePictureLinkedResource(resultCode);
                break;

            case ScreenActivity.REQUEST_CODE_RECEIPT_ORGANIZER_LINKED_RESOURCE:
                handleRequestCodeReceiptOrganizer(resultCode, data);
                break;

            case ScreenActivity.REQUEST_CODE_LIST_STORAGE_ACCESS:
                handleRequestCodeStorageAccessFramework(resultCode, data);
                break;

            default:
                throw new IllegalArgumentException("Unknown request code");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        // Fails at attach time with a ClassCastException when the host activity does not implement
        // IOwningActivity, instead of failing later on first use.
        super.onAttach(activity);

        if (!(activity instanceof IOwningActivity)) {
            throw new ClassCastException(activity.toString() + " must implemenet IOwningActivity");
        }

        owningActivity = (IOwningActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugLog.log("Fragment Lifecycle", this, "onCreate");

        if (savedInstanceState != null) {
            // Bundle.getSerializable returns null for a missing key, so a screen that was not
            // saved, because it was not submittable, comes back as null here.
            screen = (Screen)savedInstanceState.getSerializable(extraKeyScreen);
            // The saved text goes back through ResourceHelper.parseUri, mirroring getUriAsText on
            // save.
            setUriAsText(savedInstanceState.getString(extraKeyUri));
            setViewType((FragmentType)savedInstanceState.getSerializable(extraKeyViewType));
            setPreviousScreenAsForm((Form) savedInstanceState.getSerializable(extraKeyPreviousScreenAsForm));
            this.savedInstanceState = savedInstanceState;
        }
    }

    /**
     * Only redraws the existing rows so the chosen date shows; the lists are not rebuilt. The
     * adapter must already exist.
     */
    @Override
    public void onDateSet() {
        this.baseAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugLog.log("Fragment Lifecycle", this, "onDestroy");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        DebugLog.log("Fragment Lifecycle", this, "onSaveInstanceState");

        if (ResourceHelper.getIsScreenSubmittableAsForm(getScreen())) {
            outState.putSerializable(extraKeyScreen, getScreen());
        }

        outState.putString(extraKeyUri, getUriAsText());
        outState.putSerializable(extraKeyViewType, getViewType());
        outState.putSerializable(extraKeyPreviousScreenAsForm, getPreviousScreenAsForm());
    }

    /**
     * Uploads attached files one at a time. Each call takes the next slot and posts it, and the
     * request callback records the outcome through setStatusAndPostNext, which calls back here.
     * With three slots, calls one to three post a file each, and the fourth finds no slot left. It
     * then finalizes when the result has a finalize URI and otherwise completes directly.
     */
    public void postNextLinkedResourceIfNecessaryOtherwiseComplete(FileSlotPostManager fileSlotPostManager, String postLinkedResourceUnsuccessfulMessage, ConsumerLoginResult postFormConsumerLoginResult) {
        FileSlotManager.FileSlot fileSlot = fileSlotPostManager.getNextFileSlot();

        if (fileSlot == null) {
            // The finalize step posts the whole screen again as form bytes. On a failed
            // connectivity check or a failed post, the activity's unsuccessful-post handler runs
            // and completeFilesUpload is not reached, so the slots are not released on that path.
            if (postFormConsumerLoginResult.getFinalizeUri() != null) {
                DataLoader.getInstance().checkConnectivity(
                        getContext(),
                        postFormConsumerLoginResult.getFinalizeUri(),
                        (accessToken, failed) -> {
                            if (failed) {
                                getOwningActivity().handlePostFragmentFormUnsuccessful(screen);
                            }
                            else {
                                // The successful transaction is recorded after the connectivity
                                // check passes and before the finalize post is sent.
                                if(ResourceHelper.getShouldIndicateSuccessfulTransactionForRateTheApp(screen.content)) {
                                    RateTheAppManager.getInstance(Objects.requireNonNull(getContext())).recordSuccessfulTransaction();
                                }

                                byte[] byteContent = screen.getScreenAsFormByteArray();
                                DataRequestHelper.postBytes(
                                        postFormConsumerLoginResult.getFinalizeUri(),
                                        byteContent,
                                        ConsumerLoginResult.class,
                                        true,
                                        new ActivityRequestCallback<ConsumerLoginResult, ScreenBaseFragment>(this) {
                                            @Override
                                            public void handleGetDataIsSuccessful(ServiceResult<ConsumerLoginResult> result, ScreenBaseFragment fragment) {
                                                // The original form-post result is passed on, not
                                                // the finalize response, so the completion message
                                                // and any link come from the first post.
                                                fragment.completeFilesUpload(fileSlotPostManager, postLinkedResourceUnsuccessfulMessage, postFormConsumerLoginResult);
                                            }

                                            @Override
                                            public void handleGetDataIsUnsuccessful(ServiceResult<ConsumerLoginResult> result, ScreenBaseFragment fragment) {
                                                fragment.getOwningActivity().handlePostFragmentFormUnsuccessful(fragment.getScreen());
                                            }
                                        },
                                        accessToken);
                            }
                        });
            }
            else {
                // Without a finalize URI the loop ends here and completes right away.
                if (ResourceHelper.getShouldIndicateSuccessfulTransactionForRateTheApp(screen.content)) {
                    RateTheAppManager.getInstance(Objects.requireNonNull(getContext())).recordSuccessfulTransaction();
                }

                completeFilesUpload(fileSlotPostManager, postLinkedResourceUnsuccessfulMessage, postFormConsumerLoginResult);
            }
        }
        else {
            // Both counts are 1-based, so the second of three files is shown with 2 and 3.
            int currentFileSlot1BasedIndex = fileSlotPostManager.getCurrentFileNumber();
            int totalFileSlot1BasedIndex = fileSlotPostManager.getFileCount();

            // Screens with content ClaimsRequiringReceipts use the receipt wording; every other
            // screen uses the document wording.
            LoadingIndicator loadingIndicator = owningActivity.displayLoadingView("ClaimsRequiringReceipts".equals(screen.content) ? FormSubmitType.SubmittingReceiptWithCount : FormSubmitType.SubmittingDocumentWithCount, currentFileSlot1BasedIndex, totalFileSlot1BasedIndex);

            // The callback carries the same manager, message and form result, so both a success
            // and a failure continue the loop with the next slot.
            PostLinkedResourceRequestCallback postLinkedResourceRequestCallback = new PostLinkedResourceRequestCallback<>(this, fileSlotPostManager, postLinkedResourceUnsuccessfulMessage, postFormConsumerLoginResult);

            File fileForFileSlot = owningActivity.getFileForFileSlot(fileSlot);

            // A picked document uses its stored name and type, for example scan.pdf with
            // application/pdf. A camera or organizer slot has no entry and is sent under the slot
            // file's own name with a null content type.
            String filename = fileInfoMap.containsKey(fileSlot) ? fileInfoMap.get(fileSlot).getFileName() : fileForFileSlot.getName();
            String contentType = fileInfoMap.containsKey(fileSlot) ? fileInfoMap.get(fileSlot).getContentType() : null;

            DataLoader.getInstance().checkConnectivity(
                    requireContext(),
                    postFormConsumerLoginResult.getLinkedResourceUri().toString(),
                    (accessToken, failed) -> {
                        // A failed connectivity check counts as a failed upload for this slot only.
                        // The loop still moves on to the next slot instead of stopping.
                        if (failed) {
                            setStatusAndPostNext(fileSlotPostManager, postLinkedResourceUnsuccessfulMessage, false, postFormConsumerLoginResult);
                        }
                        else {
                            DataRequestHelper.postFile(
                                    postFormConsumerLoginResult.getLinkedResourceUri().toString(),
                                    fileForFileSlot,
                                    filename,
                                    contentType,
                                    ConsumerLoginResult.class,
                                    true,
                                    postLinkedResourceRequestCallback,
                                    loadingIndicator,
                                    accessToken);
                        }
                    });
        }
    }

    /**
     * Rebinds from the screen itself, cloning the lists and attaching behaviors again. This is why
     * items added to or removed from the screen show up, where notifyDataSetChanged alone would
     * not.
     */
    public void refreshBaseAdapter() {
        bindScreenToBaseAdapter(screen);
    }

    /**
     * Returns when no adapter exists yet. Otherwise the adapter works out the first invalid row's
     * position for this list view, and the list jumps to it.
     */
    public void scrollToFirstListItemThatHasInputValidationError() {
        ErrorPositioner errorPositioner = getErrorPositioner();

        if (errorPositioner == null) {
            return;
        }

        ListView listView = getListView();

        int position = errorPositioner.getFirstInvalidItemPosition(listView);

        listView.setSelection(position);
    }

    void setHeading() {
        // Nothing is added when the screen has no heading. Each call adds another, non-selectable
        // header row, and the subheading is set even when it is null.
        if (screen.heading != null) {
            getListView().addHeaderView(getLayoutInflater().inflate(R.layout.view_lmlheader, null), null, false);

            ThemeViewHelper.tintViewBackground(getListView().findViewById(R.id.linearlayout_lmlheader));

            TextView heading = getListView().findViewById(R.id.textview_lmlheader_heading);
            heading.setText(screen.heading);

            ThemeViewHelper.tintPrimaryText(heading);

            TextView subheading = getListView().findViewById(R.id.textview_lmlheader_subheading);
            subheading.setText(screen.subheading);

            ThemeViewHelper.tintSecondaryText(subheading);
        }
    }

    public void setIsGetDataUnsuccessful(boolean isGetDataUnsuccessful) {
        this.isGetDataUnsuccessful = isGetDataUnsuccessful;
    }

    public void setNavigationLevel(BaseActivity.NavigationLevel navigationLevel) {
        this.navigationLevel = navigationLevel;
    }

    public void setPreviousScreenAsForm(Form previousScreenAsForm) {
        this.previousScreenAsForm = previousScreenAsForm;
    }

    void setStatusAndPostNext(FileSlotPostManager fileSlotPostManager, String postLinkedResourceUnsuccessfulMessage, boolean uploadSuccessful, ConsumerLoginResult postFormConsumerLoginResult) {
        // The outcome is recorded for the current slot before the loop moves on, so
        // completeFilesUpload can later tell whether any upload failed.
        fileSlotPostManager.setCurrentUploadSuccessful(uploadSuccessful);

        postNextLinkedResourceIfNecessaryOtherwiseComplete(fileSlotPostManager, postLinkedResourceUnsuccessfulMessage, postFormConsumerLoginResult);
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public void setViewType(FragmentType viewType) {
        this.viewType = viewType;
    }

    /**
     * Returns early when the fragment is detached. A null submit type posts without showing a
     * loading view. A failed connectivity check goes to the unsuccessful-post handler.
     */
    protected void submitForm(byte[] rawScreenContent, Uri submitUri, FormSubmitType formSubmitType) {
        if (getContext() == null) {
            return;
        }

        if (formSubmitType != null) {
            owningActivity.displayLoadingView(formSubmitType);
        }

        FragmentCallback postFormRequestCallback = new FragmentCallback<>(this);
        // The URI is turned into text once and used for both the connectivity check and the post.
        String submitUriText = submitUri.toString();
        DataLoader.getInstance().checkConnectivity(
                getContext(),
                submitUriText,
                (accessToken, failed) -> {
                    if (failed) {
                        getOwningActivity().handlePostFragmentFormUnsuccessful(getScreen());
                    }
                    else {
                        DataRequestHelper.postBytes(
                                submitUriText,
                                rawScreenContent,
                                ConsumerLoginResult.class,
                                true,
                                postFormRequestCallback,
                                accessToken);
                    }
                });
    }

    /**
     * A dialog button only dismisses the dialog, and a view click closes the form through the
     * activity, which must be a BaseActivity.
     */
    private class FragmentOnClickListenerCloseForm extends CloseFormClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }

        @Override
        public void onClick(View view) {
            ((BaseActivity) getActivity()).closeForm();
        }
    }

    /**
     * A dialog button does nothing. A view click validates the whole screen and either shows the
     * errors or posts the form.
     */
    public class FragmentOnClickListenerSubmitForm extends SubmitFormClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
        }

        @Override
        public void onClick(View view) {
            Screen screenToPost = getScreen();
            Map<String, String> inputValidationResultToInputValidationErrorMessageFormatMap = owningActivity.getInputValidationResultToInputValidationErrorMessageFormatMap();

            // Passing true turns on message display for every item, not only those already
            // flagged.
            screenToPost.setAllListItemsShouldShowValidationErrorMessageAndSetValidationErrorMessage(true, inputValidationResultToInputValidationErrorMessageFormatMap);

            if (screenToPost.getHasInputValidationError()) {
                // A rebind is needed so the new messages reach the adapter's cloned lists before
                // scrolling to the first invalid row.
                refreshBaseAdapter();

                scrollToFirstListItemThatHasInputValidationError();

                ErrorDialogFragment errorDialogFragment = new ErrorDialogFragment();
                errorDialogFragment.setMessage(screenToPost.getInputValidationErrorMessage(), false, false);
                owningActivity.showDialogFragment(errorDialogFragment);
            }
            else {
                byte[] rawScreenContent;

                // For these two screen contents the previous screen's form is posted instead of
                // this one, so previousScreenAsForm must be set; a null one throws at toByteArray.
                boolean shouldTransformResultToCurrentScreen = "DashboardExpensePayEobSummary".equals(screenToPost.content) || "HsaDistributionAdvanceAccountAffirmation".equals(screenToPost.content);
                if (shouldTransformResultToCurrentScreen) {
                    Form previousForm = getPreviousScreenAsForm();
                    rawScreenContent = previousForm.toByteArray();
                }
                else {
                    rawScreenContent = screenToPost.getScreenAsFormByteArray();
                }

                Uri submitUri = getAction().getUri();

                // A content with no submit type posts without a loading view.
                FormSubmitType formSubmitType = FormSubmitTypeResolver.resolve(screenToPost.content);

                submitForm(rawScreenContent, submitUri, formSubmitType);
            }
        }
    }

    /**
     * Merges a fetched page into the screen. The NextPage item is removed from the first list
     * holding one, and the fetched items are appended: [A, B, NextPage] plus a page of [C, D]
     * becomes [A, B, C, D]. Both outcomes are ignored once the fragment is no longer added.
     */
    private class GetFragmentListRequestCallback<T, A extends ScreenBaseFragment> extends ActivityRequestCallback<T, A> {

        GetFragmentListRequestCallback(A fragment) {
            super(fragment);
        }

        @Override
        public void handleGetDataIsSuccessful(ServiceResult<T> result, A fragment) {
            if (fragment.isAdded()) {
                ScreenList list = (ScreenList) result.data;
                List<ListItem> nextPageListItems = list.listItems;

                // The screen's own lists are changed, not the adapter's clones, so the rebind
                // below picks up the merged items.
                List<ScreenList> screenLists = fragment.getScreen().lists;

                ScreenList currentList = ResourceQuery.getFirstListContainingListItem("NextPage", screenLists);

                if (currentList != null) {
                    List<ListItem> currentListItems = currentList.listItems;
                    ResourceQuery.removeListItem("NextPage", currentListItems);
                    currentListItems.addAll(nextPageListItems);
                }

                // The rebind clones the merged lists into the adapter before clicks are turned
                // back on.
                fragment.refreshBaseAdapter();

                // Restores the click listener that the NextPage behavior cleared while the request
                // ran.
                fragment.getListView().setOnItemClickListener(fragment.getOnItemClickListener());
            }
        }

        @Override
        public void handleGetDataIsUnsuccessful(ServiceResult<T> result, A fragment) {
            if (fragment.isAdded()) {
                fragment.getOwningActivity().handleObjectFromUnsuccessfulRequest(result);

                // The NextPage item comes back in place of the loading row, and can be tapped again.
                fragment.refreshBaseAdapter();
                fragment.getListView().setOnItemClickListener(fragment.getOnItemClickListener());
            }
        }
    }

    /**
     * Shows the upload choices when the activity says they are needed; otherwise it goes straight
     * to the camera with the same request code.
     */
    private class ListItemOnClickBehaviorAddLinkedResource implements IListItemOnClickBehavior {

        @Override
        public void execute(ListItem listItem) {
            if (owningActivity.getIsUploadOptionsDialogNecessary()) {
                showUploadReceiptOptionsDialog();
            }
            else {
                startActivityForResult(owningActivity.getCameraIntentUsingFileSlot(), ScreenActivity.REQUEST_CODE_RECEIPT_UPLOAD_LIST);
            }
        }
    }

    private class ListItemOnClickBehaviorInputChooser implements IListItemOnClickBehavior {

        @Override
        public void execute(ListItem listItem) {
            // Passes the current adapter to the activity together with the tapped item.
            BaseAdapter baseAdapter = getBaseAdapter();

            owningActivity.showInputChooserDialog(listItem, baseAdapter);
        }
    }

    private class ListItemOnClickBehaviorInputDatePicker implements IListItemOnClickBehavior {

        @Override
        public void execute(ListItem listItem) {
            // The date picker result comes back through onDateSet, which redraws the rows.
            owningActivity.showInputDatePickerDialog(listItem, true);
        }
    }

    private class ListItemOnClickBehaviorNextPage implements IListItemOnClickBehavior {

        /**
         * Returns when detached. Otherwise it disables item clicks, turns the tapped row into a
         * loading row and redraws without rebinding, then fetches the next page. A failed
         * connectivity check is turned into a network-unavailable result and goes through the same
         * failure path as a failed request.
         */
        @Override
        public void execute(ListItem listItem) {
            if (getContext() == null)
                return;

            getListView().setOnItemClickListener(null); /* disables all items until the request returns */

            // The URI is read before the item is turned into a loading row.
            String uri = listItem.getUri().toString();

            ResourceHelper.convertToNextPageLoadingListItem(listItem, getString(R.string.all_loading));

            getBaseAdapter().notifyDataSetChanged();

            GetFragmentListRequestCallback getFragmentListRequestCallback = new GetFragmentListRequestCallback<>(ScreenBaseFragment.this);

            DataLoader.getInstance().checkConnectivity(
                    getContext(),
                    uri,
                    (accessToken, failed) -> {
                        if (failed) {
                            ServiceResult<ScreenList> result = new ServiceResult<>();
                            result.markAsNetworkUnavailable();

                            getFragmentListRequestCallback.handleGetDataIsUnsuccessful(result, ScreenBaseFragment.this);
                        }
                        else {
                            DataRequestHelper.get(
                                    uri,
                                    ScreenList.class,
                                    true,
                                    getFragmentListRequestCallback,
                                    accessToken);
                        }
                    });
        }
    }

    /**
     * A tap on an attached file opens the View and Remove dialog.
     */
    private class ListItemOnClickBehaviorShowLocalImageFile implements IListItemOnClickBehavior {

        @Override
        public void execute(ListItem listItem) {
            showReceiptActionsDialog(listItem);
        }
    }

    /**
     * Static, so it holds no outer fragment; the fragment arrives as a handler argument. Success
     * marks the current slot as uploaded and failure marks it as failed, and both continue the
     * loop.
     */
    private static class PostLinkedResourceRequestCallback<T, A extends ScreenBaseFragment> extends ActivityRequestCallback<T, A> {

        private FileSlotPostManager fileSlotPostManager;
        private String postLinkedResourceUnsuccessfulMessage;
        private ConsumerLoginResult postFormConsumerLoginResult;

        PostLinkedResourceRequestCallback(A fragment, FileSlotPostManager fileSlotPostManager, String postLinkedResourceUnsuccessfulMessage, ConsumerLoginResult postFormConsumerLoginResult) {
            super(fragment);
            this.fileSlotPostManager = fileSlotPostManager;
            this.postLinkedResourceUnsuccessfulMessage = postLinkedResourceUnsuccessfulMessage;
            this.postFormConsumerLoginResult = postFormConsumerLoginResult;
        }

        @Override
        public void handleGetDataIsSuccessful(ServiceResult<T> result, A fragment) {
            fragment.setStatusAndPostNext(fileSlotPostManager, postLinkedResourceUnsuccessfulMessage, true, postFormConsumerLoginResult);
        }

        @Override
        public void handleGetDataIsUnsuccessful(ServiceResult<T> result, A fragment) {
            fragment.setStatusAndPostNext(fileSlotPostManager, postLinkedResourceUnsuccessfulMessage, false, postFormConsumerLoginResult);
        }
    }
}

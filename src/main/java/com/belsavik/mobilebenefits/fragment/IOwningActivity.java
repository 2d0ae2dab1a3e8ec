/*
 * Declares the calls a screen fragment makes on the activity that hosts it. In the shown
 * callbacks, after a successful form post the fragment takes its failure text for file uploads
 * from getPostLinkedResourceUnsuccessfulMessage. After a failed post,
 * handlePostFragmentFormUnsuccessful and then handleObjectFromUnsuccessfulRequest are called in
 * that order.
 */
package com.belsavik.mobilebenefits.fragment;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.BaseAdapter;

import androidx.fragment.app.DialogFragment;

import com.belsavik.mobilebenefits.FormSubmitType;
import com.belsavik.mobilebenefits.manager.FileSlotManager;
import com.belsavik.mobilebenefits.request.LoadingIndicator;
import com.belsavik.mobilebenefits.request.ServiceResult;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.ConsumerLoginResult;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.IListItemOnClickBehavior;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.ListItem;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.ListItemOnClickBehaviorType;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.OnFocusChangeListenerType;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.Screen;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.ScreenList;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What a screen fragment needs from the activity that hosts it: dialogs, the loading view, file
 * slots, list behaviours and the outcome of its form.
 */
public interface IOwningActivity
{
    void complete(String message, Screen screen);

    void bindFragmentScreen(Screen screen);

    void deleteAndUnreserveManagedFileSlotsForScreen(Screen screen);

    void displayErrorDialogFileOpenFailed();

    void displayErrorDialogMaxFileSizeExceedFailed();

    void displayFile(File file, String mediaType, int requestCode);

    LoadingIndicator displayLoadingView(FormSubmitType formSubmitType);

    LoadingIndicator displayLoadingView(FormSubmitType formSubmitType, int current, int total);

    void hideLoadingView();

    void showDialogFragment(DialogFragment dialogFragment);

    void showInfoDialogFragment(String message);

    void showInfoDialogFragmentAllowingStateLoss(String message, boolean cancelable);

    /**
     * The list's adapter is passed in so the list can be redrawn after a pick, as
     * InputChooserDialogFragment does with the adapter it is given.
     */
    void showInputChooserDialog(ListItem listItem, BaseAdapter adapter);

    void showInputDatePickerDialog(ListItem listItem, boolean restoring);

    Intent getCameraIntentUsingFileSlot();

    Intent getCameraRollIntentUsingFileSlot();

    Intent getReceiptOrganizerIntentUsingFileSlot();

    Intent getCameraIntentUsingTempFile();

    Intent getCameraRollIntentUsingTempFile();

    Intent getReceiptOrganizerIntentUsingTempFile();

    File getCapturedImage();

    File getFileForFileSlot(FileSlotManager.FileSlot fileSlot);

    File getFileForNextAvailableFileSlot();

    FileSlotManager.FileSlot getCurrentFileSlot();

    void clearCurrentFileSlot();

    void unreserveFileSlot(FileSlotManager.FileSlot fileSlot);

    void removeListItemFromScreenAndClearFileSlot(ListItem listItem);

    void setHasAttachedReceiptListItemHasAtLeastOneAttachedReceipt(List<ScreenList> screenLists);

    void removeClaimOptionHasAttachedReceiptListItemIfNecessary(List<ScreenList> lists);

    /**
     * Maps each click behaviour type of a list row to the behaviour that runs it.
     */
    Map<ListItemOnClickBehaviorType, IListItemOnClickBehavior> getListItemOnClickBehaviorTypeToBehaviorMap();

    HashMap<OnFocusChangeListenerType, View.OnFocusChangeListener> getOnFocusChangeListenerTypeToListenerMap();

    HashMap<String, String> getInputValidationResultToInputValidationErrorMessageFormatMap();

    boolean getIsUploadOptionsDialogNecessary();

    /**
     * Takes a result of any payload type. FragmentCallback calls it after
     * handlePostFragmentFormUnsuccessful, and PostToUriDialogFragment calls it after dismissing
     * itself.
     */
    void handleObjectFromUnsuccessfulRequest(ServiceResult<?> serviceResult);

    /**
     * Called first on a failed fragment post, so the form is redrawn before the failure is
     * reported.
     */
    void handlePostFragmentFormUnsuccessful(Screen screen);

    Uri getAndClearPostReceiptUri();

    void showPostFormUnsuccessfulDialog(Screen screen);

    /**
     * FragmentCallback passes the screen's content and gives the returned text to the fragment for
     * use when uploading one of the form's files fails.
     */
    String getPostLinkedResourceUnsuccessfulMessage(String screenContent);

    void showReceiptActionsDialog(ListItem listItem);

    void setDisplaySubmittingReceiptLoadingView(boolean displaySubmittingReceiptLoadingView);

    void finishSuccessfully();

    /**
     * PostToUriDialogFragment shows a successful reply through this before it reloads the screen.
     */
    void showToast(ConsumerLoginResult result);
}

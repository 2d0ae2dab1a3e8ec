/*
 * Shows the screen's receipts in a two-column grid, grouped under header rows, and lets the user
 * view, remove, relabel or upload receipts. When the screen URI has actionType "add", tapping a
 * receipt instead hands that receipt back to the calling activity. onCreateView reads the screen's
 * config items into fields that onAddReceiptPressed and onActivityResult use later. Each network
 * action first calls DataLoader.checkConnectivity to get an access token, then makes a
 * DataRequestHelper call. Its callback either hides the loading indicator, reloads the screen and
 * shows a toast, or shows an error dialog through showErrorDialog. In add mode the receipt's bytes
 * are written to the file Uri named by the launching intent's MediaStore.EXTRA_OUTPUT, and the
 * activity finishes with RESULT_OK.
 */
package com.belsavik.mobilebenefits.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.belsavik.mobilebenefits.activity.ReceiptOrganizerActivity;
import com.belsavik.mobilebenefits.activity.ScreenActivity;
import com.belsavik.mobilebenefits.adapter.ReceiptOrganizerAdapter;
import com.belsavik.mobilebenefits.analytics.AnalyticsTracker;
import com.belsavik.mobilebenefits.bel.R;
import com.belsavik.mobilebenefits.config.AppConfigProvider;
import com.belsavik.mobilebenefits.dialog.ConfirmDialogFragment;
import com.belsavik.mobilebenefits.dialog.ErrorDialogFragment;
import com.belsavik.mobilebenefits.dialog.LoadingDialogFragment;
import com.belsavik.mobilebenefits.dialog.SingleChoiceDialogFragment;
import com.belsavik.mobilebenefits.manager.DataLoader;
import com.belsavik.mobilebenefits.manager.LoadingOverlayManager;
import com.belsavik.mobilebenefits.manager.ScreenIntents;
import com.belsavik.mobilebenefits.request.ActivityRequestCallback;
import com.belsavik.mobilebenefits.request.DataRequestHelper;
import com.belsavik.mobilebenefits.request.ServiceResult;
import com.belsavik.mobilebenefits.util.FileUtils;
import com.belsavik.mobilebenefits.util.ImageCacheKeyFactory;
import com.belsavik.mobilebenefits.util.ThemeViewHelper;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.ConsumerLoginResult;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.Line;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.ListItem;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.ReceiptLabelDto;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.Screen;
import com.belsavik.mobilebenefits.webservice.datacontract.helper.ResourceQuery;
import com.squareup.moshi.Moshi;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ReceiptOrganizerFragment extends BaseFragment {

    /**
     * Result extra holding the chosen item's URI, set only by createFileAndFinishActivity.
     */
    public static final String EXTRA_SELECTED_LIST_ITEM_URI = "SelectedListItemUri";

    /**
     * Result extra holding the name of the item's first line, which serves as the file name.
     */
    public static final String EXTRA_FILENAME = "FileName";

    /**
     * Result extra holding the value of the item's ContentType line.
     */
    public static final String EXTRA_CONTENT_TYPE = "ContentType";

    /**
     * Name of the line read from each ListItem to get its MIME type; it is used for lookups, not
     * as an intent extra key.
     */
    private final static String LINE_NAME_CONTENT_TYPE = "ContentType";

    /**
     * Name of the line whose value is the URL that removeReceipt sends a DELETE to.
     */
    private static final String REMOVE = "RemoveReceiptUri";

    /**
     * Name of the line whose value is the URL that the label JSON is posted to.
     */
    private static final String UPDATE = "UpdateLabelUri";

    /**
     * Name of the line holding the current label text; a missing line is treated as an empty
     * label.
     */
    private static final String LABEL = "Label";

    /**
     * Only the presence of a line with this name matters, since it marks a receipt as used; its
     * value is never read.
     */
    private static final String USED = "Used";

    /**
     * Upload name sent for both camera shots and camera-roll photos, whose content type is fixed
     * as image/jpeg.
     */
    private static final String FILE_NAME_FOR_CAMERA_SHOT = "Mobile Receipt.jpg";

    /**
     * Overlay shown during downloads and label updates; the empty click listener set in
     * onCreateView swallows taps so the grid below cannot be used while it is visible.
     */
    FrameLayout progressLayout;

    /**
     * Upload endpoint, taken from the "ReceiptOrganizerAdd" item of the screen's second list;
     * while it stays null, show() is never called on the add button.
     */
    private String addReceiptUri;

    /**
     * MIME types handed to the document picker, one per line of the
     * "ReceiptOrganizerAllowedDocumentContentTypes" item.
     */
    private List<String> allowedDocumentContentTypes = new ArrayList<>();

    /**
     * Set to true only when a source line equals "CloudStorage" in any letter case; when true the
     * document picker is offered instead of the camera roll.
     */
    private boolean isCloudStorageAllowed = false;

    /**
     * Size limit compared against File.length(), so it is in bytes; it stays 0 when the
     * "ReceiptOrganizerDetails" list is absent, and then any non-empty file is refused.
     */
    private int maximalFileSize;

    /**
     * Message shown in a plain alert when a picked file exceeds maximalFileSize.
     */
    private String fileSizeErrorMessage;

    /**
     * Message shown in a plain alert when no file could be obtained from the picker or camera.
     */
    private String fileUploadGenericErrorMessage;

    /**
     * Writes the downloaded bytes to the path of the Uri stored as MediaStore.EXTRA_OUTPUT in the
     * hosting activity's launch intent, then returns the item's URI, file name and content type,
     * and finishes. It throws NullPointerException if the launch intent carries no output Uri or
     * the Uri has no path, and also if the item has no ContentType line. It must run only after
     * the bytes are fully received.
     */
    final void createFileAndFinishActivity(ListItem item, byte[] fileContent) {
        Uri outUrl = Objects.requireNonNull(getActivity()).getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File file = new File(Objects.requireNonNull(Objects.requireNonNull(outUrl).getPath()));
        LoadingOverlayManager.writeFile(file, fileContent);
        Intent intent = new Intent();
        intent.putExtra(EXTRA_SELECTED_LIST_ITEM_URI, item.getUri());
        intent.putExtra(EXTRA_FILENAME, ResourceQuery.getFirstLineName(item));
        intent.putExtra(EXTRA_CONTENT_TYPE, ResourceQuery.getFirstLineByName(item, LINE_NAME_CONTENT_TYPE).value);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    /**
     * Loads the item's URI as a Bitmap through Glide and delivers it to target. The request
     * carries the headers that ImageCacheKeyFactory builds from the access token, and both source
     * and decoded results are cached on disk.
     */
    private void downloadImage(String accessToken, ListItem item, CustomTarget<Bitmap> target) {
        LazyHeaders.Builder headersBuilder = ImageCacheKeyFactory.create(Objects.requireNonNull(getContext()), accessToken);
        RequestBuilder<Bitmap> requestBuilder = Glide.with(getContext()).asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL);
        requestBuilder.load(new GlideUrl(item.getUri().toString(), headersBuilder.build()));
        requestBuilder.into(target);
    }

    /**
     * Returns null when the screen URI has no actionType parameter; itemSelected treats null as
     * normal browsing and "add" as picking mode, and does nothing for any other value.
     */
    private String getActionType() {
        return ScreenIntents.getScreenUri(Objects.requireNonNull(getActivity())).getQueryParameter("actionType");
    }

    /**
     * In browsing mode this opens the action dialog. In add mode it fetches the receipt and ends
     * the activity through createFileAndFinishActivity, unless the activity is already finishing.
     */
    private void itemSelected(final ListItem item) {
        if (getActionType() == null) {
            showReceiptActionsDialog(item);
        } else if (getActionType().equals("add") && !Objects.requireNonNull(getActivity()).isFinishing()) {

            // PDFs are fetched as raw bytes and written unchanged; every other content type goes
            // through Glide and is re-encoded.
            if ("application/pdf".equals(ResourceQuery.getFirstLineByName(item, LINE_NAME_CONTENT_TYPE).value)) {
                // The PDF branch passes the item URI to checkConnectivity, while the image branch
                // below uses the overload without a URI.
                DataLoader.getInstance().checkConnectivity(Objects.requireNonNull(this.getContext()), item.uri, (accessToken, failed) -> {
                    if (failed) {
                        showErrorDialog(getString(R.string.all_genericerrormessage));
                    } else {
                        progressLayout.setVisibility(View.VISIBLE);

                        DataRequestHelper.get(item.uri, byte[].class, false,
                                result -> createFileAndFinishActivity(item, result.data),
                                accessToken);
                    }
                });
            } else {
                DataLoader.getInstance().checkConnectivity(Objects.requireNonNull(this.getContext()), (accessToken, failed) -> {
                    if (failed) {
                        showErrorDialog(getString(R.string.all_genericerrormessage));
                    } else {
                        progressLayout.setVisibility(View.VISIBLE);
                        downloadImage(accessToken, item, new CustomImageTarget() {
                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                // Recompresses the decoded bitmap as JPEG at quality 100, so the
                                // written file is always JPEG data whatever the source format was.
                                resource.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                                createFileAndFinishActivity(item, stream.toByteArray());
                            }

                            @Override
                            public void onLoadFailed(Drawable errorDrawable) {
                                // Hides the overlay before the error dialog so the grid is usable
                                // again after a failed image load.
                                progressLayout.setVisibility(View.GONE);
                                showErrorDialog(getString(R.string.all_genericerrormessage));
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * The camera is always offered first. A second option is added only when cloud storage is
     * allowed (the document picker) or, failing that, when the config allows the camera roll.
     */
    private void onAddReceiptPressed() {

        ArrayList<SingleChoiceDialogFragment.ChoiceOption> choices = new ArrayList<>();
        DialogInterface.OnClickListener takeOnClickListener =
                (DialogInterface dialogInterface, int i) -> openCamera();
        choices.add(new SingleChoiceDialogFragment.ChoiceOption(getString(R.string.singlechoicelistdialog_uploadcamera), takeOnClickListener));

        if (isCloudStorageAllowed) {
            DialogInterface.OnClickListener chooseOnClickListener =
                    (DialogInterface dialogInterface, int i) ->
                            startActivityForResult(ScreenIntents.createOpenDocumentIntent(allowedDocumentContentTypes.toArray(new String[0])), 146);
            choices.add(new SingleChoiceDialogFragment.ChoiceOption(
                    getString(R.string.singlechoicelistdialog_uploadstorageaccessframework),
                    chooseOnClickListener));
        } else if (AppConfigProvider.getInstance().getConfig().cameraRollAllowed) {
            DialogInterface.OnClickListener chooseOnClickListener =
                    (DialogInterface dialogInterface, int i) ->
                            startActivityForResult(((ReceiptOrganizerActivity) Objects.requireNonNull(getActivity())).getCameraRollIntentUsingTempFile(), ScreenActivity.REQUEST_CODE_RECEIPT_UPLOAD_NEW);
            choices.add(new SingleChoiceDialogFragment.ChoiceOption(getString(R.string.singlechoicelistdialog_uploadphotos), chooseOnClickListener));
        }

        // With cloud storage off and cameraRollAllowed false, choices holds only the camera entry,
        // so the camera opens at once without a dialog.
        if (choices.size() > 1) {

            SingleChoiceDialogFragment singleChoiceDialogFragment = new SingleChoiceDialogFragment();
            singleChoiceDialogFragment.setOptions(getString(R.string.singlechoicelistdialog_receiptuploadtitle), choices, true);
            ((ReceiptOrganizerActivity) Objects.requireNonNull(getActivity())).showDialogFragment(singleChoiceDialogFragment);

        } else {
            openCamera();
        }
    }

    /**
     * The activity supplies the capture intent and its temporary file, which onActivityResult
     * later gets back through getCapturedImage.
     */
    private void openCamera() {
        startActivityForResult(((ReceiptOrganizerActivity) Objects.requireNonNull(getActivity())).getCameraIntentUsingTempFile(), ScreenActivity.REQUEST_CODE_RECEIPT_UPLOAD_NEW);
    }

    /**
     * Shows a loading dialog, then deletes the receipt at url once a token is available. On
     * success the callback hides the loading dialog and reloads the screen; on failure, either at
     * the connectivity check or in the request, showErrorDialog hides it.
     */
    private void removeReceipt(final String url) {
        LoadingDialogFragment loadingDialogFragment =
                LoadingDialogFragment.newInstance(getString(R.string.loading_removingreceipt));
        ((ReceiptOrganizerActivity) Objects.requireNonNull(getActivity())).showDialogFragment(loadingDialogFragment);

        // The callback is built before the connectivity check and captured by the lambda, so it is
        // bound to the activity that was current when removal started.
        RemoveReceiptRequestCallback deleteCallback =
                new RemoveReceiptRequestCallback<>((ReceiptOrganizerActivity) getActivity());

        DataLoader.getInstance().checkConnectivity(getActivity(), url, (accessToken, failed) -> {
            if (failed) {
                showErrorDialog(getString(R.string.all_genericerrormessage));
            } else {
                DataRequestHelper.delete(url, ConsumerLoginResult.class, true, deleteCallback, accessToken);
            }
        });
    }

    /**
     * Every failure path in this fragment ends here. The host is cast to ScreenActivity to hide
     * the loading indicator and to ReceiptOrganizerActivity to show the dialog, so it must be
     * castable to both types.
     */
    private void showErrorDialog(String message) {
        // The loading dialog of the request that failed goes, so the organizer can be used again.
        ((ScreenActivity) Objects.requireNonNull(getActivity())).hideLoadingIndicator();
        ErrorDialogFragment errorDialogFragment = new ErrorDialogFragment();
        errorDialogFragment.setTitleAndMessage(getString(R.string.all_titleerror), message);
        ((ReceiptOrganizerActivity) Objects.requireNonNull(getActivity())).showDialogFragment(errorDialogFragment);
    }

    /**
     * Builds the per-receipt menu with View and Remove, plus an Add or Edit label entry when the
     * config's showLabels is set. Each entry's listener runs only when the user picks it.
     */
    private void showReceiptActionsDialog(final ListItem item) {

        DialogInterface.OnClickListener viewOnClickListener =
                (DialogInterface dialoginterface, int i) -> DataLoader.getInstance().checkConnectivity(Objects.requireNonNull(getContext()), item.uri, (accessToken, failed) -> {
                    if (failed) {
                        showErrorDialog(getString(R.string.all_genericerrormessage));
                    } else {

                        progressLayout.setVisibility(View.VISIBLE);

                        // The content type is read before the download starts and captured for
                        // displayFileWithName; an item without a ContentType line throws
                        // NullPointerException here.
                        final String contentType = ResourceQuery.getFirstLineByName(item, LINE_NAME_CONTENT_TYPE).value;

                        // The downloaded bytes are written to this temporary file, which is then
                        // opened for viewing with REQUEST_CODE_RECEIPT_DOWNLOAD_VIEW.
                        final File file = LoadingOverlayManager.getInstance(getActivity()).getTemporaryFile();

                        DataRequestHelper.get(item.uri, byte[].class, false, result -> {
                                                      progressLayout.setVisibility(View.GONE);
                                                      LoadingOverlayManager.writeFile(file, result.data);
                                                      ((ReceiptOrganizerActivity) Objects.requireNonNull(getActivity())).displayFileWithName(
                                                              file,
                                                              contentType,
                                                              item.screenTitle,
                                                              ScreenActivity.REQUEST_CODE_RECEIPT_DOWNLOAD_VIEW);
                                                  }, accessToken
                        );
                    }
                });

        DialogInterface.OnClickListener removeOnClickListener =
                (DialogInterface dialoginterface, int i) -> {

                    // Removal runs only from the confirmation dialog's positive button, using the
                    // REMOVE line's value as the DELETE URL.
                    DialogInterface.OnClickListener informationListener =
                            (innerDialogInterface, innerInt) ->
                                    removeReceipt(ResourceQuery.getFirstLineByName(item, REMOVE).value);

                    ConfirmDialogFragment confirmDialogFragment = new ConfirmDialogFragment();
                    confirmDialogFragment.setContent(getString(R.string.receiptorganizer_removereceiptdialogtitle),
                            getString(R.string.receiptorganizer_removereceiptdialogmessage),
                            informationListener,
                            getString(R.string.all_dialogyes),
                            getString(R.string.all_dialogno));

                    ((ReceiptOrganizerActivity) Objects.requireNonNull(getActivity())).showDialogFragment(confirmDialogFragment);
                };

        ArrayList<SingleChoiceDialogFragment.ChoiceOption> items = new ArrayList<>();

        items.add(new SingleChoiceDialogFragment.ChoiceOption(getString(R.string.singlechoicelistdialog_actionview), viewOnClickListener));
        items.add(new SingleChoiceDialogFragment.ChoiceOption(getString(R.string.singlechoicelistdialog_actionremove), removeOnClickListener));

        if (AppConfigProvider.getInstance().getConfig().showLabels) {

            // A missing label line or an empty value gives the add-label text; any non-empty label
            // gives the edit-label text, which also becomes the editor dialog's title.
            final Line labelLine = ResourceQuery.getFirstLineByName(item, LABEL);
            String label = labelLine != null ? labelLine.value : "";

            final String buttonText;
            if (TextUtils.isEmpty(label)) {
                buttonText = getString(R.string.receiptorganizer_addlabeltext);
            } else {
                buttonText = getString(R.string.receiptorganizer_editlabeltext);
            }

            DialogInterface.OnClickListener labelOnClickListener =
                    (DialogInterface dialoginterface, int i) -> {

                        // The limit is read each time the editor opens. setText runs before
                        // setFilters, so an existing label longer than the limit is shown in full
                        // and only later edits are truncated.
                        final int labelMaxLength = AppConfigProvider.getInstance().getConfig().labelMaxLength;

                        View viewReceiptOrganizerLabel =
                                View.inflate(getContext(), R.layout.view_receiptorganizerlabel, null);

                        final EditText editorReceiptOrganizerLabel =
                                viewReceiptOrganizerLabel.findViewById(R.id.edittext_receiptorganizerlabel);

                        editorReceiptOrganizerLabel.setText(label);
                        editorReceiptOrganizerLabel.setFilters(new InputFilter[]{new InputFilter.LengthFilter(labelMaxLength)});

                        AlertDialog.Builder builder =
                                new AlertDialog.Builder(Objects.requireNonNull(getActivity()));

                        builder.setTitle(buttonText);
                        builder.setView(viewReceiptOrganizerLabel);

                        builder.setPositiveButton(android.R.string.ok, (innerDialogInterface, innerInt) -> {

                            // The overlay is shown before the connectivity check; the failure
                            // branch and the callback's failure handler hide it again.
                            progressLayout.setVisibility(View.VISIBLE);

                            final String uri = ResourceQuery.getFirstLineByName(item, UPDATE).value;

                            DataLoader.getInstance().checkConnectivity(getActivity(), uri, (accessToken, failed) -> {

                                // A connectivity failure here goes to the activity's generic
                                // handler as a ServiceResult marked network-unavailable, not
                                // through showErrorDialog.
                                if (failed) {
                                    progressLayout.setVisibility(View.GONE);
                                    ScreenActivity screenActivity = (ScreenActivity) getActivity();
                                    ServiceResult failedResult = new ServiceResult<>();
                                    failedResult.markAsNetworkUnavailable();
                                    screenActivity.handleObjectFromUnsuccessfulRequest(failedResult);
                                } else {

                                    // The request body is the Moshi JSON of ReceiptLabelDto with
                                    // the edited text. getBytes() with no charset uses the
                                    // platform default, which is UTF-8 on Android.
                                    ReceiptLabelDto receiptLabelDto = new ReceiptLabelDto(editorReceiptOrganizerLabel.getText().toString());
                                    String strRequest = new Moshi.Builder().build().adapter(ReceiptLabelDto.class).toJson(receiptLabelDto);
                                    byte[] postData = strRequest.getBytes();

                                    DataRequestHelper.post(uri, postData, ConsumerLoginResult.class, true,
                                            new UpdateReceiptRequestCallback((ReceiptOrganizerActivity) getActivity()), accessToken);
                                }
                            });
                        });
                        // Cancel only closes the dialog; no request is made.
                        builder.setNegativeButton(android.R.string.cancel, (innerDialogInterface, innerInt) -> {
                        });
                        builder.show();
                    };

            items.add(new SingleChoiceDialogFragment.ChoiceOption(buttonText, labelOnClickListener));
        }

        SingleChoiceDialogFragment singleChoiceDialogFragment = new SingleChoiceDialogFragment();
        singleChoiceDialogFragment.setOptions(getString(R.string.singlechoicelistdialog_receipttitle), items, true);
        ((ReceiptOrganizerActivity) Objects.requireNonNull(getActivity())).showDialogFragment(singleChoiceDialogFragment);
    }

    /**
     * Only RESULT_OK is handled, so a cancelled camera or picker does nothing. Each branch yields
     * a file, a name and a MIME type. The file is then checked for null and against the size limit
     * before it is uploaded to addReceiptUri.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            File file;
            String fileName;
            String fileContentType;

            switch (requestCode) {
                // document picked through the storage access framework
                case 146:

                    // A picked document is copied into the cache first, because postFile takes a
                    // File rather than a content Uri; the name and MIME type come from the content
                    // provider.
                    Uri uri = Objects.requireNonNull(data.getData());
                    file = FileUtils.ContentUriAccessor.copyToCacheFile(requireContext(), uri);
                    fileName = FileUtils.ContentUriAccessor.getFileName(requireContext(), uri);
                    fileContentType = FileUtils.ContentUriAccessor.getMimeType(requireContext(), uri);

                    break;
                // camera shot or photo picked from the camera roll
                case ScreenActivity.REQUEST_CODE_RECEIPT_UPLOAD_NEW:

                    file = ((ReceiptOrganizerActivity) Objects.requireNonNull(getActivity())).getCapturedImage();
                    fileName = FILE_NAME_FOR_CAMERA_SHOT;
                    fileContentType = "image/jpeg";

                    break;
                default:
                    // Any request code not listed here that returns RESULT_OK to this fragment
                    // throws.
                    throw new IllegalArgumentException("Unknown request code");
            }

            // A null file means the copy or capture failed, and the user sees the generic upload
            // message.
            if (file == null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(Objects.requireNonNull(getContext()));
                builder.setMessage(fileUploadGenericErrorMessage);
                builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
                });
                builder.show();
            } else if (file.length() > maximalFileSize) {
                AlertDialog.Builder builder = new AlertDialog.Builder(Objects.requireNonNull(getContext()));
                builder.setMessage(fileSizeErrorMessage);
                builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
                });
                builder.show();
            } else {
                // The loading dialog is shown before the connectivity check; the upload callback
                // hides it on success and showErrorDialog hides it on failure.
                LoadingDialogFragment loadingDialogFragment =
                        LoadingDialogFragment.newInstance(getString(R.string.loading_uploadingreceipt));
                ((ReceiptOrganizerActivity) Objects.requireNonNull(getActivity())).showDialogFragment(loadingDialogFragment);

                DataLoader.getInstance().checkConnectivity(getActivity(), addReceiptUri, (accessToken, failed) -> {
                    if (failed) {
                        showErrorDialog(getString(R.string.all_genericerrormessage));
                    } else {
                        DataRequestHelper.postFile(addReceiptUri,
                                file, fileName, fileContentType,
                                ConsumerLoginResult.class, true,
                                new AddReceiptRequestCallback((ReceiptOrganizerActivity) getActivity()), null, accessToken);
                    }
                });
            }
        }
    }

    /**
     * Fills the grid from the screen's first list and reads config items into fields. It then
     * wires the add button and the overlay. The config fields must be set here before
     * onAddReceiptPressed or onActivityResult can use them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_receiptorganizer, container, false);

        final ReceiptOrganizerAdapter receiptOrganizerAdapter = new ReceiptOrganizerAdapter();
        final Screen screen = ((ReceiptOrganizerActivity) Objects.requireNonNull(getActivity())).getScreen();

        AnalyticsTracker.getInstance().trackScreen(screen.analyticsScreenName);

        // The first list holds the receipts; only the later header grouping depends on their
        // order.
        List<ListItem> items = screen.lists.get(0).listItems;

        // Allowed document content types
        final ListItem firstListItemAllowedDocumentContentTypes = ResourceQuery.getFirstListItem("ReceiptOrganizerAllowedDocumentContentTypes", screen);
        // Each line of the content-types item adds one MIME type; without that item the list stays
        // as it was.
        if(firstListItemAllowedDocumentContentTypes != null)
            for(Line line : firstListItemAllowedDocumentContentTypes.lines)
                allowedDocumentContentTypes.add(line.value);

        // Allowed document sources
        final ListItem firstListItemAllowedDocumentSources = ResourceQuery.getFirstListItem("ReceiptOrganizerAllowedDocumentSources", screen);
        // The flag is reset only when the sources item exists, so that a previously found
        // "CloudStorage" entry cannot leak into this pass.
        if(firstListItemAllowedDocumentSources != null) {
            isCloudStorageAllowed = false;
            for(Line line : firstListItemAllowedDocumentSources.lines)
                if("CloudStorage".equalsIgnoreCase(line.value)) {
                    isCloudStorageAllowed = true;
                    break;
                }
        }

        // When the details list exists, all three items are required: a missing one throws
        // NullPointerException, and a non-numeric size throws NumberFormatException.
        if (ResourceQuery.getFirstList("ReceiptOrganizerDetails", screen) != null) {
            maximalFileSize = Integer.parseInt(
                    Objects.requireNonNull(
                            ResourceQuery.getFirstLineValue(
                                    ResourceQuery.getFirstListItem("ReceiptOrganizerMaximalFileSize", screen)
                            )
                    )
            );
            fileSizeErrorMessage = Objects.requireNonNull(
                    ResourceQuery.getFirstLineValue(
                            ResourceQuery.getFirstListItem("ReceiptOrganizerFileSizeErrorMessage", screen)
                    )
            );
            fileUploadGenericErrorMessage = Objects.requireNonNull(
                    ResourceQuery.getFirstLineValue(
                            ResourceQuery.getFirstListItem("ReceiptOrganizerFileUploadGenericErrorMessage", screen)
                    )
            );
        }

        if (items.isEmpty()) {
            view.findViewById(R.id.textview_receiptorganizer_noreceiptsavailable).setVisibility(View.VISIBLE);
        } else {

            // A header is added whenever an item's first-line image tag differs from the previous
            // item's tag. For example, tags A, A, B, A give headers A, B, A, so grouping relies on
            // equal tags being adjacent.
            String lastTag = null;
            for (final ListItem item : items) {

                // Every receipt needs at least one line with a non-null valueImageTag, or the
                // comparison below throws.
                String newTag = item.lines.get(0).valueImageTag;

                if (!newTag.equals(lastTag)) {
                    receiptOrganizerAdapter.addItem(new ReceiptOrganizerAdapter.ReceiptHeaderItem(newTag));
                }

                // An item counts as used whenever it has a USED line, whatever that line's value
                // is.
                boolean isUsed = ResourceQuery.getFirstLineByName(item, USED) != null;

                final String label;
                Line firstLineByName = ResourceQuery.getFirstLineByName(item, LABEL);
                // Labels are passed to the adapter only when showLabels is on; otherwise every
                // cell gets an empty label.
                if (AppConfigProvider.getInstance().getConfig().showLabels && firstLineByName != null) {
                    label = firstLineByName.value;
                } else {
                    label = "";
                }

                String contentType = ResourceQuery.getFirstLineByName(item, LINE_NAME_CONTENT_TYPE).value;

                // Each cell's click runs itemSelected for its own item, which is captured per loop
                // iteration.
                receiptOrganizerAdapter.addItem(new ReceiptOrganizerAdapter.ReceiptItem(item.getUri(), () -> itemSelected(item), isUsed, label, contentType));

                lastTag = newTag;
            }
        }

        if (ResourceQuery.getFirstList("ReceiptOrganizerDetails", screen) != null) {
            // The add URI is looked up in the second list, so this line needs the screen to hold
            // at least two lists whenever the details list exists.
            ListItem listItem = ResourceQuery.getFirstListItemByContent("ReceiptOrganizerAdd", screen.lists.get(1).listItems);
            if (listItem != null)
                addReceiptUri = listItem.uri;
        }

        // Header rows span both columns and receipts take one each. For example, header at 0 and
        // receipts at 1, 2 and 3 give a full-width header row, then a row of 1 and 2, then 3
        // alone.
        GridLayoutManager receiptOrganizerLayoutManager = new GridLayoutManager(this.getContext(), 2);
        receiptOrganizerLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return receiptOrganizerAdapter.isHeader(position) ? receiptOrganizerLayoutManager.getSpanCount() : 1;
            }
        });

        RecyclerView recyclerView = view.findViewById(R.id.recyclerview_receiptorganizer);
        recyclerView.setLayoutManager(receiptOrganizerLayoutManager);
        recyclerView.setAdapter(receiptOrganizerAdapter);

        FloatingActionButton addButton = view.findViewById(R.id.floatingactionbutton_receiptorganizer_add);
        addButton.setOnClickListener(v -> onAddReceiptPressed());

        ThemeViewHelper.tintFloatingButton(addButton);

        // show() is called only when an upload URI was found.
        if (addReceiptUri != null) {
            addButton.show();
        }

        // progressLayout is assigned last, but the code that uses it runs only after user actions
        // or request results, which come after the view exists.
        progressLayout = view.findViewById(R.id.framelayout_receiptorganizer_progressindicator);
        progressLayout.setOnClickListener(v -> {
        });

        return view;
    }

    /**
     * Handles the label update response. Success hides the loading indicator, reloads the screen
     * and shows a toast built from the response. Failure hides the overlay and shows the server's
     * error message.
     */
    private class UpdateReceiptRequestCallback<T, A extends ScreenActivity> extends ActivityRequestCallback<T, A> {
        UpdateReceiptRequestCallback(A activity) {
            super(activity);
        }

        @Override
        public void handleGetDataIsSuccessful(ServiceResult<T> result, A activity) {
            ((ScreenActivity) Objects.requireNonNull(ReceiptOrganizerFragment.this.getActivity())).hideLoadingIndicator();
            ((ScreenActivity) ReceiptOrganizerFragment.this.getActivity()).reloadScreen();
            // The cast matches the ConsumerLoginResult class passed as the response type to post.
            activity.showToast((ConsumerLoginResult) result.data);
        }

        @Override
        public void handleGetDataIsUnsuccessful(ServiceResult<T> result, A activity) {
            progressLayout.setVisibility(View.GONE);
            String message = result.error.getMessage();
            showErrorDialog(message);
        }
    }

    /**
     * Handles the delete response. Success hides the loading dialog, reloads the screen and shows
     * the removal message. Failure shows the error message from the result.
     */
    private class RemoveReceiptRequestCallback<T, A extends ScreenActivity> extends ActivityRequestCallback<T, A> {
        RemoveReceiptRequestCallback(A activity) {
            super(activity);
        }

        @Override
        public void handleGetDataIsSuccessful(ServiceResult<T> result, A activity) {
            ((ScreenActivity) Objects.requireNonNull(ReceiptOrganizerFragment.this.getActivity())).hideLoadingIndicator();
            ((ScreenActivity) ReceiptOrganizerFragment.this.getActivity()).reloadScreen();
            activity.showToastMessage(getString(R.string.receiptorganizer_removesuccessfulmessage));
        }

        @Override
        public void handleGetDataIsUnsuccessful(ServiceResult<T> result, A activity) {
            String message = result.error.getMessage();
            showErrorDialog(message);
        }
    }

    /**
     * Handles the upload response. Success hides the loading dialog, deletes temporary files,
     * reloads the screen and shows the upload message. Failure shows the error message from the
     * result.
     */
    private class AddReceiptRequestCallback<T, A extends ScreenActivity> extends ActivityRequestCallback<T, A> {
        AddReceiptRequestCallback(A activity) {
            super(activity);
        }

        @Override
        public void handleGetDataIsSuccessful(ServiceResult<T> result, A activity) {
            ((ScreenActivity) Objects.requireNonNull(ReceiptOrganizerFragment.this.getActivity())).hideLoadingIndicator();
            // Temporary files are cleared only after a successful upload, so a failed upload
            // leaves them in place.
            LoadingOverlayManager.getInstance(activity).deleteTemporaryFiles();
            ((ScreenActivity) ReceiptOrganizerFragment.this.getActivity()).reloadScreen();
            activity.showToastMessage(getString(R.string.receiptorganizer_uploadsuccessfulmessage));
        }

        @Override
        public void handleGetDataIsUnsuccessful(ServiceResult<T> result, A activity) {
            String message = result.error.getMessage();
            showErrorDialog(message);
        }
    }

    /**
     * onLoadCleared is left empty because onResourceReady compresses and writes the bitmap at
     * once, and no view holds it afterwards.
     */
    abstract class CustomImageTarget extends CustomTarget<Bitmap> {
        @Override
        public void onLoadCleared(Drawable placeholder) {
        }
    }
}

/*
 * Exercises the receipt organizer grid: how receipts are grouped and shown, and the View, Remove,
 * Add label and Take photo actions on it. It also covers the organizer as a picker that returns a
 * chosen receipt and its file to a claim form. Most tests open it from home with openFromHome and
 * reach cells by adapter position through grid and cell. The positions rely on the service's
 * starting list: a header at 0, receipts at 1 and 2, a header at 3 and a receipt at 4. Actions
 * finish later, so each check first awaits a toast, dialog fragment, started activity or item
 * count.
 */
package com.belsavik.mobilebenefits.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belsavik.mobilebenefits.AppTestSupport;
import com.belsavik.mobilebenefits.FragmentType;
import com.belsavik.mobilebenefits.bel.R;
import com.belsavik.mobilebenefits.core.AppConfig;
import com.bumptech.glide.Glide;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static com.belsavik.mobilebenefits.AppTestSupport.await;
import static com.belsavik.mobilebenefits.AppTestSupport.choose;
import static com.belsavik.mobilebenefits.AppTestSupport.confirm;
import static com.belsavik.mobilebenefits.AppTestSupport.findText;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReceiptOrganizerTest
{
    @Rule
    public final AppTestSupport.StandIn service = new AppTestSupport.StandIn();

    /**
     * Glide keeps one instance for the whole process; tearing it down after each test stops one
     * test's image loads from reaching the next.
     */
    @After
    public void tearDownGlide()
    {
        Glide.tearDown();
    }

    @Test
    public void listsTheReceiptsUnderTheirMonthsWithBadgeAndLabel()
    {
        ReceiptOrganizerActivity organizer = openFromHome();

        // Position 0 is a month header spanning both grid columns. Positions 1 and 2 are receipts:
        // a PDF shown with its own drawable and no used badge, then a used receipt labelled
        // Pharmacy.
        assertEquals("March 2024", text(cell(organizer, 0), R.id.textview_receiptorganizerheader_title));
        assertEquals(2, ((GridLayoutManager) grid(organizer).getLayoutManager()).getSpanSizeLookup().getSpanSize(0));
        ImageView pdfThumbnail = cell(organizer, 1).findViewById(R.id.imageview_receiptorganizer_thumbnail);
        assertEquals(R.drawable.receiptorganizer_pdf, shadowOf(pdfThumbnail.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, cell(organizer, 1).findViewById(R.id.textview_receiptorganizer_used).getVisibility());
        assertEquals(View.VISIBLE, cell(organizer, 2).findViewById(R.id.textview_receiptorganizer_used).getVisibility());
        assertEquals("Pharmacy", text(cell(organizer, 2), R.id.textview_receiptorganizer_label));
        assertEquals("February 2024", text(cell(organizer, 3), R.id.textview_receiptorganizerheader_title));
        // Two month headers plus three receipts make the five items.
        assertEquals(5, grid(organizer).getAdapter().getItemCount());

        // Emptying the member's receipts and reloading must switch the grid to its empty-state
        // text.
        service.member().receipts.clear();
        organizer.reloadScreen();
        await(() -> findText(organizer, "You have no receipts yet.") != null);
    }

    @Test
    public void viewOpensTheReceiptsFile() throws Exception
    {
        ReceiptOrganizerActivity organizer = openFromHome();
        // Cell 1 is the PDF receipt; View downloads it and hands the file path to PdfActivity in
        // the pdfFilePath extra.
        cell(organizer, 1).performClick();
        choose("View");

        await(() -> shadowOf(organizer).peekNextStartedActivity() != null);
        Intent viewer = shadowOf(organizer).getNextStartedActivity();
        assertEquals(PdfActivity.class.getName(), viewer.getComponent().getClassName());
        // Read as ASCII only to check the PDF signature and the file name inside the content.
        String pdf = new String(Files.readAllBytes(new File(viewer.getStringExtra("pdfFilePath")).toPath()), StandardCharsets.US_ASCII);
        assertTrue(pdf.startsWith("%PDF") && pdf.contains("Dentist invoice.pdf"));
    }

    @Test
    public void removeAsksFirstThenDeletesAndReloads()
    {
        ReceiptOrganizerActivity organizer = openFromHome();
        // Cell 2 is the used Pharmacy receipt; Remove asks first, and only confirm() sends the
        // request.
        cell(organizer, 2).performClick();
        choose("Remove");
        assertEquals("Do you want to remove this receipt?", AppTestSupport.latestDialogMessage());
        confirm();

        await(() -> "The receipt was removed.".equals(ShadowToast.getTextOfLatestToast()));
        // One receipt goes with the reload: 5 items become 4, and the service keeps 2 of its 3
        // receipts.
        await(() -> grid(organizer) != null && grid(organizer).getAdapter().getItemCount() == 4);
        assertEquals(2, service.member().receipts.size());
    }

    @Test
    public void failedRemoveExplainsAndTakesTheLoadingDialogAway()
    {
        ReceiptOrganizerActivity organizer = openFromHome();
        cell(organizer, 2).performClick();
        choose("Remove");
        // The receipts are cleared after the question but before confirming, so the remove request
        // fails.
        service.member().receipts.clear();
        confirm();

        await(() -> organizer.getSupportFragmentManager().findFragmentByTag("ErrorDialogFragment") != null);
        // Once the error dialog is up the loading dialog must be gone, so the screen is not left
        // blocked.
        assertNull(organizer.getSupportFragmentManager().findFragmentByTag("LoadingDialogFragment"));
    }

    @Test
    public void labelIsPostedAsJsonAndShown()
    {
        ReceiptOrganizerActivity organizer = openFromHome();
        AlertDialog editor = labelEditor(organizer);
        ((EditText) editor.findViewById(R.id.edittext_receiptorganizerlabel)).setText("Glasses");
        // The positive button sends the label; the toast names the file, and after the reload the
        // label shows with the count still at 5.
        editor.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        await(() -> "Eye exam.jpg is labelled Glasses.".equals(ShadowToast.getTextOfLatestToast()));
        await(() -> grid(organizer) != null && grid(organizer).getAdapter().getItemCount() == 5 && findText(organizer, "Glasses") != null);
    }

    @Test
    public void failedLabelExplainsAndFreesTheScreen()
    {
        ReceiptOrganizerActivity organizer = openFromHome();
        AlertDialog editor = labelEditor(organizer);
        // As with remove, emptying the receipts before sending makes the label request fail.
        service.member().receipts.clear();
        editor.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        await(() -> organizer.getSupportFragmentManager().findFragmentByTag("ErrorDialogFragment") != null);
        // After the failure the progress overlay must end up hidden so the grid can be used again.
        assertEquals(View.GONE, organizer.findViewById(R.id.framelayout_receiptorganizer_progressindicator).getVisibility());
    }

    @Test
    public void addUploadsAPhotoWithinTheSizeLimit() throws Exception
    {
        ReceiptOrganizerActivity organizer = openFromHome();
        // One byte over maximalReceiptFileSize is refused: the limit message shows and the service
        // still has 3 receipts.
        takePhoto(organizer, new byte[(int) service.member().maximalReceiptFileSize + 1]);
        assertEquals("A receipt can be at most 10 MB.", AppTestSupport.latestDialogMessage());
        assertEquals(3, service.member().receipts.size());

        byte[] photo = { (byte) 0xFF, (byte) 0xD8, 'J', 'P', 'G' };
        takePhoto(organizer, photo);
        await(() -> "The receipt was added.".equals(ShadowToast.getTextOfLatestToast()));
        // The photo must be stored under a fixed file name at index 0 of the member's receipts,
        // with its bytes unchanged.
        assertEquals("Mobile Receipt.jpg", service.member().receipts.get(0).fileName);
        assertArrayEquals(photo, service.member().receipts.get(0).bytes);
        // After the reload the grid must hold 7 items, up from 5.
        await(() -> grid(organizer) != null && grid(organizer).getAdapter().getItemCount() == 7);
    }

    @Test
    public void claimFormPicksAReceiptFromTheOrganizer() throws Exception
    {
        ScreenActivity home = AppTestSupport.logIn();
        ScreenActivity form = AppTestSupport.open(home, "/claims/new");
        // Choosing Receipt organizer from the form's Receipt field starts the organizer as a
        // picker titled Choose a receipt.
        AppTestSupport.tap(form, "Receipt");
        choose("Receipt organizer");
        ReceiptOrganizerActivity organizer = AppTestSupport.startNext(form, ReceiptOrganizerActivity.class);
        await(() -> grid(organizer) != null && grid(organizer).getChildCount() > 0);
        assertEquals("Choose a receipt", organizer.getSupportActionBar().getTitle());

        // As a picker, a tap on cell 1 finishes the organizer with RESULT_OK instead of showing
        // the action list.
        cell(organizer, 1).performClick();
        await(organizer::isFinishing);
        Intent picked = shadowOf(organizer).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(organizer).getResultCode());
        // The result holds the receipt address, the organizer address plus id 3, with its file
        // name and content type. The PDF itself is written to the EXTRA_OUTPUT path that came with
        // the starting intent.
        assertEquals(AppConfig.getInstance().getReceiptOrganizerUri(null) + "/3", picked.getParcelableExtra("SelectedListItemUri").toString());
        assertEquals("Dentist invoice.pdf application/pdf", picked.getStringExtra("FileName") + " " + picked.getStringExtra("ContentType"));
        File output = new File(((Uri) organizer.getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        assertTrue(new String(Files.readAllBytes(output.toPath()), StandardCharsets.US_ASCII).startsWith("%PDF"));

        // Robolectric does not deliver results between activities by itself, so the result goes to
        // the form through receiveResult; the form then shows the file name.
        shadowOf(form).receiveResult(organizer.getIntent(), Activity.RESULT_OK, picked);
        assertNotNull(findText(form, "Dentist invoice.pdf"));
    }

    @Test
    public void pickedImageIsWrittenAsJpegThroughGlide()
    {
        // The intent is kept so the EXTRA_OUTPUT file it names can be checked after the pick.
        Intent intent = AppTestSupport.logIn().getReceiptOrganizerIntentUsingTempFile();
        ReceiptOrganizerActivity organizer = Robolectric.buildActivity(ReceiptOrganizerActivity.class, intent).setup().get();
        await(() -> grid(organizer) != null && grid(organizer).getChildCount() > 0);

        // Cell 2 holds an image; the result name must end in .jpg and the output file must not be
        // empty.
        cell(organizer, 2).performClick();
        await(organizer::isFinishing);
        assertEquals("Pharmacy.jpg", shadowOf(organizer).getResultIntent().getStringExtra("FileName"));
        assertTrue(new File(((Uri) intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).length() > 0);
    }

    /**
     * Taps the add button and picks Take photo, then checks that CameraActivity was started. It
     * writes the given bytes where that intent's EXTRA_OUTPUT points and returns RESULT_OK. Idling
     * the main looper runs the work the result posts, so callers can check the resulting dialog or
     * upload straight away.
     */
    private static void takePhoto(ReceiptOrganizerActivity organizer, byte[] photo) throws Exception
    {
        organizer.findViewById(R.id.floatingactionbutton_receiptorganizer_add).performClick();
        choose("Take photo");
        Intent camera = shadowOf(organizer).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        Files.write(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), photo);
        shadowOf(organizer).receiveResult(camera, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opens the organizer address as a top-level screen from home and waits until the grid has
     * drawn at least one cell, because cell needs bound view holders.
     */
    private static ReceiptOrganizerActivity openFromHome()
    {
        ScreenActivity home = AppTestSupport.logIn();
        home.navigateTo(AppConfig.getInstance().getReceiptOrganizerUri(null), "Receipts", FragmentType.ReceiptOrganizer, BaseActivity.NavigationLevel.TopLevel);
        ReceiptOrganizerActivity organizer = AppTestSupport.startNext(home, ReceiptOrganizerActivity.class);
        await(() -> grid(organizer) != null && grid(organizer).getChildCount() > 0);
        return organizer;
    }

    /** Opens the label editor of the last receipt. */
    private static AlertDialog labelEditor(Activity organizer)
    {
        // Position 4 is the last item; the cast relies on the latest dialog being the label editor
        // that Add label opens.
        cell(organizer, 4).performClick();
        choose("Add label");
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static RecyclerView grid(Activity organizer)
    {
        // Null until the organizer's content is in place, which is why the awaits check it before
        // using it.
        return organizer.findViewById(R.id.recyclerview_receiptorganizer);
    }

    private static View cell(Activity organizer, int position)
    {
        // findViewHolderForAdapterPosition gives null for a position that is not laid out, so
        // callers must wait for the grid to draw first.
        return grid(organizer).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id)
    {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}

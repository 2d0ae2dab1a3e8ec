/*
 * Exercises receipts and documents attached to forms against the service the StandIn rule starts,
 * with a member logged in by the @Before method before each test. Each test opens a form from the
 * home screen by its service path, taps its file row and picks a source from the list dialog that
 * follows. It then answers the started picker or camera through AppTestSupport and reads the rows
 * the form shows, or the member's data the service recorded. Attached files occupy numbered slots:
 * a taken photo is named after its slot, so image2.jpg means slot two, and a removed or refused
 * file frees its slot for the next one.
 */
package com.belsavik.mobilebenefits.activity;

import android.content.Intent;
import android.widget.TextView;

import com.belsavik.mobilebenefits.AppTestSupport;
import com.belsavik.mobilebenefits.bel.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Calendar;

import stubs.Member;

import static com.belsavik.mobilebenefits.AppTestSupport.await;
import static com.belsavik.mobilebenefits.AppTestSupport.choose;
import static com.belsavik.mobilebenefits.AppTestSupport.findText;
import static com.belsavik.mobilebenefits.AppTestSupport.latestDialogMessage;
import static com.belsavik.mobilebenefits.AppTestSupport.open;
import static com.belsavik.mobilebenefits.AppTestSupport.pickDocument;
import static com.belsavik.mobilebenefits.AppTestSupport.tap;
import static com.belsavik.mobilebenefits.AppTestSupport.takePhoto;
import static com.belsavik.mobilebenefits.AppTestSupport.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Files attached to forms: the claim form, the identity documents and the expense form.
 */
@RunWith(RobolectricTestRunner.class)
public class FormFileTest
{
    /**
     * Eighteen bytes; the size test relies on it still getting a row under a ten-byte limit, and
     * the submit tests compare stored uploads with it byte for byte.
     */
    private static final byte[] PHOTO = "photo of a receipt".getBytes(StandardCharsets.UTF_8);
    /**
     * Fifteen bytes, so it is accepted by default but exceeds the ten-byte limit that the size
     * tests set.
     */
    private static final byte[] BILL = "%PDF-1.4 a bill".getBytes(StandardCharsets.UTF_8);

    /**
     * A new service is started before each test and stopped after it, so changes such as the
     * receipt size limit are made per test.
     */
    @Rule
    public final AppTestSupport.StandIn service = new AppTestSupport.StandIn();
    /**
     * Home screen of the member logged in before each test; forms are opened from it with open,
     * which navigates as the screen's links do.
     */
    private HomeActivity home;

    @Before
    public void logIn()
    {
        home = AppTestSupport.logIn();
    }

    @Test
    public void attachedFilesShowAsRowsThatCanBeViewedOrRemoved() throws Exception
    {
        // The claim form starts with the bill in slot one and the photo in slot two.
        ScreenActivity claim = claimWithBillAndPhoto();

        tap(claim, "bill.pdf");
        choose("View");
        // Viewing a PDF row starts PdfActivity with the file's name as an extra, rather than
        // showing it in place.
        Intent viewer = shadowOf(claim).getNextStartedActivity();
        assertEquals(PdfActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals("bill.pdf", viewer.getStringExtra("pdfFileName"));

        tap(claim, "image2.jpg");
        choose("Remove");
        // Removing the photo frees slot two while the document in slot one stays.
        assertNull(findText(claim, "image2.jpg"));
        assertNotNull(findText(claim, "bill.pdf"));

        // A photo in the removed document's slot is a photo, not the document.
        tap(claim, "bill.pdf");
        choose("Remove");
        tap(claim, "Receipt");
        choose(claim.getString(R.string.singlechoicelistdialog_uploadcamera));
        takePhoto(claim, PHOTO);
        // With both slots free the new photo takes slot one, so it is named image1.jpg.
        assertNotNull(findText(claim, "image1.jpg"));
        assertNull(findText(claim, "bill.pdf"));
    }

    @Test
    public void submitUploadsEachFileInTurnThenPostsTheFormWithTheirIdsAndReleasesTheSlots() throws Exception
    {
        ScreenActivity claim = claimWithBillAndPhoto();
        // Both fields are filled before submitting, since the toast checked below repeats them.
        type(claim, "Amount", "80");
        type(claim, "What is it for?", "Eye exam");
        // Clicked without tap's looper idle, so the loading message is read while it still shows
        // the first of the two files.
        findText(claim, "Send claim").performClick();
        TextView loading = claim.findViewById(R.id.textview_loading_message);
        // Files are sent one at a time, and the counter starts at file 1 of 2.
        assertEquals(claim.getString(R.string.loading_submittingdocumentwithcount, 1, 2), loading.getText().toString());

        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Your claim of $80.00 for Eye exam was recorded with 2 receipt(s).", ShadowToast.getTextOfLatestToast());
        // The member starts with one claim (the failed-upload test still finds exactly one), so
        // the new claim is at index 1; ids 1 and 2 follow slot order, bill first, then photo.
        assertEquals(Arrays.asList("1", "2"), service.member().claims.get(1).receiptIds);
        assertEquals("bill.pdf", service.member().uploads.get("1").fileName);
        assertArrayEquals(PHOTO, service.member().uploads.get("2").bytes);
        // After a successful submit, the slot files under the cache directory are deleted.
        assertFalse(new File(claim.getCacheDir(), "mobilebenefits/fileslot1").exists());
        assertFalse(new File(claim.getCacheDir(), "mobilebenefits/fileslot2").exists());
    }

    @Test
    public void fileOverTheLimitOrUnreadableShowsItsMessageAndFreesItsSlot() throws Exception
    {
        // BILL is 15 bytes, so with a 10-byte limit the picked document is refused.
        service.member().maximalReceiptFileSize = 10;
        ScreenActivity claim = open(home, "/claims/new");

        tap(claim, "Receipt");
        choose(claim.getString(R.string.singlechoicelistdialog_uploadstorageaccessframework));
        pickDocument(claim, "big.pdf", BILL);
        assertEquals("big.pdf is larger than the service accepts.", latestDialogMessage());
        assertNull(findText(claim, "big.pdf"));

        tap(claim, "Receipt");
        choose(claim.getString(R.string.singlechoicelistdialog_uploadstorageaccessframework));
        // Null content registers no stream for the URI, so reading the document fails.
        pickDocument(claim, "gone.pdf", null);
        assertEquals("The file could not be read.", latestDialogMessage());
        assertNull(findText(claim, "gone.pdf"));

        tap(claim, "Receipt");
        choose(claim.getString(R.string.singlechoicelistdialog_uploadcamera));
        // The photo is 18 bytes, over the same limit, yet still gets a row; it is image1.jpg
        // because both refused documents freed slot one.
        takePhoto(claim, PHOTO);
        assertNotNull(findText(claim, "image1.jpg"));
    }

    @Test
    public void failedUploadStopsTheSubmitAndExplains() throws Exception
    {
        ScreenActivity claim = open(home, "/claims/new");
        // The empty photo takes slot one and the real one slot two, so the first upload tried is
        // the empty one.
        for (byte[] photo : new byte[][] { new byte[0], PHOTO })
        {
            tap(claim, "Receipt");
            choose(claim.getString(R.string.singlechoicelistdialog_uploadcamera));
            takePhoto(claim, photo);
        }
        type(claim, "Amount", "80");
        type(claim, "What is it for?", "Eye exam");
        tap(claim, "Send claim");

        String explanation = claim.getString(R.string.screen_claimreceipterrordialogmessage);
        await(() -> AppTestSupport.dialogShown(explanation));
        // No upload is stored and the claim count stays at the member's starting one, so the form
        // was not posted; the files stay attached.
        assertEquals(0, service.member().uploads.size());
        assertEquals(1, service.member().claims.size());
        assertNotNull(findText(claim, "image2.jpg"));
    }

    @Test
    public void receiptPickedInTheOrganizerWaitsInASlot() throws Exception
    {
        ScreenActivity claim = open(home, "/claims/new");
        tap(claim, "Receipt");
        choose(claim.getString(R.string.all_receiptorganizertitle));
        // The organizer writes BILL to the output file it was given and names the receipt; its row
        // shows that name rather than a slot name.
        AppTestSupport.pickFromOrganizer(claim, service.uri("/receipts/3"), "Dentist invoice.pdf", "application/pdf", BILL);

        assertNotNull(findText(claim, "Dentist invoice.pdf"));
    }

    @Test
    public void identityDocumentFromPhotosIsUploadedWithTheForm() throws Exception
    {
        ScreenActivity documents = open(home, "/identity/documents");
        tap(documents, "Photo ID");
        // Identity documents offer only photos and the camera, in that order, without the claim
        // form's document picker or organizer.
        assertEquals(Arrays.asList(documents.getString(R.string.singlechoicelistdialog_uploadphotos),
                documents.getString(R.string.singlechoicelistdialog_uploadcamera)), AppTestSupport.options());
        choose(documents.getString(R.string.singlechoicelistdialog_uploadphotos));
        AppTestSupport.pickPhoto(documents, PHOTO);
        tap(documents, "Send documents");

        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Thank you. We have 1 document(s) of yours.", ShadowToast.getTextOfLatestToast());
        // The upload is looked up by the first id in the member's identity documents, tying the
        // stored file to the sent form.
        Member.Upload upload = service.member().uploads.get(service.member().identityDocumentIds.get(0));
        assertNotNull(upload);
    }

    @Test
    public void expenseReceiptIsUploadedAfterTheExpenseIsSaved() throws Exception
    {
        // The expense form is a ScreenFragmentActivity reached from the accounts screen.
        ScreenFragmentActivity expense = openExpenseForm();
        tap(expense, "Type");
        choose("Pharmacy");
        tap(expense, "Date of service");
        // pickDate takes a zero-based month, hence the Calendar constant.
        AppTestSupport.pickDate(2024, Calendar.MARCH, 28);
        type(expense, "Amount", "35");
        tap(expense, "Receipt");
        choose(expense.getString(R.string.singlechoicelistdialog_uploadcamera));
        takePhoto(expense, PHOTO);
        assertNotNull(findText(expense, "image1.jpg"));
        tap(expense, "Save expense");

        // Waits for both the toast and the form closing, since the receipt goes up only after the
        // expense is saved.
        await(() -> ShadowToast.getTextOfLatestToast() != null && expense.isFinishing());
        assertEquals("Your Pharmacy expense of $35.00 on 2024-03-28 was saved.", ShadowToast.getTextOfLatestToast());
        // The saved expense's first receipt id names an upload holding the photo's bytes.
        assertArrayEquals(PHOTO, service.member().uploads.get(service.member().expenses.get(0).receiptIds.get(0)).bytes);
    }

    @Test
    public void documentOverTheLimitOnTheExpenseFormShowsItsMessage() throws Exception
    {
        // The same 15-byte document against a 10-byte limit must be refused here as on the claim
        // form.
        service.member().maximalReceiptFileSize = 10;
        ScreenFragmentActivity expense = openExpenseForm();
        tap(expense, "Receipt");
        choose(expense.getString(R.string.singlechoicelistdialog_uploadstorageaccessframework));
        pickDocument(expense, "big.pdf", BILL);

        assertEquals("big.pdf is larger than the service accepts.", latestDialogMessage());
        assertNull(findText(expense, "big.pdf"));
    }

    private ScreenFragmentActivity openExpenseForm()
    {
        ScreenActivity accounts = open(home, "/accounts");
        tap(accounts, "Add an expense");
        return AppTestSupport.startNext(accounts, ScreenFragmentActivity.class);
    }

    /** The claim form with a PDF picked as a document and a photo taken. */
    private ScreenActivity claimWithBillAndPhoto() throws Exception
    {
        ScreenActivity claim = open(home, "/claims/new");
        tap(claim, "Receipt");
        // The claim form's receipt row offers the document picker, the camera and the receipt
        // organizer, in that order.
        assertEquals(Arrays.asList(claim.getString(R.string.singlechoicelistdialog_uploadstorageaccessframework),
                claim.getString(R.string.singlechoicelistdialog_uploadcamera), claim.getString(R.string.all_receiptorganizertitle)),
                AppTestSupport.options());
        choose(claim.getString(R.string.singlechoicelistdialog_uploadstorageaccessframework));
        // The picked document takes slot one and keeps its own name, so the photo taken next takes
        // slot two and is named image2.jpg.
        pickDocument(claim, "bill.pdf", BILL);
        tap(claim, "Receipt");
        choose(claim.getString(R.string.singlechoicelistdialog_uploadcamera));
        takePhoto(claim, PHOTO);
        assertNotNull(findText(claim, "bill.pdf"));
        assertNotNull(findText(claim, "image2.jpg"));
        return claim;
    }
}

/*
 * Before each test a member logs in, opens /accounts and taps the pharmacy claim, which leaves its
 * details screen in claim. addReceipt picks a source from the Add a receipt chooser.
 * awaitReceiptRow then waits for the numbered row and the confirmation toast. The tests read the
 * stored bytes, file names, content types and claim links from the service's member state.
 */
package com.belsavik.mobilebenefits.activity;

import com.belsavik.mobilebenefits.AppTestSupport;
import com.belsavik.mobilebenefits.bel.R;
import com.belsavik.mobilebenefits.manager.LoadingOverlayManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.Collections;


import static com.belsavik.mobilebenefits.AppTestSupport.await;
import static com.belsavik.mobilebenefits.AppTestSupport.choose;
import static com.belsavik.mobilebenefits.AppTestSupport.findText;
import static com.belsavik.mobilebenefits.AppTestSupport.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A new receipt on the claim details screen: uploaded at once, and shown when the screen reloads.
 */
@RunWith(RobolectricTestRunner.class)
public class NewReceiptTest
{
    /**
     * The same fixed bytes serve the camera and the organizer, so the stored upload can be
     * compared byte for byte.
     */
    private static final byte[] PHOTO = "photo of a receipt".getBytes(StandardCharsets.UTF_8);

    @Rule
    public final AppTestSupport.StandIn service = new AppTestSupport.StandIn();
    private ScreenActivity claim;

    @Before
    public void openClaim()
    {
        ScreenActivity accounts = AppTestSupport.open(AppTestSupport.logIn(), "/accounts");
        tap(accounts, "Pharmacy claim");
        // startNext returns the activity the tap started, here the claim details screen that both
        // tests work on.
        claim = AppTestSupport.startNext(accounts, ScreenActivity.class);
    }

    @Test
    public void photoAndThenTheOrganizersPickAreEachAddedAtOnce() throws Exception
    {
        addReceipt(R.string.singlechoicelistdialog_uploadcamera);
        AppTestSupport.takePhoto(claim, PHOTO);
        awaitReceiptRow("Receipt 1");
        // The first upload is stored under key 1; the camera path sends LoadingOverlayManager's
        // temporary file, so that file's name must be the stored name.
        assertArrayEquals(PHOTO, service.member().uploads.get("1").bytes);
        assertEquals(LoadingOverlayManager.getInstance(claim).getTemporaryFile().getName(), service.member().uploads.get("1").fileName);

        addReceipt(R.string.all_receiptorganizertitle);
        // For the organizer path the checks move to the claim: it must record id 3, the last
        // segment of the picked address, and flag that receipt as used.
        AppTestSupport.pickFromOrganizer(claim, service.uri("/receipts/3"), "Dentist invoice.pdf", "application/pdf", PHOTO);
        awaitReceiptRow("Receipt 2");
        assertEquals(Collections.singletonList("3"), service.member().claims.get(0).organizerReceiptIds);
        assertTrue(service.member().receipts.get(0).used);
    }

    @Test
    public void pickedDocumentIsUploadedAtOnceUnderItsNameAndType() throws Exception
    {
        addReceipt(R.string.singlechoicelistdialog_uploadstorageaccessframework);
        // No content type is passed in, yet the upload must be stored as application/pdf under the
        // document's own name.
        AppTestSupport.pickDocument(claim, "pharmacy.pdf", "%PDF-1.4 receipt".getBytes(StandardCharsets.UTF_8));

        awaitReceiptRow("Receipt 1");
        assertEquals("pharmacy.pdf", service.member().uploads.get("1").fileName);
        assertEquals("application/pdf", service.member().uploads.get("1").contentType);
    }

    /**
     * option is a string resource id; its text is the entry chosen in the list that Add a receipt
     * opens.
     */
    private void addReceipt(int option)
    {
        tap(claim, "Add a receipt");
        choose(claim.getString(option));
    }

    /**
     * Rows are numbered per claim, so a second receipt must show as Receipt 2; the toast names the
     * claim it joined.
     */
    private void awaitReceiptRow(String row)
    {
        await(() -> findText(claim, row) != null);
        assertEquals("Your receipt was added to your claim for Pharmacy.", ShadowToast.getTextOfLatestToast());
    }
}

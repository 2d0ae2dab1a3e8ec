package com.belsavik.mobilebenefits.activity;

import android.net.Uri;

import com.belsavik.mobilebenefits.AppTestSupport;
import com.belsavik.mobilebenefits.bel.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;


import static com.belsavik.mobilebenefits.AppTestSupport.await;
import static com.belsavik.mobilebenefits.AppTestSupport.choose;
import static com.belsavik.mobilebenefits.AppTestSupport.findText;
import static com.belsavik.mobilebenefits.AppTestSupport.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/**
 * A new receipt on the claim details screen: uploaded at once, and shown when the screen reloads.
 */
@RunWith(RobolectricTestRunner.class)
public class NewReceiptTest
{
    private static final byte[] PHOTO = "photo of a receipt".getBytes(StandardCharsets.UTF_8);

    @Rule
    public final AppTestSupport.StandIn service = new AppTestSupport.StandIn();
    private ScreenActivity claim;

    @Before
    public void openClaim()
    {
        ScreenActivity accounts = AppTestSupport.open(AppTestSupport.logIn(), "/accounts");
        tap(accounts, "Pharmacy claim");
        claim = AppTestSupport.startNext(accounts, ScreenActivity.class);
    }

    @Test
    public void photoAndThenTheOrganizersPickAreEachUploadedAtOnce() throws Exception
    {
        addReceipt(R.string.singlechoicelistdialog_uploadcamera);
        AppTestSupport.takePhoto(claim, PHOTO);
        awaitReceiptRow("Receipt 1");
        assertArrayEquals(PHOTO, service.member().uploads.get("1").bytes);

        addReceipt(R.string.all_receiptorganizertitle);
        Uri storedReceipt = service.uri("/uploads/1");
        AppTestSupport.pickFromOrganizer(claim, storedReceipt, "receipt.jpg", "image/jpeg", PHOTO);
        awaitReceiptRow("Receipt 2");
        assertEquals(Arrays.asList("1", "1"), service.member().claims.get(0).receiptIds);
    }

    @Test
    public void pickedDocumentIsUploadedAtOnceUnderItsNameAndType() throws Exception
    {
        addReceipt(R.string.singlechoicelistdialog_uploadstorageaccessframework);
        AppTestSupport.pickDocument(claim, "pharmacy.pdf", "%PDF-1.4 receipt".getBytes(StandardCharsets.UTF_8));

        awaitReceiptRow("Receipt 1");
        assertEquals("pharmacy.pdf", service.member().uploads.get("1").fileName);
        assertEquals("application/pdf", service.member().uploads.get("1").contentType);
    }

    private void addReceipt(int option)
    {
        tap(claim, "Add a receipt");
        choose(claim.getString(option));
    }

    private void awaitReceiptRow(String row)
    {
        await(() -> findText(claim, row) != null);
        assertEquals("Your receipt was added to your claim for Pharmacy.", ShadowToast.getTextOfLatestToast());
    }
}

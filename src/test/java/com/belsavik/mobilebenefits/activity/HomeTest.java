/*
 * Checks the member's home screen, reached by logging in through the login form, against a service
 * the StandIn rule starts for each test. Some tests change the member's data before logging in to
 * steer what the cards show. Each test then looks for row texts, taps rows and inspects the
 * intent, fragment, dialog or toast that follows. The scan tests register a camera before login
 * and set Play services availability and the barcode detector's state through static shadow fields
 * between taps.
 */
package com.belsavik.mobilebenefits.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;


import com.belsavik.mobilebenefits.AppTestSupport;
import com.belsavik.mobilebenefits.bel.R;
import com.belsavik.mobilebenefits.core.ConfigSettings;
import com.belsavik.mobilebenefits.fragment.HomeFragment;
import com.belsavik.mobilebenefits.fragment.HsaTransactionAccountsFragment;
import com.belsavik.mobilebenefits.shadows.ShadowBarcodeDetector;
import com.belsavik.mobilebenefits.shadows.ShadowGoogleApiAvailability;
import com.belsavik.mobilebenefits.shadows.ShadowRealTabHost;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import static com.belsavik.mobilebenefits.AppTestSupport.confirm;
import static com.belsavik.mobilebenefits.AppTestSupport.findText;
import static com.belsavik.mobilebenefits.AppTestSupport.latestDialogMessage;
import static com.belsavik.mobilebenefits.AppTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest
{
    @Rule
    public final AppTestSupport.StandIn service = new AppTestSupport.StandIn();

    @Test
    public void homeShowsTheFourCardsFromTheMembersData()
    {
        HomeActivity home = AppTestSupport.logIn();

        // These texts come from the service's default member and are spread over the home cards.
        assertNotNull(findText(home, "$1,250.00"));
        assertNotNull(findText(home, "Plan year ends Dec 31"));
        assertNotNull(findText(home, "File a claim"));
        assertNotNull(findText(home, "Receipt needed"));
        assertNotNull(findText(home, "Your balances"));
        assertNotNull(findText(home, "28% of your balances"));

        // Bound again, as a kept fragment is, each card still shows each row once.
        ((HomeFragment) home.getSupportFragmentManager().findFragmentById(R.id.fragment_container)).bindScreen(home.getScreen());
        // Idling lets the rebinding finish before the rows are counted.
        shadowOf(Looper.getMainLooper()).idle();
        // Counting exact matches over the whole window catches rows that a second binding added
        // instead of replacing.
        for (String row : new String[] { "$1,250.00", "File a claim", "Receipt needed", "28% of your balances" })
            assertEquals(row, 1, AppTestSupport.findAll(home.getWindow().getDecorView(), TextView.class).stream()
                    .filter(textView -> row.contentEquals(textView.getText())).count());
    }

    @Test
    public void withoutAccountsOrMessagesTheCardsSaySoAndChartsHide()
    {
        // Cleared before login, since the home screen is filled from the member's data when it
        // opens.
        service.member().accounts.clear();
        service.member().messages.clear();
        HomeActivity home = AppTestSupport.logIn();

        assertNotNull(findText(home, "You have no accounts."));
        assertNotNull(findText(home, "You have no tasks."));
        // With no accounts the charts card is taken out of the layout (GONE), not just left empty.
        assertEquals(View.GONE, home.findViewById(R.id.cardview_home_charts).getVisibility());
    }

    @Test
    @Config(shadows = { ShadowRealTabHost.class, ShadowRealTabHost.ShadowRealTabSpec.class })
    public void accountsTasksChartsAndQuickLinksOpenTheirTargets()
    {
        // Set before login, since the member's data is read when home opens; the last target below
        // is the investments dashboard.
        service.member().investmentsDashboard = true;
        HomeActivity home = AppTestSupport.logIn();
        String base = ConfigSettings.getInstance().getString(ConfigSettings.SERVICE_BASE_URI);
        // Each entry is the row text, the activity class expected to start, and the service path
        // expected as the intent's data after the base URI.
        String[][] targets = {
                { "Health Savings Account", "ScreenActivity", "/accounts/0" },
                { "Receipt needed", "ScreenActivity", "/messages/0" },
                { "28% of your balances", "ScreenActivity", "/accounts/1" },
                { "File a claim", "ScreenActivity", "/claims/new" },
                { "Dashboard", "ScreenActivity", "/dashboard" },
                { "Receipt organizer", "ReceiptOrganizerActivity", "/receipts" },
                { "Investments", "InvestmentsDashboardActivity", "/investments/dashboard" } };
        // getNextStartedActivity removes the intent from Robolectric's queue, so each pass sees
        // only what its own tap started; the row text is the assertion message, so a failure names
        // its entry.
        for (String[] target : targets)
        {
            tap(home, target[0]);
            Intent intent = shadowOf(home).getNextStartedActivity();
            assertEquals(target[0], "com.belsavik.mobilebenefits.activity." + target[1], intent.getComponent().getClassName());
            assertEquals(target[0], base + target[2], intent.getDataString());
        }

        // This link swaps the home fragment in place; since the loop emptied the queue, a null
        // next activity shows that nothing was started.
        tap(home, "Move HSA money");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof HsaTransactionAccountsFragment);
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    @Config(shadows = { ShadowGoogleApiAvailability.class, ShadowBarcodeDetector.class })
    public void scanAnExpenseOpensTheScanOnlyWithPlayServicesAndADetector()
    {
        // The scan checks run on a device that reports one camera, registered before login.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(CameraManager.class))
                .addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        HomeActivity home = AppTestSupport.logIn();

        // The availability is a static shadow field, so each of the four taps below meets a
        // different state: missing, updating, available without a working detector, and available
        // with one.
        ShadowGoogleApiAvailability.availability = ConnectionResult.SERVICE_MISSING;
        tap(home, "Scan an expense");
        // A missing Play services install gets a platform AlertDialog that names Google Play
        // services.
        assertTrue(shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString().contains("Google Play services"));

        ShadowGoogleApiAvailability.availability = ConnectionResult.SERVICE_UPDATING;
        tap(home, "Scan an expense");
        assertEquals(home.getString(R.string.home_playservicesnotoperational), ShadowToast.getTextOfLatestToast());

        ShadowGoogleApiAvailability.availability = ConnectionResult.SUCCESS;
        tap(home, "Scan an expense");
        // With Play services available but the detector not operational, a dialog explains and no
        // activity starts.
        assertEquals(home.getString(R.string.home_barcodescannernotoperational), latestDialogMessage());
        assertNull(shadowOf(home).getNextStartedActivity());

        // Only once the detector reports operational does the tap open the scan screen.
        ShadowBarcodeDetector.operational = true;
        tap(home, "Scan an expense");
        ScreenActivity scan = AppTestSupport.startNext(home, ScreenActivity.class);
        assertEquals("Scan an expense", scan.getSupportActionBar().getTitle());
    }

    @Test
    @Config(shadows = ShadowGoogleApiAvailability.class)
    public void playServicesLeftUnresolvedIsReported()
    {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(CameraManager.class))
                .addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        HomeActivity home = AppTestSupport.logIn();
        // An update being required shows a dialog whose positive button starts the update for a
        // result.
        ShadowGoogleApiAvailability.availability = ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED;
        tap(home, "Scan an expense");

        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult update = shadowOf(home).getNextStartedActivityForResult();
        // The request code is what lets HomeActivity tell that the result belongs to the Play
        // services update.
        assertEquals(HomeActivity.REQUEST_CODE_PLAY_SERVICES, update.requestCode);
        shadowOf(home).receiveResult(update.intent, Activity.RESULT_CANCELED, null);
        // A cancelled update is reported with the same toast as Play services that are still
        // updating.
        assertEquals(home.getString(R.string.home_playservicesnotoperational), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bottomNavigationOpensTheSettingsLinksAfterConfirming()
    {
        HomeActivity home = AppTestSupport.logIn();
        BottomNavigationView bottomNavigation = home.findViewById(R.id.bottomnavigation_home);
        // The icon is checked by the resource it was created from, on the third item of the bottom
        // navigation.
        assertEquals(R.drawable.bottomnavigation_externallinkpiggybank, shadowOf(bottomNavigation.getMenu().getItem(2).getIcon()).getCreatedFromResId());

        tap(home, "Savings tips");
        // External links ask before leaving the app.
        assertEquals(home.getString(R.string.externallink_dialogmessage), latestDialogMessage());
        confirm();

        // After confirming, the link opens as ACTION_VIEW with its address as the data.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.com/savings-tips", intent.getDataString());
        // The first item stays checked, because choosing an external link does not change the
        // selected tab.
        assertTrue(bottomNavigation.getMenu().getItem(0).isChecked());
    }
}

/*
 * Each test starts from a logged-in home, opens a form screen by address with open, and fills it
 * by label through type, tap, choose and pickDate. Assertions read started activities, result
 * codes, toasts, dialogs and the member's recorded blocked cards and expenses. They use await
 * wherever a post is answered later. Setting identityVerified first lets the lost-card form open
 * at once instead of starting the identity check; fillLostCardForm does this before filling every
 * field.
 */
package com.belsavik.mobilebenefits.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.belsavik.mobilebenefits.AppTestSupport;
import com.belsavik.mobilebenefits.core.AppConfig;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;


import static com.belsavik.mobilebenefits.AppTestSupport.await;
import static com.belsavik.mobilebenefits.AppTestSupport.choose;
import static com.belsavik.mobilebenefits.AppTestSupport.findText;
import static com.belsavik.mobilebenefits.AppTestSupport.latestDialogMessage;
import static com.belsavik.mobilebenefits.AppTestSupport.open;
import static com.belsavik.mobilebenefits.AppTestSupport.pickDate;
import static com.belsavik.mobilebenefits.AppTestSupport.startNext;
import static com.belsavik.mobilebenefits.AppTestSupport.tap;
import static com.belsavik.mobilebenefits.AppTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Forms: inputs, validation, posting and its outcomes, and the identity check a form can ask for.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenFormTest
{
    @Rule
    public final AppTestSupport.StandIn service = new AppTestSupport.StandIn();
    /**
     * Home activity from the login before each test, the starting point for opening every form.
     */
    private ScreenActivity home;

    @Before
    public void logIn()
    {
        home = AppTestSupport.logIn();
    }

    @Test
    public void missingPermissionOpensTheIdentityCheckAndReloadsAfterIt()
    {
        // Without identityVerified the lost-card form starts another ScreenActivity, whose address
        // names the missing permission in its status query.
        ScreenActivity form = open(home, "/cards/lost");
        ScreenActivity check = startNext(form, ScreenActivity.class);
        assertEquals("UsernamePasswordPermissionsRequired", check.getIntent().getData().getQueryParameter("status"));
        assertNotNull(findText(check, "Enter your password to go on."));

        type(check, "Password", AppTestSupport.PASSWORD);
        tap(check, "Verify");
        // Verify finishes the check with RESULT_OK; returnResult passes that result to the form,
        // which then reloads and shows its fields.
        await(check::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(check).getResultCode());

        AppTestSupport.returnResult(form, check);
        await(() -> form.getScreen() != null);
        assertNotNull(findText(form, "Date lost"));
    }

    @Test
    public void submitMarksEveryInvalidFieldAndPostsNothing()
    {
        // Set first so the form opens directly rather than through the identity check.
        service.member().identityVerified = true;
        ScreenActivity form = open(home, "/cards/lost");
        tap(form, "Block card");

        // Each required field of the lost-card form must carry its own message, with one dialog
        // summing them up.
        for (String message : new String[] { "Card is required.", "Date lost is required.", "Where was it lost? is required." })
            assertNotNull(message, findText(form, message));
        assertEquals("Please correct the marked fields.", latestDialogMessage());
        assertTrue(service.member().blockedCards.isEmpty());
    }

    @Test
    public void enteredValuesSurviveRecreationWithAPickerOpenAndAValidFormPostsThenGoesBack()
    {
        ScreenActivity form = fillLostCardForm("Flexible Spending Account", 2024, Calendar.MARCH, 1, "On the bus");
        // Tapping Date lost leaves its picker open, so the recreation below happens while a picker
        // is showing.
        tap(form, "Date lost");

        ScreenActivity recreated = AppTestSupport.recreate(form);
        assertNotNull(findText(recreated, "Flexible Spending Account"));
        // dateText builds the text with the default locale's medium format, so the check holds
        // whatever locale the test runs in.
        assertNotNull(findText(recreated, dateText(2024, Calendar.MARCH, 1)));
        tap(recreated, "Block card");

        await(() -> ShadowToast.getTextOfLatestToast() != null);
        // The toast gives the date in ISO form, while the field shows the locale's format.
        assertEquals("Your Flexible Spending Account card, lost on 2024-03-01 (On the bus), is blocked. A new card is on its way.",
                ShadowToast.getTextOfLatestToast());
        // A successful post finishes the form with RESULT_OK, taking the member back.
        assertTrue(recreated.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(recreated).getResultCode());
        assertEquals(Collections.singletonList("Flexible Spending Account"), service.member().blockedCards);
    }

    @Test
    public void failedPostShowsTheFailureAndItsReasonAndRedraws()
    {
        // January 1 of next year lies in the future, so the service refuses it; both the reason
        // and the general failure must appear as dialogs.
        ScreenActivity form = fillLostCardForm("Health Savings Account", Calendar.getInstance().get(Calendar.YEAR) + 1, Calendar.JANUARY, 1, "At home");
        tap(form, "Block card");

        await(() -> AppTestSupport.dialogShown("The date lost can't be after today."));
        assertTrue(AppTestSupport.dialogShown("Your card could not be blocked."));
        // After the failure the form is redrawn with the chosen card still in place.
        assertNotNull(findText(form, "Health Savings Account"));
        assertTrue(service.member().blockedCards.isEmpty());
    }

    @Test
    public void inputsOfAFragmentScreenKeepTheirValuesAcrossRecreationAndPost()
    {
        ScreenActivity accounts = open(home, "/accounts");
        tap(accounts, "Add an expense");
        // Add an expense opens in ScreenFragmentActivity, so this covers a fragment screen keeping
        // its inputs across recreation.
        ScreenFragmentActivity form = startNext(accounts, ScreenFragmentActivity.class);
        tap(form, "Type");
        choose("Dental");
        tap(form, "Date of service");
        pickDate(2024, Calendar.MARCH, 9);
        type(form, "Amount", "120");

        ScreenFragmentActivity expense = AppTestSupport.recreate(form);
        assertNotNull(findText(expense, "Dental"));
        assertNotNull(findText(expense, dateText(2024, Calendar.MARCH, 9)));
        tap(expense, "Save expense");

        await(() -> ShadowToast.getTextOfLatestToast() != null);
        // An amount typed as 120 comes back as $120.00, and the date in ISO form.
        assertEquals("Your Dental expense of $120.00 on 2024-03-09 was saved.", ShadowToast.getTextOfLatestToast());
        assertTrue(expense.isFinishing());
        assertEquals(1, service.member().expenses.size());
    }

    @Test
    public void completedClaimGoesHomeAndCountsForRatingLikeShownScreens()
    {
        SharedPreferences counts = RuntimeEnvironment.getApplication().getSharedPreferences("ratetheapp", Context.MODE_PRIVATE);
        // screensShown is read before opening, so the check is relative to whatever count was
        // already stored.
        int screensShown = counts.getInt("screensShown", 0);
        ScreenActivity claim = open(home, "/claims/new");
        assertEquals(screensShown + 1, counts.getInt("screensShown", 0));

        type(claim, "Amount", "35");
        type(claim, "What is it for?", "Pharmacy");
        tap(claim, "Send claim");

        await(() -> ShadowToast.getTextOfLatestToast() != null);
        Intent next = shadowOf(claim).getNextStartedActivity();
        // A completed claim starts the home address instead of going back, and adds one to
        // successfulTransactions.
        assertEquals(AppConfig.getInstance().getHomeUri(), next.getData());
        assertEquals(1, counts.getInt("successfulTransactions", 0));
    }

    private ScreenActivity fillLostCardForm(String card, int year, int month, int day, String place)
    {
        service.member().identityVerified = true;
        ScreenActivity form = open(home, "/cards/lost");
        tap(form, "Card");
        choose(card);
        tap(form, "Date lost");
        pickDate(year, month, day);
        type(form, "Where was it lost?", place);
        return form;
    }

    private static String dateText(int year, int month, int day)
    {
        // Builds the text a picked date should show in a field, using the default locale's medium
        // date format.
        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(new GregorianCalendar(year, month, day).getTime());
    }
}

/*
 * These tests cover the HSA money-moving screen, a tab host with deposit (contribution) and
 * withdrawal (distribution) tabs, opened from Home's "Move HSA money" link. Each test shapes the
 * service member's HSA record (balances, bank accounts, whether distributions are allowed) before
 * logging in. It then opens the screen, waits until the tab host is shown, and checks the message
 * text, its colour and whether Next is enabled. The Robolectric config installs the
 * ShadowRealTabHost shadows for the tab host. Further tests cover leaving before the service
 * answers, and failures that end in dialogs.
 */
package com.belsavik.mobilebenefits.fragment;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TabWidget;
import android.widget.TextView;

import com.belsavik.mobilebenefits.AppTestSupport;
import com.belsavik.mobilebenefits.activity.HomeActivity;
import com.belsavik.mobilebenefits.activity.ScreenActivity;
import com.belsavik.mobilebenefits.bel.R;
import com.belsavik.mobilebenefits.core.ConfigSettings;
import com.belsavik.mobilebenefits.manager.SessionManager;
import com.belsavik.mobilebenefits.shadows.ShadowRealTabHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import static com.belsavik.mobilebenefits.AppTestSupport.await;
import static com.belsavik.mobilebenefits.AppTestSupport.findText;
import static com.belsavik.mobilebenefits.AppTestSupport.latestDialogMessage;
import static com.belsavik.mobilebenefits.AppTestSupport.tap;
import static com.belsavik.mobilebenefits.AppTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowRealTabHost.class, ShadowRealTabHost.ShadowRealTabSpec.class })
public class HsaTransactionAccountsTest
{
    // Colour of a message that blocks Next; tests assert it when Next is off and assert a
    // different colour once a usable pair is chosen.
    private static final int ERROR_COLOR = Color.parseColor("#B00020");

    @Rule
    public final AppTestSupport.StandIn service = new AppTestSupport.StandIn();

    /** Opens the transfer accounts from Home's HSA link and waits for them. */
    private static View openAccounts(HomeActivity home)
    {
        tap(home, "Move HSA money");
        // The tab host is shown only after the accounts have loaded, so the test polls instead of
        // idling once.
        await(() -> home.findViewById(R.id.tabhost_hsatransactionaccounts).isShown());
        return home.findViewById(R.id.tabhost_hsatransactionaccounts);
    }

    // The return type is inferred from findViewById's generic result, so an id that names a
    // non-TextView throws ClassCastException at the call.
    private static TextView text(View root, int id)
    {
        return root.findViewById(id);
    }

    @Test
    public void aUsablePairOpensTheFormWhosePostMovesTheMoney()
    {
        HomeActivity home = AppTestSupport.logIn();
        View accounts = openAccounts(home);
        TextView message = text(accounts, R.id.textview_hsatransactionaccounts_errormessage);
        View next = accounts.findViewById(R.id.button_hsatransactionaccounts_next);

        assertEquals("HSA", home.getSupportActionBar().getTitle());
        assertEquals("HSA 4471", text(accounts, R.id.textview_hsatransactionaccounts_distributionfromaccount).getText().toString());
        // Before a destination is picked, the message concerns an unverified savings account,
        // shown in the error colour, and Next is off.
        assertEquals("Savings 5518 is not verified yet.", message.getText().toString());
        assertEquals(ERROR_COLOR, message.getCurrentTextColor());
        assertFalse(next.isEnabled());
        TabWidget tabs = accounts.findViewById(android.R.id.tabs);
        // Checks both tab titles, contribution and withdrawal, so neither is drawn in white.
        for (int tab = 0; tab < 2; tab++)
            assertNotEquals(Color.WHITE, tabs.getChildTabViewAt(tab).<TextView>findViewById(android.R.id.title).getCurrentTextColor());

        ((Spinner) accounts.findViewById(R.id.spinner_hsatransactionaccounts_distributiontoaccount)).setSelection(0);
        // The spinner's selection listener runs from the main looper, so the message is read only
        // after idling.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Withdrawals reach Checking 0932 in 2 business days.", message.getText().toString());
        assertTrue(message.getCurrentTextColor() != ERROR_COLOR);
        assertEquals("You can withdraw up to $1,250.00.", text(accounts, R.id.textview_hsatransactionaccounts_confirmationmessage).getText().toString());
        assertTrue(next.isEnabled());

        next.performClick();
        ScreenActivity form = AppTestSupport.startNext(home, ScreenActivity.class);
        // Next opens a generic screen whose address carries the chosen pair as query parameters:
        // the from and to account types and ids.
        assertEquals(ConfigSettings.getInstance().getString(ConfigSettings.SERVICE_BASE_URI) + "/hsa/distribution?fromAccountType=HSA&fromAccountId=4471&toAccountType=Checking&toAccountId=0932",
                form.getIntent().getDataString());
        type(form, "Amount", "100");
        tap(form, "Withdraw");
        // Withdraw posts to the service asynchronously, and the toast appears only after the
        // answer.
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Moved $100.00 from HSA 4471 to Checking 0932.", ShadowToast.getTextOfLatestToast());
        // Both balances are read from the service's member record, so the move is checked where it
        // happened and not only in the toast.
        assertEquals("1150.00", service.member().hsaAccount().balance);
        assertEquals("2400.00", service.member().hsa.bankAccounts.get(0).balance);
    }

    @Test
    public void onlyTheAllowedTabShowsAndTheServicesOwnErrorStopsNext()
    {
        // With distributions off, only the contribution tab may show. With no bank account, the
        // message that blocks Next is the one the service sends.
        service.member().hsa.distributionsAllowed = false;
        service.member().hsa.bankAccounts.clear();
        HomeActivity home = AppTestSupport.logIn();
        View accounts = openAccounts(home);

        // Hiding the tab strip leaves the contribution grid as the only visible form.
        assertEquals(View.GONE, accounts.findViewById(android.R.id.tabs).getVisibility());
        assertTrue(accounts.findViewById(R.id.gridlayout_hsatransactionaccounts_contribution).isShown());
        assertFalse(accounts.findViewById(R.id.gridlayout_hsatransactionaccounts_distribution).isShown());
        TextView message = text(accounts, R.id.textview_hsatransactionaccounts_errormessage);
        assertEquals("Add a bank account to move money.", message.getText().toString());
        assertEquals(ERROR_COLOR, message.getCurrentTextColor());
        assertFalse(accounts.findViewById(R.id.button_hsatransactionaccounts_next).isEnabled());
    }

    @Test
    public void withoutAFundedAccountNextStaysOff()
    {
        // A zero HSA balance and zero contributed leave Next disabled on the withdrawal tab and,
        // after "Deposit" switches tabs, on the contribution tab too.
        service.member().hsaAccount().balance = "0.00";
        service.member().hsa.contributed = "0.00";
        HomeActivity home = AppTestSupport.logIn();
        View accounts = openAccounts(home);
        View next = accounts.findViewById(R.id.button_hsatransactionaccounts_next);
        assertFalse(next.isEnabled());

        tap(home, "Deposit");
        assertTrue(accounts.findViewById(R.id.gridlayout_hsatransactionaccounts_contribution).isShown());
        assertFalse(next.isEnabled());
    }

    @Test
    public void answersThatArriveAfterLeavingAreDropped()
    {
        HomeActivity home = AppTestSupport.logIn();
        // The same leave-early path runs once with the real token and once with "expired", which
        // the service refuses (the login-error test below relies on that). So both a normal answer
        // and a login-error answer arrive after the screen is gone.
        for (String token : new String[] { SessionManager.getInstance(home).getAccessToken(), "expired" })
        {
            SessionManager.getInstance(home).setAccessToken(token);
            tap(home, "Move HSA money");
            // Captured before Back so the test can still watch it after the fragment is removed.
            View loading = home.findViewById(R.id.textview_hsatransactionaccounts_loading);
            home.onBackPressed();
            // The loading view hides once the late answer is handled. By then Home must still be
            // showing, with no account screen reopened.
            await(() -> loading.getVisibility() == View.GONE);
            assertNotNull(findText(home, "Health Savings Account"));
        }
    }

    @Test
    public void aFailedLoadAndALoginErrorShowTheirDialogs()
    {
        HomeActivity home = AppTestSupport.logIn();
        ConnectivityManager connectivity = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network the tap fails before any request, so the generic error dialog is
        // checked at once without waiting.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        tap(home, "Move HSA money");
        assertEquals(home.getString(R.string.all_genericerrormessage), latestDialogMessage());

        ShadowDialog.getLatestDialog().dismiss();
        home.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // Restores the saved network so the next tap reaches the service, where the "expired"
        // token draws the session-expired dialog. The test awaits that dialog because it follows a
        // service reply.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        SessionManager.getInstance(home).setAccessToken("expired");
        tap(home, "Move HSA money");
        await(() -> "Your session has expired. Please log in again.".equals(latestDialogMessage()));
    }
}

/*
 * Before each test the member logs in and goes Home, Dashboard, then Your accounts, which leaves
 * the Accounts screen in accounts. Each test taps a row by its text and checks what that row kind
 * does. The kinds are a first-visit guide, paging, phone and mail handoffs, a message, browser
 * links that ask first, posts with and without a question, linked screens and document downloads.
 * Outcomes are read from started intents, dialogs, toasts and the member's counters, with await
 * wherever the answer arrives later.
 */
package com.belsavik.mobilebenefits.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.widget.ListView;

import com.belsavik.mobilebenefits.AppTestSupport;
import com.belsavik.mobilebenefits.bel.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;


import static com.belsavik.mobilebenefits.AppTestSupport.await;
import static com.belsavik.mobilebenefits.AppTestSupport.confirm;
import static com.belsavik.mobilebenefits.AppTestSupport.findText;
import static com.belsavik.mobilebenefits.AppTestSupport.latestDialogMessage;
import static com.belsavik.mobilebenefits.AppTestSupport.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The behaviours of list items, on the member's Accounts screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenListBehaviourTest
{
    @Rule
    public final AppTestSupport.StandIn service = new AppTestSupport.StandIn();
    /**
     * Reached through Home and Dashboard; the guide test relies on this being the first Accounts
     * screen since login.
     */
    private ScreenActivity accounts;

    @Before
    public void openAccounts()
    {
        HomeActivity home = AppTestSupport.logIn();
        tap(home, "Dashboard");
        ScreenActivity dashboard = AppTestSupport.startNext(home, ScreenActivity.class);
        tap(dashboard, "Your accounts");
        accounts = AppTestSupport.startNext(dashboard, ScreenActivity.class);
    }

    @Test
    public void accountGuideShowsOnTheFirstAccountsScreenAfterLogin()
    {
        assertEquals("Accounts", accounts.getScreen().content);
        assertTrue(latestDialogMessage().startsWith("Each row shows an account"));

        // Clearing the dialog record lets the null check show that a second Accounts screen opens
        // with no guide.
        ShadowDialog.reset();
        ScreenActivity again = AppTestSupport.open(accounts, "/accounts");
        assertNotNull(findText(again, "Health Savings Account"));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void nextPageRowLoadsTheNextPageIntoTheList()
    {
        assertNull(findText(accounts, "Eye exam"));
        // After the tap the next page's rows appear and the paging row is gone, so this data has
        // exactly one more page.
        tap(accounts, "Show more transactions");

        await(() -> findText(accounts, "Eye exam") != null);
        assertNotNull(findText(accounts, "Pharmacy"));
        assertNull(findText(accounts, "Show more transactions"));
    }

    @Test
    public void aFailedNextPageBringsTheRowBackToTapAgain()
    {
        // With the service stopped the page request fails; the paging row must return and the list
        // must keep its click listener so the row can be tapped again.
        service.stop();
        tap(accounts, "Show more transactions");

        await(() -> findText(accounts, "Show more transactions") != null);
        assertNotNull(((ListView) accounts.findViewById(R.id.listview_screen)).getOnItemClickListener());
    }

    @Test
    public void aRecreatedListScreenIsLoadedAgain()
    {
        // Recreation loads the list again, so both the first row and the paging row must be back.
        ScreenActivity recreated = AppTestSupport.recreate(accounts);

        assertNotNull(findText(recreated, "Health Savings Account"));
        assertNotNull(findText(recreated, "Show more transactions"));
    }

    @Test
    public void callAndMailHandOnToTheSystem()
    {
        tap(accounts, "Call member services");
        // The call row starts ACTION_VIEW on a tel: address, handing the number to the system
        // rather than calling it.
        Intent call = shadowOf(accounts).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, call.getAction());
        assertEquals(Uri.parse("tel:+18005550142"), call.getData());

        tap(accounts, "Email member services");
        // The started intent wraps the ACTION_SEND intent in EXTRA_INTENT, as a chooser does, so
        // the mail intent is taken out of it first.
        Intent mail = shadowOf(accounts).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] { "help@benefits.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void messageRowShowsItsMessage()
    {
        tap(accounts, "About your balance");

        assertEquals("You have $1,730.50 across 2 accounts.", latestDialogMessage());
    }

    @Test
    public void externalLinkAndUrlControlAskFirstThenOpenTheBrowser()
    {
        for (String[] row : new String[][] { { "Visit the plan website", "https://benefits.example" }, { "Find a provider", "https://benefits.example/providers" } })
        {
            tap(accounts, row[0]);
            // Both row kinds show the same external-link question and start nothing until
            // confirm().
            assertEquals(accounts.getString(R.string.externallink_dialogmessage), latestDialogMessage());
            assertNull(shadowOf(accounts).getNextStartedActivity());

            confirm();
            Intent browser = shadowOf(accounts).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            assertEquals(Uri.parse(row[1]), browser.getData());
        }
    }

    @Test
    public void postToUriPostsAndShowsTheResult()
    {
        // This row posts without asking; the toast and the member's counter must both show two
        // statements sent.
        tap(accounts, "Email my statements");

        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("2 statements were sent to your email address.", ShadowToast.getTextOfLatestToast());
        assertEquals(2, service.member().statementsSent);
    }

    @Test
    public void postToUriWithConfirmationAsksThenPostsAndReloads()
    {
        // Here the post waits for the question to be confirmed; afterwards the reload drops the
        // row and the first message counts as read.
        tap(accounts, "Mark 1 task(s) as read");
        assertEquals("Mark your 1 task(s) as read?", latestDialogMessage());
        assertTrue(!service.member().messages.get(0).read);

        confirm();
        await(() -> ShadowToast.getTextOfLatestToast() != null && findText(accounts, "Mark 1 task(s) as read") == null);
        assertEquals("1 task(s) marked as read.", ShadowToast.getTextOfLatestToast());
        assertTrue(service.member().messages.get(0).read);
    }

    @Test
    public void linkedScreensOpenInTheActivityThatHostsThem()
    {
        // The lost-card form opens in ScreenActivity by address, while the expense screen opens in
        // ScreenFragmentActivity.
        tap(accounts, "Report a lost card");
        Intent form = shadowOf(accounts).getNextStartedActivity();
        assertEquals(ScreenActivity.class.getName(), form.getComponent().getClassName());
        assertEquals("/cards/lost", form.getData().getPath());

        tap(accounts, "Add an expense");
        ScreenFragmentActivity expense = AppTestSupport.startNext(accounts, ScreenFragmentActivity.class);
        assertNotNull(findText(expense, "Date of service"));
    }

    @Test
    public void pdfDocumentDownloadsAndOpensInTheAppsViewer() throws Exception
    {
        tap(accounts, "Health Savings Account statement");

        await(() -> shadowOf(accounts).peekNextStartedActivity() != null);
        Intent pdf = shadowOf(accounts).getNextStartedActivity();
        assertEquals(PdfActivity.class.getName(), pdf.getComponent().getClassName());
        // ISO-8859-1 maps every byte to one char, so the text checks can run on binary PDF
        // content.
        String text = new String(Files.readAllBytes(new File(pdf.getStringExtra("pdfFilePath")).toPath()), "ISO-8859-1");
        assertTrue(text.startsWith("%PDF") && text.contains("Health Savings Account statement: balance $1,250.00"));

        // The same intent can start PdfActivity directly, which shows its own title.
        PdfActivity viewer = Robolectric.buildActivity(PdfActivity.class, pdf).setup().get();
        assertEquals(viewer.getString(R.string.pdf_title), viewer.getSupportActionBar().getTitle());
    }

    @Test
    public void otherDocumentGoesToAViewerAppOrSaysNoneCanOpenIt() throws Exception
    {
        // With no app for text/csv the tap ends in the can't-open-document dialog; the viewer
        // registered below then receives the file instead.
        tap(accounts, "All transactions (CSV)");
        await(() -> AppTestSupport.dialogShown(accounts.getString(R.string.screen_cantopendocument)));

        Context context = RuntimeEnvironment.getApplication();
        ComponentName viewer = new ComponentName("com.example.viewer", "com.example.viewer.View");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter filter = IntentFilter.create(Intent.ACTION_VIEW, "text/csv");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(viewer, filter);
        tap(accounts, "All transactions (CSV)");

        // The started-for-result list also keeps the plain starts of the way here; the view is the
        // next start after them.
        await(() -> shadowOf(accounts).peekNextStartedActivity() != null);
        Intent view = shadowOf(accounts).getNextStartedActivity();
        assertEquals("text/csv", view.getType());
        // The intent's data is a content address the resolver opens; the file must begin with the
        // CSV header and the first transaction.
        String csv = new String(context.getContentResolver().openInputStream(view.getData()).readAllBytes(), "UTF-8");
        assertTrue(csv.startsWith("date,description,amount\n2024-03-28,Pharmacy,-35.00"));
    }
}

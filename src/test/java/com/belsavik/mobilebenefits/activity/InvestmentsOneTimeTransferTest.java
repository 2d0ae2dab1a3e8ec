/*
 * Walks each one-time transaction and auto-invest change from the dashboard, through its entry
 * screens and a summary, to the success screen, then checks the member data the StandIn service
 * stored. open starts every flow from openDashboard and the menu behind a dashboard button. enter,
 * error and submit type values, read field errors and post forms. submitWithNotes adds the notes
 * check that the transaction summaries share. Member data is changed before open, except in the
 * refused-buy test, which cuts the cash after its summary has opened.
 */
package com.belsavik.mobilebenefits.activity;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import com.belsavik.mobilebenefits.AppTestSupport;
import com.belsavik.mobilebenefits.bel.R;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import stubs.Member;

import static com.belsavik.mobilebenefits.AppTestSupport.await;
import static com.belsavik.mobilebenefits.AppTestSupport.findText;
import static com.belsavik.mobilebenefits.AppTestSupport.latestDialogMessage;
import static com.belsavik.mobilebenefits.AppTestSupport.pickDate;
import static com.belsavik.mobilebenefits.AppTestSupport.startNext;
import static com.belsavik.mobilebenefits.AppTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The one-time transfers and auto-invest changes, each from the dashboard to the success screen.
 */
@RunWith(RobolectricTestRunner.class)
public class InvestmentsOneTimeTransferTest
{
    @Rule
    public final AppTestSupport.StandIn service = new AppTestSupport.StandIn();

    private Member.Investments investments()
    {
        // Reads the live member data, so assertions made after a submit see what the service
        // stored.
        return service.member().investments;
    }

    private Member.Fund fund(String ticker)
    {
        // get() throws NoSuchElementException when no fund has the ticker, so a wrong ticker fails
        // the test at the lookup.
        return investments().funds.stream().filter(fund -> fund.ticker.equals(ticker)).findFirst().get();
    }

    /** Opens a transaction from the dashboard, through the menu behind the dashboard's button. */
    private static <A extends ScreenActivity> A open(String dashboardButton, String option, Class<A> host)
    {
        InvestmentsDashboardActivity dashboard = InvestmentsDashboardTest.openDashboard();
        tap(dashboard, dashboardButton);
        // startNext expects each step's activity in turn, so a wrong button or option fails at the
        // hop where it went wrong.
        ScreenActivity menu = startNext(dashboard, ScreenActivity.class);
        tap(menu, option);
        return startNext(menu, host);
    }


    private static void enter(Activity activity, int editTextId, String text)
    {
        ((EditText) activity.findViewById(editTextId)).setText(text);
        // Idling the main looper runs the work the text change posted, so field errors and button
        // states are settled before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static CharSequence error(Activity activity, int textInputLayoutId)
    {
        // Returns null when the field shows no error, which the minimum-sale test checks for
        // accepted amounts.
        return ((TextInputLayout) activity.findViewById(textInputLayoutId)).getError();
    }

    /** Taps the button that posts the form, and opens the success screen the reply links to. */
    private static void submit(ScreenActivity form, String button, String message)
    {
        tap(form, button);
        // Posting is asynchronous, so this waits for the started intent; peek leaves the intent
        // queued for startNext to take.
        await(() -> shadowOf(form).peekNextStartedActivity() != null);
        InvestmentsSuccessActivity success = startNext(form, InvestmentsSuccessActivity.class);
        // Waiting for Done makes sure the success screen has loaded before the latest toast is
        // compared with the expected message.
        await(() -> findText(success, "Done") != null);
        assertEquals(message, ShadowToast.getTextOfLatestToast());
    }

    /** The summary refuses notes with special characters, then posts plain ones. */
    private static void submitWithNotes(ScreenActivity summary, int notesId, int nextId, String button, String message)
    {
        // The % and angle brackets count as special characters and must disable the next button;
        // the plain note that follows has to enable it again before the post.
        enter(summary, notesId, "50% <now>");
        assertFalse(summary.findViewById(nextId).isEnabled());
        enter(summary, notesId, "Rebalancing");
        submit(summary, button, message);
    }

    @Test
    public void sellCustomAmounts()
    {
        InvestmentsDashboardTest.addFourthFund(service.member());
        InvestmentsOneTimeTransferSellCustomActivity funds = open("Manage investments", "Sell custom amounts", InvestmentsOneTimeTransferSellCustomActivity.class);
        tap(funds, "International Index Fund");
        enter(funds, R.id.textinputedittext_investmentsonetimetransfersellcustomenterdollaramount_selldollaramount, "1000");
        tap(funds, "Save");
        assertNotNull(findText(funds, "$1,000.00"));
        tap(funds, "Review");

        submitWithNotes(startNext(funds, InvestmentsOneTimeTransferSellCustomTransactionSummaryActivity.class),
                R.id.textinputedittext_investmentsonetimetransfersellcustomtransactionsummary_notes,
                R.id.button_investmentsonetimetransfersellcustomtransactionsummary_next, "Sell", "You sold $1,000.00 of funds into cash.");
        // Selling $1,000.00 of the $2,000.00 fourth fund leaves 1000.00 in it and raises cash from
        // 2500.00 to 3500.00.
        assertEquals("1000.00", fund("INTX").balance);
        assertEquals("3500.00", investments().cash);
    }

    @Test
    public void buyCustomAmounts()
    {
        InvestmentsDashboardTest.addFourthFund(service.member());
        InvestmentsOneTimeTransferBuyCustomActivity funds = open("Manage investments", "Buy custom amounts", InvestmentsOneTimeTransferBuyCustomActivity.class);
        tap(funds, "International Index Fund");
        enter(funds, R.id.textinputedittext_investmentsonetimetransferbuycustomenterdollaramount_buydollaramount, "500");
        tap(funds, "Save");
        tap(funds, "Review");

        submitWithNotes(startNext(funds, InvestmentsOneTimeTransferBuyCustomTransactionSummaryActivity.class),
                R.id.textinputedittext_investmentsonetimetransferbuycustomtransactionsummary_notes,
                R.id.button_investmentsonetimetransferbuycustomtransactionsummary_next, "Buy", "You bought $500.00 of funds with cash.");
        // Buying $500.00 raises the fourth fund from 2000.00 to 2500.00 and lowers cash from
        // 2500.00 to 2000.00.
        assertEquals("2500.00", fund("INTX").balance);
        assertEquals("2000.00", investments().cash);
    }

    @Test
    public void sellByCurrentElections()
    {
        InvestmentsOneTimeTransferSellCurrentElectionsActivity amount = open("Manage investments", "Sell by current elections",
                InvestmentsOneTimeTransferSellCurrentElectionsActivity.class);
        enter(amount, R.id.textinputedittext_investmentsonetimetransfersellcurrentelections_selldollaramount, "1000");
        tap(amount, "Review");

        submitWithNotes(startNext(amount, InvestmentsOneTimeTransferSellCurrentElectionsTransactionSummaryActivity.class),
                R.id.textinputedittext_investmentsonetimetransfersellcurrentelectionstransactionsummary_notes,
                R.id.button_investmentsonetimetransfersellcurrentelectionstransactionsummary_next, "Sell", "You sold $1,000.00 of funds into cash.");
        // The $1,000.00 sale is split 60/40 by the current elections: 600 from TSIX (6000 to 5400)
        // and 400 from TBIX (3000 to 2600).
        assertEquals("5400.00", fund("TSIX").balance);
        assertEquals("2600.00", fund("TBIX").balance);
    }

    /** Enters $1,000 to buy by the current elections and opens its summary. */
    private static InvestmentsOneTimeTransferBuyCurrentElectionsTransactionSummaryActivity buyByElectionsSummary()
    {
        InvestmentsOneTimeTransferBuyCurrentElectionsActivity amount = open("Manage investments", "Buy by current elections",
                InvestmentsOneTimeTransferBuyCurrentElectionsActivity.class);
        enter(amount, R.id.textinputedittext_investmentsonetimetransferbuycurrentelections_buydollaramount, "1000");
        tap(amount, "Review");
        return startNext(amount, InvestmentsOneTimeTransferBuyCurrentElectionsTransactionSummaryActivity.class);
    }

    @Test
    public void buyByCurrentElections()
    {
        submitWithNotes(buyByElectionsSummary(), R.id.textinputedittext_investmentsonetimetransferbuycurrentelectionstransactionsummary_notes,
                R.id.button_investmentsonetimetransferbuycurrentelectionstransactionsummary_next, "Buy", "You bought $1,000.00 of funds with cash.");
        // $600.00 of the $1,000.00 goes to TSIX at its 60% election (6000 to 6600), and cash falls
        // from 2500.00 to 1500.00.
        assertEquals("6600.00", fund("TSIX").balance);
        assertEquals("1500.00", investments().cash);
    }

    @Test
    public void changeTheAutoInvestThresholds()
    {
        InvestmentsOneTimeTransferBuyAutoInvestChangeActivity buy = open("Manage auto-invest", "Change the buy threshold",
                InvestmentsOneTimeTransferBuyAutoInvestChangeActivity.class);
        enter(buy, R.id.textinputedittext_investmentsonetimetransferbuyautoinvestchange_thresholddollaramount, "3000");
        // 3000 equals the current buy threshold, so the field refuses it; a different amount has
        // to be entered before Save can post.
        assertEquals("Enter an amount other than the current one.",
                error(buy, R.id.textinputlayout_investmentsonetimetransferbuyautoinvestchange_thresholddollaramount).toString());
        enter(buy, R.id.textinputedittext_investmentsonetimetransferbuyautoinvestchange_thresholddollaramount, "4000");
        submit(buy, "Save", "Auto-invest buying now uses $4,000.00.");
        assertEquals(4000, investments().buyThreshold);

        // The second change starts a new flow from the dashboard, after the buy threshold has
        // already been stored as 4000.
        InvestmentsOneTimeTransferSellAutoInvestChangeActivity sell = open("Manage auto-invest", "Change the sell threshold",
                InvestmentsOneTimeTransferSellAutoInvestChangeActivity.class);
        enter(sell, R.id.textinputedittext_investmentsonetimetransfersellautoinvestchange_thresholddollaramount, "1500");
        submit(sell, "Save", "Auto-invest selling now uses $1,500.00.");
        assertEquals(1500, investments().sellThreshold);
    }

    /** Picks the resume date a month ahead in the date picker the field opens, and posts. */
    private static LocalDate suspend(ScreenActivity form, int resumeDateId, String side)
    {
        form.findViewById(resumeDateId).performClick();
        // plusMonths keeps the day of the month, or clamps it to the last day when the next month
        // is shorter.
        LocalDate date = LocalDate.now().plusMonths(1);
        // pickDate takes a zero-based month, so getMonthValue's 1 to 12 is shifted down by one.
        pickDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        // The expected toast writes the date in US English, with a short month name and the day
        // without a leading zero.
        submit(form, "Suspend", "Auto-invest " + side + " is suspended until " + DateTimeFormatter.ofPattern("MMM d, yyyy", Locale.US).format(date) + ".");
        return date;
    }

    @Test
    public void suspendAutoInvest()
    {
        InvestmentsOneTimeTransferBuyAutoInvestSuspendActivity buy = open("Manage auto-invest", "Suspend buying",
                InvestmentsOneTimeTransferBuyAutoInvestSuspendActivity.class);
        // Tapping Suspend before a resume date is picked has to show the required-date error
        // instead of moving on.
        tap(buy, "Suspend");
        assertEquals(buy.getString(R.string.investmentsonetimetransferbuyautoinvestsuspend_resumedateerrorrequired),
                error(buy, R.id.textinputlayout_investmentsonetimetransferbuyautoinvestsuspend_resumedate).toString());
        // The buy suspend form also takes a threshold, which is stored as 3500 along with the
        // resume date.
        enter(buy, R.id.textinputedittext_investmentsonetimetransferbuyautoinvestsuspend_thresholddollaramount, "3500");
        LocalDate buyResume = suspend(buy, R.id.textinputedittext_investmentsonetimetransferbuyautoinvestsuspend_resumedate, "buying");
        // LocalDate.toString gives the ISO year-month-day form in which the service stores the
        // resume date.
        assertEquals(buyResume.toString(), investments().buyResumeDate);
        assertEquals(3500, investments().buyThreshold);

        InvestmentsOneTimeTransferSellAutoInvestSuspendActivity sell = open("Manage auto-invest", "Suspend selling",
                InvestmentsOneTimeTransferSellAutoInvestSuspendActivity.class);
        LocalDate sellResume = suspend(sell, R.id.textinputedittext_investmentsonetimetransfersellautoinvestsuspend_resumedate, "selling");
        assertEquals(sellResume.toString(), investments().sellResumeDate);
    }

    @Test
    public void sellAmountsKeepTheMinimumOrTheWholeSmallBalance()
    {
        // An 80.00 balance is under the $100.00 minimum sale, so for this fund only the whole
        // balance or nothing is accepted.
        fund("TBIX").balance = "80.00";
        InvestmentsOneTimeTransferSellCustomActivity funds = open("Manage investments", "Sell custom amounts", InvestmentsOneTimeTransferSellCustomActivity.class);
        int amount = R.id.textinputedittext_investmentsonetimetransfersellcustomenterdollaramount_selldollaramount;
        int layout = R.id.textinputlayout_investmentsonetimetransfersellcustomenterdollaramount_selldollaramount;

        tap(funds, "Total Stock Index Fund");
        // For the $6,000.00 fund, 50 is under the minimum, 6000.01 is one cent over the balance,
        // and exactly 6000 clears the error.
        enter(funds, amount, "50");
        assertEquals("Sell at least $100.00.", error(funds, layout).toString());
        enter(funds, amount, "6000.01");
        assertEquals("You can't sell more than the fund's balance.", error(funds, layout).toString());
        enter(funds, amount, "6000");
        assertNull(error(funds, layout));

        // Back returns from the amount entry to the fund list so another fund can be picked;
        // idling lets the screen change finish.
        funds.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        tap(funds, "Total Bond Index Fund");
        enter(funds, amount, "50");
        assertEquals("This balance is below $100.00: sell all of it or nothing.", error(funds, layout).toString());
        enter(funds, amount, "80");
        assertNull(error(funds, layout));
    }

    @Test
    public void aRefusedBuyShowsTheServicesMessageAndChangesNothing()
    {
        InvestmentsOneTimeTransferBuyCurrentElectionsTransactionSummaryActivity summary = buyByElectionsSummary();
        // The summary was reached while cash was 2500.00, so the $1,000.00 buy passed the screen's
        // checks; at 1500.00 it would leave only $500.00, and the service refuses it.
        investments().cash = "1500.00";
        tap(summary, "Buy");

        // The error dialog is found by its tag once the refusal comes back from the service.
        await(() -> summary.getSupportFragmentManager().findFragmentByTag("ErrorDialogFragment") != null);
        assertEquals("Leave at least $1,000.00 in cash.", latestDialogMessage());
        // The refusal must start no success screen, leave TSIX at 6000.00 and remove the loading
        // overlay.
        assertNull(shadowOf(summary).peekNextStartedActivity());
        assertEquals("6000.00", fund("TSIX").balance);
        assertNull(summary.findViewById(R.id.framelayout_loading));
    }

    @Test
    public void withoutAThresholdBuyingStopsAtTheCash()
    {
        // With the sell threshold at zero, buying is capped by the $2,500.00 cash alone, so
        // 2500.01 is one cent over and Next stays disabled.
        investments().sellThreshold = 0;
        InvestmentsOneTimeTransferBuyCurrentElectionsActivity amount = open("Manage investments", "Buy by current elections",
                InvestmentsOneTimeTransferBuyCurrentElectionsActivity.class);
        enter(amount, R.id.textinputedittext_investmentsonetimetransferbuycurrentelections_buydollaramount, "2500.01");

        assertNotNull(error(amount, R.id.textinputlayout_investmentsonetimetransferbuycurrentelections_buydollaramount));
        assertFalse(amount.findViewById(R.id.button_investmentsonetimetransferbuycurrentelections_next).isEnabled());
    }

    @Test
    public void buyingMustLeaveTheSellThresholdInCash()
    {
        InvestmentsOneTimeTransferBuyCustomActivity funds = open("Manage investments", "Buy custom amounts", InvestmentsOneTimeTransferBuyCustomActivity.class);
        tap(funds, "Total Stock Index Fund");
        // Buying $1,600.00 out of $2,500.00 cash would leave $900.00, under the $1,000.00 the
        // message asks to keep.
        enter(funds, R.id.textinputedittext_investmentsonetimetransferbuycustomenterdollaramount_buydollaramount, "1600");
        tap(funds, "Save");

        assertNotNull(findText(funds, "Leave at least $1,000.00 in cash."));
        assertFalse(funds.findViewById(R.id.button_investmentsonetimetransferbuycustom_next).isEnabled());
    }
}

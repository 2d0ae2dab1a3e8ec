/*
 * Drives the three move-between-funds jobs from the dashboard's Manage investments screen to the
 * success screen, then compares the fund balances the StandIn service stored. Each job is a sell
 * step, a buy step and a summary. InvestmentsRealignTest shares the static helpers open, enter,
 * next, submit and balances, so a change to them affects both classes. The funds start at 6000.00,
 * 3000.00 and 1000.00, in the order balances lists them.
 */
package com.belsavik.mobilebenefits.activity;

import android.os.Looper;
import android.widget.EditText;

import com.belsavik.mobilebenefits.AppTestSupport;
import com.belsavik.mobilebenefits.bel.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.Member;

import static com.belsavik.mobilebenefits.AppTestSupport.await;
import static com.belsavik.mobilebenefits.AppTestSupport.findAll;
import static com.belsavik.mobilebenefits.AppTestSupport.findText;
import static com.belsavik.mobilebenefits.AppTestSupport.startNext;
import static com.belsavik.mobilebenefits.AppTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InvestmentsTransferTest
{
    @Rule
    public final AppTestSupport.StandIn service = new AppTestSupport.StandIn();

    /** Opens a job from the dashboard, through its Manage investments screen. */
    static <A extends ScreenActivity> A open(String job, Class<A> activityClass)
    {
        InvestmentsDashboardActivity dashboard = InvestmentsDashboardTest.openDashboard();
        // next taps first and then asserts the started activity's class, so each hop fails at the
        // step that went wrong.
        ScreenActivity manage = next(dashboard, "Manage investments", ScreenActivity.class);
        return next(manage, job, activityClass);
    }


    /** Taps the fund's row, enters the value in its entry screen and saves it. */
    static void enter(ScreenActivity activity, String fundName, String value)
    {
        tap(activity, fundName);
        // The value goes into the first EditText in the window, so a fund's entry screen must put
        // its amount or percent field first.
        findAll(activity.getWindow().getDecorView(), EditText.class).get(0).setText(value);
        tap(activity, "Save");
    }

    /** Taps the step's button (or row) and returns the step it starts. */
    static <A extends ScreenActivity> A next(ScreenActivity activity, String button, Class<A> activityClass)
    {
        tap(activity, button);
        return startNext(activity, activityClass);
    }

    /** The funds' balances as the stand-in holds them. */
    static List<String> balances(AppTestSupport.StandIn service)
    {
        // The balances come in the service's fund order, so an expected list must follow that
        // order.
        List<String> balances = new ArrayList<>();
        for (Member.Fund fund : service.member().investments.funds)
            balances.add(fund.balance);
        return balances;
    }

    /** Submits the summary and waits for the success screen. */
    static InvestmentsSuccessActivity submit(ScreenActivity summary, String button)
    {
        tap(summary, button);
        // Waiting until the summary is finishing makes sure the post has finished before the
        // success screen is looked up.
        await(summary::isFinishing);
        return startNext(summary, InvestmentsSuccessActivity.class);
    }

    @Test
    public void dollarToDollarSellsAndBuysTheAmounts()
    {
        InvestmentsTransferDollarToDollarSellActivity sell = open("Move amounts between funds", InvestmentsTransferDollarToDollarSellActivity.class);
        enter(sell, "Total Stock Index Fund", "500");
        assertNotNull(findText(sell, "$500.00"));

        InvestmentsTransferDollarToDollarBuyActivity buy = next(sell, "Next", InvestmentsTransferDollarToDollarBuyActivity.class);
        // The fund being sold is left out of the buy step's list.
        assertNull(findText(buy, "Total Stock Index Fund"));
        enter(buy, "Total Bond Index Fund", "300");
        enter(buy, "Real Estate Fund", "200");

        InvestmentsTransferDollarToDollarTransactionSummaryActivity summary = next(buy, "Next", InvestmentsTransferDollarToDollarTransactionSummaryActivity.class);
        assertNotNull(findText(summary, "$300.00"));
        submit(summary, "Submit");

        // Selling 500 from 6000 and buying 300 and 200 gives 5500, 3300 and 1200.
        assertEquals(Arrays.asList("5500.00", "3300.00", "1200.00"), balances(service));
    }

    @Test
    public void dollarToPercentBuysPercentsOfTheAmountSold()
    {
        InvestmentsTransferDollarToPercentSellActivity sell = open("Move amounts by percent", InvestmentsTransferDollarToPercentSellActivity.class);
        enter(sell, "Total Stock Index Fund", "1000");

        InvestmentsTransferDollarToPercentBuyActivity buy = next(sell, "Next", InvestmentsTransferDollarToPercentBuyActivity.class);
        enter(buy, "Total Bond Index Fund", "75");
        enter(buy, "Real Estate Fund", "25");
        assertNotNull(findText(buy, "75%"));

        InvestmentsTransferDollarToPercentTransactionSummaryActivity summary = next(buy, "Next", InvestmentsTransferDollarToPercentTransactionSummaryActivity.class);
        assertNotNull(findText(summary, "$1,000.00"));
        submit(summary, "Submit");

        // The $1,000.00 sold is split 75/25: 750 raises 3000 to 3750 and 250 raises 1000 to 1250.
        assertEquals(Arrays.asList("5000.00", "3750.00", "1250.00"), balances(service));
    }

    @Test
    public void percentToPercentSellsAndBuysPercents()
    {
        InvestmentsTransferPercentToPercentSellActivity sell = open("Move percents between funds", InvestmentsTransferPercentToPercentSellActivity.class);
        // Next stays disabled until some percent to sell has been entered.
        assertFalse(sell.findViewById(R.id.button_investmentstransferpercenttopercentsell_next).isEnabled());
        enter(sell, "Total Stock Index Fund", "50");

        InvestmentsTransferPercentToPercentBuyActivity buy = next(sell, "Next", InvestmentsTransferPercentToPercentBuyActivity.class);
        enter(buy, "Total Bond Index Fund", "100");

        submit(next(buy, "Next", InvestmentsTransferPercentToPercentTransactionSummaryActivity.class), "Submit");

        // Selling 50% of 6000 moves 3000, all of it into the bond fund, so the balances become
        // 3000 and 6000.
        assertEquals(Arrays.asList("3000.00", "6000.00", "1000.00"), balances(service));
    }

    @Test
    public void anAmountOverTheBalanceIsRefused()
    {
        InvestmentsTransferDollarToDollarSellActivity sell = open("Move amounts between funds", InvestmentsTransferDollarToDollarSellActivity.class);
        tap(sell, "Total Stock Index Fund");
        EditText amount = findAll(sell.getWindow().getDecorView(), EditText.class).get(0);
        amount.setText("6000.01");
        // 6000.01 is one cent over the 6000.00 balance, so the cap message shows and Save is
        // disabled.
        assertNotNull(findText(sell, "You can sell up to $6,000.00."));
        assertFalse(sell.findViewById(R.id.button_investmentstransferdollartodollarsellenterdollaramount_save).isEnabled());

        // Back leaves the entry without saving.
        sell.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // With the entry screen closed, no $6,000.01 row exists, and Next stays disabled because
        // nothing was saved.
        assertTrue(findAll(sell.getWindow().getDecorView(), EditText.class).isEmpty());
        assertNull(findText(sell, "$6,000.01"));
        assertFalse(sell.findViewById(R.id.button_investmentstransferdollartodollarsell_next).isEnabled());
    }
}

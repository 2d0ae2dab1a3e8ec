/*
 * Tests the two realign jobs, which reset the open funds' shares of their combined balance to
 * entered percents. The tests reuse InvestmentsTransferTest's open, enter, submit and balances
 * helpers. The open funds hold 6000.00 and 3000.00, 9000.00 together, while the blocked Real
 * Estate Fund keeps its 1000.00. Each test posts through the StandIn service and reads the
 * balances and elections it stored.
 */
package com.belsavik.mobilebenefits.activity;

import android.widget.EditText;
import android.widget.TextView;

import com.belsavik.mobilebenefits.AppTestSupport;
import com.belsavik.mobilebenefits.fragment.InvestmentsSuccessFragment;
import com.belsavik.mobilebenefits.bel.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import stubs.Member;

import static com.belsavik.mobilebenefits.AppTestSupport.findAll;
import static com.belsavik.mobilebenefits.AppTestSupport.findText;
import static com.belsavik.mobilebenefits.AppTestSupport.tap;
import static com.belsavik.mobilebenefits.activity.InvestmentsTransferTest.balances;
import static com.belsavik.mobilebenefits.activity.InvestmentsTransferTest.enter;
import static com.belsavik.mobilebenefits.activity.InvestmentsTransferTest.open;
import static com.belsavik.mobilebenefits.activity.InvestmentsTransferTest.submit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InvestmentsRealignTest
{
    @Rule
    public final AppTestSupport.StandIn service = new AppTestSupport.StandIn();

    @Test
    public void realignSharesTheOpenFundsByTheNewPercents()
    {
        InvestmentsRealignActivity realign = open("Realign your funds", InvestmentsRealignActivity.class);
        // TSIX's 6000.00 of the 9000.00 open total shows as 67%, which is 66.7% rounded.
        assertNotNull(findText(realign, "Now 67%"));
        enter(realign, "Total Stock Index Fund", "50");
        enter(realign, "Total Bond Index Fund", "50");

        // After the success screen is recreated, it must hold exactly one success fragment, not a
        // second one added on restore.
        InvestmentsSuccessActivity success = AppTestSupport.recreate(submit(realign, "Next"));
        assertEquals(1, success.getSupportFragmentManager().getFragments().stream().filter(fragment -> fragment instanceof InvestmentsSuccessFragment).count());

        // 50% each of 9000.00 gives 4500.00 to both open funds, and the blocked fund stays at
        // 1000.00.
        assertEquals(Arrays.asList("4500.00", "4500.00", "1000.00"), balances(service));
        tap(success, "Done");
        assertEquals(HomeActivity.class.getName(), shadowOf(success).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void realignAndUpdateAlsoSetsTheElections()
    {
        InvestmentsRealignAndUpdateActivity realign = open("Realign and update elections", InvestmentsRealignAndUpdateActivity.class);
        // The blocked fund shows only its blocked row.
        assertEquals(1, findAll(realign.getWindow().getDecorView(), TextView.class).stream()
                .filter(textView -> "Real Estate Fund".contentEquals(textView.getText())).count());
        tap(realign, "Total Stock Index Fund");
        // The entry screen's first EditText opens filled with TSIX's current election, 60.
        EditText percent = findAll(realign.getWindow().getDecorView(), EditText.class).get(0);
        assertEquals("60", percent.getText().toString());
        percent.setText("70");
        tap(realign, "Save");
        enter(realign, "Total Bond Index Fund", "30");

        submit(realign, "Next");

        // funds.get(0) is TSIX; the 70% becomes its election, and 70% of the 9000.00 open total is
        // 6300.00.
        Member.Fund stocks = service.member().investments.funds.get(0);
        assertEquals(70, stocks.election);
        assertEquals("6300.00", stocks.balance);
    }

    @Test
    public void nextIsOfferedOnlyAtExactly100Percent()
    {
        InvestmentsRealignActivity realign = open("Realign your funds", InvestmentsRealignActivity.class);
        enter(realign, "Total Stock Index Fund", "50");
        // The total is the 50 just entered plus TBIX's current 33% (3000 of 9000), so it shows
        // 83%; 110 and then 100 test both sides of the limit.
        assertNotNull(findText(realign, "83%"));
        assertFalse(realign.findViewById(R.id.button_investmentsrealign_next).isEnabled());
        enter(realign, "Total Bond Index Fund", "60");
        assertFalse(realign.findViewById(R.id.button_investmentsrealign_next).isEnabled());
        enter(realign, "Total Bond Index Fund", "50");
        assertTrue(realign.findViewById(R.id.button_investmentsrealign_next).isEnabled());
    }
}

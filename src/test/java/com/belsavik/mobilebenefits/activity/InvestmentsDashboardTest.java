/*
 * Drives the investments dashboard in Robolectric against the StandIn service. openDashboard logs
 * in, navigates Home to the dashboard URI and waits for the fund list.
 * InvestmentsOneTimeTransferTest and InvestmentsTransferTest reuse it, together with
 * addFourthFund, as their starting point. Member data must be edited before openDashboard runs,
 * because the screen reads it while loading. The tests check the shown figures, the intent each
 * tap starts, the dialog behind the disclaimer's link, and that cards with no data are hidden.
 */
package com.belsavik.mobilebenefits.activity;

import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.belsavik.mobilebenefits.AppTestSupport;
import com.belsavik.mobilebenefits.FragmentType;
import com.belsavik.mobilebenefits.bel.R;
import com.belsavik.mobilebenefits.core.ConfigSettings;
import com.google.android.material.card.MaterialCardView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubs.Member;

import static com.belsavik.mobilebenefits.AppTestSupport.await;
import static com.belsavik.mobilebenefits.AppTestSupport.findText;
import static com.belsavik.mobilebenefits.AppTestSupport.latestDialogMessage;
import static com.belsavik.mobilebenefits.AppTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InvestmentsDashboardTest
{
    /**
     * Each test edits this rule's member data through service.member() before it opens any screen,
     * and reads the results back from it.
     */
    @Rule
    public final AppTestSupport.StandIn service = new AppTestSupport.StandIn();

    /** Opens the dashboard the way Home's investments link does. */
    static InvestmentsDashboardActivity openDashboard()
    {
        ScreenActivity home = AppTestSupport.logIn();
        home.navigateTo(Uri.parse(ConfigSettings.getInstance().getString(ConfigSettings.SERVICE_BASE_URI) + "/investments/dashboard"),
                "Investments", FragmentType.InvestmentsDashboard, BaseActivity.NavigationLevel.TopLevel);
        InvestmentsDashboardActivity dashboard = AppTestSupport.startNext(home, InvestmentsDashboardActivity.class);
        // The Real Estate Fund row is the sign that the funds have loaded, so callers can look up
        // the other shown text as soon as this returns.
        await(() -> findText(dashboard, "Real Estate Fund") != null);
        return dashboard;
    }

    /** Gives the member a fourth fund, $2,000.00 of International Index Fund: more rows than a screen's first sight holds. */
    static void addFourthFund(Member member)
    {
        Member.Fund fourth = new Member.Fund();
        fourth.name = "International Index Fund";
        fourth.ticker = "INTX";
        fourth.balance = "2000.00";
        member.investments.funds.add(fourth);
    }

    private static Intent tapAndGetStarted(BaseActivity activity, String text)
    {
        tap(activity, text);
        // getNextStartedActivity removes the intent from Robolectric's queue, so each call returns
        // the intent of its own tap and not one left by an earlier tap.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    @Config(qualifiers = "w400dp-h860dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void dashboardShowsTheInvestmentsAndOpensEachTarget()
    {
        // The fourth fund has to be in the member data before the dashboard loads, or its row and
        // the totals below won't include it.
        addFourthFund(service.member());
        InvestmentsDashboardActivity dashboard = openDashboard();

        // With the fourth fund the total reads $12,000.00, so its $2,000.00 shows as 17% (16.7%
        // rounded) and the $1,000.00 fund as 8% (8.3% rounded).
        for (String shown : new String[] { "$12,000.00", "As of Dec 15, 2026", "$2,500.00", "$3,000.00", "TSIX", "40%", "$1,000.00", "8%", "$2,000.00", "17%" })
            assertNotNull(shown, findText(dashboard, shown));
        assertEquals("Investments", dashboard.getSupportActionBar().getTitle());
        // The text buttons read on their card.
        int card = ((MaterialCardView) dashboard.findViewById(R.id.cardview_investmentsdashboard_cash)).getCardBackgroundColor().getDefaultColor();
        for (String button : new String[] { "View investment details", "Manage auto-invest" })
            assertNotEquals(button, card, findText(dashboard, button).getCurrentTextColor());

        // Only each intent's path is compared; a fund's row leads to a path that ends in its
        // ticker.
        Intent manage = tapAndGetStarted(dashboard, "Manage investments");
        assertEquals("/investments/manage", manage.getData().getPath());
        assertEquals("/investments/autoinvest", tapAndGetStarted(dashboard, "Manage auto-invest").getData().getPath());
        assertEquals("/investments/funds/TSIX", tapAndGetStarted(dashboard, "Total Stock Index Fund").getData().getPath());

        TextView disclaimer = dashboard.findViewById(R.id.textview_investmentsdashboard_disclaimer);
        ((Spanned) disclaimer.getText()).getSpans(0, disclaimer.length(), ClickableSpan.class)[0].onClick(disclaimer);
        // The fragment count rises above one once the external-link dialog has been added, so its
        // message can then be read.
        await(() -> dashboard.getSupportFragmentManager().getFragments().size() > 1);
        assertEquals(dashboard.getString(R.string.externallink_dialogmessage), latestDialogMessage());
    }

    @Test
    public void cardsWithoutDataAreHidden()
    {
        Member.Investments investments = service.member().investments;
        // A zero buy threshold and zero elections leave nothing for the auto-transfer row or the
        // elections card, while the $2,500.00 cash card still shows.
        investments.buyThreshold = 0;
        for (Member.Fund fund : investments.funds)
            fund.election = 0;

        InvestmentsDashboardActivity dashboard = openDashboard();

        assertEquals(View.GONE, dashboard.findViewById(R.id.cardview_investmentsdashboard_elections).getVisibility());
        assertEquals(View.GONE, dashboard.findViewById(R.id.linearlayout_investmentsdashboard_cashautotransferrow).getVisibility());
        assertNotNull(findText(dashboard, "$2,500.00"));
    }
}

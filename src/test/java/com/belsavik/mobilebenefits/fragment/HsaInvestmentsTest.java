/*
 * These tests cover the HSA investments site in its web view: opening it from Home's link and from
 * the investments dashboard, a bad address or failed load, and the logout that must also end the
 * site's session. Each test logs in through AppTestSupport, taps visible text, and idles the main
 * looper so queued fragment and load work runs before the Robolectric WebView shadow is read. The
 * service rule's member record is set before login where a test needs it, and read afterwards to
 * check what reached the service. The expected address is the configured service base URI plus the
 * investments path.
 */
package com.belsavik.mobilebenefits.fragment;

import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import com.belsavik.mobilebenefits.AppTestSupport;
import com.belsavik.mobilebenefits.activity.HomeActivity;
import com.belsavik.mobilebenefits.activity.InvestmentsDashboardActivity;
import com.belsavik.mobilebenefits.bel.R;
import com.belsavik.mobilebenefits.core.AppConfig;
import com.belsavik.mobilebenefits.core.ConfigSettings;
import com.belsavik.mobilebenefits.manager.SessionManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;


import static com.belsavik.mobilebenefits.AppTestSupport.await;
import static com.belsavik.mobilebenefits.AppTestSupport.confirm;
import static com.belsavik.mobilebenefits.AppTestSupport.findText;
import static com.belsavik.mobilebenefits.AppTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HsaInvestmentsTest
{
    /**
     * Expected page address; the load-error test also writes it back into AppConfig after setting
     * a bad one, so the second open loads the real site.
     */
    private final String site = ConfigSettings.getInstance().getString(ConfigSettings.SERVICE_BASE_URI) + "/hsa/investments";
    /**
     * member() returns the record the service answers from; tests change its fields before logIn
     * and inspect them afterwards.
     */
    @Rule
    public final AppTestSupport.StandIn service = new AppTestSupport.StandIn();

    /** Opens the investment site from Home's link. */
    private static ShadowWebView openSite(HomeActivity home)
    {
        tap(home, "HSA investments");
        // The tap's fragment change and page load are queued on the main looper; idling first
        // means the shadow returned below already holds that load.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf((WebView) home.findViewById(R.id.webview_hsainvestments));
    }

    @Test
    public void homesLinkOpensTheSiteWithTheAppsTokenAndBackStepsThroughIt()
    {
        HomeActivity home = AppTestSupport.logIn();
        ShadowWebView webView = openSite(home);

        assertEquals(site, webView.getLastLoadedUrl());
        // The site is opened with the app's own access token as a bearer header, so it reuses the
        // app session instead of asking for a separate login.
        assertEquals("Bearer " + SessionManager.getInstance(home).getAccessToken(), webView.getLastAdditionalHttpHeaders().get("Authorization"));
        assertEquals("HSA investments", home.getSupportActionBar().getTitle());

        // With two history entries the web view has a page to go back to, so the first Back must
        // step back inside the site (one goBack call) and keep the investments fragment.
        webView.pushEntryToHistory(site);
        webView.pushEntryToHistory(site + "/funds");
        tap(home, "Back");
        assertEquals(1, webView.getGoBackInvocations());
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof HsaInvestmentsFragment);

        // The second Back is expected to leave the site, which shows once the looper has run:
        // Home's content and title return.
        tap(home, "Back");
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(findText(home, "Health Savings Account"));
        assertEquals("Home", home.getSupportActionBar().getTitle());
    }

    @Test
    public void theDashboardsDetailsOpenTheSiteInTheDashboardWithoutTheBackButton()
    {
        // Set before logIn so the Home screen offers the "Investments" entry that leads to the
        // dashboard.
        service.member().investmentsDashboard = true;
        HomeActivity home = AppTestSupport.logIn();
        tap(home, "Investments");
        // Picks up the dashboard activity that Home started in response to the tap.
        InvestmentsDashboardActivity dashboard = AppTestSupport.startNext(home, InvestmentsDashboardActivity.class);
        tap(dashboard, "View investment details");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(site, shadowOf((WebView) dashboard.findViewById(R.id.webview_hsainvestments)).getLastLoadedUrl());
        // Opened from the dashboard, the fragment hides its own back button, and the system Back
        // instead returns to the dashboard fragment.
        assertEquals(View.GONE, dashboard.findViewById(R.id.button_hsainvestments_back).getVisibility());
        dashboard.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dashboard.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof InvestmentsDashboardFragment);
    }

    @Test
    public void anInvalidAddressOrALoadErrorShowsTheErrorText()
    {
        HomeActivity home = AppTestSupport.logIn();
        String errorText = home.getString(R.string.hsainvestments_errormessage);
        // An address with no scheme or host; the fragment is expected to show its error text as
        // loaded data and never call loadUrl, hence the null last URL.
        AppConfig.getInstance().setHsaInvestmentUri(Uri.parse("investments"));
        ShadowWebView webView = openSite(home);
        assertTrue(webView.getLastLoadData().data.contains(errorText));
        assertNull(webView.getLastLoadedUrl());

        // Leaves the fragment so that openSite taps Home's link again and a new fragment reads the
        // restored address.
        home.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        AppConfig.getInstance().setHsaInvestmentUri(Uri.parse(site));
        webView = openSite(home);
        assertEquals(site, webView.getLastLoadedUrl());
        // A failed sub-resource request (forMainFrame false) must not replace the page, so no data
        // is loaded; only a main-frame failure shows the error text.
        webView.getWebViewClient().onReceivedError(null, request(false), null);
        assertNull(webView.getLastLoadData());
        webView.getWebViewClient().onReceivedError(null, request(true), null);
        assertTrue(webView.getLastLoadData().data.contains(errorText));
    }

    /** A request of the page: for the page itself, or for one of its images or scripts. */
    private static WebResourceRequest request(boolean forMainFrame)
    {
        // Only isForMainFrame differs between calls; URL and headers are null, so the client must
        // decide from the main-frame flag alone.
        return new WebResourceRequest()
        {
            @Override
            public Uri getUrl()
            {
                return null;
            }

            @Override
            public boolean isForMainFrame()
            {
                return forMainFrame;
            }

            @Override
            public boolean isRedirect()
            {
                return false;
            }

            @Override
            public boolean hasGesture()
            {
                return false;
            }

            @Override
            public String getMethod()
            {
                return "GET";
            }

            @Override
            public Map<String, String> getRequestHeaders()
            {
                return null;
            }
        };
    }

    @Test
    public void loggingOutOfTheAppLogsOutOfTheSite() throws Exception
    {
        HomeActivity home = AppTestSupport.logIn();
        ShadowWebView webView = openSite(home);
        // The WebView's visit, as the site answers it: a session kept in a cookie.
        HttpURLConnection visit = (HttpURLConnection) new URL(webView.getLastLoadedUrl()).openConnection();
        // Copying the header the web view sent makes the service treat this visit as the member's
        // and open one investment session for it.
        visit.setRequestProperty("Authorization", webView.getLastAdditionalHttpHeaders().get("Authorization"));
        // Storing the returned cookie under the site address makes CookieManager hold the site
        // session the way the web view would after its visit.
        CookieManager.getInstance().setCookie(site, visit.getHeaderField("Set-Cookie"));
        assertEquals(1, service.member().hsa.investmentSessions.size());

        Menu toolbarMenu = ((Toolbar) home.findViewById(R.id.toolbar)).getMenu();
        // Triggers the first toolbar menu item, which in this test acts as logout and asks for
        // confirmation.
        toolbarMenu.performIdentifierAction(toolbarMenu.getItem(0).getItemId(), 0);
        confirm();
        // Logout reaches the service asynchronously, so the test waits for the session list to
        // empty before checking that the site cookie is gone.
        await(() -> service.member().hsa.investmentSessions.isEmpty());
        assertNull(CookieManager.getInstance().getCookie(site));
    }
}

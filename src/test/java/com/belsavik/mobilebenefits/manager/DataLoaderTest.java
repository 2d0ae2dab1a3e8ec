/*
 * These tests check the callback of DataLoader.checkConnectivity in both its forms, with and
 * without a URI, with a token present or cleared and with the network on or off; each outcome is
 * appended in call order.
 */
package com.belsavik.mobilebenefits.manager;

import android.content.Context;
import android.net.ConnectivityManager;

import com.belsavik.mobilebenefits.core.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DataLoaderTest
{
    @Test
    public void failsWithoutNetworkAndTheNoUriFormAlsoWithoutToken()
    {
        Context context = RuntimeEnvironment.getApplication();
        String uri = AppConfig.getInstance().getHomeUri().toString();
        List<String> outcomes = new ArrayList<>();
        // Each outcome is recorded as the token handed over plus ok or failed; a cleared token
        // prints as "null".
        DataLoader.Callback record = (token, failed) -> outcomes.add(token + (failed ? " failed" : " ok"));

        SessionManager.getInstance(context).setAccessToken("token");
        DataLoader.getInstance().checkConnectivity(context, record);
        SessionManager.getInstance(context).clearAccessToken();
        DataLoader.getInstance().checkConnectivity(context, uri, record);
        DataLoader.getInstance().checkConnectivity(context, record);
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        DataLoader.getInstance().checkConnectivity(context, uri, record);

        // Tracing the calls: a token and no URI gives "token ok", no token with a URI gives "null
        // ok", no token and no URI gives "null failed", and no network with a URI gives "null
        // failed".
        assertEquals(Arrays.asList("token ok", "null ok", "null failed", "null failed"), outcomes);
    }
}

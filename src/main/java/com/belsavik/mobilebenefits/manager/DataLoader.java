package com.belsavik.mobilebenefits.manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Hands the session's access token to a request about to be sent, or reports that it can't be
 * sent: there is no network, or (for requests that build their own auth header) no token.
 */
public class DataLoader
{
    private static final DataLoader INSTANCE = new DataLoader();

    /**
     * accessToken may be null before login; failed tells that the request can't be sent.
     */
    public interface Callback
    {
        void onResult(String accessToken, boolean failed);
    }

    private DataLoader()
    {
    }

    public static DataLoader getInstance()
    {
        return INSTANCE;
    }

    public void checkConnectivity(Context context, String uri, Callback callback)
    {
        callback.onResult(SessionManager.getInstance(context).getAccessToken(), !isNetworkConnected(context));
    }

    /**
     * For callers that build their own auth header: fails without a token too.
     */
    public void checkConnectivity(Context context, Callback callback)
    {
        String accessToken = SessionManager.getInstance(context).getAccessToken();
        callback.onResult(accessToken, accessToken == null || !isNetworkConnected(context));
    }

    @SuppressWarnings("deprecation")
    private static boolean isNetworkConnected(Context context)
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}

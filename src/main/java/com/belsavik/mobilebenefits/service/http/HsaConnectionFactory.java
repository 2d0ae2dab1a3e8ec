package com.belsavik.mobilebenefits.service.http;

import android.net.Uri;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Opens connections to the HSA investment host. An https:// address gives an
 * HttpsURLConnection (a subclass), an http:// address a plain HttpURLConnection.
 */
public final class HsaConnectionFactory
{
    private HsaConnectionFactory()
    {
    }

    public static HttpURLConnection openConnection(Uri uri) throws IOException
    {
        return (HttpURLConnection) new URL(uri.toString()).openConnection();
    }
}

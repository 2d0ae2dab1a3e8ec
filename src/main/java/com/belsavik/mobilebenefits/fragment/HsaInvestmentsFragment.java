/*
 * Shows the HSA investment site in a WebView. It loads the URI that HomeFragment stored in
 * AppConfig, adding an Authorization header built from the access token that
 * DataLoader.checkConnectivity supplies. Links followed inside the page open in an external app.
 * An invalid URL, a connectivity error or a main-frame load failure shows a local HTML error
 * message instead. canGoBack and goBack let the activity step back through the WebView's history.
 * The static InvestmentLogout sends the WebView's cookie for the logout URI to that endpoint on a
 * background task. flushCookies wipes every WebView cookie, so if it runs before the logout
 * callback, no cookie is found and no logout request is sent.
 */
package com.belsavik.mobilebenefits.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.URLUtil;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.button.MaterialButton;
import com.belsavik.mobilebenefits.activity.BaseActivity;
import com.belsavik.mobilebenefits.activity.HomeActivity;
import com.belsavik.mobilebenefits.bel.R;
import com.belsavik.mobilebenefits.core.AppConfig;
import com.belsavik.mobilebenefits.manager.DataLoader;
import com.belsavik.mobilebenefits.service.auth.AuthHeaderBuilder;
import com.belsavik.mobilebenefits.service.http.HsaConnectionFactory;
import com.belsavik.mobilebenefits.util.HtmlHelper;
import com.belsavik.mobilebenefits.util.ThemeViewHelper;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.Screen;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.ScreenList;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HsaInvestmentsFragment extends ScreenBaseFragment implements BaseActivity.BackNavigable {
    //region Member Variables

    private WebView webView;

    //endregion //Member Variables

    //region Fragment Lifecycle

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_hsainvestments, container, false);

        bindScreen();

        MaterialButton button = view.findViewById(R.id.button_hsainvestments_back);
        ThemeViewHelper.tintRaisedButton(button);
        // The in-page back button works only when the host is HomeActivity; in any other host it
        // is hidden.
        if (getActivity() instanceof HomeActivity)
            button.setOnClickListener(v -> getActivity().onBackPressed());
        else
            button.setVisibility(View.GONE);

        return view;
    }

    //endregion //Fragment Lifecycle

    //region Fragment Public Methods

    public static void InvestmentLogout(Context context) {
        // Get the Uri for logging out of the HSA Investment service.
        Uri uri = AppConfig.getInstance().getHsaInvestmentLogoutUri();
        if (uri == null)
            return;

        // The token arrives in a callback, so the cookie is read only when the callback runs, not
        // when this method is called.
        DataLoader.getInstance().checkConnectivity(context, (accessToken, isError) -> {
            if (isError)
                return;

            String cookieString = CookieManager.getInstance().getCookie(uri.toString());
            // A null cookie means no investment session exists for this URI, so there is nothing
            // to log out and no request is made.
            if (cookieString == null)
                return;

            // An AsyncTask keeps the network call off the main thread.
            new HsaInvestmentLogoutTask(uri, accessToken, cookieString).execute();
        });
    }

    public static void flushCookies() {
        CookieManager cookieManager = CookieManager.getInstance();
        // Passing a null callback removes the cookies without waiting for the result, and flush
        // then writes the cookie store to storage.
        cookieManager.removeAllCookies(null);
        cookieManager.flush();
    }

    @Override
    public void bindScreen(@NonNull Screen screen) {
        // A Context is needed for checkConnectivity and for string resources, so a detached
        // fragment binds nothing.
        if (getContext() == null)
            return;

        this.screen = screen;
        // Past this check, AppConfig must already hold the investment URI, because toString is
        // called on it directly; HomeFragment sets it when it finds an HsaInvestmentUrl item.
        if (view == null)
            return;

        // Get the Uri for the HSA Investment service.
        String url = AppConfig.getInstance().getHsaInvestmentUri().toString();

        webView = view.findViewById(R.id.webview_hsainvestments);
        // A plain WebViewClient keeps the error page inside the WebView when the URL is invalid; a
        // valid URL replaces it with the client below.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());

        if (!URLUtil.isValidUrl(url)) {
            LoadErrorText();
            return;
        }

        // With a valid URL, a failed page load shows the error page. Every navigation the page
        // starts opens in an external app instead of the WebView.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only the page itself failing shows the error; its images and scripts don't.
                if (request.isForMainFrame())
                    LoadErrorText();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                final Context context = view.getContext();
                Intent intent = new Intent(Intent.ACTION_VIEW, request.getUrl());
                context.startActivity(intent);
                // Returning true tells the WebView not to load the URL itself, since the external
                // app now handles it.
                return true;
            }
        });

        // The WebView makes the request, but OUR token is used.
        DataLoader.getInstance().checkConnectivity(getContext(), ((accessToken, isError) -> {
            if (isError) {
                LoadErrorText();
            }
            else {
                // The header map applies only to this loadUrl request. Later navigations leave the
                // WebView anyway, through shouldOverrideUrlLoading.
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", AuthHeaderBuilder.buildAuthorizationHeader(accessToken));
                webView.loadUrl(url, headers);
            }
        }));

        // The base bind runs only on this path; the invalid-URL return above skips it.
        super.bindScreen(screen);
    }

    @Override
    public boolean canGoBack() {
        // Before bindScreen assigns webView it is null, and then this returns false.
        return (webView != null && webView.canGoBack());
    }

    //endregion //Fragment Public Methods

    //region Fragment Internal Methods

    private void LoadErrorText() {
        String htmlText = getString(R.string.hsainvestments_errormessage);
        // The error string is wrapped into a full HTML document and loaded with no encoding
        // argument.
        webView.loadData(HtmlHelper.toHtmlDocument(htmlText), "text/html", null);
    }

    //endregion //Fragment Internal Methods

    //region BaseFragment Overrides

    @Nullable
    @Override
    public String getAnalyticsScreenName() {
        return "ViewHsaInvestment";
    }

    @Nullable
    @Override
    public ListView getListView() {
        // Not needed for this fragment.
        return null;
    }

    @Nullable
    @Override
    BaseAdapter getNewBaseAdapter(List<ScreenList> list) {
        // Not needed for this fragment.
        return null;
    }

    //endregion //BaseFragment Overrides

    //region BaseActivity.BackNavigable Implementation

    @Override
    public void goBack() {
        // This needs bindScreen to have run, since webView is assigned there.
        webView.goBack();
    }

    //endregion //BaseActivity.BackNavigable Implementation

    //region Inner Classes

    // Calls the HSA investment logout endpoint with the current session cookie.
    private static class HsaInvestmentLogoutTask extends AsyncTask<Void, Void, Void> {
        /**
         * All three values are captured on the calling thread so that doInBackground needs no
         * fragment or Context.
         */
        private Uri uri;
        private String accessToken;
        private String cookie;

        private HsaInvestmentLogoutTask(Uri uri, String accessToken, String cookie) {
            this.uri = uri;
            this.accessToken = accessToken;
            this.cookie = cookie;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                HttpURLConnection connection = HsaConnectionFactory.openConnection(uri);
                connection.setRequestMethod("GET");
                connection.setRequestProperty("Authorization", AuthHeaderBuilder.buildAuthorizationHeader(accessToken));
                connection.setRequestProperty("Cookie", cookie);
                connection.connect();
                // Reading the response message makes the request actually complete; the response
                // content is not used, and an IOException is only logged.
                connection.getResponseMessage();
                connection.disconnect();
            }
            catch (IOException ex) {
                ex.printStackTrace();
            }

            return null;
        }
    }

    //endregion //Inner Classes
}

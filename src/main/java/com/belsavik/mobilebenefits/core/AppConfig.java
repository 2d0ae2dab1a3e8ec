package com.belsavik.mobilebenefits.core;

import android.net.Uri;

/**
 * The service addresses the app starts from, built from the service's base address setting.
 */
public class AppConfig
{
    private static final AppConfig INSTANCE = new AppConfig();

    private Uri hsaInvestmentUri;
    private Uri hsaInvestmentLogoutUri;
    private Uri investmentsDashboardUri;

    private AppConfig()
    {
    }

    public static AppConfig getInstance()
    {
        return INSTANCE;
    }

    public Uri getLoginUri()
    {
        return getServiceUri("login");
    }

    public Uri getHomeUri()
    {
        return getServiceUri("home");
    }

    /**
     * The screen that raises the session's permissions to what the status asks for.
     */
    public String getElevatePermissionsUri(String status)
    {
        return getServiceUri(ConfigSettings.getInstance().getString(ConfigSettings.ELEVATE_PERMISSIONS_PATH))
                .buildUpon().appendQueryParameter("status", status).build().toString();
    }

    /**
     * The receipt organizer, opened for the given action type (none when null); null when the
     * organizer is not offered.
     */
    public Uri getReceiptOrganizerUri(String actionType)
    {
        String path = ConfigSettings.getInstance().getString(ConfigSettings.RECEIPT_ORGANIZER_PATH);
        if (path.isEmpty())
            return null;
        Uri uri = getServiceUri(path);
        return actionType == null ? uri : uri.buildUpon().appendQueryParameter("actionType", actionType).build();
    }

    /**
     * The investment site of the member's HSA, as the home screen gives it.
     */
    public Uri getHsaInvestmentUri()
    {
        return hsaInvestmentUri;
    }

    public void setHsaInvestmentUri(Uri uri)
    {
        hsaInvestmentUri = uri;
    }

    /**
     * Ends the member's session on the investment site.
     */
    public Uri getHsaInvestmentLogoutUri()
    {
        return hsaInvestmentLogoutUri;
    }

    public void setHsaInvestmentLogoutUri(Uri uri)
    {
        hsaInvestmentLogoutUri = uri;
    }

    public void setInvestmentsDashboardUri(Uri uri)
    {
        investmentsDashboardUri = uri;
    }

    /**
     * The accounts money moves between in and out of the HSA; null when HSA transfers are not
     * offered.
     */
    public Uri getHsaTransactionAccountsUri()
    {
        String path = ConfigSettings.getInstance().getString(ConfigSettings.HSA_TRANSACTION_ACCOUNTS_PATH);
        return path.isEmpty() ? null : getServiceUri(path);
    }

    /**
     * The transaction form at formUrl for moving money from the one account to the other.
     */
    public Uri buildTransactionFormUri(String formUrl, String fromAccountType, String fromAccountId, String toAccountType, String toAccountId)
    {
        return Uri.parse(formUrl).buildUpon()
                .appendQueryParameter("fromAccountType", fromAccountType)
                .appendQueryParameter("fromAccountId", fromAccountId)
                .appendQueryParameter("toAccountType", toAccountType)
                .appendQueryParameter("toAccountId", toAccountId)
                .build();
    }

    private static Uri getServiceUri(String path)
    {
        return Uri.parse(ConfigSettings.getInstance().getString(ConfigSettings.SERVICE_BASE_URI)).buildUpon().appendPath(path).build();
    }
}

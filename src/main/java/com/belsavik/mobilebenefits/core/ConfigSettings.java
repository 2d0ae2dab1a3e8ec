/*
 * Reads the app's fixed settings from string resources looked up by name each time they are asked
 * for, and converts them to long or boolean on request. Every read goes through getString, which
 * resolves the key against the application context and its package on each call, so nothing is
 * cached and the numeric and boolean readers share its lookup and its failures.
 */
package com.belsavik.mobilebenefits.core;

import android.content.Context;

import com.belsavik.mobilebenefits.MobileBenefitsApplication;

/**
 * The app's fixed settings, shipped as string resources (res/values/settings.xml). A key is the
 * name of its resource.
 */
public class ConfigSettings
{
    /**
     * Each key must match a string resource name exactly, because getString resolves it with
     * getIdentifier by that name.
     */
    public static final String SERVICE_BASE_URI = "service_base_uri";
    public static final String SESSION_TIMEOUT_MINUTES = "session_timeout_minutes";
    public static final String MAXIMUM_RECEIPT_FILE_SIZE = "maximum_receipt_file_size";
    public static final String PARTNER_BANNER_DESCRIPTION = "partner_banner_description";
    public static final String PARTNER_BANNER_DESCRIPTION_SUFFIX = "partner_banner_description_suffix";
    public static final String SHOW_HOME_CHARTS = "show_home_charts";
    public static final String QUICK_LINK_DESCRIPTION_SUFFIX = "quick_link_description_suffix";
    public static final String CAMERA_ROLL_ALLOWED = "camera_roll_allowed";
    public static final String SHOW_RECEIPT_LABELS = "show_receipt_labels";
    public static final String RECEIPT_LABEL_MAX_LENGTH = "receipt_label_max_length";
    public static final String PRODUCT_COLORS = "product_colors";
    public static final String ELEVATE_PERMISSIONS_PATH = "elevate_permissions_path";
    public static final String RECEIPT_ORGANIZER_PATH = "receipt_organizer_path";
    public static final String HSA_TRANSACTION_ACCOUNTS_PATH = "hsa_transaction_accounts_path";
    public static final String BOTTOM_NAVIGATION_EXTERNAL_LINKS = "bottom_navigation_external_links";

    private static final ConfigSettings INSTANCE = new ConfigSettings();

    private ConfigSettings()
    {
    }

    public static ConfigSettings getInstance()
    {
        return INSTANCE;
    }

    public String getString(String key)
    {
        Context context = MobileBenefitsApplication.getContext();
        // An unknown key makes getIdentifier return 0, and getString with identifier 0 throws
        // Resources.NotFoundException rather than returning an empty text.
        return context.getString(context.getResources().getIdentifier(key, "string", context.getPackageName()));
    }

    public long getLong(String key)
    {
        // The resource text must be a plain decimal number: "30" gives 30, while "30 min" or an
        // empty text throws NumberFormatException.
        return Long.parseLong(getString(key));
    }

    public boolean getBoolean(String key)
    {
        // Only the text "true", in any letter case, gives true; "yes", "1" or an empty text all
        // give false, and none of them throws.
        return Boolean.parseBoolean(getString(key));
    }
}

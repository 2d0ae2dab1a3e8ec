package com.belsavik.mobilebenefits.config;

import com.belsavik.mobilebenefits.core.ConfigSettings;
import com.belsavik.mobilebenefits.webservice.datacontract.productinstance.ColorsBundle;
import com.squareup.moshi.Moshi;

import java.io.IOException;

/**
 * The product instance's configuration, from the app's settings: its theme colours (none when
 * the colours setting is empty) and its upload and receipt-label options.
 */
public class AppConfigProvider
{
    private static final AppConfigProvider INSTANCE = new AppConfigProvider();

    private ColorsBundle colorsBundle;

    public static class Config
    {
        public boolean cameraRollAllowed;
        public boolean showLabels;
        public int labelMaxLength;
    }

    private AppConfigProvider()
    {
    }

    public static AppConfigProvider getInstance()
    {
        return INSTANCE;
    }

    public boolean hasCustomColors()
    {
        return getColorsBundle() != null;
    }

    /**
     * The colours setting is lenient JSON of a ColorsBundle (single quotes, so the resource
     * keeps them).
     */
    public synchronized ColorsBundle getColorsBundle()
    {
        if (colorsBundle == null)
        {
            String json = ConfigSettings.getInstance().getString(ConfigSettings.PRODUCT_COLORS);
            if (!json.isEmpty())
            {
                try
                {
                    colorsBundle = new Moshi.Builder().build().adapter(ColorsBundle.class).lenient().fromJson(json);
                }
                catch (IOException e)
                {
                    throw new IllegalStateException("The product colours setting is not JSON", e);
                }
            }
        }
        return colorsBundle;
    }

    public Config getConfig()
    {
        ConfigSettings settings = ConfigSettings.getInstance();
        Config config = new Config();
        config.cameraRollAllowed = settings.getBoolean(ConfigSettings.CAMERA_ROLL_ALLOWED);
        config.showLabels = settings.getBoolean(ConfigSettings.SHOW_RECEIPT_LABELS);
        config.labelMaxLength = (int) settings.getLong(ConfigSettings.RECEIPT_LABEL_MAX_LENGTH);
        return config;
    }
}

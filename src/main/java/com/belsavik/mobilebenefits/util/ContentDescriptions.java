package com.belsavik.mobilebenefits.util;

import android.text.TextUtils;
import android.view.View;

/**
 * Spoken descriptions of views: null-safe texts, and whether a view takes part in accessibility.
 */
public final class ContentDescriptions
{
    private ContentDescriptions()
    {
    }

    /**
     * The two texts joined by a space; a null or empty one is left out.
     */
    public static String combine(String text, String suffix)
    {
        if (TextUtils.isEmpty(suffix))
            return describe(text);
        return TextUtils.isEmpty(text) ? suffix : text + " " + suffix;
    }

    public static String describe(String text)
    {
        return text == null ? "" : text;
    }

    /**
     * A view with a description is focusable and read out; one without is skipped.
     */
    public static void applyAccessibility(View view)
    {
        boolean described = !TextUtils.isEmpty(view.getContentDescription());
        view.setFocusable(described);
        view.setImportantForAccessibility(described ? View.IMPORTANT_FOR_ACCESSIBILITY_YES : View.IMPORTANT_FOR_ACCESSIBILITY_NO);
    }
}

package com.belsavik.mobilebenefits.util;

/**
 * Builds HTML for WebViews.
 */
public final class HtmlHelper
{
    private HtmlHelper()
    {
    }

    /**
     * A whole document around the fragment, for WebView.loadData.
     */
    public static String toHtmlDocument(String htmlFragment)
    {
        return "<html><body>" + htmlFragment + "</body></html>";
    }
}

/*
 * Turns an HTML string into styled text whose links ask for confirmation before they open.
 * linkifyHtml first flattens simple bullet lists with toParagraphHtml and parses the result with
 * Html.fromHtml. It then swaps each URLSpan for a ClickableSpan over the same range. A tap shows a
 * ConfirmDialogFragment through the given ScreenActivity, and only its OK button starts an
 * ACTION_VIEW intent for the link's URI.
 */
package com.belsavik.mobilebenefits.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;

import com.belsavik.mobilebenefits.activity.ScreenActivity;
import com.belsavik.mobilebenefits.bel.R;
import com.belsavik.mobilebenefits.dialog.ConfirmDialogFragment;

public class HtmlLinkHelper {
    static public CharSequence linkifyHtml(String html, ScreenActivity screenActivity) {
        // Compact mode with the paragraph flag puts a single line break between paragraph blocks,
        // so the bullet paragraphs made by toParagraphHtml sit on consecutive lines.
        CharSequence charSequence = Html.fromHtml(toParagraphHtml(html), Html.FROM_HTML_MODE_COMPACT | Html.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH);
        final SpannableStringBuilder builder = new SpannableStringBuilder(charSequence);
        // All link spans are collected before the loop, because the loop removes and adds spans on
        // the same builder.
        URLSpan[] urlSpans = builder.getSpans(0, charSequence.length(), URLSpan.class);

        for (final URLSpan urlSpan: urlSpans) {
            // The range and flags are read before the URLSpan is removed, so the replacement
            // covers exactly the same characters with the same span behaviour.
            int start = builder.getSpanStart(urlSpan);
            int end = builder.getSpanEnd(urlSpan);
            int flags = builder.getSpanFlags(urlSpan);
            ClickableSpan clickableSpan = new ClickableSpan() {
                public void onClick(View view) {
                    ConfirmDialogFragment confirmDialogFragment = new ConfirmDialogFragment();
                    Uri uri = Uri.parse(urlSpan.getURL());
                    // The dialog title is the link's visible text, which is read from the builder
                    // when the tap happens.
                    String title = builder.subSequence(start, end).toString();
                    Context context = view.getContext();
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    confirmDialogFragment.setContent(title,
                            context.getString(R.string.externallink_dialogmessage),
                            (dialog, id) -> {
                                dialog.dismiss();
                                context.startActivity(intent);
                            }, context.getString(android.R.string.ok),
                            context.getString(android.R.string.cancel));
                    screenActivity.showDialogFragment(confirmDialogFragment);
                }
            };
            // Removing the URLSpan stops its own click handling from opening the link directly, so
            // a tap goes only through the confirmation dialog.
            builder.removeSpan(urlSpan);
            builder.setSpan(clickableSpan, start, end, flags);
        }
        return builder;
    }

    /**
     * Rewrites a bulleted list as paragraphs, e.g. "<ul><li>A</li><li>B</li></ul>" becomes "<p>\t•
     * A</p><p>\t• B</p>". Only tags that sit directly next to each other, with no attributes, are
     * matched. A null html throws NullPointerException.
     */
    static public String toParagraphHtml(String html) {
        String listItemHtml = "<li>";
        String paragraphHtml = "<p>";
        String bulletCharnHtml = "\u2022";
        String  indentHtml = "\t";
        String bulletHtml = paragraphHtml + indentHtml + bulletCharnHtml + " ";
        // A single-item list such as "<ul><li>A</li></ul>" goes through the first and third
        // replacements only and becomes "<p>\t• A</p>".
        return html.replace("<ul>" + listItemHtml, bulletHtml)
                .replace("</li>" + listItemHtml, "</p>" + bulletHtml)
                .replace("</li>" + "</ul>", "</p>");
    }
}

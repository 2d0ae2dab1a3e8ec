/*
 * Supplies the quick link rows to the CardListAdapter base, which inflates the quick link layout
 * for every item and calls bind on it. Each QuickLinkItem keeps a drawable id, a label, a
 * description and a tap handler.
 */
package com.belsavik.mobilebenefits.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;

import com.belsavik.mobilebenefits.bel.R;

/**
 * The quick links card: an icon and a label per link; the row is described and tapped as a whole.
 */
public class QuickLinksAdapter extends CardListAdapter<QuickLinksAdapter.QuickLinkItem> {

    /**
     * All fields are final and set only in the constructor, so an item binds the same way every
     * time it is shown.
     */
    public static class QuickLinkItem implements CardListAdapter.Item {
        private final int icon;
        private final String contentDescription;
        private final String label;
        private final View.OnClickListener onClickListener;

        public QuickLinkItem(@DrawableRes int icon, String contentDescription, String label, View.OnClickListener onClickListener) {
            this.icon = icon;
            this.contentDescription = contentDescription;
            this.label = label;
            this.onClickListener = onClickListener;
        }

        @Override
        public int getLayout() {
            return R.layout.item_homequicklink;
        }

        @Override
        public void bind(View row) {
            ((ImageView) row.findViewById(R.id.imageview_homequicklink_icon)).setImageResource(icon);
            ((TextView) row.findViewById(R.id.textview_homequicklink_label)).setText(label);
            // The description and the handler are set on the row, not on the icon, so
            // accessibility services treat the whole link as one element that they can activate.
            row.setContentDescription(contentDescription);
            row.setOnClickListener(onClickListener);
        }
    }
}

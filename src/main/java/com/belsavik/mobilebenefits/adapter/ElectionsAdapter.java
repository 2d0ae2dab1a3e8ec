/*
 * Feeds fund rows to a RecyclerView. add appends an ElectionItem through the base list, which
 * notifies that single insert, and the base adapter inflates the fund layout and calls bind for
 * each position it shows. Bind tints the title and percentage with the primary text colour and the
 * description with the secondary one.
 */
package com.belsavik.mobilebenefits.adapter;

import android.view.View;
import android.widget.TextView;

import com.belsavik.mobilebenefits.bel.R;
import com.belsavik.mobilebenefits.util.ThemeViewHelper;

/**
 * Lists the dashboard's fund rows: a title, its percentage and a description, each row with its
 * own tap handler.
 */
public class ElectionsAdapter extends CardListAdapter<ElectionsAdapter.ElectionItem> {

    /**
     * Only forwards to addItem, so each call puts the item at the end and notifies just that
     * position.
     */
    public void add(ElectionItem item) {
        addItem(item);
    }

    public static class ElectionItem implements CardListAdapter.Item {
        private final String title;
        private final String percentage;
        private final String description;
        private final View.OnClickListener onClickListener;

        public ElectionItem(String title, String percentage, String description, View.OnClickListener onClickListener) {
            this.title = title;
            this.percentage = percentage;
            this.description = description;
            this.onClickListener = onClickListener;
        }

        @Override
        public int getLayout() {
            return R.layout.item_investmentsdashboardfund;
        }

        /**
         * All three texts, their tints and the listener are set on every bind, because a recycled
         * row still holds the values of the item it showed before.
         */
        @Override
        public void bind(View row) {
            TextView titleView = row.findViewById(R.id.textview_investmentsdashboardfunditem_title);
            titleView.setText(title);
            ThemeViewHelper.tintPrimaryText(titleView);
            TextView percentageView = row.findViewById(R.id.textview_investmentsdashboardfunditem_percentage);
            percentageView.setText(percentage);
            ThemeViewHelper.tintPrimaryText(percentageView);
            TextView descriptionView = row.findViewById(R.id.textview_investmentsdashboardfunditem_description);
            descriptionView.setText(description);
            ThemeViewHelper.tintSecondaryText(descriptionView);
            row.setOnClickListener(onClickListener);
        }
    }
}

/*
 * Supplies the rows of the charts card to the CardListAdapter base, which inflates the single
 * chart layout for every item and calls bind on it. Each ChartItem keeps an icon resource, a
 * spoken description, one or two text lines and a tap handler, all fixed at construction.
 */
package com.belsavik.mobilebenefits.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;

import com.belsavik.mobilebenefits.bel.R;

/**
 * The charts card: the chart kind's icon and one or two lines per chart; tapping opens the chart.
 */
public class ChartsListAdapter extends CardListAdapter<ChartsListAdapter.ChartItem> {

    public static class ChartItem implements CardListAdapter.Item {
        private final int icon;
        private final String contentDescription;
        private final String row1;
        private final String row2;
        private final View.OnClickListener onClickListener;

        /**
         * The icon must be a drawable resource id, as bind passes it to setImageResource; row2 may
         * be null or empty, which hides the second line.
         */
        public ChartItem(@DrawableRes int icon, String contentDescription, String row1, String row2, View.OnClickListener onClickListener) {
            this.icon = icon;
            this.contentDescription = contentDescription;
            this.row1 = row1;
            this.row2 = row2;
            this.onClickListener = onClickListener;
        }

        @Override
        public int getLayout() {
            return R.layout.item_homechart;
        }

        @Override
        public void bind(View row) {
            ((ImageView) row.findViewById(R.id.imageview_homechart_icon)).setImageResource(icon);
            ((TextView) row.findViewById(R.id.textview_homechart_row1)).setText(row1);
            setOptionalText(row.findViewById(R.id.textview_homechart_row2), row2);
            // The description and the click handler go on the whole row, so accessibility services
            // read and activate the chart as one element.
            row.setContentDescription(contentDescription);
            row.setOnClickListener(onClickListener);
        }
    }
}

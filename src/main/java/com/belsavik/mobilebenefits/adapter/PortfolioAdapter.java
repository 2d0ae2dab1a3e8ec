package com.belsavik.mobilebenefits.adapter;

import android.view.View;

/**
 * Lists the dashboard's portfolio rows, which have the shape of its election rows.
 */
public class PortfolioAdapter extends ElectionsAdapter {

    public static class PortfolioItem extends ElectionItem {
        public PortfolioItem(String title, String percentage, String description, View.OnClickListener onClickListener) {
            super(title, percentage, description, onClickListener);
        }
    }
}

package com.belsavik.mobilebenefits.adapter;

import android.view.View;

/**
 * The funds to sell percents of in a percent-to-percent transfer. The rows are those of the
 * realign list: a fund with a whole percent, or a blocked fund.
 */
public class FundAdapter extends RealignAdapter {

    public void clearItems() {
        clear();
    }

    public void addItem(BlockedFundItem item) {
        addBlockedItem(item);
    }

    public void addItem(SellableFundItem item) {
        addRealignItem(item);
    }

    public static class SellableFundItem extends RealignItem {

        public SellableFundItem(String fundName, String currentBalance, int sellPercent, String sellPercentLabel, View.OnClickListener onClickListener) {
            super(fundName, currentBalance, sellPercent, sellPercentLabel, onClickListener);
        }
    }

    public static class BlockedFundItem extends RealignBlockedItem {

        public BlockedFundItem(String fundName, String currentBalance, String popupMessage, View.OnClickListener onClickListener) {
            super(fundName, currentBalance, popupMessage, onClickListener);
        }
    }
}

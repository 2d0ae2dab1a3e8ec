package com.belsavik.mobilebenefits.adapter;

import android.view.View;

/**
 * The funds to buy percents of in a percent-to-percent transfer. The rows are those of the
 * dollar-to-percent buy list: a fund with its buy percent, or a blocked fund.
 */
public class InvestmentsFundListAdapter extends DollarToPercentBuyAdapter {

    public void clear() {
        clearItems();
    }

    public void addItem(BlockedFundItem item) {
        addBlockedItem(item);
    }

    public void addItem(FundItem item) {
        addDollarItem(item);
    }

    public static class FundItem extends DollarToPercentBuyItem {

        public FundItem(String fundName, String currentBalance, int buyPercent, String buyPercentLabel, View.OnClickListener onClickListener) {
            super(fundName, currentBalance, buyPercent, buyPercentLabel, onClickListener);
        }
    }

    public static class BlockedFundItem extends DollarToPercentBuyBlockedItem {

        public BlockedFundItem(String fundName, String currentBalance, String popupMessage, View.OnClickListener onClickListener) {
            super(fundName, currentBalance, popupMessage, onClickListener);
        }
    }
}

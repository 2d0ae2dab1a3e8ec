package com.belsavik.mobilebenefits.adapter;

import android.view.View;

import java.math.BigDecimal;

/**
 * The funds to sell dollar amounts from in a dollar-to-percent transfer. The rows are those of the
 * dollar-to-dollar sell list: a fund with its sell amount, or a blocked fund.
 */
public class TransferSellFundsAdapter extends DollarToDollarSellAdapter {

    public void clear() {
        clearItems();
    }

    public void addItem(BlockedItem item) {
        addBlockedItem(item);
    }

    public void addItem(FundItem item) {
        addDollarItem(item);
    }

    public static class FundItem extends DollarToDollarSellItem {

        public FundItem(String fundName, String currentBalance, BigDecimal sellAmount, String sellAmountLabel, View.OnClickListener onClickListener) {
            super(fundName, currentBalance, sellAmount, sellAmountLabel, onClickListener);
        }
    }

    public static class BlockedItem extends DollarToDollarSellBlockedItem {

        public BlockedItem(String fundName, String currentBalance, String popupMessage, View.OnClickListener onClickListener) {
            super(fundName, currentBalance, popupMessage, onClickListener);
        }
    }
}

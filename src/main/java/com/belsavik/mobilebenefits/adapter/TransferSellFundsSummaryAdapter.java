package com.belsavik.mobilebenefits.adapter;

import java.math.BigDecimal;

/**
 * Read-only summary of the dollar amounts to sell in a dollar-to-percent transfer; the rows are
 * those of the dollar-to-dollar summary.
 */
public class TransferSellFundsSummaryAdapter extends TransactionSummarySellAdapter {

    public void clear() {
        clearItems();
    }

    public static class SellItem extends TransactionSummarySellItem {

        public SellItem(String fundName, String tickerSymbol, BigDecimal sellAmount, String sellAmountLabel) {
            super(fundName, tickerSymbol, sellAmount, sellAmountLabel);
        }
    }
}

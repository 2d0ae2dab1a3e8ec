package com.belsavik.mobilebenefits.adapter;

import android.widget.TextView;

import com.belsavik.mobilebenefits.bel.R;
import com.belsavik.mobilebenefits.util.CurrencyFormatter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Read-only summary of the percents to buy in a dollar-to-percent transfer. The rows are those of
 * the dollar-to-dollar summary, with the percent shown where that one shows the amount.
 */
public class TransferBuyFundsSummaryAdapter extends TransactionSummaryBuyAdapter {

    private List<BuyItem> buyItems = new ArrayList<>();

    public void clear() {
        buyItems.clear();
        clearItems();
    }

    public void addItem(BuyItem item) {
        buyItems.add(item);
        super.addItem(item);
    }

    @Override
    public void onBindViewHolder(TransactionSummaryBuyViewHolder viewHolder, int position) {
        super.onBindViewHolder(viewHolder, position);
        TextView buyPercentView = viewHolder.itemView.findViewById(R.id.textview_investmentstransferdollartodollartransactionsummarybuyitem_buydollaramount);
        buyPercentView.setText(CurrencyFormatter.formatPercent(buyItems.get(position).buyPercent));
    }

    public static class BuyItem extends TransactionSummaryBuyItem {

        private int buyPercent;

        public BuyItem(String fundName, String tickerSymbol, int buyPercent, String buyPercentLabel) {
            super(fundName, tickerSymbol, BigDecimal.valueOf(buyPercent), buyPercentLabel);
            this.buyPercent = buyPercent;
        }
    }
}

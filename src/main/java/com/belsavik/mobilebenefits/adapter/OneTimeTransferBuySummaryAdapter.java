/*
 * Shows a read-only list of fund rows, each with a name, a ticker symbol, a BigDecimal amount
 * passed through CurrencyFormatter.format, and a label. Callers add rows one at a time with
 * addItem and remove them all with clear. RecyclerView drives onCreateViewHolder and
 * onBindViewHolder from the list, and each row's holder copies its item's fields into four text
 * views. No click listener is attached, so rows take no input from this code.
 */
package com.belsavik.mobilebenefits.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belsavik.mobilebenefits.bel.R;
import com.belsavik.mobilebenefits.util.CurrencyFormatter;
import com.belsavik.mobilebenefits.util.ThemeViewHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class OneTimeTransferBuySummaryAdapter extends RecyclerView.Adapter<OneTimeTransferBuySummaryAdapter.BuySummaryViewHolder> {

    /**
     * Display-order backing list. Every change to it is paired with a notify call so that
     * RecyclerView positions match the list.
     */
    private List<BuySummaryItem> items = new ArrayList<>();

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void addItem(BuySummaryItem item) {
        items.add(item);
        // The appended item's index is size minus one. For example, a fourth item is notified at
        // position 3.
        notifyItemInserted(items.size() - 1);
    }

    @Override
    public void onBindViewHolder(BuySummaryViewHolder viewHolder, int position) {
        // Reused holders are fully rewritten by bind. An out-of-range position makes ArrayList.get
        // throw.
        viewHolder.bind(items.get(position));
    }

    @Override
    public BuySummaryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent for layout params but not attached, since RecyclerView adds
        // the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_investmentsonetimetransferbuycustomtransactionsummarybuy, parent, false);
        return new BuySummaryViewHolder(view);
    }

    public void clear() {
        items.clear();
        // Clearing reports a whole-data change because no per-row removals are given.
        notifyDataSetChanged();
    }

    static class BuySummaryViewHolder extends RecyclerView.ViewHolder {

        private TextView fundNameView;
        private TextView tickerSymbolView;
        private TextView buyDollarAmountView;
        private TextView buyDollarAmountLabelView;

        /**
         * The four text views are found once, when the holder is created, and reused on every
         * bind.
         */
        private BuySummaryViewHolder(View view) {
            super(view);
            fundNameView = view.findViewById(R.id.textview_investmentsonetimetransferbuycustomtransactionsummarybuyitem_fundname);
            tickerSymbolView = view.findViewById(R.id.textview_investmentsonetimetransferbuycustomtransactionsummarybuyitem_tickersymbol);
            buyDollarAmountView = view.findViewById(R.id.textview_investmentsonetimetransferbuycustomtransactionsummarybuyitem_buydollaramount);
            buyDollarAmountLabelView = view.findViewById(R.id.textview_investmentsonetimetransferbuycustomtransactionsummarybuyitem_buydollaramountlabel);
        }

        /**
         * Sets every field each time, so no text from an earlier item survives on a reused row. A
         * null item throws NullPointerException here.
         */
        private void bind(BuySummaryItem item) {
            fundNameView.setText(item.fundName);
            ThemeViewHelper.tintPrimaryText(fundNameView);
            tickerSymbolView.setText(item.tickerSymbol);
            ThemeViewHelper.tintSecondaryText(tickerSymbolView);
            buyDollarAmountView.setText(CurrencyFormatter.format(item.buyDollarAmount));
            ThemeViewHelper.tintSecondaryText(buyDollarAmountView);
            buyDollarAmountLabelView.setText(item.buyDollarAmountLabel);
            ThemeViewHelper.tintSecondaryText(buyDollarAmountLabelView);
        }
    }

    /**
     * Fields are written only by the constructor. The amount stays a BigDecimal until bind formats
     * it, while the ticker and label are shown as passed.
     */
    public static class BuySummaryItem {
        private String fundName;
        private String tickerSymbol;
        private BigDecimal buyDollarAmount;
        private String buyDollarAmountLabel;

        public BuySummaryItem(String fundName,
                              String tickerSymbol,
                              BigDecimal buyDollarAmount,
                              String buyDollarAmountLabel) {
            this.fundName = fundName;
            this.tickerSymbol = tickerSymbol;
            this.buyDollarAmount = buyDollarAmount;
            this.buyDollarAmountLabel = buyDollarAmountLabel;
        }
    }
}

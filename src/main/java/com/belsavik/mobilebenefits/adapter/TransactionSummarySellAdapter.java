/*
 * Shows a read-only RecyclerView list of sell lines, each with a fund name, a ticker symbol, a
 * formatted amount and a label. Rows are added one at a time with addItem and cleared all at once.
 * There is one layout and one holder, and rows have no click handling.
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

public class TransactionSummarySellAdapter extends RecyclerView.Adapter<TransactionSummarySellAdapter.TransactionSummarySellViewHolder> {

    /**
     * Holds only the single row class, so onBindViewHolder passes rows to the holder without
     * casts.
     */
    private List<TransactionSummarySellItem> items = new ArrayList<>();

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Signals one insertion at the new last index; an empty list receives the row at position 0.
     */
    public void addItem(TransactionSummarySellItem item) {
        items.add(item);
        notifyItemInserted(items.size() - 1);
    }

    @Override
    public void onBindViewHolder(TransactionSummarySellViewHolder viewHolder, int position) {
        viewHolder.bind(items.get(position));
    }

    @Override
    public TransactionSummarySellViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is not consulted because every row uses this layout; the view is not attached
        // to the parent here.
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_investmentstransferdollartodollartransactionsummarysell, parent, false);
        return new TransactionSummarySellViewHolder(view);
    }

    /**
     * Empties the list and forces a full rebind instead of reporting per-row removals.
     */
    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Caches the four text views at creation so rebinds avoid repeated lookups.
     */
    static class TransactionSummarySellViewHolder extends RecyclerView.ViewHolder {

        private TextView fundNameView;

        private TextView tickerSymbolView;

        private TextView sellAmountView;

        private TextView sellAmountLabelView;

        private TransactionSummarySellViewHolder(View itemView) {
            super(itemView);
            this.fundNameView = itemView.findViewById(R.id.textview_investmentstransferdollartodollartransactionsummarysellitem_fundname);
            this.tickerSymbolView = itemView.findViewById(R.id.textview_investmentstransferdollartodollartransactionsummarysellitem_tickersymbol);
            this.sellAmountView = itemView.findViewById(R.id.textview_investmentstransferdollartodollartransactionsummarysellitem_selldollaramount);
            this.sellAmountLabelView = itemView.findViewById(R.id.textview_investmentstransferdollartodollartransactionsummarysellitem_selldollaramountlabel);
        }

        /**
         * Resets every view for the row being bound, since holders are reused across positions.
         */
        private void bind(TransactionSummarySellItem item) {
            fundNameView.setText(item.fundName);
            ThemeViewHelper.tintPrimaryText(fundNameView);
            tickerSymbolView.setText(item.tickerSymbol);
            ThemeViewHelper.tintSecondaryText(tickerSymbolView);
            // Only the sell amount is formatted, through CurrencyFormatter.format; the other
            // fields are shown as passed in.
            sellAmountView.setText(CurrencyFormatter.format(item.sellAmount));
            ThemeViewHelper.tintSecondaryText(sellAmountView);
            sellAmountLabelView.setText(item.sellAmountLabel);
            ThemeViewHelper.tintSecondaryText(sellAmountLabelView);
        }
    }

    /**
     * Sell row data fixed at construction and read directly by the nested holder.
     */
    public static class TransactionSummarySellItem {

        private String fundName;

        private String tickerSymbol;

        private BigDecimal sellAmount;

        private String sellAmountLabel;

        public TransactionSummarySellItem(String fundName, String tickerSymbol, BigDecimal sellAmount, String sellAmountLabel) {
            this.fundName = fundName;
            this.tickerSymbol = tickerSymbol;
            this.sellAmount = sellAmount;
            this.sellAmountLabel = sellAmountLabel;
        }
    }
}

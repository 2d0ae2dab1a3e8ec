/*
 * Shows a read-only RecyclerView list of buy lines, each with a fund name, a ticker symbol, a
 * formatted amount and a label. Rows are appended one at a time with addItem and removed together
 * with clearItems. With a single row kind, there is one layout and one holder, and no click
 * handling.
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

public class TransactionSummaryBuyAdapter extends RecyclerView.Adapter<TransactionSummaryBuyAdapter.TransactionSummaryBuyViewHolder> {

    /**
     * Typed to the single row class, so binding needs no instanceof checks or casts.
     */
    private List<TransactionSummaryBuyItem> items = new ArrayList<>();

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Reports only the new last index; with 2 rows present, position 2 is inserted.
     */
    public void addItem(TransactionSummaryBuyItem item) {
        items.add(item);
        notifyItemInserted(items.size() - 1);
    }

    @Override
    public void onBindViewHolder(TransactionSummaryBuyViewHolder viewHolder, int position) {
        viewHolder.bind(items.get(position));
    }

    @Override
    public TransactionSummaryBuyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout, so viewType is ignored; false leaves attaching the view
        // to the RecyclerView.
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_investmentstransferdollartodollartransactionsummarybuy, parent, false);
        return new TransactionSummaryBuyViewHolder(view);
    }

    /**
     * Drops all rows and asks for a full redraw, since no removal range is reported.
     */
    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Finds the four text views once; bind then only sets text and tints.
     */
    static class TransactionSummaryBuyViewHolder extends RecyclerView.ViewHolder {

        private TextView fundNameView;

        private TextView tickerSymbolView;

        private TextView buyAmountView;

        private TextView buyAmountLabelView;

        private TransactionSummaryBuyViewHolder(View itemView) {
            super(itemView);
            this.fundNameView = itemView.findViewById(R.id.textview_investmentstransferdollartodollartransactionsummarybuyitem_fundname);
            this.tickerSymbolView = itemView.findViewById(R.id.textview_investmentstransferdollartodollartransactionsummarybuyitem_tickersymbol);
            this.buyAmountView = itemView.findViewById(R.id.textview_investmentstransferdollartodollartransactionsummarybuyitem_buydollaramount);
            this.buyAmountLabelView = itemView.findViewById(R.id.textview_investmentstransferdollartodollartransactionsummarybuyitem_buydollaramountlabel);
        }

        /**
         * Runs on each reuse of the holder and sets every view, so no text from an earlier row
         * remains.
         */
        private void bind(TransactionSummaryBuyItem item) {
            fundNameView.setText(item.fundName);
            ThemeViewHelper.tintPrimaryText(fundNameView);
            tickerSymbolView.setText(item.tickerSymbol);
            ThemeViewHelper.tintSecondaryText(tickerSymbolView);
            // The amount is formatted with CurrencyFormatter.format at bind; the ticker and label
            // are shown as given.
            buyAmountView.setText(CurrencyFormatter.format(item.buyAmount));
            ThemeViewHelper.tintSecondaryText(buyAmountView);
            buyAmountLabelView.setText(item.buyAmountLabel);
            ThemeViewHelper.tintSecondaryText(buyAmountLabelView);
        }
    }

    /**
     * Row data set only through the constructor and read directly by the nested holder.
     */
    public static class TransactionSummaryBuyItem {

        private String fundName;

        private String tickerSymbol;

        private BigDecimal buyAmount;

        private String buyAmountLabel;

        public TransactionSummaryBuyItem(String fundName, String tickerSymbol, BigDecimal buyAmount, String buyAmountLabel) {
            this.fundName = fundName;
            this.tickerSymbol = tickerSymbol;
            this.buyAmount = buyAmount;
            this.buyAmountLabel = buyAmountLabel;
        }
    }
}

/*
 * Shows a read-only list of fund rows, each with a name, a ticker symbol, a BigDecimal amount
 * passed through CurrencyFormatter.format, and a label. Callers append with addItem and empty the
 * list with clear. RecyclerView reads the list through getItemCount, onCreateViewHolder and
 * onBindViewHolder, and each holder copies one item into its four text views. No click handling is
 * set on these rows.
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

public class OneTimeTransferSellSummaryAdapter extends RecyclerView.Adapter<OneTimeTransferSellSummaryAdapter.SellSummaryViewHolder> {

    /**
     * Backing list in display order. Each change is followed by a notify call so that positions
     * stay aligned with RecyclerView.
     */
    private List<SellSummaryItem> items = new ArrayList<>();

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void addItem(SellSummaryItem item) {
        items.add(item);
        // Index of the row just appended. With one item present, the second is notified at
        // position 1.
        notifyItemInserted(items.size() - 1);
    }

    @Override
    public void onBindViewHolder(SellSummaryViewHolder viewHolder, int position) {
        // Rebinding a reused holder overwrites all its views. A bad position makes ArrayList.get
        // throw IndexOutOfBoundsException.
        viewHolder.bind(items.get(position));
    }

    @Override
    public SellSummaryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent gives layout params, while attachToRoot false leaves attaching to
        // RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_investmentsonetimetransfersellcustomtransactionsummarysell, parent, false);
        return new SellSummaryViewHolder(view);
    }

    public void clear() {
        items.clear();
        // All rows are removed at once, so the whole data set is reported as changed.
        notifyDataSetChanged();
    }

    static class SellSummaryViewHolder extends RecyclerView.ViewHolder {

        private TextView fundNameView;
        private TextView tickerSymbolView;
        private TextView sellDollarAmountView;
        private TextView sellDollarAmountLabelView;

        /**
         * Finds the four text views once, so bind does not search the view tree again.
         */
        private SellSummaryViewHolder(View view) {
            super(view);
            fundNameView = view.findViewById(R.id.textview_investmentsonetimetransfersellcustomtransactionsummarysellitem_fundname);
            tickerSymbolView = view.findViewById(R.id.textview_investmentsonetimetransfersellcustomtransactionsummarysellitem_tickersymbol);
            sellDollarAmountView = view.findViewById(R.id.textview_investmentsonetimetransfersellcustomtransactionsummarysellitem_selldollaramount);
            sellDollarAmountLabelView = view.findViewById(R.id.textview_investmentsonetimetransfersellcustomtransactionsummarysellitem_selldollaramountlabel);
        }

        /**
         * A null item, which addItem allows, throws NullPointerException at the first field read.
         */
        private void bind(SellSummaryItem item) {
            fundNameView.setText(item.fundName);
            ThemeViewHelper.tintPrimaryText(fundNameView);
            tickerSymbolView.setText(item.tickerSymbol);
            ThemeViewHelper.tintSecondaryText(tickerSymbolView);
            sellDollarAmountView.setText(CurrencyFormatter.format(item.sellDollarAmount));
            ThemeViewHelper.tintSecondaryText(sellDollarAmountView);
            sellDollarAmountLabelView.setText(item.sellDollarAmountLabel);
            ThemeViewHelper.tintSecondaryText(sellDollarAmountLabelView);
        }
    }

    /**
     * Fields are set only in the constructor and read by the nested holder. The amount is
     * formatted only when a row is bound.
     */
    public static class SellSummaryItem {
        private String fundName;
        private String tickerSymbol;
        private BigDecimal sellDollarAmount;
        private String sellDollarAmountLabel;

        public SellSummaryItem(String fundName,
                               String tickerSymbol,
                               BigDecimal sellDollarAmount,
                               String sellDollarAmountLabel) {
            this.fundName = fundName;
            this.tickerSymbol = tickerSymbol;
            this.sellDollarAmount = sellDollarAmount;
            this.sellDollarAmountLabel = sellDollarAmountLabel;
        }
    }
}

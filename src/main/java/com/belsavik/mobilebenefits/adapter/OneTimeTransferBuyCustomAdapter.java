/*
 * Shows a scrolling list of fund rows, each with a name, a balance string, a BigDecimal amount
 * passed through CurrencyFormatter.format, a label and a click listener for the whole row. Callers
 * fill the list with addItem and empty it with clear. RecyclerView then asks getItemCount for the
 * size, onCreateViewHolder for each new row view, and onBindViewHolder to copy the item at a
 * position into a holder. The item list is the only state, and the adapter alone changes it.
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

public class OneTimeTransferBuyCustomAdapter extends RecyclerView.Adapter<OneTimeTransferBuyCustomAdapter.BuyCustomViewHolder> {

    /**
     * Backing list in display order. RecyclerView positions index straight into it, so each change
     * is followed by a notify call to keep the two in step.
     */
    private List<BuyCustomItem> items = new ArrayList<>();

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void addItem(BuyCustomItem item) {
        items.add(item);
        // The new item sits at size minus one. With two items present, the third is added and
        // position 2 is notified. Without the call, RecyclerView would not draw the row.
        notifyItemInserted(items.size() - 1);
    }

    @Override
    public void onBindViewHolder(BuyCustomViewHolder viewHolder, int position) {
        // Holders are reused across positions, so bind must rewrite every view. A position outside
        // the list makes ArrayList.get throw IndexOutOfBoundsException.
        viewHolder.bind(items.get(position));
    }

    @Override
    public BuyCustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent supplies the layout params, but attachToRoot is false because RecyclerView
        // attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_investmentsonetimetransferbuycustom, parent, false);
        return new BuyCustomViewHolder(view);
    }

    public void clear() {
        items.clear();
        // No position range is given for the removal, so the whole data set is reported as
        // changed.
        notifyDataSetChanged();
    }

    static class BuyCustomViewHolder extends RecyclerView.ViewHolder {

        private View rootView;
        private TextView fundNameView;
        private TextView currentBalanceView;
        private TextView buyDollarAmountView;
        private TextView buyDollarAmountLabelView;

        /**
         * Each child view is looked up once per holder, so rebinding does not search the view tree
         * again.
         */
        private BuyCustomViewHolder(View view) {
            super(view);
            rootView = view;
            fundNameView = view.findViewById(R.id.textview_investmentsonetimetransferbuycustomitem_fundname);
            currentBalanceView = view.findViewById(R.id.textview_investmentsonetimetransferbuycustomitem_currentbalance);
            buyDollarAmountView = view.findViewById(R.id.textview_investmentsonetimetransferbuycustomitem_buydollaramount);
            buyDollarAmountLabelView = view.findViewById(R.id.textview_investmentsonetimetransferbuycustomitem_buydollaramountlabel);
        }

        private void bind(BuyCustomItem item) {
            // addItem accepts null, and a null item would throw NullPointerException here on the
            // first field read.
            fundNameView.setText(item.fundName);
            ThemeViewHelper.tintPrimaryText(fundNameView);
            currentBalanceView.setText(item.currentBalance);
            ThemeViewHelper.tintSecondaryText(currentBalanceView);
            buyDollarAmountView.setText(CurrencyFormatter.format(item.buyDollarAmount));
            ThemeViewHelper.tintSecondaryText(buyDollarAmountView);
            buyDollarAmountLabelView.setText(item.buyDollarAmountLabel);
            ThemeViewHelper.tintSecondaryText(buyDollarAmountLabelView);
            // Replaces whatever listener the reused row kept from its previous item. A null
            // listener leaves the row with none.
            rootView.setOnClickListener(item.onClickListener);
        }
    }

    /**
     * The fields are set only in the constructor and read directly by the nested holder.
     * currentBalance is shown as given, while buyDollarAmount is formatted each time a row is
     * bound.
     */
    public static class BuyCustomItem {
        private String fundName;
        private String currentBalance;
        private BigDecimal buyDollarAmount;
        private String buyDollarAmountLabel;
        private View.OnClickListener onClickListener;

        public BuyCustomItem(String fundName,
                             String currentBalance,
                             BigDecimal buyDollarAmount,
                             String buyDollarAmountLabel,
                             View.OnClickListener onClickListener) {
            this.fundName = fundName;
            this.currentBalance = currentBalance;
            this.buyDollarAmount = buyDollarAmount;
            this.buyDollarAmountLabel = buyDollarAmountLabel;
            this.onClickListener = onClickListener;
        }
    }
}

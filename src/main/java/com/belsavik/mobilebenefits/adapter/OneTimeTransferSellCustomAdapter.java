/*
 * Shows a mixed list of two row kinds in one sequence: amount rows, and blocked rows whose button
 * opens an alert dialog with a per-item message. All items sit in one Object list. getItemViewType
 * maps an item's class to a layout id, onCreateViewHolder inflates that id and picks the holder,
 * and onBindViewHolder casts the item to the class its holder expects. The three methods must
 * agree: a class handled in one and not the others ends in IllegalStateException or
 * ClassCastException. Items enter only through addSellItem and addBlockedItem, and clear empties
 * the list.
 */
package com.belsavik.mobilebenefits.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.belsavik.mobilebenefits.bel.R;
import com.belsavik.mobilebenefits.util.CurrencyFormatter;
import com.belsavik.mobilebenefits.util.ThemeViewHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class OneTimeTransferSellCustomAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holds both item classes in display order. The element type is Object so that both kinds
     * share one position sequence.
     */
    private List<Object> items = new ArrayList<>();

    /**
     * Private, so only the two typed adders can reach it, which keeps the list to the two known
     * classes. A fourth row is notified at position 3.
     */
    private void addItem(Object item) {
        items.add(item);
        notifyItemInserted(items.size() - 1);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void addBlockedItem(SellBlockedItem item) {
        addItem(item);
    }

    public void addSellItem(SellItem item) {
        addItem(item);
    }

    // The layout resource id doubles as the view type
    @Override
    public int getItemViewType(int position) {
        // For example, a SellItem at position 0 yields the amount layout id and a SellBlockedItem
        // at position 1 yields the blocked one. A null passed to either adder matches neither
        // check and reaches the throw.
        Object item = items.get(position);
        if (item instanceof SellItem) {
            return R.layout.item_investmentsonetimetransfersellcustom;
        } else if (item instanceof SellBlockedItem) {
            return R.layout.item_investmentsonetimetransfersellcustomblocked;
        }
        throw new IllegalStateException("Unexpected position: " + position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view is inflated before the checks, so a view type with no matching layout is
        // inflated and then rejected. (The app's R ids are not constants, so they can't be cases.)
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        // Layout ids are plain ints, so == compares them directly.
        if (viewType == R.layout.item_investmentsonetimetransfersellcustom) {
            return new SellViewHolder(view);
        } else if (viewType == R.layout.item_investmentsonetimetransfersellcustomblocked) {
            return new SellBlockedViewHolder(view);
        }
        throw new IllegalStateException("Unexpected viewType: " + viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The holder was created for this position's view type, so the item's class matches the
        // cast chosen below.
        Object item = items.get(position);
        // A holder of any other class would stay unbound, but onCreateViewHolder only ever returns
        // these two.
        if (viewHolder instanceof SellViewHolder) {
            ((SellViewHolder) viewHolder).bind((SellItem) item);
        } else if (viewHolder instanceof SellBlockedViewHolder) {
            ((SellBlockedViewHolder) viewHolder).bind((SellBlockedItem) item);
        }
    }

    public void clear() {
        items.clear();
        // With no per-row range given, the whole data set is reported as changed.
        notifyDataSetChanged();
    }

    private static class SellViewHolder extends RecyclerView.ViewHolder {

        private View rootView;
        private TextView fundNameView;
        private TextView currentBalanceView;
        private TextView sellDollarAmountView;
        private TextView sellDollarAmountLabelView;

        private SellViewHolder(View view) {
            super(view);
            // The root view is kept so bind can attach the item's listener to the whole row.
            rootView = view;
            fundNameView = view.findViewById(R.id.textview_investmentsonetimetransfersellcustomitem_fundname);
            currentBalanceView = view.findViewById(R.id.textview_investmentsonetimetransfersellcustomitem_currentbalance);
            sellDollarAmountView = view.findViewById(R.id.textview_investmentsonetimetransfersellcustomitem_selldollaramount);
            sellDollarAmountLabelView = view.findViewById(R.id.textview_investmentsonetimetransfersellcustomitem_selldollaramountlabel);
        }

        /**
         * Writes every view on each call, because the holder may have shown another SellItem
         * before.
         */
        private void bind(SellItem item) {
            fundNameView.setText(item.fundName);
            ThemeViewHelper.tintPrimaryText(fundNameView);
            currentBalanceView.setText(item.currentBalance);
            ThemeViewHelper.tintSecondaryText(currentBalanceView);
            sellDollarAmountView.setText(CurrencyFormatter.format(item.sellDollarAmount));
            ThemeViewHelper.tintSecondaryText(sellDollarAmountView);
            sellDollarAmountLabelView.setText(item.sellDollarAmountLabel);
            ThemeViewHelper.tintSecondaryText(sellDollarAmountLabelView);
            // Replaces the previous item's listener on a reused row. A null listener leaves the
            // row with none.
            rootView.setOnClickListener(item.onClickListener);
        }
    }

    /**
     * Fields are set only in the constructor and read by the nested holder. The amount is
     * formatted only at bind time.
     */
    public static class SellItem {
        private String fundName;
        private String currentBalance;
        private BigDecimal sellDollarAmount;
        private String sellDollarAmountLabel;
        private View.OnClickListener onClickListener;

        public SellItem(String fundName,
                        String currentBalance,
                        BigDecimal sellDollarAmount,
                        String sellDollarAmountLabel,
                        View.OnClickListener onClickListener) {
            this.fundName = fundName;
            this.currentBalance = currentBalance;
            this.sellDollarAmount = sellDollarAmount;
            this.sellDollarAmountLabel = sellDollarAmountLabel;
            this.onClickListener = onClickListener;
        }
    }

    /**
     * Has no amount views. In their place is a button that opens a dialog built from the item's
     * message.
     */
    private static class SellBlockedViewHolder extends RecyclerView.ViewHolder {

        private View rootView;
        private TextView fundNameView;
        private TextView currentBalanceView;
        private MaterialButton blockedButton;

        private SellBlockedViewHolder(View view) {
            super(view);
            rootView = view;
            // Ids are looked up once per holder and reused across binds.
            fundNameView = view.findViewById(R.id.textview_investmentsonetimetransfersellcustomblockeditem_fundname);
            currentBalanceView = view.findViewById(R.id.textview_investmentsonetimetransfersellcustomblockeditem_currentbalance);
            blockedButton = view.findViewById(R.id.button_investmentsonetimetransfersellcustomblockeditem_blocked);
        }

        private void bind(SellBlockedItem item) {
            fundNameView.setText(item.fundName);
            ThemeViewHelper.tintPrimaryText(fundNameView);
            currentBalanceView.setText(item.currentBalance);
            ThemeViewHelper.tintSecondaryText(currentBalanceView);
            ThemeViewHelper.tintMaterialButton(blockedButton);
            // A fresh listener is set on each bind and captures this item, so a reused row's
            // button shows the message of the item bound last.
            blockedButton.setOnClickListener(view -> {
                // Display a Popup
                AlertDialog.Builder builder = new AlertDialog.Builder(rootView.getContext());
                // The builder takes the row's context, which came from the parent during
                // inflation. The title is a fixed string resource and only the message varies per
                // item.
                builder.setTitle(R.string.investmentsonetimetransfersellcustomblockeditem_blockedpopuptitle);
                builder.setMessage(item.popupMessage);
                // The listener is empty because the dialog dismisses itself when a button is
                // pressed.
                builder.setPositiveButton(android.R.string.ok, (dialog, id) -> {
                    // Do Nothing, just exit the dialog
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            });
            // The row's own listener is separate from the button's. Taps on the button reach the
            // button's listener.
            rootView.setOnClickListener(item.onClickListener);
        }
    }

    /**
     * Carries a popupMessage and no amount. Its fields are set only by the constructor.
     */
    public static class SellBlockedItem {
        private String fundName;
        private String currentBalance;
        private String popupMessage;
        private View.OnClickListener onClickListener;

        public SellBlockedItem(String fundName,
                               String currentBalance,
                               String popupMessage,
                               View.OnClickListener onClickListener) {
            this.fundName = fundName;
            this.currentBalance = currentBalance;
            this.popupMessage = popupMessage;
            this.onClickListener = onClickListener;
        }
    }
}

/*
 * Feeds a RecyclerView a mixed list of two row kinds for buy transfers. Ordinary rows show a fund
 * name, a balance string and a formatted dollar amount. Blocked rows replace the amount with a
 * button that opens a dialog. Rows are appended one at a time through the two typed add methods
 * and dropped all at once by clearItems; no single row is ever edited or removed. Because the list
 * holds plain Objects, getItemViewType maps each row's class to a layout id, onCreateViewHolder
 * inflates that id and picks the matching holder, and onBindViewHolder casts the row back for that
 * holder's bind.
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

public class DollarToDollarBuyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holds both row classes in insertion order. Only the two typed add methods fill it, which
     * keeps the exception branches unreachable for non-null rows; a null row would be stored and
     * make getItemViewType throw for its position.
     */
    private List<Object> items = new ArrayList<>();

    /**
     * Reports only the one new position, size minus one, so the list animates a single insertion
     * instead of rebinding everything; with 3 rows present the new row lands at index 3.
     */
    private void addItem(Object item) {
        items.add(item);
        notifyItemInserted(items.size() - 1);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The typed parameter is what restricts the list to the two row classes the adapter can
     * render.
     */
    public void addBlockedItem(DollarToDollarBuyBlockedItem item) {
        addItem(item);
    }

    /**
     * Same path as addBlockedItem; the row kinds can be interleaved in any order.
     */
    public void addDollarItem(DollarToDollarBuyItem item) {
        addItem(item);
    }

    // The layout resource id doubles as the view type.
    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);
        // The row's class alone decides the layout, so the same position always yields the same
        // view type until the list is cleared.
        if (item instanceof DollarToDollarBuyItem) {
            return R.layout.item_investmentstransferdollartodollarbuy;
        } else if (item instanceof DollarToDollarBuyBlockedItem) {
            return R.layout.item_investmentstransferdollartodollarbuyblocked;
        } else {
            throw new IllegalStateException("Unexpected position: " + position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type is used directly as the layout to inflate, which works because
        // getItemViewType only ever returns layout ids. Passing false leaves attaching the view to
        // the RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        // Each layout is paired with the holder whose constructor looks up that layout's view ids.
        if (viewType == R.layout.item_investmentstransferdollartodollarbuy) {
            return new DollarToDollarBuyViewHolder(view);
        } else if (viewType == R.layout.item_investmentstransferdollartodollarbuyblocked) {
            return new DollarToDollarBuyBlockedViewHolder(view);
        } else {
            throw new IllegalStateException("Unexpected viewType: " + viewType);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        Object item = items.get(position);
        // The holder was created for this position's view type, so each cast matches the row's
        // class; a holder of any other class is left untouched.
        if (viewHolder instanceof DollarToDollarBuyViewHolder) {
            ((DollarToDollarBuyViewHolder) viewHolder).bind((DollarToDollarBuyItem) item);
        } else if (viewHolder instanceof DollarToDollarBuyBlockedViewHolder) {
            ((DollarToDollarBuyBlockedViewHolder) viewHolder).bind((DollarToDollarBuyBlockedItem) item);
        }
    }

    public void clearItems() {
        // Empties the list and forces a full rebind, because no per-row removal is reported here.
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Holder for ordinary rows; it looks its four text views up once at creation so each rebind
     * only sets text, tint and the listener.
     */
    private static class DollarToDollarBuyViewHolder extends RecyclerView.ViewHolder {

        private View rootView;

        private TextView fundNameView;

        private TextView currentBalanceView;

        private TextView buyAmountView;

        private TextView buyAmountLabelView;

        private DollarToDollarBuyViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            this.fundNameView = rootView.findViewById(R.id.textview_investmentstransferdollartodollarbuyitem_fundname);
            this.currentBalanceView = rootView.findViewById(R.id.textview_investmentstransferdollartodollarbuyitem_currentbalance);
            this.buyAmountView = rootView.findViewById(R.id.textview_investmentstransferdollartodollarbuyitem_buydollaramount);
            this.buyAmountLabelView = rootView.findViewById(R.id.textview_investmentstransferdollartodollarbuyitem_buydollaramountlabel);
        }

        /**
         * Runs again each time a recycled holder is reused, so every view is set again, including
         * the listener, or the row would show the previous row's values.
         */
        private void bind(DollarToDollarBuyItem item) {
            fundNameView.setText(item.fundName);
            ThemeViewHelper.tintPrimaryText(fundNameView);
            currentBalanceView.setText(item.currentBalance);
            ThemeViewHelper.tintSecondaryText(currentBalanceView);
            // The amount is kept as a BigDecimal and formatted only here, whereas the balance is
            // shown exactly as the string given.
            buyAmountView.setText(CurrencyFormatter.format(item.buyAmount));
            ThemeViewHelper.tintSecondaryText(buyAmountView);
            buyAmountLabelView.setText(item.buyAmountLabel);
            ThemeViewHelper.tintSecondaryText(buyAmountLabelView);
            // A null listener in the row replaces any listener left from an earlier binding.
            rootView.setOnClickListener(item.onClickListener);
        }
    }

    /**
     * Holder for blocked rows, with no amount views; its button's dialog text comes from the row
     * bound last.
     */
    private static class DollarToDollarBuyBlockedViewHolder extends RecyclerView.ViewHolder {

        private View rootView;

        private TextView fundNameView;

        private TextView currentBalanceView;

        private MaterialButton blockedButton;

        private DollarToDollarBuyBlockedViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            this.fundNameView = rootView.findViewById(R.id.textview_investmentstransferdollartodollarbuyblockeditem_fundname);
            this.currentBalanceView = rootView.findViewById(R.id.textview_investmentstransferdollartodollarbuyblockeditem_currentbalance);
            this.blockedButton = rootView.findViewById(R.id.button_investmentstransferdollartodollarbuyblockeditem_blocked);
        }

        private void bind(DollarToDollarBuyBlockedItem item) {
            fundNameView.setText(item.fundName);
            ThemeViewHelper.tintPrimaryText(fundNameView);
            currentBalanceView.setText(item.currentBalance);
            ThemeViewHelper.tintSecondaryText(currentBalanceView);
            ThemeViewHelper.tintMaterialButton(blockedButton);
            // Explains in a popup why the fund is blocked.
            blockedButton.setOnClickListener(v -> {
                // The dialog is built from the root view's context at tap time. The lambda
                // captures the item from this bind call, so rebinding replaces both the listener
                // and the message.
                final AlertDialog.Builder builder = new AlertDialog.Builder(rootView.getContext());
                builder.setTitle(R.string.investmentstransferdollartodollarbuyblockeditem_blockedpopuptitle);
                builder.setMessage(item.popupMessage);
                // The handler is empty because the positive button dismisses the dialog by itself.
                builder.setPositiveButton(android.R.string.ok, (dialogInterface, i) -> { });
                builder.create().show();
            });
            // Taps on the row and on the button go to separate listeners; the row listener is
            // supplied by the item.
            rootView.setOnClickListener(item.onClickListener);
        }
    }

    /**
     * Row data for an ordinary row. Its fields are set only in the constructor and are read
     * directly by the holder nested in the same adapter.
     */
    public static class DollarToDollarBuyItem {

        private String fundName;

        private String currentBalance;

        private BigDecimal buyAmount;

        private String buyAmountLabel;

        /**
         * Attached to the whole row on each bind; it may be null.
         */
        private View.OnClickListener onClickListener;

        public DollarToDollarBuyItem(String fundName, String currentBalance, BigDecimal buyAmount, String buyAmountLabel, View.OnClickListener onClickListener) {
            this.fundName = fundName;
            this.currentBalance = currentBalance;
            this.buyAmount = buyAmount;
            this.buyAmountLabel = buyAmountLabel;
            this.onClickListener = onClickListener;
        }
    }

    /**
     * Row data for a blocked row. popupMessage is read only when the button is tapped, not during
     * bind.
     */
    public static class DollarToDollarBuyBlockedItem {

        private String fundName;

        private String currentBalance;

        private String popupMessage;

        private View.OnClickListener onClickListener;

        public DollarToDollarBuyBlockedItem(String fundName, String currentBalance, String popupMessage, View.OnClickListener onClickListener) {
            this.fundName = fundName;
            this.currentBalance = currentBalance;
            this.popupMessage = popupMessage;
            this.onClickListener = onClickListener;
        }
    }
}

/*
 * Feeds a RecyclerView a mixed list of two row kinds for sell transfers. Ordinary rows show a fund
 * name, a balance string and a formatted sell amount. Blocked rows replace the amount with a
 * button that opens a dialog. Rows are appended one at a time by the typed add methods and removed
 * together by clearItems. getItemViewType turns each stored Object's class into a layout id,
 * onCreateViewHolder inflates that id and chooses the holder, and onBindViewHolder casts the row
 * to the class that holder binds.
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

public class DollarToDollarSellAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Stores both row classes in insertion order. Only the typed add methods write to it, which
     * keeps the exception branches unreachable unless a null row is added.
     */
    private List<Object> items = new ArrayList<>();

    /**
     * Signals only the appended index; with 5 rows already present, position 5 is inserted and
     * nothing else is rebound.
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
     * Accepting only the blocked row class keeps unsupported objects out of the list.
     */
    public void addBlockedItem(DollarToDollarSellBlockedItem item) {
        addItem(item);
    }

    /**
     * Shares addItem with addBlockedItem, so the two kinds keep the order in which they were
     * added.
     */
    public void addDollarItem(DollarToDollarSellItem item) {
        addItem(item);
    }

    // The layout resource id doubles as the view type.
    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);
        // The stored class decides the layout; a null or foreign object reaches the exception
        // naming its position.
        if (item instanceof DollarToDollarSellItem) {
            return R.layout.item_investmentstransferdollartodollarsell;
        } else if (item instanceof DollarToDollarSellBlockedItem) {
            return R.layout.item_investmentstransferdollartodollarsellblocked;
        } else {
            throw new IllegalStateException("Unexpected position: " + position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Relies on view types being layout ids, so the view type itself is the resource to
        // inflate; the view is not attached to the parent here.
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        // Matches each layout to the holder that knows that layout's view ids.
        if (viewType == R.layout.item_investmentstransferdollartodollarsell) {
            return new DollarToDollarSellViewHolder(view);
        } else if (viewType == R.layout.item_investmentstransferdollartodollarsellblocked) {
            return new DollarToDollarSellBlockedViewHolder(view);
        } else {
            throw new IllegalStateException("Unexpected viewType: " + viewType);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        Object item = items.get(position);
        // The casts hold because the holder class came from this position's view type; any other
        // holder class is skipped without binding.
        if (viewHolder instanceof DollarToDollarSellViewHolder) {
            ((DollarToDollarSellViewHolder) viewHolder).bind((DollarToDollarSellItem) item);
        } else if (viewHolder instanceof DollarToDollarSellBlockedViewHolder) {
            ((DollarToDollarSellBlockedViewHolder) viewHolder).bind((DollarToDollarSellBlockedItem) item);
        }
    }

    /**
     * Drops every row and asks for a full redraw, since no removal range is reported.
     */
    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Holder for ordinary sell rows; the four text views are found once, when the holder is
     * created.
     */
    private static class DollarToDollarSellViewHolder extends RecyclerView.ViewHolder {

        private View rootView;

        private TextView fundNameView;

        private TextView currentBalanceView;

        private TextView sellAmountView;

        private TextView sellAmountLabelView;

        private DollarToDollarSellViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            this.fundNameView = rootView.findViewById(R.id.textview_investmentstransferdollartodollarsellitem_fundname);
            this.currentBalanceView = rootView.findViewById(R.id.textview_investmentstransferdollartodollarsellitem_currentbalance);
            this.sellAmountView = rootView.findViewById(R.id.textview_investmentstransferdollartodollarsellitem_selldollaramount);
            this.sellAmountLabelView = rootView.findViewById(R.id.textview_investmentstransferdollartodollarsellitem_selldollaramountlabel);
        }

        /**
         * Called on every reuse of the holder, so it overwrites all text, tints and the click
         * listener rather than only changed fields.
         */
        private void bind(DollarToDollarSellItem item) {
            fundNameView.setText(item.fundName);
            ThemeViewHelper.tintPrimaryText(fundNameView);
            currentBalanceView.setText(item.currentBalance);
            ThemeViewHelper.tintSecondaryText(currentBalanceView);
            // Only the sell amount goes through CurrencyFormatter; the balance and label are shown
            // as given.
            sellAmountView.setText(CurrencyFormatter.format(item.sellAmount));
            ThemeViewHelper.tintSecondaryText(sellAmountView);
            sellAmountLabelView.setText(item.sellAmountLabel);
            ThemeViewHelper.tintSecondaryText(sellAmountLabelView);
            // Setting the item's listener, null included, removes the listener from any previous
            // row bound to this holder.
            rootView.setOnClickListener(item.onClickListener);
        }
    }

    /**
     * Holder for blocked sell rows, with a button in place of the amount views.
     */
    private static class DollarToDollarSellBlockedViewHolder extends RecyclerView.ViewHolder {

        private View rootView;

        private TextView fundNameView;

        private TextView currentBalanceView;

        private MaterialButton blockedButton;

        private DollarToDollarSellBlockedViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            this.fundNameView = rootView.findViewById(R.id.textview_investmentstransferdollartodollarsellblockeditem_fundname);
            this.currentBalanceView = rootView.findViewById(R.id.textview_investmentstransferdollartodollarsellblockeditem_currentbalance);
            this.blockedButton = rootView.findViewById(R.id.button_investmentstransferdollartodollarsellblockeditem_blocked);
        }

        private void bind(DollarToDollarSellBlockedItem item) {
            fundNameView.setText(item.fundName);
            ThemeViewHelper.tintPrimaryText(fundNameView);
            currentBalanceView.setText(item.currentBalance);
            ThemeViewHelper.tintSecondaryText(currentBalanceView);
            ThemeViewHelper.tintMaterialButton(blockedButton);
            // Explains in a popup why the fund is blocked.
            blockedButton.setOnClickListener(v -> {
                // The builder uses the row's context when tapped. The message is taken from the
                // item captured by this bind, so a rebind replaces it.
                final AlertDialog.Builder builder = new AlertDialog.Builder(rootView.getContext());
                builder.setTitle(R.string.investmentstransferdollartodollarsellblockeditem_blockedpopuptitle);
                builder.setMessage(item.popupMessage);
                // No action is needed on OK; the positive button already dismisses the dialog.
                builder.setPositiveButton(android.R.string.ok, (dialogInterface, i) -> { });
                builder.create().show();
            });
            // The whole row keeps its own listener from the item, separate from the button's
            // dialog handler.
            rootView.setOnClickListener(item.onClickListener);
        }
    }

    /**
     * Ordinary sell row data, set once through the constructor and read directly by the nested
     * holder.
     */
    public static class DollarToDollarSellItem {

        private String fundName;

        private String currentBalance;

        /**
         * Kept unformatted until bind passes it to CurrencyFormatter.format.
         */
        private BigDecimal sellAmount;

        private String sellAmountLabel;

        private View.OnClickListener onClickListener;

        public DollarToDollarSellItem(String fundName, String currentBalance, BigDecimal sellAmount, String sellAmountLabel, View.OnClickListener onClickListener) {
            this.fundName = fundName;
            this.currentBalance = currentBalance;
            this.sellAmount = sellAmount;
            this.sellAmountLabel = sellAmountLabel;
            this.onClickListener = onClickListener;
        }
    }

    /**
     * Blocked sell row data. popupMessage is read only when the button is tapped.
     */
    public static class DollarToDollarSellBlockedItem {

        private String fundName;

        private String currentBalance;

        private String popupMessage;

        private View.OnClickListener onClickListener;

        public DollarToDollarSellBlockedItem(String fundName, String currentBalance, String popupMessage, View.OnClickListener onClickListener) {
            this.fundName = fundName;
            this.currentBalance = currentBalance;
            this.popupMessage = popupMessage;
            this.onClickListener = onClickListener;
        }
    }
}

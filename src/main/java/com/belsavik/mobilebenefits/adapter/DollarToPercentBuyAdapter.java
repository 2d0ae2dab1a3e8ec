/*
 * Feeds a RecyclerView a mixed list of two row kinds for buy transfers expressed as a percent.
 * Ordinary rows show a fund name, a balance string and an integer percent formatted for display.
 * Blocked rows replace the percent with a button that opens a dialog. Rows are appended through
 * the typed add methods and cleared all at once. The view type for a position is the layout id
 * chosen from the row's class; onCreateViewHolder inflates that id and picks the holder, and
 * onBindViewHolder casts the row for that holder.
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

import java.util.ArrayList;
import java.util.List;

public class DollarToPercentBuyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Keeps both row classes in the order added. Only the typed add methods fill it, so only a
     * null row can reach the exception branches.
     */
    private List<Object> items = new ArrayList<>();

    /**
     * Reports one insertion at the last index; adding to an empty list inserts at position 0.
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
     * The parameter type limits the list to a class the adapter can lay out.
     */
    public void addBlockedItem(DollarToPercentBuyBlockedItem item) {
        addItem(item);
    }

    /**
     * Named for dollar rows although it takes the percent row class; it appends just like
     * addBlockedItem.
     */
    public void addDollarItem(DollarToPercentBuyItem item) {
        addItem(item);
    }

    // The layout resource id doubles as the view type.
    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);
        // The row's class picks the layout; anything else, null included, throws with the
        // position.
        if (item instanceof DollarToPercentBuyItem) {
            return R.layout.item_investmentstransferdollartopercentbuy;
        } else if (item instanceof DollarToPercentBuyBlockedItem) {
            return R.layout.item_investmentstransferdollartopercentbuyblocked;
        } else {
            throw new IllegalStateException("Unexpected position: " + position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type is a layout id, so it can be inflated directly; false leaves attaching the
        // view to the RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        // Each layout gets the holder whose constructor finds that layout's view ids.
        if (viewType == R.layout.item_investmentstransferdollartopercentbuy) {
            return new DollarToPercentBuyViewHolder(view);
        } else if (viewType == R.layout.item_investmentstransferdollartopercentbuyblocked) {
            return new DollarToPercentBuyBlockedViewHolder(view);
        } else {
            throw new IllegalStateException("Unexpected viewType: " + viewType);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        Object item = items.get(position);
        // The holder was created for this position's view type, so the casts match the row; an
        // unexpected holder is skipped.
        if (viewHolder instanceof DollarToPercentBuyViewHolder) {
            ((DollarToPercentBuyViewHolder) viewHolder).bind((DollarToPercentBuyItem) item);
        } else if (viewHolder instanceof DollarToPercentBuyBlockedViewHolder) {
            ((DollarToPercentBuyBlockedViewHolder) viewHolder).bind((DollarToPercentBuyBlockedItem) item);
        }
    }

    /**
     * Clears everything and requests a full rebind instead of reporting removals row by row.
     */
    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Holder for ordinary percent rows; it looks its views up once so rebinds only set values.
     */
    private static class DollarToPercentBuyViewHolder extends RecyclerView.ViewHolder {

        private View rootView;

        private TextView fundNameView;

        private TextView currentBalanceView;

        private TextView buyPercentView;

        private TextView buyPercentLabelView;

        private DollarToPercentBuyViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            this.fundNameView = rootView.findViewById(R.id.textview_investmentstransferdollartopercentbuyitem_fundname);
            this.currentBalanceView = rootView.findViewById(R.id.textview_investmentstransferdollartopercentbuyitem_currentbalance);
            this.buyPercentView = rootView.findViewById(R.id.textview_investmentstransferdollartopercentbuyitem_buypercent);
            this.buyPercentLabelView = rootView.findViewById(R.id.textview_investmentstransferdollartopercentbuyitem_buypercentlabel);
        }

        /**
         * Holders are recycled, so each bind resets every text, tint and the listener for the new
         * row.
         */
        private void bind(DollarToPercentBuyItem item) {
            fundNameView.setText(item.fundName);
            ThemeViewHelper.tintPrimaryText(fundNameView);
            currentBalanceView.setText(item.currentBalance);
            ThemeViewHelper.tintSecondaryText(currentBalanceView);
            // The percent is stored as an int and becomes text only through
            // CurrencyFormatter.formatPercent.
            buyPercentView.setText(CurrencyFormatter.formatPercent(item.buyPercent));
            ThemeViewHelper.tintSecondaryText(buyPercentView);
            buyPercentLabelView.setText(item.buyPercentLabel);
            ThemeViewHelper.tintSecondaryText(buyPercentLabelView);
            // The row's listener, even a null one, replaces whatever a previous binding left.
            rootView.setOnClickListener(item.onClickListener);
        }
    }

    /**
     * Holder for blocked percent rows, showing a button instead of the percent.
     */
    private static class DollarToPercentBuyBlockedViewHolder extends RecyclerView.ViewHolder {

        private View rootView;

        private TextView fundNameView;

        private TextView currentBalanceView;

        private MaterialButton blockedButton;

        private DollarToPercentBuyBlockedViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            this.fundNameView = rootView.findViewById(R.id.textview_investmentstransferdollartopercentbuyblockeditem_fundname);
            this.currentBalanceView = rootView.findViewById(R.id.textview_investmentstransferdollartopercentbuyblockeditem_currentbalance);
            this.blockedButton = rootView.findViewById(R.id.button_investmentstransferdollartopercentbuyblockeditem_blocked);
        }

        private void bind(DollarToPercentBuyBlockedItem item) {
            fundNameView.setText(item.fundName);
            ThemeViewHelper.tintPrimaryText(fundNameView);
            currentBalanceView.setText(item.currentBalance);
            ThemeViewHelper.tintSecondaryText(currentBalanceView);
            ThemeViewHelper.tintMaterialButton(blockedButton);
            // Explains in a popup why the fund is blocked.
            blockedButton.setOnClickListener(v -> {
                // Built at tap time from the row's context. The message comes from the item
                // captured by this bind, so rebinding updates it.
                final AlertDialog.Builder builder = new AlertDialog.Builder(rootView.getContext());
                builder.setTitle(R.string.investmentstransferdollartopercentbuyblockeditem_blockedpopuptitle);
                builder.setMessage(item.popupMessage);
                // Empty handler; tapping OK dismisses the dialog without further action.
                builder.setPositiveButton(android.R.string.ok, (dialogInterface, i) -> { });
                builder.create().show();
            });
            // The row tap and the button tap are handled by separate listeners.
            rootView.setOnClickListener(item.onClickListener);
        }
    }

    /**
     * Ordinary percent row data, set only in the constructor and read directly by the nested
     * holder.
     */
    public static class DollarToPercentBuyItem {

        private String fundName;

        private String currentBalance;

        /**
         * A whole-number percent with no range check here; formatting happens at bind.
         */
        private int buyPercent;

        private String buyPercentLabel;

        private View.OnClickListener onClickListener;

        public DollarToPercentBuyItem(String fundName, String currentBalance, int buyPercent, String buyPercentLabel, View.OnClickListener onClickListener) {
            this.fundName = fundName;
            this.currentBalance = currentBalance;
            this.buyPercent = buyPercent;
            this.buyPercentLabel = buyPercentLabel;
            this.onClickListener = onClickListener;
        }
    }

    /**
     * Blocked percent row data. popupMessage is used only inside the button's dialog.
     */
    public static class DollarToPercentBuyBlockedItem {

        private String fundName;

        private String currentBalance;

        private String popupMessage;

        private View.OnClickListener onClickListener;

        public DollarToPercentBuyBlockedItem(String fundName, String currentBalance, String popupMessage, View.OnClickListener onClickListener) {
            this.fundName = fundName;
            this.currentBalance = currentBalance;
            this.popupMessage = popupMessage;
            this.onClickListener = onClickListener;
        }
    }
}

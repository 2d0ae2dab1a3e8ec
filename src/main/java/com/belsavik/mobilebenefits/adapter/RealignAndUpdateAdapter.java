/*
 * Shows a mixed list of two row kinds in one sequence. Percent rows pair a ready-made current
 * percent string with an int new percent passed through CurrencyFormatter.formatPercent. Blocked
 * rows carry a button that opens an alert dialog with a per-item message. Items sit in one Object
 * list. getItemViewType turns an item's class into a layout id, onCreateViewHolder inflates that
 * id and chooses the holder, and onBindViewHolder casts the item to the holder's class. Items come
 * in only through addRealignItem, which takes a RealignAndUpdateItem, and addBlockedItem, and
 * clear removes them all.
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

public class RealignAndUpdateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holds both item kinds in display order. Object lets them share one position sequence.
     */
    private List<Object> items = new ArrayList<>();

    /**
     * Private, so only the typed adders can add items, which keeps the list to the two known
     * classes. With four items, the fifth is notified at position 4.
     */
    private void addItem(Object item) {
        items.add(item);
        notifyItemInserted(items.size() - 1);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void addBlockedItem(RealignAndUpdateBlockedItem item) {
        addItem(item);
    }

    public void addRealignItem(RealignAndUpdateItem item) {
        addItem(item);
    }

    // The layout resource id doubles as the view type
    @Override
    public int getItemViewType(int position) {
        // Keep these checks in step with those in onCreateViewHolder. A new item class needs
        // a branch here, a case there and a matching holder.
        Object item = items.get(position);
        // For example, a RealignAndUpdateItem at position 0 gives the percent layout id and a
        // RealignAndUpdateBlockedItem at position 1 gives the blocked one. A null item from either
        // adder fails both checks and throws.
        if (item instanceof RealignAndUpdateItem) {
            return R.layout.item_investmentsrealignandupdate;
        } else if (item instanceof RealignAndUpdateBlockedItem) {
            return R.layout.item_investmentsrealignandupdateblocked;
        }
        throw new IllegalStateException("Unexpected position: " + position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout is inflated before the type is checked, so an unknown type is inflated
        // first and then rejected.
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        // Layout ids are plain ints compared with ==.
        if (viewType == R.layout.item_investmentsrealignandupdate) {
            return new RealignAndUpdateViewHolder(view);
        } else if (viewType == R.layout.item_investmentsrealignandupdateblocked) {
            return new RealignAndUpdateBlockedViewHolder(view);
        } else {
            throw new IllegalStateException("Unexpected viewType: " + viewType);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The item's class fixed the view type, and the view type fixed the holder, so the cast
        // below matches.
        Object item = items.get(position);
        // Any other holder class would be skipped, but onCreateViewHolder returns only these two.
        if (viewHolder instanceof RealignAndUpdateViewHolder) {
            ((RealignAndUpdateViewHolder) viewHolder).bind((RealignAndUpdateItem) item);
        } else if (viewHolder instanceof RealignAndUpdateBlockedViewHolder) {
            ((RealignAndUpdateBlockedViewHolder) viewHolder).bind((RealignAndUpdateBlockedItem) item);
        }
    }

    public void clear() {
        items.clear();
        // Removal of every row is reported as a whole-data change, since no range is given.
        notifyDataSetChanged();
    }

    private static class RealignAndUpdateViewHolder extends RecyclerView.ViewHolder {

        private View rootView;
        private TextView fundNameView;
        private TextView currentPercentView;
        private TextView newPercentView;
        private TextView newPercentLabelView;

        private RealignAndUpdateViewHolder(View view) {
            super(view);
            // The root view is kept so that the item's listener applies to the whole row.
            rootView = view;
            fundNameView = view.findViewById(R.id.textview_investmentsrealignandupdateitem_fundname);
            currentPercentView = view.findViewById(R.id.textview_investmentsrealignandupdateitem_currentpercent);
            newPercentView = view.findViewById(R.id.textview_investmentsrealignandupdateitem_newpercent);
            newPercentLabelView = view.findViewById(R.id.textview_investmentsrealignandupdateitem_newpercentlabel);
        }

        /**
         * Sets every view on each bind, since a reused holder still shows its previous item.
         */
        private void bind(RealignAndUpdateItem item) {
            fundNameView.setText(item.fundName);
            ThemeViewHelper.tintPrimaryText(fundNameView);
            currentPercentView.setText(item.currentPercent);
            ThemeViewHelper.tintSecondaryText(currentPercentView);
            // The int newPercent is formatted at bind time, while currentPercent is shown as the
            // string passed in.
            newPercentView.setText(CurrencyFormatter.formatPercent(item.newPercent));
            ThemeViewHelper.tintSecondaryText(newPercentView);
            newPercentLabelView.setText(item.newPercentLabel);
            ThemeViewHelper.tintSecondaryText(newPercentLabelView);
            // Overwrites the previous item's listener on a reused row. A null listener leaves the
            // row with none.
            rootView.setOnClickListener(item.onClickListener);
        }
    }

    /**
     * Fields are set only by the constructor and read directly by the nested holder.
     */
    public static class RealignAndUpdateItem {
        private String fundName;
        private String currentPercent;
        private int newPercent;
        private String newPercentLabel;
        private View.OnClickListener onClickListener;

        public RealignAndUpdateItem(String fundName,
                                    String currentPercent,
                                    int newPercent,
                                    String newPercentLabel,
                                    View.OnClickListener onClickListener) {
            this.fundName = fundName;
            this.currentPercent = currentPercent;
            this.newPercent = newPercent;
            this.newPercentLabel = newPercentLabel;
            this.onClickListener = onClickListener;
        }
    }

    /**
     * Has no new percent views. Its button opens a dialog with the item's message instead.
     */
    private static class RealignAndUpdateBlockedViewHolder extends RecyclerView.ViewHolder {

        private View rootView;
        private TextView fundNameView;
        private TextView currentPercentView;
        private MaterialButton blockedButton;

        private RealignAndUpdateBlockedViewHolder(View view) {
            super(view);
            rootView = view;
            fundNameView = view.findViewById(R.id.textview_investmentsrealignandupdateblockeditem_fundname);
            currentPercentView = view.findViewById(R.id.textview_investmentsrealignandupdateblockeditem_currentpercent);
            blockedButton = view.findViewById(R.id.button_investmentsrealignandupdateblockeditem_blocked);
        }

        private void bind(RealignAndUpdateBlockedItem item) {
            fundNameView.setText(item.fundName);
            ThemeViewHelper.tintPrimaryText(fundNameView);
            currentPercentView.setText(item.currentPercent);
            ThemeViewHelper.tintSecondaryText(currentPercentView);
            ThemeViewHelper.tintMaterialButton(blockedButton);
            // Each bind sets a new listener that captures this item, so a reused row never shows
            // an earlier item's message.
            blockedButton.setOnClickListener(view -> {
                // Display a Popup
                AlertDialog.Builder builder = new AlertDialog.Builder(rootView.getContext());
                // The builder uses the row's context from inflation. The title is a fixed string
                // resource and the message comes from the item.
                builder.setTitle(R.string.investmentsrealignandupdateblockeditem_blockedpopuptitle);
                builder.setMessage(item.popupMessage);
                // The body is empty because pressing the button already dismisses the dialog.
                builder.setPositiveButton(android.R.string.ok, (dialog, id) -> {
                    // Do Nothing, just exit the dialog
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            });
            // Kept apart from the button's listener. A tap on the button goes to the button, and
            // other taps on the row go here.
            rootView.setOnClickListener(item.onClickListener);
        }
    }

    /**
     * Carries a popupMessage and no percent fields. All fields are set only in the constructor.
     */
    public static class RealignAndUpdateBlockedItem {
        private String fundName;
        private String currentPercent;
        private String popupMessage;
        private View.OnClickListener onClickListener;

        public RealignAndUpdateBlockedItem(String fundName,
                                           String currentPercent,
                                           String popupMessage,
                                           View.OnClickListener onClickListener) {
            this.fundName = fundName;
            this.currentPercent = currentPercent;
            this.popupMessage = popupMessage;
            this.onClickListener = onClickListener;
        }
    }
}

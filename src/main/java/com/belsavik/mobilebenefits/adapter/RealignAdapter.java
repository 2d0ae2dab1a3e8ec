/*
 * Shows a mixed list of percent rows and blocked rows in one sequence. Percent rows show a
 * ready-made current percent string beside an int new percent passed through
 * CurrencyFormatter.formatPercent. Blocked rows show a button that opens an alert dialog with a
 * per-item message. Items are stored as Object. getItemViewType maps an item's class to a layout
 * id, onCreateViewHolder inflates that id and chooses the holder, and onBindViewHolder casts the
 * item to match that holder. Callers add only through addRealignItem and addBlockedItem, which
 * keeps the list to two classes, and clear empties it.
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

public class RealignAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * One position sequence for both item kinds, which is why the element type is Object.
     */
    private List<Object> items = new ArrayList<>();

    /**
     * Private, so items enter only through the two typed adders. The new row's position is size
     * minus one: a third item is notified at position 2.
     */
    private void addItem(Object item) {
        items.add(item);
        notifyItemInserted(items.size() - 1);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void addBlockedItem(RealignBlockedItem item) {
        addItem(item);
    }

    public void addRealignItem(RealignItem item) {
        addItem(item);
    }

    // The layout resource id doubles as the view type
    @Override
    public int getItemViewType(int position) {
        // These branches must match the checks in onCreateViewHolder. Adding an item class needs a
        // branch here, a case there and a holder.
        Object item = items.get(position);
        // For example, a RealignItem yields the percent layout id and a RealignBlockedItem yields
        // the blocked one. A null item from either adder matches neither and reaches the throw.
        if (item instanceof RealignItem) {
            return R.layout.item_investmentsrealign;
        } else if (item instanceof RealignBlockedItem) {
            return R.layout.item_investmentsrealignblocked;
        }
        throw new IllegalStateException("Unexpected position: " + position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflation comes before the checks, so a view type with no case is inflated and then
        // thrown away by the exception.
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        // Layout ids are ints, so == is a direct comparison.
        if (viewType == R.layout.item_investmentsrealign) {
            return new RealignViewHolder(view);
        } else if (viewType == R.layout.item_investmentsrealignblocked) {
            return new RealignBlockedViewHolder(view);
        } else {
            throw new IllegalStateException("Unexpected viewType: " + viewType);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast below is safe because the holder's class was chosen from this same item's class
        // in getItemViewType.
        Object item = items.get(position);
        // A holder of another class would be left unbound, but onCreateViewHolder only makes these
        // two.
        if (viewHolder instanceof RealignViewHolder) {
            ((RealignViewHolder) viewHolder).bind((RealignItem) item);
        } else if (viewHolder instanceof RealignBlockedViewHolder) {
            ((RealignBlockedViewHolder) viewHolder).bind((RealignBlockedItem) item);
        }
    }

    public void clear() {
        items.clear();
        // No removal range is given, so the whole data set is reported as changed.
        notifyDataSetChanged();
    }

    private static class RealignViewHolder extends RecyclerView.ViewHolder {

        private View rootView;
        private TextView fundNameView;
        private TextView currentPercentView;
        private TextView newPercentView;
        private TextView newPercentLabelView;

        private RealignViewHolder(View view) {
            super(view);
            // The root view is kept so the item's listener covers the whole row.
            rootView = view;
            fundNameView = view.findViewById(R.id.textview_investmentsrealignitem_fundname);
            currentPercentView = view.findViewById(R.id.textview_investmentsrealignitem_currentpercent);
            newPercentView = view.findViewById(R.id.textview_investmentsrealignitem_newpercent);
            newPercentLabelView = view.findViewById(R.id.textview_investmentsrealignitem_newpercentlabel);
        }

        /**
         * Every view is rewritten on each call because the holder may be reused from another
         * RealignItem.
         */
        private void bind(RealignItem item) {
            fundNameView.setText(item.fundName);
            ThemeViewHelper.tintPrimaryText(fundNameView);
            currentPercentView.setText(item.currentPercent);
            ThemeViewHelper.tintSecondaryText(currentPercentView);
            // newPercent is a raw int formatted here, while currentPercent arrives already as
            // text.
            newPercentView.setText(CurrencyFormatter.formatPercent(item.newPercent));
            ThemeViewHelper.tintSecondaryText(newPercentView);
            newPercentLabelView.setText(item.newPercentLabel);
            ThemeViewHelper.tintSecondaryText(newPercentLabelView);
            // Replaces the listener from the row's previous item. A null listener leaves the row
            // with none.
            rootView.setOnClickListener(item.onClickListener);
        }
    }

    /**
     * Fields are set only in the constructor and read by the nested holder.
     */
    public static class RealignItem {
        private String fundName;
        private String currentPercent;
        private int newPercent;
        private String newPercentLabel;
        private View.OnClickListener onClickListener;

        public RealignItem(String fundName,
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
     * Shows no new percent. A button takes its place and opens a dialog built from the item's
     * message.
     */
    private static class RealignBlockedViewHolder extends RecyclerView.ViewHolder {

        private View rootView;
        private TextView fundNameView;
        private TextView currentPercentView;
        private MaterialButton blockedButton;

        private RealignBlockedViewHolder(View view) {
            super(view);
            rootView = view;
            fundNameView = view.findViewById(R.id.textview_investmentsrealignblockeditem_fundname);
            currentPercentView = view.findViewById(R.id.textview_investmentsrealignblockeditem_currentpercent);
            blockedButton = view.findViewById(R.id.button_investmentsrealignblockeditem_blocked);
        }

        private void bind(RealignBlockedItem item) {
            fundNameView.setText(item.fundName);
            ThemeViewHelper.tintPrimaryText(fundNameView);
            currentPercentView.setText(item.currentPercent);
            ThemeViewHelper.tintSecondaryText(currentPercentView);
            ThemeViewHelper.tintMaterialButton(blockedButton);
            // A fresh listener is set on each bind and captures this item, so a reused row's
            // button shows the latest item's message.
            blockedButton.setOnClickListener(view -> {
                // Display a Popup
                AlertDialog.Builder builder = new AlertDialog.Builder(rootView.getContext());
                // The dialog uses the row's context, taken from the parent at inflation. The title
                // is a fixed resource and only the message varies per item.
                builder.setTitle(R.string.investmentsrealignblockeditem_blockedpopuptitle);
                builder.setMessage(item.popupMessage);
                // The listener is empty because the dialog dismisses itself when its button is
                // pressed.
                builder.setPositiveButton(android.R.string.ok, (dialog, id) -> {
                    // Do Nothing, just exit the dialog
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            });
            // Taps on the button go to the button's listener. Other taps on the row go to this
            // one.
            rootView.setOnClickListener(item.onClickListener);
        }
    }

    /**
     * Carries a popupMessage in place of a new percent and label. Its fields are set only by the
     * constructor.
     */
    public static class RealignBlockedItem {
        private String fundName;
        private String currentPercent;
        private String popupMessage;
        private View.OnClickListener onClickListener;

        public RealignBlockedItem(String fundName,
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

package com.belsavik.mobilebenefits.adapter;

import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belsavik.mobilebenefits.activity.PdfActivity;
import com.belsavik.mobilebenefits.bel.R;
import com.belsavik.mobilebenefits.manager.DataLoader;
import com.belsavik.mobilebenefits.util.ImageCacheKeyFactory;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;

import java.util.ArrayList;
import java.util.List;

/**
 * The receipt organizer's grid: full-width section headers, and a cell per receipt with its
 * thumbnail (a placeholder for a PDF), a badge when it is used and its label.
 */
public class ReceiptOrganizerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<Item> items = new ArrayList<>();

    public void addItem(Item item) {
        items.add(item);
        notifyItemInserted(items.size() - 1);
    }

    public boolean isHeader(int position) {
        return items.get(position) instanceof ReceiptHeaderItem;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    // The layout resource id doubles as the view type
    @Override
    public int getItemViewType(int position) {
        return isHeader(position) ? R.layout.item_receiptorganizerheader : R.layout.item_receiptorganizer;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        if (viewType == R.layout.item_receiptorganizerheader) {
            return new HeaderViewHolder(view);
        }
        return new ReceiptViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) viewHolder).titleView.setText(((ReceiptHeaderItem) items.get(position)).title);
        } else {
            ((ReceiptViewHolder) viewHolder).bind((ReceiptItem) items.get(position));
        }
    }

    private static class HeaderViewHolder extends RecyclerView.ViewHolder {

        private final TextView titleView;

        private HeaderViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.textview_receiptorganizerheader_title);
        }
    }

    private static class ReceiptViewHolder extends RecyclerView.ViewHolder {

        private final ImageView thumbnailView;
        private final TextView usedView;
        private final TextView labelView;

        private ReceiptViewHolder(View view) {
            super(view);
            thumbnailView = view.findViewById(R.id.imageview_receiptorganizer_thumbnail);
            usedView = view.findViewById(R.id.textview_receiptorganizer_used);
            labelView = view.findViewById(R.id.textview_receiptorganizer_label);
        }

        private void bind(ReceiptItem item) {
            itemView.setOnClickListener(view -> item.onClick.run());
            usedView.setVisibility(item.isUsed ? View.VISIBLE : View.GONE);
            labelView.setText(item.label);
            labelView.setVisibility(TextUtils.isEmpty(item.label) ? View.GONE : View.VISIBLE);

            // A recycled cell may still be loading the image of the receipt it showed before.
            Glide.with(thumbnailView).clear(thumbnailView);
            if (PdfActivity.isPdfMediaType(item.contentType)) {
                thumbnailView.setImageResource(R.drawable.receiptorganizer_pdf);
                return;
            }
            DataLoader.getInstance().checkConnectivity(thumbnailView.getContext(), (accessToken, failed) -> {
                if (!failed) {
                    Glide.with(thumbnailView)
                            .load(new GlideUrl(item.uri.toString(), ImageCacheKeyFactory.create(thumbnailView.getContext(), accessToken).build()))
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(thumbnailView);
                }
            });
        }
    }

    /**
     * A row of the grid: a header or a receipt.
     */
    public abstract static class Item {
    }

    public static class ReceiptHeaderItem extends Item {

        private final String title;

        public ReceiptHeaderItem(String title) {
            this.title = title;
        }
    }

    public static class ReceiptItem extends Item {

        private final Uri uri;
        private final Runnable onClick;
        private final boolean isUsed;
        private final String label;
        private final String contentType;

        public ReceiptItem(Uri uri, Runnable onClick, boolean isUsed, String label, String contentType) {
            this.uri = uri;
            this.onClick = onClick;
            this.isUsed = isUsed;
            this.label = label;
            this.contentType = contentType;
        }
    }
}

/*
 * Fills one grid with two kinds of items, headers and receipt cells, told apart by their layout
 * id, which the base adapter also uses as the view type. isHeader lets code outside the adapter
 * pick out header positions. A receipt cell shows a fixed drawable for a PDF. For any other
 * receipt it first checks connectivity, then loads the image through Glide with request headers
 * built from the access token.
 */
package com.belsavik.mobilebenefits.adapter;

import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belsavik.mobilebenefits.activity.PdfActivity;
import com.belsavik.mobilebenefits.bel.R;
import com.belsavik.mobilebenefits.manager.DataLoader;
import com.belsavik.mobilebenefits.util.ImageCacheKeyFactory;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;

/**
 * The receipt organizer's grid: full-width section headers, and a cell per receipt with its
 * thumbnail (a placeholder for a PDF), a badge when it is used and its label.
 */
public class ReceiptOrganizerAdapter extends CardListAdapter<CardListAdapter.Item> {

    /**
     * Works because each layout id belongs to exactly one item kind; position must be within the
     * list, since getItemViewType reads the item directly.
     */
    public boolean isHeader(int position) {
        return getItemViewType(position) == R.layout.item_receiptorganizerheader;
    }

    public static class ReceiptHeaderItem implements CardListAdapter.Item {

        private final String title;

        public ReceiptHeaderItem(String title) {
            this.title = title;
        }

        @Override
        public int getLayout() {
            return R.layout.item_receiptorganizerheader;
        }

        @Override
        public void bind(View row) {
            ((TextView) row.findViewById(R.id.textview_receiptorganizerheader_title)).setText(title);
        }
    }

    public static class ReceiptItem implements CardListAdapter.Item {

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

        @Override
        public int getLayout() {
            return R.layout.item_receiptorganizer;
        }

        @Override
        public void bind(View row) {
            ImageView thumbnailView = row.findViewById(R.id.imageview_receiptorganizer_thumbnail);
            // onClick is run on every tap without a null check, so each ReceiptItem needs a
            // non-null Runnable.
            row.setOnClickListener(view -> onClick.run());
            row.findViewById(R.id.textview_receiptorganizer_used).setVisibility(isUsed ? View.VISIBLE : View.GONE);
            setOptionalText(row.findViewById(R.id.textview_receiptorganizer_label), label);

            // A recycled cell may still be loading the image of the receipt it showed before.
            Glide.with(thumbnailView).clear(thumbnailView);
            // A PDF gets the fixed drawable and no network request; the clear just above keeps an
            // earlier load from replacing it later.
            if (PdfActivity.isPdfMediaType(contentType)) {
                thumbnailView.setImageResource(R.drawable.receiptorganizer_pdf);
                return;
            }
            // The image is requested only when the check reports no failure; otherwise nothing is
            // loaded into the cell. The access token goes into the headers that
            // ImageCacheKeyFactory builds for the GlideUrl. DiskCacheStrategy.ALL keeps both the
            // fetched data and the decoded result on disk.
            DataLoader.getInstance().checkConnectivity(thumbnailView.getContext(), (accessToken, failed) -> {
                if (!failed) {
                    Glide.with(thumbnailView)
                            .load(new GlideUrl(uri.toString(), ImageCacheKeyFactory.create(thumbnailView.getContext(), accessToken).build()))
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(thumbnailView);
                }
            });
        }
    }
}

package com.belsavik.mobilebenefits.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belsavik.mobilebenefits.bel.R;
import com.belsavik.mobilebenefits.util.ThemeViewHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the dashboard's fund rows: a title, its percentage and a description, each row with its
 * own tap handler.
 */
public class ElectionsAdapter extends RecyclerView.Adapter<ElectionsAdapter.ElectionViewHolder> {

    private List<ElectionItem> items = new ArrayList<>();

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void add(ElectionItem item) {
        items.add(item);
        notifyItemInserted(items.size() - 1);
    }

    @Override
    public void onBindViewHolder(ElectionViewHolder viewHolder, int position) {
        viewHolder.bind(items.get(position));
    }

    @Override
    public ElectionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_investmentsdashboardfund, parent, false);
        return new ElectionViewHolder(view);
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    static class ElectionViewHolder extends RecyclerView.ViewHolder {

        private View rootView;
        private TextView titleView;
        private TextView percentageView;
        private TextView descriptionView;

        private ElectionViewHolder(View view) {
            super(view);
            rootView = view;
            titleView = view.findViewById(R.id.textview_investmentsdashboardfunditem_title);
            percentageView = view.findViewById(R.id.textview_investmentsdashboardfunditem_percentage);
            descriptionView = view.findViewById(R.id.textview_investmentsdashboardfunditem_description);
        }

        private void bind(ElectionItem item) {
            titleView.setText(item.title);
            ThemeViewHelper.tintPrimaryText(titleView);
            percentageView.setText(item.percentage);
            ThemeViewHelper.tintPrimaryText(percentageView);
            descriptionView.setText(item.description);
            ThemeViewHelper.tintSecondaryText(descriptionView);
            rootView.setOnClickListener(item.onClickListener);
        }
    }

    public static class ElectionItem {
        private String title;
        private String percentage;
        private String description;
        private View.OnClickListener onClickListener;

        public ElectionItem(String title, String percentage, String description, View.OnClickListener onClickListener) {
            this.title = title;
            this.percentage = percentage;
            this.description = description;
            this.onClickListener = onClickListener;
        }
    }
}

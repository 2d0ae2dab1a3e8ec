package com.belsavik.mobilebenefits.adapter;

import android.view.View;
import android.widget.TextView;

import com.belsavik.mobilebenefits.bel.R;

/**
 * The tasks card: one row per message (an optional title and its body, opening the message), or
 * a single text row when there are none.
 */
public class TaskListAdapter extends CardListAdapter<TaskListAdapter.TaskItem> {

    public static class TaskItem implements CardListAdapter.Item {
        private final String title;
        private final String body;
        private final View.OnClickListener onClickListener;

        public TaskItem(String title, String body, View.OnClickListener onClickListener) {
            this.title = title;
            this.body = body;
            this.onClickListener = onClickListener;
        }

        /**
         * The row shown instead of messages; it opens nothing.
         */
        public TaskItem(String text) {
            this(null, text, null);
        }

        @Override
        public int getLayout() {
            return onClickListener == null ? R.layout.item_homeempty : R.layout.item_hometask;
        }

        @Override
        public void bind(View row) {
            if (onClickListener == null) {
                ((TextView) row).setText(body);
                return;
            }
            setOptionalText(row.findViewById(R.id.textview_hometask_title), title);
            ((TextView) row.findViewById(R.id.textview_hometask_body)).setText(body);
            row.setOnClickListener(onClickListener);
        }
    }
}

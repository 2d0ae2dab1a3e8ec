package com.belsavik.mobilebenefits.adapter;

import android.view.View;
import android.widget.TextView;

import com.belsavik.mobilebenefits.bel.R;

/**
 * The accounts card: one row per account (name, balance and a detail line, opening the account),
 * or a single text row when the member has none.
 */
public class AccountListAdapter extends CardListAdapter<AccountListAdapter.AccountItem> {

    public static class AccountItem implements CardListAdapter.Item {
        private final String name;
        private final String value;
        private final String detail;
        private final View.OnClickListener onClickListener;

        public AccountItem(String name, String value, String detail, View.OnClickListener onClickListener) {
            this.name = name;
            this.value = value;
            this.detail = detail;
            this.onClickListener = onClickListener;
        }

        /**
         * The row shown instead of accounts; it opens nothing.
         */
        public AccountItem(String text) {
            this(text, null, null, null);
        }

        @Override
        public int getLayout() {
            return onClickListener == null ? R.layout.item_homeempty : R.layout.item_homeaccount;
        }

        @Override
        public void bind(View row) {
            if (onClickListener == null) {
                ((TextView) row).setText(name);
                return;
            }
            ((TextView) row.findViewById(R.id.textview_homeaccount_name)).setText(name);
            ((TextView) row.findViewById(R.id.textview_homeaccount_value)).setText(value);
            setOptionalText(row.findViewById(R.id.textview_homeaccount_detail), detail);
            row.setOnClickListener(onClickListener);
        }
    }
}

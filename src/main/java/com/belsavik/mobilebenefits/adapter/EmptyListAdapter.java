package com.belsavik.mobilebenefits.adapter;

import android.content.Context;

/**
 * Shows the items of a screen without section headers, for a screen with a single untitled list.
 */
public class EmptyListAdapter extends ScreenListAdapter {

    public EmptyListAdapter(Context context) {
        super(context);
    }

    @Override
    boolean showsSectionHeaders() {
        return false;
    }
}

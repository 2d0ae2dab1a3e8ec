package com.belsavik.mobilebenefits.adapter;

import android.widget.ListView;

/**
 * Finds the row to scroll to after a failed validation.
 */
public interface ErrorPositioner {

    /**
     * The ListView position (header views included) of the first row that shows a validation
     * message, or -1 when none does.
     */
    int getFirstInvalidItemPosition(ListView listView);
}

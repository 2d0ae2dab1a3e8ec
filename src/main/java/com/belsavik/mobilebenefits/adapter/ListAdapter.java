package com.belsavik.mobilebenefits.adapter;

import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.belsavik.mobilebenefits.webservice.datacontract.consumer.ScreenList;

import java.util.List;

/**
 * An adapter that shows the lists of a screen. It handles the item clicks of its list view, and
 * is set as its scroll listener, where it does nothing.
 */
public abstract class ListAdapter extends BaseAdapter implements ErrorPositioner, AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

    /**
     * Replaces the shown lists and redraws.
     */
    public abstract void setScreenLists(List<ScreenList> screenLists);

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}

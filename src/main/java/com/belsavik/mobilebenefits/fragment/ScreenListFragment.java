package com.belsavik.mobilebenefits.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.belsavik.mobilebenefits.adapter.ScreenListAdapter;
import com.belsavik.mobilebenefits.bel.R;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.Screen;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.ScreenList;

import java.util.List;

/**
 * Shows the lists of the screen its activity hands it, under the screen's heading, and runs the
 * list's flows and the form.
 */
public class ScreenListFragment extends ScreenBaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_screen, container, false);
        if (screen != null) {
            bindScreen();
        }
        return view;
    }

    /**
     * A screen that arrives before the view is kept and drawn when the view is created.
     */
    @Override
    public void bindScreen(Screen screen) {
        this.screen = screen;
        if (view == null) {
            return;
        }

        if (getListView().getHeaderViewsCount() == 0) {
            setHeading();
        }
        bindScreenToBaseAdapter(screen);
        bindBaseAdapterToListView(getListView());
        super.bindScreen(screen);
    }

    @Override
    public ListView getListView() {
        return getView(R.id.listview_screen);
    }

    @Override
    BaseAdapter getNewBaseAdapter(List<ScreenList> filteredScreenLists) {
        return new ScreenListAdapter(requireActivity());
    }
}

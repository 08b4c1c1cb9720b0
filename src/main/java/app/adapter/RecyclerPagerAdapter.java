package app.adapter;

import android.support.v7.widget.RecyclerView;

import java.util.List;

/**
 * Pages that are each one RecyclerView (the remind lists).
 */
public class RecyclerPagerAdapter extends GridPagerAdapter {

    public RecyclerPagerAdapter(List<RecyclerView> pages) {
        super(pages);
    }
}

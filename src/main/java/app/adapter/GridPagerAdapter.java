/*
 * Adds a page's own view to the pager when the page is needed and removes it when the pager drops
 * it, so the view is also the key object matched by identity in isViewFromObject.
 */
package app.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages that are each one view: the emoji panel's GridViews (and, through RecyclerPagerAdapter,
 * the remind lists).
 */
public class GridPagerAdapter extends PagerAdapter {
    private List<? extends View> pages;

    public GridPagerAdapter(List<? extends View> pages) {
        this.pages = pages;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A view can have only one parent, so each page view must be distinct and not attached
        // elsewhere.
        container.addView(pages.get(position));
        return pages.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}

/*
 * Backs a ViewPager with a caller-supplied list of Fragment pages: getCount and getItem read the
 * list directly, and removeFragment edits it. Because getItemPosition always returns
 * POSITION_NONE, each notifyDataSetChanged makes the pager drop and recreate its pages.
 */
package app.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

public class FragmentListPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Holds the caller's own list reference, so the caller's later edits also reach the pager
     * after a notify.
     */
    private List<Fragment> fragments;

    public FragmentListPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    /**
     * 删除fragment
     */
    public void removeFragment(int pos) {
        // pos must be 0..size-1. notifyDataSetChanged() is called only after the list has shrunk.
        fragments.remove(pos);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        // -2：每次刷新都重建页面
        return POSITION_NONE;
    }
}

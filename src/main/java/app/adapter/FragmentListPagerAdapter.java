package app.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.k_2;
import android.support.v4.app.n_2;

import java.util.List;

public class FragmentListPagerAdapter extends n_2 {
    private List<Fragment> fragments;

    public FragmentListPagerAdapter(k_2 fm, List<Fragment> fragments) {
        super(fm);
        // The caller's list is kept, not copied, so removeFragment also changes that list.
        this.fragments = fragments;
    }

    /**
     * 删除fragment
     */
    public void removeFragment(int pos) {
        // pos must be 0..size-1. l() is called only after the list has shrunk.
        fragments.remove(pos);
        l();
    }

    @Override
    public int e() {
        return fragments.size();
    }

    @Override
    public Fragment v(int position) {
        return fragments.get(position);
    }

    @Override
    public int f(Object object) {
        // -2：每次刷新都重建页面
        return -2;
    }
}

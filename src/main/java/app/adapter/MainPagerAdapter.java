package app.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import app.com.kk_doctor.MyApplication;
import app.com.kk_doctor.R;
import app.ui.DoctorListFragment;

import java.util.List;

/**
 * Pages of the home screen: doctors, reminders and me. Titles are the tab texts, which
 * NameLinkImage.tabIcons/tabFocusIcons use as keys.
 */
public class MainPagerAdapter extends FragmentPagerAdapter {

    private static final int[] TITLES = {R.string.tab_doctor, R.string.tab_remind, R.string.tab_me};

    /**
     * The caller's list, which it refills before calling refresh.
     */
    private List<Fragment> fragments;

    public MainPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    /**
     * Shows the pages after the caller has rebuilt its list.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * Called when the user switches to a page. Pages kept off screen are not resumed again, so the
     * doctor list is reloaded here.
     */
    public void selectPage(int position) {
        Fragment fragment = fragments.get(position);
        if (fragment instanceof DoctorListFragment && fragment.getView() != null) {
            ((DoctorListFragment) fragment).refresh();
        }
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return MyApplication.instance.getString(TITLES[position]);
    }
}

/*
 * Serves the caller's fragment list to a pager by position and gives each position a fixed tab
 * title.
 */
package app.com.kk_doctor.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of the medicine chest: drug list, today's reminders and the history. Titles are the keys
 * of NameLinkImage.medicineIcons/medicineSelectedIcons.
 */
public class DrugPagerAdapter extends FragmentPagerAdapter {

    /**
     * Title i belongs to page i, so the list must hold at most three fragments, in this order.
     */
    private static final String[] TITLES = {"药品管理", "今日提醒", "服药历史"};

    /**
     * Held as given, not copied; getCount follows its size.
     */
    private List<Fragment> fragments;

    public DrugPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    public String getTitle(int position) {
        return TITLES[position];
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Delegates so the pager's titles and getTitle always agree.
        return getTitle(position);
    }
}

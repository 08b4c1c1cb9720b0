/*
 * Hosts three drug pages (list, reminders and records) in a ViewPager joined to a TabLayout, and
 * the toolbar's back button closes the screen. The relaId and account extras are read first
 * because initFragments passes them to the fragments, and the adapter is built from that list
 * before initViews attaches it. Each tab carries a custom icon view whose image is swapped between
 * the selected and unselected icon maps, keyed by the page title. The record page is refreshed
 * whenever it is selected. A result from the alarm screen updates the reminder page and refreshes
 * the list page.
 */
package app.com.kk_doctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.com.kk_doctor.R;
import app.com.kk_doctor.adapter.DrugPagerAdapter;
import app.com.kk_doctor.fragment.DrugListFragment;
import app.com.kk_doctor.fragment.DrugRecordFragment;
import app.com.kk_doctor.fragment.DrugRemindFragment;
import app.com.kk_doctor.bean.NameLinkImage;
import app.util.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class DrugChestActivity extends BaseActivity {
    private Toolbar toolbar;
    private ViewPager pager;
    private TabLayout tabLayout;
    private DrugPagerAdapter pagerAdapter;
    private List<Fragment> fragments;
    private String relaId, account;
    /**
     * Kept as fields so the listeners and onActivityResult can call them directly; they sit at
     * positions 0, 1 and 2 of fragments.
     */
    private DrugListFragment drugListFragment;
    private DrugRemindFragment drugRemindFragment;
    private DrugRecordFragment drugRecordFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        initViews();
        setListeners();
    }

    @Override
    protected void initData() {
        relaId = getIntent().getStringExtra("relaId");
        account = getIntent().getStringExtra("account");
        initFragments();
        pagerAdapter = new DrugPagerAdapter(getSupportFragmentManager(), fragments);
    }

    @Override
    protected void initViews() {
        toolbar = findViewById(R.id.drug_toolbar);
        pager = findViewById(R.id.drug_pager);
        tabLayout = findViewById(R.id.drug_tab);
        // With three pages, a limit of 2 keeps the other two pages alive from any position.
        pager.setOffscreenPageLimit(2);
        pager.setAdapter(pagerAdapter);
        setupTabIcons();
    }

    protected void setListeners() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                View view = tab.getCustomView();
                if (view instanceof LinearLayout) {
                    ImageView iv = view.findViewById(R.id.tab_chest);
                    // The icon is looked up by the page title from the adapter, so each title has
                    // to be a key in both icon maps.
                    iv.setImageResource(NameLinkImage.medicineSelectedIcons.get(pagerAdapter.getTitle(tab.getPosition())));
                    tab.setCustomView(view);
                }
                // Index 2 is drugRecordFragment, the third fragment added in initFragments; the
                // page listener below checks the same index.
                if (tab.getPosition() == 2) {
                    drugRecordFragment.refresh();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View view = tab.getCustomView();
                if (view instanceof LinearLayout) {
                    ImageView iv = view.findViewById(R.id.tab_chest);
                    iv.setImageResource(NameLinkImage.medicineIcons.get(pagerAdapter.getTitle(tab.getPosition())));
                    tab.setCustomView(view);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Uses the pager's current item rather than the position argument to pick the
                // title.
                toolbar.setTitle(pagerAdapter.getTitle(pager.getCurrentItem()));
                if (position == 2) {
                    drugRecordFragment.refresh();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initFragments() {
        fragments = new ArrayList<>();
        // The list and record fragments get an empty second argument; only the reminder fragment
        // receives relaId.
        drugListFragment = DrugListFragment.newInstance(account, "");
        drugRemindFragment = DrugRemindFragment.newInstance(account, relaId);
        drugRecordFragment = DrugRecordFragment.newInstance(account, "");
        fragments.add(drugListFragment);
        fragments.add(drugRemindFragment);
        fragments.add(drugRecordFragment);
    }

    private void setupTabIcons() {
        // setupWithViewPager creates the tabs from the adapter, so it has to run before the loop
        // gives each tab its custom view.
        tabLayout.setupWithViewPager(pager);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            // Each tab gets its own inflated view, and the tab that starts out selected gets the
            // selected icon.
            View tabView = LayoutInflater.from(context).inflate(R.layout.item_tab_chest, null);
            ImageView iv = tabView.findViewById(R.id.tab_chest);
            if (tab.isSelected()) {
                iv.setImageResource(NameLinkImage.medicineSelectedIcons.get(pagerAdapter.getTitle(tab.getPosition())));
            } else {
                iv.setImageResource(NameLinkImage.medicineIcons.get(pagerAdapter.getTitle(tab.getPosition())));
            }
            tab.setCustomView(tabView);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //处理闹钟设置页面返回的结果
        if (requestCode == 1001 && resultCode == 1001 && data != null) {
            // Both the request and result codes must be 1001 and data must be present; the
            // returned drugId goes to the reminder page, and then the list page reloads.
            String drugId = data.getStringExtra("drugId");
            DebugLog.log("drug5", "onActivityResult");
            drugRemindFragment.updateDrug(drugId);
            drugListFragment.refresh();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}

/*
 * Builds the start screen: the toolbar becomes the action bar, and a ViewPager gets two pages from
 * TabsAdapter, the this-week list at position 0 and the now-playing list at position 1. The
 * TabLayout then takes its tabs and their labels from that adapter.
 */
package com.daldazo.actressmovie;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.daldazo.actressmovie.upcoming.nowplaying.Fragment_NowPlayingPost;
import com.daldazo.actressmovie.upcoming.thisweek.Fragment_ThisWeekPost;

/**
 * The start screen: this week's and now playing movies, each in its own tab.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ViewPager viewPager = findViewById(R.id.viewpager);
        // setupWithViewPager reads this adapter's count and page titles to build the tabs.
        viewPager.setAdapter(new TabsAdapter(getSupportFragmentManager()));
        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
    }

    private class TabsAdapter extends FragmentPagerAdapter {

        TabsAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Any position other than 0 gives the now-playing page, and getCount keeps positions
            // to 0 and 1. FragmentPagerAdapter calls this only when no fragment is stored yet
            // under its tag for the position.
            return position == 0 ? new Fragment_ThisWeekPost() : new Fragment_NowPlayingPost();
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The titles follow the same 0-or-else split as getItem, so each label matches its
            // page.
            return getString(position == 0 ? R.string.tab_thisweek : R.string.tab_nowplaying);
        }
    }
}

/*
 * Feeds a two-page pager. Page 0 lists installed apps and page 1 lists system apps. Each page is
 * an AppListFragment built once in the constructor from the picker lists, and getItem returns the
 * same object every time. Both fragments get a "scroll" argument, which AppListFragment applies
 * after its first layout.
 */
package com.beldezo.ios.main.ui.settings;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class SettingsPagerAdapter extends FragmentPagerAdapter {
    /**
     * Indexed by page position, so its length must match the 2 returned by getCount.
     */
    private final static String[] pageTitles = new String[]{"Installed Apps", "System Apps"};

    private AppListFragment installedFragment;
    private AppListFragment systemFragment;
    private int scrollPosition;

    public SettingsPagerAdapter(FragmentManager manager, ApplicationPickerActivity.PickerLists pickerLists) {
        super(manager);

        installedFragment = AppListFragment.newInstance(pickerLists.installedApps);
        // scrollPosition has not been assigned yet when this runs, so its int default of 0 passes
        // the check and both fragments receive scroll 0.
        if (scrollPosition >= 0) {
            Bundle args = new Bundle();
            args.putInt("scroll", scrollPosition);
            installedFragment.setArguments(args);
        }
        systemFragment = AppListFragment.newInstance(pickerLists.systemApps);

        if (scrollPosition >= 0) {
            Bundle args = new Bundle();
            args.putInt("scroll", scrollPosition);
            systemFragment.setArguments(args);
        }
    }

    /**
     * Only changes the field. The arguments set in the constructor keep the value they already
     * had.
     */
    public void setScrollPosition(int scrollPosition) {
        this.scrollPosition = scrollPosition;
    }

    @Override
    public int getCount() {return 2;}

    @Override
    public CharSequence getPageTitle(int position) {
        return pageTitles[position];
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return installedFragment;
            // Any position other than 0 gets the system list, including positions outside the two
            // pages.
            default:
                return systemFragment;
        }
    }
}

package com.beldezo.ios.main.ui.settings;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.emoji.lock.screen.lomo.R;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.beldezo.ios.main.ui.view.AppEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Two tabs of apps (installed, system), each ticked when its notifications may reach the lock
 * screen. A page's list is loaded the first time that page is shown.
 */
public class ApplicationPickerActivity extends AppCompatActivity implements ObservableScrollViewCallbacks {

    /**
     * The two lists the pages show; each page's adapter fills its own list.
     */
    public static class PickerLists {
        public final List<AppEntry> installedApps = new ArrayList<>();
        public final List<AppEntry> systemApps = new ArrayList<>();
    }

    private SettingsPagerAdapter adapter;
    private final boolean[] loaded = new boolean[2];

    // The pages' lists live here, not in the pages' saved state, so a picker the system rebuilds
    // starts again on the first page with new pages instead of restoring the old ones.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(null);
        setContentView(R.layout.screens_app_picker);
        ViewPager pager = findViewById(R.id.screens_app_pager);
        pager.setSaveEnabled(false);
        adapter = new SettingsPagerAdapter(getSupportFragmentManager(), new PickerLists());
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                loadPage(position);
            }
        });
        // The pages' views exist only after the pager's first layout, which runs before this.
        pager.post(new Runnable() {
            @Override
            public void run() {
                loadPage(0);
            }
        });
    }

    // Each page's list loads the first time the page is shown.
    private void loadPage(int position) {
        if (!loaded[position]) {
            loaded[position] = true;
            ((AppListFragment) adapter.getItem(position)).reloadApps(position == 1);
        }
    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
    }

    @Override
    public void onDownMotionEvent() {
    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
    }
}

/*
 * Serves three views that already exist to a view pager in a fixed order: first page, center view,
 * last page. A view is added to the container when the pager asks for it and removed when the
 * pager drops it.
 */
package com.beldezo.ios.main.ui.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.beldezo.ios.main.ui.view.CenterView;
import com.beldezo.ios.main.ui.view.PasswordPage;
import com.hexati.lockscreentemplate.ui.view.LockViewPager;

/**
 * The lock screen's three pages: the first given page, the center page, the last given page.
 */
public class PagerAdapter extends android.support.v4.view.PagerAdapter {

    private final View[] pages;

    public PagerAdapter(CenterView centerView, View firstPage, View lastPage) {
        // Fixed indices 0 to 2, with the center view always at 1. getPage and the pager both use
        // these positions.
        pages = new View[]{firstPage, centerView, lastPage};
    }

    public View getPage(int position) {
        return pages[position];
    }

    @Override
    public int getCount() {
        return pages.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = pages[position];
        container.addView(page);

        // The pager learns which index holds the password page only when that page is
        // instantiated. The cast requires the container to be a LockViewPager.
        if (page instanceof PasswordPage) {
            ((LockViewPager) container).setPasswordPageIndex(position);
        }
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page object is its own view, so identity comparison matches them.
        return view == object;
    }
}

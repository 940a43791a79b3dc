package com.hexati.lockscreentemplate.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The lock screen pager: page 1 is the center page; the adapter tells which page is the password
 * page.
 */
public class LockViewPager extends ViewPager {

    private int passwordPageIndex;

    public LockViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isOnCenterPage() {
        return getCurrentItem() == 1;
    }

    public void resetPosition() {
        setCurrentItem(1, false);
    }

    public void setPasswordPageIndex(int passwordPageIndex) {
        this.passwordPageIndex = passwordPageIndex;
    }

    public void showPasswordPage() {
        setCurrentItem(passwordPageIndex);
    }
}

package com.beldezo.ios.main.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.widget.FrameLayout;

import com.beldezo.ios.main.ui.adapter.PagerAdapter;

/**
 * The empty page across from the password page. Reaching it asks the root layout to unlock.
 */
@SuppressLint("ViewConstructor")
public class SecurePage extends FrameLayout {

    private final RootLayout rootLayout;
    private ViewPager pager;

    private final ViewPager.SimpleOnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            if (((PagerAdapter) pager.getAdapter()).getPage(position) == SecurePage.this) {
                rootLayout.onUnlockRequested();
            }
        }
    };

    public SecurePage(Context context, RootLayout rootLayout) {
        super(context);
        this.rootLayout = rootLayout;
    }

    // The page's parent is the lock screen's pager while the page is in it.
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        pager = (ViewPager) getParent();
        pager.addOnPageChangeListener(pageListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        pager.removeOnPageChangeListener(pageListener);
        pager = null;
        super.onDetachedFromWindow();
    }
}

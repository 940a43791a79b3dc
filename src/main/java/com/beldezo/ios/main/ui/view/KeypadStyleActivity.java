/*
 * Lets the user pick a PIN keypad style by swiping between two live previews laid over the current
 * lock-screen wallpaper, then saves the choice. The pager holds one preview per style; both are
 * built once in the adapter and reused. The set-style button maps the current page to a style,
 * saves a new PinConfig that keeps the existing PIN with that style, and closes the screen.
 * Picasso loads the wallpaper from the URI stored in LockSettings.
 */
package com.beldezo.ios.main.ui.view;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.emoji.lock.screen.lomo.R;
import com.hexati.lockscreentemplate.domain.security.PinConfig;
import com.hexati.lockscreentemplate.domain.security.PinStyleType;
import com.hexati.lockscreentemplate.util.LockSettings;
import com.squareup.picasso.Picasso;

public class KeypadStyleActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private boolean ready = true;
    private ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_keypad_style);
        initViews();
    }

    private void initViews() {
        pager = findViewById(R.id.wallpapers_view_pager);
        pager.setAdapter(new StylePagerAdapter(this));
        pager.addOnPageChangeListener(this);
        TextViewWithFont button = findViewById(R.id.activity_keypad_set_style_button);
        button.setOnClickListener(this);
        loadWallpaper();
        pager.invalidate();
    }

    private void loadWallpaper() {
        ImageView wallpaperView = findViewById(R.id.activity_keypad_style_wallpaper);
        Uri wallpaperUri = Uri.parse(LockSettings.getWallpaperUri(this));
        // The placeholder shows until the image loads, and fit() waits for the view to be measured
        // before decoding to its size.
        Picasso.with(this).load(wallpaperUri).placeholder(R.drawable.wallpaper_placeholder).fit().centerCrop().into(wallpaperView);
    }

    /**
     * The style is read from the pager only when the button is pressed, so these page callbacks
     * need no work.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_keypad_set_style_button:
                int currentPage = pager.getCurrentItem();
                // Page 0 selects the iOS style and page 1 Lollipop; any other index keeps the iOS
                // default.
                PinStyleType styleType = PinStyleType.IOS_STYLE;
                if (currentPage == 0) styleType = PinStyleType.IOS_STYLE;
                if (currentPage == 1) styleType = PinStyleType.LOLLIPOP_STYLE;
                // The current PIN is read back and reused, so only the style changes.
                LockSettings.savePinConfig(this, PinConfig.createForPin(LockSettings.getPinConfig(this).getPin(), styleType));
                finish();
                break;
        }
    }

    private static class StylePagerAdapter extends PagerAdapter {

        /**
         * Fixed at two, matching the two previews built in the constructor.
         */
        private final int pageCount = 2;

        private final KeypadPreviewView iosPreview;
        private final KeypadPreviewView lollipopPreview;

        public StylePagerAdapter(Context context) {

            iosPreview = new KeypadPreviewView(context, PinStyleType.IOS_STYLE, true);
            iosPreview.setStyleActivity(true);

            lollipopPreview = new KeypadPreviewView(context, PinStyleType.LOLLIPOP_STYLE, true);
            lollipopPreview.setStyleActivity(true);

            // Both previews ask for wrap-content size and placement above the set-style button.
            RelativeLayout.LayoutParams layoutParams =new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ABOVE, R.id.activity_keypad_set_style_button);

            iosPreview.setLayoutParams(layoutParams);
            lollipopPreview.setLayoutParams(layoutParams);

        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Any position other than 0 gives the Lollipop preview, and the same instances are
            // added again each time a page is instantiated.
            if (position == 0) {
                container.addView(iosPreview);
                return iosPreview;
            } else {
                container.addView(lollipopPreview);
                return lollipopPreview;
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ImageView view = (ImageView) object;
            // The preview leaves the pager but stays held by the adapter for reuse.
            container.removeView(view);
        }
    }
}

/*
 * Builds its whole layout in code: one horizontal row with an equal-width ImageView per bundled
 * drawable, each tagged with its resource id. A tap rebuilds an android.resource URI from that
 * tag, has WallpaperStore write the blurred copy, stores the sharp URI with LockSettings, then
 * finishes with RESULT_OK.
 */
package com.beldezo.ios.main.ui.wallpaper;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.emoji.lock.screen.lomo.R;
import com.hexati.lockscreentemplate.util.LockSettings;
import com.beldezo.ios.main.ui.settings.InAppBilling;
import com.beldezo.ios.main.ui.settings.WallpaperResource;
import com.beldezo.ios.main.ui.settings.manager.SettingsManager;
import com.beldezo.ios.main.util.WallpaperStore;

/**
 * Shows the bundled wallpapers of the set named by the "wallpaper.resource" extra, side by side.
 * A tap stores that wallpaper for the lock screen; premium ones need premium, else the premium
 * screen opens and nothing is stored.
 */
public class PreloadedWallpapersActivity extends AppCompatActivity implements View.OnClickListener {

    private static final int[] STANDARD_WALLPAPERS = {R.drawable.screens_wallpaper_standard_1,
            R.drawable.screens_wallpaper_standard_2, R.drawable.screens_wallpaper_standard_3};
    private static final int[] PREMIUM_WALLPAPERS = {R.drawable.screens_wallpaper_premium_1,
            R.drawable.screens_wallpaper_premium_2, R.drawable.screens_wallpaper_premium_3};

    /**
     * Read in onCreate and used again in onClick. A missing extra leaves it null, which shows the
     * standard set and skips the premium check.
     */
    private WallpaperResource resource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resource = (WallpaperResource) getIntent().getSerializableExtra("wallpaper.resource");
        int[] wallpapers = resource == WallpaperResource.PREMIUM ? PREMIUM_WALLPAPERS : STANDARD_WALLPAPERS;
        LinearLayout row = new LinearLayout(this);
        for (int resId : wallpapers) {
            ImageView image = new ImageView(this);
            image.setImageResource(resId);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setTag(resId);
            image.setOnClickListener(this);
            // Width 0 with weight 1 gives each of the three images an equal third of the row.
            row.addView(image, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        setContentView(row);
    }

    @Override
    public void onClick(View v) {
        // The premium check goes through SettingsManager; a non-premium tap returns without
        // finishing, so the picker stays open behind the purchase screen.
        if (resource == WallpaperResource.PREMIUM && !SettingsManager.getInstance().isAccessibilityEnabled()) {
            startActivity(new Intent(this, InAppBilling.class));
            return;
        }
        // Stored the way SettingsActivity.handleCropResult stores a cropped image.
        String uri = "android.resource://" + getPackageName() + "/" + v.getTag();
        // The blurred copy is written first; the sharp URI below is stored whether or not that
        // succeeded.
        WallpaperStore.saveWallpaper(this, uri);
        LockSettings.setWallpaperUri(this, uri);
        setResult(RESULT_OK);
        finish();
    }
}

// Stand-in for com.yalantis.ucrop.UCrop (uCrop library): builds the request for the crop screen
// (UCropActivity) and reads the cropped image's Uri from its result.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class UCrop {

    static final String EXTRA_INPUT_URI = "com.yalantis.ucrop.InputUri";
    static final String EXTRA_OUTPUT_URI = "com.yalantis.ucrop.OutputUri";
    static final String EXTRA_ASPECT_RATIO_X = "com.yalantis.ucrop.AspectRatioX";
    static final String EXTRA_ASPECT_RATIO_Y = "com.yalantis.ucrop.AspectRatioY";
    static final String EXTRA_MAX_SIZE_X = "com.yalantis.ucrop.MaxSizeX";
    static final String EXTRA_MAX_SIZE_Y = "com.yalantis.ucrop.MaxSizeY";

    private final Bundle extras = new Bundle();

    private UCrop(Uri source, Uri destination) {
        extras.putParcelable(EXTRA_INPUT_URI, source);
        extras.putParcelable(EXTRA_OUTPUT_URI, destination);
    }

    public static UCrop of(Uri source, Uri destination) {
        return new UCrop(source, destination);
    }

    public UCrop withAspectRatio(float x, float y) {
        extras.putFloat(EXTRA_ASPECT_RATIO_X, x);
        extras.putFloat(EXTRA_ASPECT_RATIO_Y, y);
        return this;
    }

    public UCrop withMaxResultSize(int width, int height) {
        extras.putInt(EXTRA_MAX_SIZE_X, width);
        extras.putInt(EXTRA_MAX_SIZE_Y, height);
        return this;
    }

    public UCrop withOptions(Options options) {
        extras.putAll(options.bundle);
        return this;
    }

    public void start(Activity activity, int requestCode) {
        // The UCropActivity started here centre-crops at once without showing a screen, unlike
        // uCrop's, where the user chooses the crop.
        activity.startActivityForResult(new Intent(activity, UCropActivity.class).putExtras(extras), requestCode);
    }

    public static Uri getOutput(Intent intent) {
        return intent.getParcelableExtra(EXTRA_OUTPUT_URI);
    }

    // Colours of the crop screen, carried in the request.
    public static class Options {

        final Bundle bundle = new Bundle();

        public void setToolbarColor(int color) {
            bundle.putInt("com.yalantis.ucrop.ToolbarColor", color);
        }

        public void setStatusBarColor(int color) {
            bundle.putInt("com.yalantis.ucrop.StatusBarColor", color);
        }

        public void setActiveWidgetColor(int color) {
            bundle.putInt("com.yalantis.ucrop.UcropColorWidgetActive", color);
        }
    }
}

package com.hexati.lockscreentemplate.callback;

public interface BatteryCallback {

    /**
     * @param percent battery level as a 0..1 fraction
     * @return the drawable resource to show, or null for none
     */
    Integer getIcon(float percent, boolean charging);
}

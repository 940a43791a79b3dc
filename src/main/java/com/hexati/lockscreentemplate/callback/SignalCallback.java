package com.hexati.lockscreentemplate.callback;

public interface SignalCallback {

    /**
     * @param level Wi-Fi level, 0..4
     * @return the drawable resource to show, or null for none
     */
    Integer getIcon(int level);
}

package com.hexati.lockscreentemplate.budle;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Payload of the notification request: the notification keys the lock screen knows of.
 */
public class NotificationRequestBundle implements Serializable {

    private final ArrayList<String> keys;

    public NotificationRequestBundle(ArrayList<String> keys) {
        this.keys = keys;
    }
}

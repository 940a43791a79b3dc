package com.beldezo.ios.main.ui.settings;

/**
 * Notification layouts, in the order of R.array.change_notifiacation_style_array.
 */
public enum NotificationsStyle {
    DEFAULT, IOS_10, IOS_10_DARK, MARSHMALLOW, MARSHMALLOW_DARK, CONDENSED, CONDENSED_DARK
}

/*
 * Keypad look used when entering a PIN.
 */
package com.hexati.lockscreentemplate.domain.security;

public enum PinStyleType {
    IOS_STYLE,
    LOLLIPOP_STYLE
}

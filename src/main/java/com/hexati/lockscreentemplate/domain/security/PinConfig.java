/*
 * Security setting of PIN type that carries the PIN and the keypad style; createEmpty and
 * createForPin are the two shorthand ways to build one.
 */
package com.hexati.lockscreentemplate.domain.security;

public class PinConfig extends SecurityConfig {

    private String pin;
    private PinStyleType pinStyleType;

    public PinConfig(SecurityType securityType, String pin, PinStyleType pinStyleType) {
        super(securityType);
        this.pin = pin;
        this.pinStyleType = pinStyleType;
    }

    /** No PIN set: type UNDEFINED, no PIN, iOS keypad. */
    public static PinConfig createEmpty() {
        return new PinConfig(SecurityType.UNDEFINED, null, PinStyleType.IOS_STYLE);
    }

    public static PinConfig createForPin(String pin, PinStyleType pinStyleType) {
        // The PIN is stored as given, with no checks, so a null pin still yields type PIN.
        return new PinConfig(SecurityType.PIN, pin, pinStyleType);
    }

    public String getPin() {
        return pin;
    }

    public PinStyleType getPinStyleType() {
        return pinStyleType;
    }

    public void setPinStyleType(PinStyleType pinStyleType) {
        this.pinStyleType = pinStyleType;
    }
}

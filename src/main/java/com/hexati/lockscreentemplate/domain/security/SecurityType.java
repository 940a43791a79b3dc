/*
 * Kinds of lock security: none chosen yet, or a PIN.
 */
package com.hexati.lockscreentemplate.domain.security;

public enum SecurityType {
    UNDEFINED,
    PIN
}

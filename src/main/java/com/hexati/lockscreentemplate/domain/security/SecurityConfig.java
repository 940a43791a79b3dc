/*
 * Holds which kind of lock security applies; subclasses such as PinConfig add the data for that
 * kind.
 */
package com.hexati.lockscreentemplate.domain.security;

public class SecurityConfig {

    private SecurityType securityType;

    public SecurityConfig(SecurityType securityType) {
        this.securityType = securityType;
    }

    public SecurityType getSecurityType() {
        return securityType;
    }

    public void setSecurityType(SecurityType securityType) {
        this.securityType = securityType;
    }
}

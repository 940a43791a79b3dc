/*
 * Checked exception that carries an IabResult. Every constructor funnels into the (IabResult,
 * Exception) one, which uses the result's message as the exception message and keeps the result
 * for getResult.
 */
package com.beldezo.ios.main.util.billingutil;

public class IabException extends Exception {
    IabResult result;

    public IabException(IabResult iabResult) {
        this(iabResult, (Exception)null);
    }

    public IabException(int responseCode, String message) {
        this(new IabResult(responseCode, message));
    }

    public IabException(IabResult iabResult, Exception cause) {
        super(iabResult.getMessage(), cause);
        this.result = iabResult;
    }

    public IabException(int responseCode, String message, Exception cause) {
        this(new IabResult(responseCode, message), cause);
    }

    public IabResult getResult() {
        return this.result;
    }
}

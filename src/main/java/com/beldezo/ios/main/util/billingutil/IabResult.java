/*
 * Pairs a billing response code with a readable message; only code 0 counts as success.
 */
package com.beldezo.ios.main.util.billingutil;

public class IabResult {
    String message;
    int responseCode;

    public IabResult(int responseCode, String message) {
        this.responseCode = responseCode;
        // A null, empty or whitespace-only message is replaced by the code's description alone;
        // otherwise the description is appended in parentheses after the given text.
        if(message != null && message.trim().length() != 0) {
            this.message = message + " (response: " + IabHelper.getResponseDescription(responseCode) + ")";
        } else {
            this.message = IabHelper.getResponseDescription(responseCode);
        }

    }

    public String getMessage() {
        return this.message;
    }

    public boolean isSuccess() {
        return this.responseCode == 0;
    }

    public boolean isFailure() {
        return !this.isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + this.getMessage();
    }
}

/*
 * Reads the fields of one purchase JSON object; keys missing from it become empty strings, or 0
 * for purchaseState.
 */
package com.beldezo.ios.main.util.billingutil;

import org.json.JSONException;
import org.json.JSONObject;

/** One owned item, built from the billing service's purchase JSON. */
public class Purchase {
    String itemType;
    String orderId;
    String sku;
    String purchaseToken;
    int purchaseState;
    String developerPayload;

    public Purchase(String itemType, String jsonPurchaseInfo) throws JSONException {
        this.itemType = itemType;
        // Throws JSONException only when the text is not a JSON object; sku comes from the
        // "productId" key.
        JSONObject json = new JSONObject(jsonPurchaseInfo);
        this.orderId = json.optString("orderId");
        this.sku = json.optString("productId");
        this.purchaseToken = json.optString("purchaseToken");
        this.purchaseState = json.optInt("purchaseState");
        this.developerPayload = json.optString("developerPayload");
    }

    public String getItemType() {
        return itemType;
    }

    public String getSku() {
        return sku;
    }
}

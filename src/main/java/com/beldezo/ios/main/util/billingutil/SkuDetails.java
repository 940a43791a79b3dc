package com.beldezo.ios.main.util.billingutil;

import org.json.JSONException;
import org.json.JSONObject;

/** Store listing of one SKU, built from the billing service's details JSON. */
public class SkuDetails {
    String sku;
    String price;
    String title;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        JSONObject json = new JSONObject(jsonSkuDetails);
        this.sku = json.optString("productId");
        this.price = json.optString("price");
        this.title = json.optString("title");
    }

    public String getSku() {
        return sku;
    }
}

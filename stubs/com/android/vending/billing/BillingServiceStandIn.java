// Stand-in for the store's billing service (the one bound with action
// "com.android.vending.billing.InAppBillingService.BIND" in package "com.android.vending").
// It answers unpaid: billing supported, nothing owned, SKU details for what is asked, and every
// purchase flow ends cancelled. It is not in the manifest; a test hands its binder to the bind.
package com.android.vending.billing;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class BillingServiceStandIn extends Service {
    private static final int RESULT_OK = 0;
    private static final int RESULT_USER_CANCELED = 1;

    private final ArrayList<String> ownedSkus = new ArrayList<>();

    private final IInAppBillingService.Stub binder = new IInAppBillingService.Stub() {

        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            return RESULT_OK;
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            ArrayList<String> details = new ArrayList<>();
            for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
                // The price is always empty here, unlike the store's formatted price for the item.
                details.add(json("productId", sku, "type", type, "price", "", "title", sku));
            }
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", RESULT_OK);
            answer.putStringArrayList("DETAILS_LIST", details);
            return answer;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            Bundle answer = new Bundle();
            // Every request answers 1 (user cancelled) with no BUY_INTENT, unlike the store, which
            // returns a PendingIntent under BUY_INTENT for a purchase it can start.
            answer.putInt("RESPONSE_CODE", RESULT_USER_CANCELED);
            return answer;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            ArrayList<String> items = new ArrayList<>();
            ArrayList<String> data = new ArrayList<>();
            ArrayList<String> signatures = new ArrayList<>();
            if ("inapp".equals(type)) {
                for (String sku : ownedSkus) {
                    items.add(sku);
                    data.add(json("orderId", "test-order-" + sku, "productId", sku, "purchaseState", 0,
                            "developerPayload", "", "purchaseToken", "test-token-" + sku));
                    // Each signature is empty, unlike the store, which signs each purchase's data.
                    signatures.add("");
                }
            }
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", RESULT_OK);
            answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
            answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
            return answer;
        }
    };

    /** Only tests call this: the next getPurchases reports sku as owned (unsigned). */
    public void addOwnedPurchaseForTest(String sku) {
        ownedSkus.add(sku);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    private static String json(Object... keysAndValues) {
        JSONObject object = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                object.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return object.toString();
    }
}

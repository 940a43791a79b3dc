/*
 * Wraps the store's in-app billing service behind three callback-based operations. startSetup
 * binds the service and, once it confirms "inapp" support, sets setupDone; queryInventoryAsync and
 * launchPurchaseFlow do no work unless that flag is set and the service is still connected. Only
 * one of those two operations may run at a time: flagStartAsync raises a busy flag, which is
 * lowered when the inventory result is posted, or when the purchase answer reaches
 * handleActivityResult. Purchase data counts only after verifyPurchase accepts its signature, and
 * dispose unbinds the service and silences pending callbacks.
 */
package com.beldezo.ios.main.util.billingutil;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the store's billing service (API version 3, item type "inapp"): setup, owned-items
 * query and the purchase flow.
 */
public class IabHelper {
    /**
     * Response codes returned by the billing service itself, from 0 for success up to 8.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE = 2;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
    public static final int BILLING_RESPONSE_RESULT_DEVELOPER_ERROR = 5;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

    /**
     * Codes this helper makes for its own failures; they are negative, so they never overlap the
     * service's 0..8 codes.
     */
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;

    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String BILLING_SERVICE_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    public static final String BILLING_SERVICE_PACKAGE = "com.android.vending";

    private static final int API_VERSION = 3;
    private static final String TAG = "IabHelper";
    private static final String RESPONSE_CODE = "RESPONSE_CODE";

    /**
     * Cleared by dispose; the bind and every service call read the package name from it.
     */
    private Context context;
    private final PublicKey publicKey;
    /**
     * Inventory results are posted here, so inventory listeners run on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Null until the service connects, and again after it disconnects or after dispose; both
     * operations check it together with setupDone.
     */
    private IInAppBillingService service;
    private ServiceConnection serviceConnection;
    private boolean setupDone;
    private boolean disposed;
    /**
     * Busy flag for the single running operation; asyncOperation names that operation for the
     * error message.
     */
    private boolean asyncInProgress;
    private String asyncOperation = "";
    /**
     * Set by launchPurchaseFlow and read by handleActivityResult to tell its own result from other
     * activity results; the listener is cleared once the result is handled.
     */
    private int purchaseRequestCode;
    private OnIabPurchaseFinishedListener purchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    /**
     * Thrown by flagStartAsync when an operation starts while another still holds the busy flag.
     */
    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    /**
     * A missing or undecodable key leaves publicKey null, which turns signature checks off (see
     * verifyPurchase).
     */
    public IabHelper(Context context, String base64PublicKey) {
        this.context = context;
        this.publicKey = decodePublicKey(base64PublicKey);
    }

    /**
     * Binds the store's billing service and checks that it supports "inapp" items. When the bind
     * fails or the service gives no billing interface, the listener gets
     * BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        // Kept in a field so dispose can unbind it.
        serviceConnection = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // A connection that arrives after dispose is dropped without calling the listener.
                if (disposed) {
                    return;
                }
                service = IInAppBillingService.Stub.asInterface(binder);
                if (service == null) {
                    listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                            "No billing service answered."));
                    return;
                }
                try {
                    // Any answer other than 0 is passed on unchanged, so the listener sees the
                    // service's own code, e.g. 3 for billing unavailable.
                    int response = service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
                    if (response != BILLING_RESPONSE_RESULT_OK) {
                        listener.onIabSetupFinished(new IabResult(response, "In-app billing is not supported."));
                        return;
                    }
                } catch (RemoteException e) {
                    listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Setup failed."));
                    return;
                }
                // Set before the listener runs, so the listener can start a query or purchase
                // straight away.
                setupDone = true;
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // setupDone stays true, but the null service makes later operations report billing
                // as not set up until the service connects again.
                service = null;
            }
        };

        Intent intent = new Intent(BILLING_SERVICE_ACTION);
        // Pinning the package limits the bind to the store's own service.
        intent.setPackage(BILLING_SERVICE_PACKAGE);
        // When bindService returns false, the listener is called at once on the caller's thread;
        // otherwise it is called later from onServiceConnected.
        if (!context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    /**
     * Queries the owned "inapp" items (and the SKU details of those) on the calling thread and
     * posts the result to the main looper. When setup has not succeeded the listener gets a failure
     * and no inventory.
     */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        // Throws before any work if another operation holds the busy flag.
        flagStartAsync("refresh inventory");
        IabResult result;
        Inventory inventory = null;
        if (!setupDone || service == null) {
            result = new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing is not set up.");
        } else {
            try {
                // The service calls run here, on the calling thread, and block it until they
                // finish; only the delivery of the result moves to the main thread.
                inventory = queryInventory();
                result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
            } catch (IabException e) {
                result = e.getResult();
            }
        }
        final IabResult finalResult = result;
        final Inventory finalInventory = inventory;
        // The busy flag is lowered only when this runnable runs, so a second query started before
        // then throws.
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                flagEndAsync();
                // After dispose the flag is still cleared, but the listener is not called.
                if (!disposed) {
                    listener.onQueryInventoryFinished(finalResult, finalInventory);
                }
            }
        });
    }

    /**
     * Builds the inventory in two rounds: owned purchases first, then SKU details for the SKUs the
     * inventory reports as owned. Each failure becomes an IabException whose code is the service's
     * answer, BAD_RESPONSE for missing lists or unparsable JSON, or REMOTE_EXCEPTION.
     */
    private Inventory queryInventory() throws IabException {
        Inventory inventory = new Inventory();
        String packageName = context.getPackageName();
        try {
            // The null continuation token asks for the first page of owned items; no further pages
            // are requested.
            Bundle owned = service.getPurchases(API_VERSION, packageName, ITEM_TYPE_INAPP, null);
            // A missing RESPONSE_CODE counts as OK.
            int response = owned.getInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                throw new IabException(response, "Error querying owned items.");
            }
            ArrayList<String> dataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatureList = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            if (dataList == null || signatureList == null) {
                throw new IabException(IABHELPER_BAD_RESPONSE, "Owned items answer lacks its lists.");
            }
            // The data and signature lists are read in pairs by index. A purchase whose signature
            // fails is logged and left out, so three owned items with one bad signature give an
            // inventory of two.
            for (int i = 0; i < dataList.size(); i++) {
                if (verifyPurchase(dataList.get(i), signatureList.get(i))) {
                    inventory.addPurchase(new Purchase(ITEM_TYPE_INAPP, dataList.get(i)));
                } else {
                    Log.w(TAG, "Purchase signature not verified, not counted: " + dataList.get(i));
                }
            }

            List<String> ownedSkus = inventory.getAllOwnedSkus(ITEM_TYPE_INAPP);
            // With no verified purchases, the details call is skipped and the inventory is
            // returned without details.
            if (!ownedSkus.isEmpty()) {
                Bundle query = new Bundle();
                query.putStringArrayList("ITEM_ID_LIST", new ArrayList<>(ownedSkus));
                Bundle details = service.getSkuDetails(API_VERSION, packageName, ITEM_TYPE_INAPP, query);
                response = details.getInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
                if (response != BILLING_RESPONSE_RESULT_OK) {
                    throw new IabException(response, "Error querying SKU details.");
                }
                ArrayList<String> detailsList = details.getStringArrayList("DETAILS_LIST");
                if (detailsList == null) {
                    throw new IabException(IABHELPER_BAD_RESPONSE, "SKU details answer lacks its list.");
                }
                for (String json : detailsList) {
                    // One details entry that is not valid JSON fails the whole query with
                    // BAD_RESPONSE.
                    inventory.addSkuDetails(new SkuDetails(json));
                }
            }
        } catch (RemoteException e) {
            throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while querying inventory.", e);
        } catch (JSONException e) {
            throw new IabException(IABHELPER_BAD_RESPONSE, "Bad JSON in inventory answer.", e);
        }
        return inventory;
    }

    /**
     * Asks the service for a buy intent for sku and starts it under requestCode; the result comes
     * back through handleActivityResult. An answer other than OK goes to the listener at once.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener) throws IabAsyncInProgressException {
        flagStartAsync("launchPurchaseFlow");
        if (!setupDone || service == null) {
            // Each early exit lowers the busy flag before calling the listener, so the listener
            // may start another operation.
            flagEndAsync();
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing is not set up."), null);
            return;
        }
        try {
            // The empty string is the developer payload; nothing else goes with the request.
            Bundle answer = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, ITEM_TYPE_INAPP, "");
            int response = answer.getInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                flagEndAsync();
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item."), null);
                return;
            }
            PendingIntent buyIntent = answer.getParcelable("BUY_INTENT");
            // Stored before the intent starts so handleActivityResult can match the answer; the
            // busy flag stays raised until then.
            purchaseRequestCode = requestCode;
            purchaseListener = listener;
            activity.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            flagEndAsync();
            purchaseListener = null;
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
        } catch (RemoteException e) {
            flagEndAsync();
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
                    "Remote exception while starting purchase flow."), null);
        }
    }

    /** Returns true when the result belongs to the running purchase flow (and was handled). */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A result with another request code, or one that arrives when no purchase is pending, is
        // left for the caller to handle.
        if (requestCode != purchaseRequestCode || purchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = purchaseListener;
        // The pending listener and the busy flag are cleared before any callback, so each branch
        // below reports exactly once and the listener may launch a new flow.
        purchaseListener = null;
        flagEndAsync();

        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "Purchase canceled."), null);
            return true;
        }
        // Any result code other than OK or CANCELED, or an OK with no data, ends as
        // UNKNOWN_PURCHASE_RESPONSE.
        if (resultCode != Activity.RESULT_OK || data == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE,
                    "Unknown purchase response."), null);
            return true;
        }
        // As in the queries, a missing RESPONSE_CODE counts as OK; a code such as 7 (item already
        // owned) is passed on as is.
        int response = data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
        if (response != BILLING_RESPONSE_RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(response, "Problem purchasing item."), null);
            return true;
        }
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        if (purchaseData == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "No purchase data."), null);
            return true;
        }
        // A null signature fails here unless no public key was loaded.
        if (!verifyPurchase(purchaseData, signature)) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED,
                    "Purchase signature not verified."), null);
            return true;
        }
        try {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success."),
                    new Purchase(ITEM_TYPE_INAPP, purchaseData));
        } catch (JSONException e) {
            // If the verified data fails to parse, a result is still reported, with no purchase.
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Bad purchase data."), null);
        }
        return true;
    }

    public void dispose() {
        // After this call the helper can't be set up again, since context is cleared.
        setupDone = false;
        if (serviceConnection != null) {
            context.unbindService(serviceConnection);
        }
        // disposed makes a late onServiceConnected and an already posted inventory result skip
        // their listeners.
        disposed = true;
        serviceConnection = null;
        service = null;
        purchaseListener = null;
        context = null;
    }

    // Signature rule: when the base64 key decodes to an RSA public key, a purchase counts only if
    // its signature verifies against that key (SHA1withRSA; an empty signature fails). When the key
    // is not usable, a purchase counts as the bound billing service reports it.
    private boolean verifyPurchase(String purchaseData, String signature) {
        if (publicKey == null) {
            return true;
        }
        // A missing or empty signature fails at once.
        if (TextUtils.isEmpty(signature)) {
            return false;
        }
        try {
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(publicKey);
            // The signed bytes are the purchase JSON in UTF-8, and the signature arrives
            // base64-encoded.
            verifier.update(purchaseData.getBytes("UTF-8"));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException | UnsupportedEncodingException e) {
            return false;
        }
    }

    private static PublicKey decodePublicKey(String base64PublicKey) {
        // An empty key gives null, which turns verification off.
        if (TextUtils.isEmpty(base64PublicKey)) {
            return null;
        }
        try {
            byte[] encoded = Base64.decode(base64PublicKey, Base64.DEFAULT);
            // The key must be an X.509 SubjectPublicKeyInfo encoding of an RSA key.
            return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encoded));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            Log.w(TAG, "No usable billing key; purchases are not signature-checked.");
            return null;
        }
    }

    /**
     * Example: launching a purchase during a query throws "Can't start launchPurchaseFlow because
     * refresh inventory is in progress."
     */
    private void flagStartAsync(String operation) throws IabAsyncInProgressException {
        if (asyncInProgress) {
            throw new IabAsyncInProgressException("Can't start " + operation + " because " + asyncOperation
                    + " is in progress.");
        }
        asyncInProgress = true;
        asyncOperation = operation;
    }

    /**
     * Called on each path that ends an operation; when nothing is running it only resets the
     * fields again.
     */
    private void flagEndAsync() {
        asyncInProgress = false;
        asyncOperation = "";
    }

    /**
     * Unlisted codes are echoed back, e.g. 42 gives "42: unknown".
     */
    public static String getResponseDescription(int code) {
        switch (code) {
            case BILLING_RESPONSE_RESULT_OK: return "OK";
            case BILLING_RESPONSE_RESULT_USER_CANCELED: return "User canceled";
            case BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE: return "Service unavailable";
            case BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE: return "Billing unavailable";
            case BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE: return "Item unavailable";
            case BILLING_RESPONSE_RESULT_DEVELOPER_ERROR: return "Developer error";
            case BILLING_RESPONSE_RESULT_ERROR: return "Error";
            case BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED: return "Item already owned";
            case BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED: return "Item not owned";
            case IABHELPER_REMOTE_EXCEPTION: return "Remote exception";
            case IABHELPER_BAD_RESPONSE: return "Bad response";
            case IABHELPER_VERIFICATION_FAILED: return "Signature verification failed";
            case IABHELPER_SEND_INTENT_FAILED: return "Send intent failed";
            case IABHELPER_USER_CANCELLED: return "User cancelled";
            case IABHELPER_UNKNOWN_PURCHASE_RESPONSE: return "Unknown purchase response";
            default: return code + ": unknown";
        }
    }
}

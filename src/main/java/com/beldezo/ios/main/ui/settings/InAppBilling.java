/*
 * Sets up the in-app billing helper with the key from a string resource and reports a failed setup
 * in the status text. Tapping the buy button starts the purchase of the premium item. The purchase
 * screen's result returns through onActivityResult, which hands it to the helper. The helper's
 * listener then turns the premium flag on or shows the error. The helper is disposed with the
 * activity.
 */
package com.beldezo.ios.main.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.beldezo.ios.main.util.AppFlags;
import com.beldezo.ios.main.util.billingutil.IabHelper;
import com.beldezo.ios.main.util.billingutil.IabResult;
import com.beldezo.ios.main.util.billingutil.Purchase;
import com.emoji.lock.screen.lomo.R;

/**
 * The premium screen: its buy button starts the purchase flow for "premium" and shows the result
 * in billing_status; a successful purchase turns AppFlags' premium flag on.
 */
public class InAppBilling extends AppCompatActivity {
    static final String SKU_PREMIUM = "premium";
    /**
     * The helper recognizes the purchase screen's result by this request code in
     * handleActivityResult.
     */
    static final int PURCHASE_REQUEST_CODE = 10001;

    private IabHelper iabHelper;
    private TextView statusText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_app_billing);
        setTitle(R.string.billing_title);
        statusText = (TextView) findViewById(R.id.billing_status);

        iabHelper = new IabHelper(this, getString(R.string.inapp));
        iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {

            @Override
            public void onIabSetupFinished(IabResult result) {
                if (result.isFailure()) {
                    // Only a failure is shown; a successful setup leaves the status text as the
                    // layout sets it.
                    statusText.setText(getString(R.string.billing_setup_failed, result.getMessage()));
                }
            }
        });

        findViewById(R.id.billing_buy).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                buyPremium();
            }
        });
    }

    private void buyPremium() {
        try {
            iabHelper.launchPurchaseFlow(this, SKU_PREMIUM, PURCHASE_REQUEST_CODE,
                    new IabHelper.OnIabPurchaseFinishedListener() {

                        @Override
                        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                            if (result.isSuccess()) {
                                // The flag is written on success only; a failed or cancelled
                                // purchase leaves it unchanged.
                                AppFlags.setPremium(InAppBilling.this, true);
                                statusText.setText(R.string.billing_purchase_done);
                            } else {
                                statusText.setText(getString(R.string.billing_purchase_failed, result.getMessage()));
                            }
                        }
                    });
        } catch (IabHelper.IabAsyncInProgressException e) {
            // Thrown when the helper still has another asynchronous operation running; the busy
            // message is shown instead of starting a second flow.
            statusText.setText(R.string.billing_busy);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // handleActivityResult returns true when the result belonged to its purchase flow; any
        // other result goes to the superclass.
        if (!iabHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs on every destroy, so the helper is not used after this.
        iabHelper.dispose();
    }
}

/*
 * Checks how the settings screens handle in-app billing against a fake Play billing service.
 * bindStandIn registers BillingServiceStandIn with Robolectric, so IabHelper's bind for the
 * billing action and package connects to the fake. Each test then starts an activity and idles the
 * main looper until setup and the purchase query have finished. Results are read from AppFlags'
 * premium flag, the upgrade row's visibility, the status text and the log. Without bindStandIn, no
 * service answers the bind and setup fails.
 */
package com.beldezo.ios.main.util.billingutil;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.BillingServiceStandIn;
import com.beldezo.ios.main.ui.settings.InAppBilling;
import com.beldezo.ios.main.ui.settings.SettingsActivity;
import com.beldezo.ios.main.util.AppFlags;
import com.emoji.lock.screen.lomo.R;
import com.beldezo.ios.main.ui.settings.manager.SettingsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final BillingServiceStandIn standIn = new BillingServiceStandIn();

    private void bindStandIn() {
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(IabHelper.BILLING_SERVICE_ACTION).setPackage(IabHelper.BILLING_SERVICE_PACKAGE),
                new ComponentName(IabHelper.BILLING_SERVICE_PACKAGE, "Billing"), standIn.onBind(null));
    }

    /**
     * setup() runs create, start and resume. The idle then delivers the billing callbacks posted
     * during start-up.
     */
    private <T extends Activity> T start(Class<T> type) {
        T activity = Robolectric.buildActivity(type).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private int upgradeRow(Activity settings) {
        return settings.findViewById(R.id.activity_settings_upgrade_premium).getVisibility();
    }

    // Start-up query against the stand-in leaves premium off, upgrade row shown.
    @Test
    public void startupQueryAgainstStandInLeavesPremiumOff() {
        bindStandIn();
        SettingsActivity settings = start(SettingsActivity.class);
        assertFalse(AppFlags.isPremium(app));
        assertEquals(View.VISIBLE, upgradeRow(settings));
    }

    // A test's own owned "premium" hides the row and sets the flag.
    @Test
    public void ownedPremiumHidesRowAndSetsFlag() {
        // Added before the activity starts, so the start-up query returns this purchase.
        standIn.addOwnedPurchaseForTest("premium");
        bindStandIn();
        SettingsActivity settings = start(SettingsActivity.class);
        assertTrue(AppFlags.isPremium(app));
        // Owning premium also switches on the accessibility setting, not just the flag.
        assertTrue(SettingsManager.getInstance().isAccessibilityEnabled());
        assertEquals(View.GONE, upgradeRow(settings));
    }

    // The buy button against the stand-in ends unpaid.
    @Test
    public void buyButtonAgainstStandInEndsUnpaid() {
        bindStandIn();
        InAppBilling billing = start(InAppBilling.class);
        billing.findViewById(R.id.billing_buy).performClick();
        ShadowLooper.idleMainLooper();
        String status = ((TextView) billing.findViewById(R.id.billing_status)).getText().toString();
        // The status is passed as the failure message, so a wrong text shows in the test report.
        assertTrue(status, status.startsWith("Not bought") && status.contains("User canceled"));
        assertNull(shadowOf(billing).getNextStartedActivityForResult());
        assertFalse(AppFlags.isPremium(app));
    }

    // With no billing service, setup fails and SettingsActivity still opens.
    @Test
    public void noBillingServiceSetupFailsAndSettingsOpens() {
        SettingsActivity settings = start(SettingsActivity.class);
        assertFalse(settings.isFinishing());
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("Problem setting up In-app Billing")));
        assertFalse(AppFlags.isPremium(app));
        assertEquals(View.VISIBLE, upgradeRow(settings));
    }

    // Rule: only "premium" counts, and a query without it clears a stored flag.
    @Test
    public void otherSkuDoesNotUnlockAndStaleFlagIsCleared() {
        // A premium flag stored earlier must be cleared by a query that returns only another SKU.
        AppFlags.setPremium(app, true);
        standIn.addOwnedPurchaseForTest("remove_ads");
        bindStandIn();
        start(SettingsActivity.class);
        assertFalse(AppFlags.isPremium(app));
    }
}

/*
 * Drives the lock screen app's settings screen: it binds the menu rows and switches, routes every
 * tap or switch change to SettingsManager or LockSettings, and calls refreshSwitches so the
 * widgets match the stored state again. onCreate runs in a fixed order: defaults for a first
 * launch, view binding, an asynchronous remote-config fetch that can show up to three feature
 * rows, and a billing query that can hide the upgrade row. Child screens return through
 * onActivityResult, where a gallery pick goes to the crop screen and the cropped image is saved as
 * the wallpaper. A permission request for the wallpaper dialog comes back through
 * PermissionsHelper, and onResume reloads the security and fingerprint state each time the screen
 * is shown again.
 */
package com.beldezo.ios.main.ui.settings;

import android.Manifest;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.drawable.ColorDrawable;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.debug.log.Logger;
import com.emoji.lock.screen.lomo.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.hexati.lockscreentemplate.domain.security.PinConfig;
import com.hexati.lockscreentemplate.domain.security.PinStyleType;
import com.hexati.lockscreentemplate.service.NotificationService;
import com.hexati.lockscreentemplate.util.DisplayUtils;
import com.hexati.lockscreentemplate.util.LockSettings;
import com.hexati.lockscreentemplate.util.LockController;
import com.hexati.lockscreentemplate.util.SdkChecks;
import com.beldezo.ios.analytics.Analytics;
import com.beldezo.ios.helpers.ads.OtherLockersActivity;
import com.beldezo.ios.main.permissions.PermissionsHelper;
import com.beldezo.ios.main.permissions.PermissionsMethod;
import com.beldezo.ios.main.ui.settings.manager.SettingsManager;
import com.beldezo.ios.main.ui.view.FeatureIndicatorView;
import com.beldezo.ios.main.ui.view.KeypadStyleActivity;
import com.beldezo.ios.main.ui.view.TextViewWithFont;
import com.beldezo.ios.main.ui.wallpaper.PreloadedWallpapersActivity;
import com.beldezo.ios.main.util.AppFlags;
import com.beldezo.ios.main.util.ThemeUtil;
import com.beldezo.ios.main.util.WallpaperStore;
import com.beldezo.ios.main.util.billingutil.IabHelper;
import com.beldezo.ios.main.util.billingutil.IabResult;
import com.beldezo.ios.main.util.billingutil.Inventory;
import com.beldezo.ios.remotecontroller.MusicService;
import com.beldezo.ios.remotecontroller.NotificationRemoteControllerService;
import com.rm.rmswitch.RMSwitch;
import com.squareup.picasso.Picasso;
import com.yalantis.ucrop.UCrop;

import hexati.com.adslibrary.AdNetwork;
import hexati.com.adslibrary.AdsInitializer;
import hexati.com.adslibrary.homeads.banner.containers.HomeAdSettingsBanner;

import java.io.File;
import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * One activity serves as the click listener for every settings row, the observer for all four
 * switches, the permission callback and the Google API connection-failure listener, so each
 * handler dispatches on the view id or the enum it receives.
 */
@SuppressWarnings({"ConstantConditions", "SpellCheckingInspection", "WeakerAccess", "SimplifyStreamApi"})
public class SettingsActivity extends AppCompatActivity implements View.OnClickListener,
        GoogleApiClient.OnConnectionFailedListener, PermissionsHelper.PermissionsCallback,
        RMSwitch.RMSwitchObserver {
    // Log tag used by onDestroy and by the PIN switch branch of onCheckStateChange.
    private static final String tag = SettingsActivity.class.getSimpleName();

    private PermissionsHelper permissionsHelper;
    // Rows bound in bindViews. Most of them route their clicks to onClick, but moreSecurityLayout,
    // fingerprintLayout and featuresMenu get no click listener here and only have their visibility
    // changed.
    private LinearLayout rateAppLayout, lockscreenActiveLayout, notificationsLayout,
            musicLayout, otherLockersLayout, enablePinLayout, changePinStyleLayout,
            changePinLayout, changeEmailLayout, disableSystemLockLayout, timeFormatLayout,
            changeWallpaperLayout, changeNotificationStyleLayout, changeFontLayout,
            changeUnlockTextLayout, vibrationLayout, quickReplyLayout,
            upgradePremiumLayout, intruderSelfieLayout, moreSecurityLayout, fingerprintLayout,
            featuresMenu, roundedCornersLayout, unlockDirectionLayout;
    // Three slots, index i matching the remote-config keys "option(i+1)txt" and "option(i+1)url".
    // onCreate allocates both arrays before bindViews fills them.
    private LinearLayout[] optionLayouts;
    private TextViewWithFont[] optionTextViews;
    // Indicators that refreshSwitches hands to SettingsManager.bindSwitches, which shows the
    // stored flags on them.
    private FeatureIndicatorView musicIndicator, notificationsIndicator, quickReplyIndicator,
            roundedCornersIndicator;
    private TextViewWithFont unlockDirectionIndicator;
    private RMSwitch lockscreenActiveSwitch, vibrationSwitch, pinSwitch, fingerprintSwitch;
    // Static, so every instance of the activity shares it. It is used only to post
    // InstalledPackagesLoader on a first launch.
    private static Handler handler = new Handler();
    // Reset to false in onCreate and then set from the "premium" purchase in the inventory query.
    private boolean premiumUnlocked;
    // Request code passed with the FingerprintSetup intent. It is assigned in onCreate, not at the
    // declaration.
    private int fingerprintRequestCode;
    // Created in setupBilling and disposed at the end of the inventory callback, so it serves a
    // single query per onCreate.
    private IabHelper iabHelper;
    // Kept in a field so the button listeners built inside showRateDialog can dismiss it. Each
    // call to showRateDialog replaces it.
    private AlertDialog rateDialog;
    // Filled by the remote-config callback and then passed to applyFeatureOptions. Until the fetch
    // succeeds every element is null.
    private String[] optionTexts, optionUrls;
    private FirebaseAnalytics analytics;
    private FirebaseRemoteConfig remoteConfig;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e(tag, "onDestroy");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_settings);
        // Must come before loadRemoteConfig and the click handlers, which log events through this
        // instance.
        analytics = FirebaseAnalytics.getInstance(this);
        setupAds();
        applyDefaultStyle();
        initPermissions();
        // Premium starts off. Only a successful inventory query in queryPurchases can turn it on.
        premiumUnlocked = false;
        // Both arrays have to exist before bindViews writes the option views into them;
        // applyFeatureOptions later indexes 0 to 2 of both.
        optionLayouts = new LinearLayout[3];
        optionTextViews = new TextViewWithFont[3];
        fingerprintRequestCode = 8249;
        bindViews();
        // Runs after bindViews because its completion callback writes into optionLayouts,
        // optionTextViews and featuresMenu.
        loadRemoteConfig();
        // Brings the switches in line with the stored settings before the first frame. onResume
        // runs it again.
        refreshSwitches();
        logKeyHashes(this);
        ((HomeAdSettingsBanner) findViewById(R.id.home_ad_settings_banner)).setPremium(SettingsManager.getInstance().isAccessibilityEnabled());
        setupBilling();
    }

    // Creates fresh holders for the option strings, fetches remote config, and on success copies
    // six string values and one boolean out of it.
    private void loadRemoteConfig() {
        optionTexts = new String[3];
        optionUrls = new String[3];
        remoteConfig = FirebaseRemoteConfig.getInstance();
        // Developer mode is switched off here, so the check at the end of the method reads false
        // and takes the plain fetch() branch with the default cache expiration.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build();
        remoteConfig.setConfigSettings(configSettings);
        // The listener is registered with the activity as its scope, so the Tasks API drops it
        // when the activity stops and a late result does not touch views that are gone.
        OnCompleteListener<Void> onCompleteListener = new OnCompleteListener<Void>() {

            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    // Activates the values that were just fetched so the getString calls below
                    // read them and not the ones previously active.
                    remoteConfig.activateFetched();
                    optionTexts[0] = remoteConfig.getString("option1txt");
                    optionUrls[0] = remoteConfig.getString("option1url");
                    optionTexts[1] = remoteConfig.getString("option2txt");
                    optionUrls[1] = remoteConfig.getString("option2url");
                    optionTexts[2] = remoteConfig.getString("option3txt");
                    optionUrls[2] = remoteConfig.getString("option3url");
                    // Runs only on success. After a failed fetch the option rows stay in their
                    // layout state and featuresMenu is never made visible.
                    applyFeatureOptions(optionTexts, optionUrls);

                    // The flag is saved in LockSettings for use elsewhere, and one of two
                    // analytics events records which branch this device received.
                    Boolean premiumDialogEnabled = remoteConfig.getBoolean("premiumDialogInNotifications");
                    Logger.logBoolean(premiumDialogEnabled);
                    LockSettings.setPremiumDialogInNotifications(SettingsActivity.this, premiumDialogEnabled);
                    if (premiumDialogEnabled) {
                        analytics.logEvent("premium_dialog_show_T", null);
                    } else {
                        analytics.logEvent("premium_dialog_show_F", null);
                    }
                } else {
                    // On failure nothing is stored and the previous premium-dialog setting in
                    // LockSettings stays as it was.
                    Logger.logError("remote config error " + task.getException().getMessage());
                }
            }
        };

        boolean isDeveloperModeEnabled = remoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled();
        if (isDeveloperModeEnabled) {
            remoteConfig.fetch(0L).addOnCompleteListener(this, onCompleteListener);
        } else {
            remoteConfig.fetch().addOnCompleteListener(this, onCompleteListener);
        }
    }

    // Each of the three slots is either hidden or given a text and a click handler. Example: texts
    // = {"", "Try", "X"} and urls = {"a.b", "c.d", <own package>}: slot 0 is hidden (empty text),
    // slot 2 is hidden (it points to this app), slot 1 shows "Try" and featuresMenu becomes
    // visible.
    private void applyFeatureOptions(String[] texts, String[] urls) {
        Boolean anyShown = false;
        for (int i = 0; i < 3; i++) {
            // A "url" that contains this app's own package name is hidden, so the app never
            // advertises itself.
            if (texts[i].isEmpty() || urls[i].isEmpty() || urls[i].contains(getPackageName())) {
                optionLayouts[i].setVisibility(View.GONE);
            } else {
                // The remote "url" value is used as a package name, not as a web address.
                final String packageName = urls[i];
                anyShown = true;
                optionTextViews[i].setText(texts[i]);
                optionLayouts[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Logger.logInfo();
                        // Opens the app when it is installed. Otherwise the Play Store app is
                        // tried with a market URI, and if no activity handles that scheme the
                        // https store page opens in a browser.
                        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(packageName);
                        if (launchIntent != null) {
                            startActivity(launchIntent);//null pointer check in case package name was not found
                        } else {
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName + "&referrer=utm_source%3Dfeatures")));
                            } catch (ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName + "&referrer=utm_source%3Dfeatures")));
                            }
                        }
                    }
                });
            }
        }
        // This method only makes the menu visible. When no slot qualifies, featuresMenu keeps the
        // visibility its layout gives it.
        if (anyShown) {
            featuresMenu.setVisibility(View.VISIBLE);
        }
    }

    // The billing key comes from the inapp string resource. The setup result only decides whether
    // an error is logged.
    private void setupBilling() {
        iabHelper = new IabHelper(this, getString(R.string.inapp));

        iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {

            @Override
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    Logger.logError("Problem setting up In-app Billing: " + result);
                }

                // Called whether or not setup succeeded. queryPurchases catches every exception
                // the query throws, so the screen keeps running either way.
                queryPurchases();
            }
        });
    }

    // Asynchronously asks billing whether the "premium" product is owned and saves the answer in
    // AppFlags.
    private void queryPurchases() {
        IabHelper.QueryInventoryFinishedListener queryPremiumInventoryFinished
                = new IabHelper.QueryInventoryFinishedListener() {

            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                if (result.isFailure()) {
                    Logger.logInfo();
                } else {
                    // On a successful query the stored flag follows the inventory in both
                    // directions, so a missing purchase writes false.
                    premiumUnlocked = inventory.hasPurchase("premium");
                    AppFlags.setPremium(SettingsActivity.this, premiumUnlocked);
                    if (premiumUnlocked) {
                        AppFlags.setPremium(getApplicationContext(), true);
                        // The row is only hidden here, never shown, so a query that fails or finds
                        // no purchase leaves its visibility unchanged.
                        upgradePremiumLayout.setVisibility(View.GONE);
                    }
                }
                // Dispose runs after both success and failure, which ends the helper after this
                // single query.
                if (iabHelper != null) {
                    iabHelper.dispose();
                }
            }
        };

        try {
            iabHelper.queryInventoryAsync(queryPremiumInventoryFinished);
        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Sets up the ads library with its network and unit identifiers. The premium flag from
    // SettingsManager is passed so the ads library is told the premium state.
    private void setupAds() {
        AdsInitializer.with(this, "YOUR_ADMOB_APP_ID")
                .setAdNetwork(AdNetwork.FACEBOOK)
                .setEnabled(true)
                .setPremium(SettingsManager.getInstance().isAccessibilityEnabled())
                .setAdUnitIds("YOUR_ADMOB_UNIT_ID", "YOUR_FACEBOOK_PLACEMENT_ID")
                .init();
    }

    // Makes the fingerprint row visible only when the SDK supports fingerprints, USE_FINGERPRINT
    // is granted and the hardware is present. Nothing here hides the row, so on other devices it
    // keeps its layout visibility.
    @SuppressWarnings("MissingPermission")
    private void checkFingerprintVisibility() {
        if (SdkChecks.isFingerprintSupported()) {
            FingerprintManager fingerprintManager = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.USE_FINGERPRINT) == PackageManager.PERMISSION_GRANTED &&
                    fingerprintManager.isHardwareDetected()) {
                fingerprintLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    // Runs only on the first launch. It saves an empty PIN config with the iOS keypad style,
    // leaves the PIN off, enables the lock, queues the installed-package scan and applies the
    // theme.
    private void applyDefaultStyle() {
        if (LockSettings.isFirstLaunch(getApplicationContext())) {
            PinConfig pinConfig = PinConfig.createEmpty();
            pinConfig.setPinStyleType(PinStyleType.IOS_STYLE);
            LockSettings.savePinConfig(this, pinConfig);
            LockSettings.setPinEnabled(this, false);
            // Set before the remaining steps, so every later launch skips this block even if one
            // of the following calls throws.
            LockSettings.setFirstLaunchDone(getApplicationContext(), true);
            LockController.getInstance().enableLock(this);
            // Hands the activity in as the context. The loader holds it only weakly.
            handler.post(new InstalledPackagesLoader(this));
            ThemeUtil.applyTheme(this);
        }
    }

    // Logs a Base64 SHA-1 hash of each signing certificate of the named package, one "KeyHash:"
    // debug line per signature.
    public void logKeyHashes(Context context) {
        PackageInfo info;
        try {
            // A package-name lookup. When that package is not installed, NameNotFoundException is
            // swallowed below and nothing is logged.
            info = getPackageManager().getPackageInfo("com.example.ios11.locker", PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                // "SHA" is the standard alias for SHA-1. A new digest is made for each signature
                // so no bytes carry over from one signature to the next.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException ignored) {
        }

    }

    // The activity registers as the callback, and onRequestPermissionsResult forwards the system's
    // answers to this helper.
    private void initPermissions() {
        permissionsHelper = new PermissionsHelper.Builder(this)
                .setCallback(this)
                .build();
    }

    // Looks up every view and then attaches the listeners. The lookups must come first, because
    // the listener calls need views that are not null.
    private void bindViews() {
        rateAppLayout = findViewById(R.id.settings_rate_app_layout);
        lockscreenActiveLayout = findViewById(R.id.settings_lockscreen_active_layout);
        notificationsLayout = findViewById(R.id.settings_notifications_layout);
        roundedCornersLayout = findViewById(R.id.settings_notifications_roundedcorners);
        unlockDirectionLayout = findViewById(R.id.settings_unlock_direction);
        musicLayout = findViewById(R.id.settings_music_layout);
        otherLockersLayout = findViewById(R.id.settings_lockscreen_other_lockers_layout);
        enablePinLayout = findViewById(R.id.settings_enable_pin_layout);
        changePinLayout = findViewById(R.id.settings_change_pin_layout);
        changePinStyleLayout = findViewById(R.id.settings_change_pin_style);
        changeEmailLayout = findViewById(R.id.settings_change_email);
        disableSystemLockLayout = findViewById(R.id.settings_disable_system_lock_screen);
        timeFormatLayout = findViewById(R.id.settings_time_format_layout);
        changeWallpaperLayout = findViewById(R.id.settings_change_wallpaper_layout);
        changeNotificationStyleLayout = findViewById(R.id.settings_change_notification_style_layout);
        changeFontLayout = findViewById(R.id.settings_change_text_font_layout);
        changeUnlockTextLayout = findViewById(R.id.settings_change_unlock_text);
        vibrationLayout = findViewById(R.id.settings_enable_vibration);
        upgradePremiumLayout = findViewById(R.id.activity_settings_upgrade_premium);
        quickReplyLayout = findViewById(R.id.settings_quick_reply);
        intruderSelfieLayout = findViewById(R.id.settings_intruder_selfie);
        moreSecurityLayout = findViewById(R.id.settings_more_security_options);
        fingerprintLayout = findViewById(R.id.settings_enable_fingerprint);
        featuresMenu = findViewById(R.id.settings_features_menu);
        // Slot order here sets which remote-config keys each row shows: option1 goes to index 0,
        // and so on.
        optionLayouts[0] = findViewById(R.id.settings_features_option1);
        optionLayouts[1] = findViewById(R.id.settings_features_option2);
        optionLayouts[2] = findViewById(R.id.settings_features_option3);
        optionTextViews[0] = findViewById(R.id.settings_features_option1txt);
        optionTextViews[1] = findViewById(R.id.settings_features_option2txt);
        optionTextViews[2] = findViewById(R.id.settings_features_option3txt);
        roundedCornersIndicator = findViewById(R.id.settings_roundedcorners_indicator);
        unlockDirectionIndicator = findViewById(R.id.settings_unlock_direction_indicator);
        notificationsIndicator = findViewById(R.id.settings_notifications_indicator);
        musicIndicator = findViewById(R.id.settings_music_indicator);
        quickReplyIndicator = findViewById(R.id.settings_quick_reply_indicator);
        vibrationSwitch = findViewById(R.id.settings_enable_vibration_switch);
        lockscreenActiveSwitch = findViewById(R.id.settings_lockscreen_active_switch);
        pinSwitch = findViewById(R.id.settings_enable_pin_switch);
        fingerprintSwitch = findViewById(R.id.settings_enable_fingerprint_switch);

        // These 21 rows all share onClick, which tells them apart by view id.
        rateAppLayout.setOnClickListener(this);
        lockscreenActiveLayout.setOnClickListener(this);
        notificationsLayout.setOnClickListener(this);
        roundedCornersLayout.setOnClickListener(this);
        unlockDirectionLayout.setOnClickListener(this);
        musicLayout.setOnClickListener(this);
        otherLockersLayout.setOnClickListener(this);
        enablePinLayout.setOnClickListener(this);
        changePinLayout.setOnClickListener(this);
        changePinStyleLayout.setOnClickListener(this);
        changeEmailLayout.setOnClickListener(this);
        disableSystemLockLayout.setOnClickListener(this);
        timeFormatLayout.setOnClickListener(this);
        changeWallpaperLayout.setOnClickListener(this);
        changeNotificationStyleLayout.setOnClickListener(this);
        changeFontLayout.setOnClickListener(this);
        changeUnlockTextLayout.setOnClickListener(this);
        vibrationLayout.setOnClickListener(this);
        upgradePremiumLayout.setOnClickListener(this);
        quickReplyLayout.setOnClickListener(this);
        intruderSelfieLayout.setOnClickListener(this);

        // Switch changes go to onCheckStateChange, separate from the row clicks.
        lockscreenActiveSwitch.addSwitchObserver(this);
        vibrationSwitch.addSwitchObserver(this);
        pinSwitch.addSwitchObserver(this);
        fingerprintSwitch.addSwitchObserver(this);
    }

    // Re-reads state that child screens (PIN, billing, system settings) may have changed while
    // this screen was hidden.
    @Override
    public void onResume() {
        super.onResume();
        // Only hides the row; a false flag does not show it again.
        if (SettingsManager.getInstance().isAccessibilityEnabled()) {
            upgradePremiumLayout.setVisibility(View.GONE);
        }
        SettingsManager.getInstance().updateSecurityVisibility(moreSecurityLayout);
        checkFingerprintVisibility();
        // The fingerprint switch shows the PIN-enabled flag, which is the flag the fingerprint
        // branch of onCheckStateChange writes.
        fingerprintSwitch.setChecked(SettingsManager.getInstance().isPinEnabled());
        refreshSwitches();
    }

    // Handles the back key itself: if the app is not marked as rated, RateActivity opens first.
    // Both branches finish this screen and return true, so the system's default back handling does
    // not run.
    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (!AppFlags.isRated(getApplicationContext())) {
                    startActivity(new Intent(this, RateActivity.class));
                    finish();
                } else {
                    finish();
                }
                return true;
            default:
                break;
        }
        // Other keys return false without calling super, so the activity's default key handling is
        // skipped for them.
        return false;
    }

    // Result comes back to onActivityResult under request code 113 and continues in cropWallpaper.
    public void pickWallpaperFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, 113);
    }

    // One branch per row id. A row bound in bindViews with no matching case does nothing.
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_settings_upgrade_premium:
                openPremium();
                break;
            case R.id.settings_lockscreen_other_lockers_layout:
                startActivity(new Intent(this, OtherLockersActivity.class));
                break;
            case R.id.settings_rate_app_layout:
                startActivity(new Intent(this, RateActivity.class));
                break;
            case R.id.settings_lockscreen_active_layout:
                // toggleLock flips the stored state, and refreshSwitches then moves the lock
                // switch to match.
                SettingsManager.getInstance().toggleLock();
                refreshSwitches();
                break;
            case R.id.settings_notifications_layout:
                openNotificationSettings();
                break;
            case R.id.settings_quick_reply:
                startActivity(new Intent(SettingsActivity.this, QuickReplySettings.class));
                break;
            case R.id.settings_music_layout:
                openMusicSettings();
                break;
            case R.id.settings_enable_vibration:
                SettingsManager.getInstance().toggleVibrations();
                refreshSwitches();
                break;
            case R.id.settings_time_format_layout:
                showTimeFormatDialog();
                break;
            case R.id.settings_change_unlock_text:
                SettingsDialogs.showChangeUnlockTextDialog(this);
                break;
            case R.id.settings_disable_system_lock_screen:
                // Opens the system screen for setting the device lock, so the user can change the
                // system lock screen from there.
                startActivity(new Intent(DevicePolicyManager.ACTION_SET_NEW_PASSWORD));
                break;
            case R.id.settings_change_wallpaper_layout:
                // When the permission is already granted the dialog opens at once. Otherwise it
                // opens later from onPermissionsGranted, which receives
                // PermissionsMethod.WALLPAPER.
                if (permissionsHelper.checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE, PermissionsMethod.WALLPAPER)) {
                    showWallpaperDialog();
                }
                break;
            case R.id.settings_change_text_font_layout:
                showFontDialog();
                break;
            case R.id.settings_notifications_roundedcorners:
                toggleRoundedCorners();
                break;
            case R.id.settings_change_notification_style_layout:
                showNotificationStyleDialog();
                break;
            case R.id.settings_unlock_direction:
                toggleUnlockDirection();
                break;
            case R.id.settings_enable_pin_layout:
                togglePin();
                break;
            case R.id.settings_change_pin_layout:
                // Starts PinActivity for a result under 112.
                startActivityForResult(new Intent(this, PinActivity.class), 112);
                break;
            case R.id.settings_intruder_selfie:
                startActivity(new Intent(this, IntruderSelfieSettings.class));
                break;
            case R.id.settings_change_pin_style:
                startActivity(new Intent(this, KeypadStyleActivity.class));
                break;
            case R.id.settings_change_email:
                startActivity(new Intent(this, RecoveryEmail.class));
                break;
            default:
                break;
        }
    }

    // permitted starts true, so on SDKs with neither media-session nor RemoteController support only
    // the toast is shown. The media-session check takes precedence.
    private void openMusicSettings() {
        // Starts true so that SDKs with neither music API skip the settings redirect.
        boolean permitted = true;

        if (SdkChecks.isMediaSessionSupported()) {
            permitted = MusicService.isNotificationListenerEnabled(getApplicationContext());
        } else if (SdkChecks.isRemoteControllerSupported()) {
            permitted = NotificationRemoteControllerService.isNotificationListenerEnabled(getApplicationContext());
        }

        if (!permitted) {
            openNotificationAccessSettings();
        } else {
            Toast.makeText(this, "Music Player is on", Toast.LENGTH_LONG).show();
        }
    }

    // Opens the notification settings screen when the notification listener is enabled, or when
    // the SDK has no listener support at all. Otherwise it sends the user to grant access first.
    private void openNotificationSettings() {
        boolean permitted = false;
        if (SdkChecks.isNotificationListenerSupported()) {
            if (NotificationService.isNotificationListenerEnabled(getApplicationContext())) {
                permitted = true;
            }
        } else {
            permitted = true;
        }

        if (!permitted) {
            openNotificationAccessSettings();
        } else {
            Intent intent = new Intent(this, NotificationSettingsActivity.class);
            startActivity(intent);
        }
    }

    // On SDKs with listener support the notification-access screen opens; on the others the
    // accessibility settings screen opens instead.
    private void openNotificationAccessSettings() {
        if (SdkChecks.isNotificationListenerSupported()) {
            startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
        } else {
            startActivity(new Intent("android.settings.ACCESSIBILITY_SETTINGS"));
        }
    }

    private void showTimeFormatDialog() {
        // Passes the current 24-hour flag so the dialog can show it as the current choice.
        SettingsDialogs.showTimeFormatDialog(this, SettingsManager.getInstance().is24HourFormat());
    }

    // With security configured, a tap turns the PIN off at once. Otherwise PinActivity opens to
    // set one, without a request code.
    private void togglePin() {
        if (SettingsManager.getInstance().isSecurityConfigured()) {
            SettingsManager.getInstance().disablePin();
        } else {
            startActivity(new Intent(this, PinActivity.class));
        }
        // Runs before PinActivity returns, so the switch shows the state from before the new PIN.
        // onResume refreshes it again once the user comes back.
        refreshSwitches();
        SettingsManager.getInstance().updateSecurityVisibility(moreSecurityLayout);
    }

    private void toggleRoundedCorners() {
        // Flips SettingsManager's preview flag. refreshSwitches shows its state on
        // roundedCornersIndicator.
        SettingsManager.getInstance().setPreviewEnabled(!SettingsManager.getInstance().isPreviewEnabled());
        refreshSwitches();
    }

    private void toggleUnlockDirection() {
        Logger.logInfo();

        // Flips the swipe-up flag. unlockDirectionIndicator shows the new direction after
        // refreshSwitches.
        SettingsManager.getInstance().setSwipeUp(!SettingsManager.getInstance().isSwipeUp());
        refreshSwitches();
    }

    private void refreshSwitches() {
        // Arguments are matched by position to bindSwitches' parameters, so their order must
        // follow its signature. The sixth one is passed as null.
        SettingsManager.getInstance().bindSwitches(lockscreenActiveSwitch, notificationsIndicator,
                pinSwitch, musicIndicator, vibrationSwitch, null, quickReplyIndicator,
                roundedCornersIndicator, unlockDirectionIndicator);
    }

    private void showWallpaperDialog() {
        new MaterialDialog.Builder(this)
                .title(R.string.change_wallpaper)
                .autoDismiss(true)
                .items(R.array.change_wallpaper_array)
                .itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        switch (which) {
                            case 0:
                                openPremiumWallpapers();
                                break;
                            case 1:
                                openStandardWallpapers();
                                break;
                            case 2:
                                pickWallpaperFromGallery();
                                break;
                            default:
                                break;
                        }
                        return true;
                    }
                })
                .show();
    }

    // Both preloaded pickers use request code 114 and differ only in the WallpaperResource extra.
    private void openStandardWallpapers() {
        Intent intent = new Intent(this, PreloadedWallpapersActivity.class);
        intent.putExtra("wallpaper.resource", WallpaperResource.STANDARD);
        startActivityForResult(intent, 114);
    }

    private void openPremium() {
        // Logged before the billing screen opens. The notification-style dialog also routes locked
        // choices here.
        analytics.logEvent("premium_menu_click", null);
        startActivity(new Intent(this, InAppBilling.class));
    }

    private void openPremiumWallpapers() {
        Intent intent = new Intent(this, PreloadedWallpapersActivity.class);
        intent.putExtra("wallpaper.resource", WallpaperResource.PREMIUM);
        startActivityForResult(intent, 114);
    }

    private void showNotificationStyleDialog() {
        new MaterialDialog.Builder(this)
                .title(R.string.change_notification)
                .autoDismiss(true)
                .items(R.array.change_notifiacation_style_array)
                .itemsCallbackSingleChoice(LockSettings.getNotificationStyleIndex(this, R.layout.notification_default),
                        new MaterialDialog.ListCallbackSingleChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                // The list position indexes NotificationsStyle.values() directly,
                                // so the array resource and the enum must keep the same order and
                                // length.
                                NotificationsStyle selectedStyle = NotificationsStyle.values()[which];

                                // Positions 0 to 2 are free. A higher one is applied only when the
                                // premium flag is on, otherwise the billing screen opens. Example:
                                // which = 4 with the flag off opens InAppBilling and leaves the
                                // style unchanged.
                                if (which > 2) {
                                    if (SettingsManager.getInstance().isAccessibilityEnabled()) {
                                        SettingsManager.getInstance().setNotificationsStyle(selectedStyle);
                                    } else {
                                        openPremium();
                                    }
                                } else {
                                    SettingsManager.getInstance().setNotificationsStyle(selectedStyle);
                                }
                                return true;
                            }
                        })
                .show();
    }

    private void showFontDialog() {
        new MaterialDialog.Builder(this)
                .title(R.string.change_font)
                .autoDismiss(true)
                .items(R.array.change_font_array)
                .itemsCallbackSingleChoice(LockSettings.getFontIndex(this, 1), new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        // The position maps straight into ClockFonts.values(), so the font array
                        // resource must follow the enum order.
                        ClockFonts selectedFont = ClockFonts.values()[which];
                        SettingsManager.getInstance().setClockFont(selectedFont);
                        // Reapplies the theme at once so the new font shows up without a restart.
                        ThemeUtil.applyTheme(SettingsActivity.this);
                        return true;
                    }
                })
                .show();
    }

    // Only RESULT_OK is handled. A cancelled pick or crop does nothing, and any other request
    // code, such as 114 from the wallpaper pickers, falls to the default branch.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 113:
                    Analytics.logEvent(getApplicationContext(), "WALLPAPER GALLERY");
                    // A gallery pick goes on to the crop screen, whose result returns under 1919.
                    cropWallpaper(data.getData());
                    break;
                case 1919: {
                    // After a crop the rate dialog appears first, then the cropped image is stored
                    // as the wallpaper.
                    showRateDialog();
                    handleCropResult(data);
                    break;
                }

                default:
                    break;
            }
        }
    }

    // Builds the rating dialog from a custom layout. Rate opens this app's store page and marks
    // the app as rated, and later only closes the dialog.
    public void showRateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.new_rate_dialog, null);
        TextViewWithFont rateButton = dialogView.findViewById(R.id.rate_dialog_button_rate);
        TextViewWithFont laterButton = dialogView.findViewById(R.id.rate_dialog_button_later);
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rateDialog.dismiss();
                String packageName = getPackageName();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
                startActivity(intent);
                // Once this is set, onKeyDown stops sending the back key through RateActivity.
                AppFlags.setRated(getApplicationContext(), true);
            }
        });

        laterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rateDialog.dismiss();
            }
        });
        builder.setView(dialogView);
        rateDialog = builder.create();
        // A transparent window background leaves only the inflated layout visible, without the
        // default dialog frame.
        rateDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        rateDialog.show();
    }

    // Crops the picked image into the file "wallpaper" in the "ioslock" folder on external
    // storage, creating the folder if it is not there.
    public void cropWallpaper(Uri uri) {
        String externalStoragePath = Environment
                .getExternalStorageDirectory().toString();
        File mediaDir = new File(Environment
                .getExternalStorageDirectory() + "/ioslock");
        if (!mediaDir.exists()) {
            mediaDir.mkdir();
        }

        // Every crop writes to this same path, so a new wallpaper replaces the previous file.
        Uri destinationUri = Uri.fromFile(new File(externalStoragePath
                + "/ioslock", "wallpaper"));
        UCrop.Options options = new UCrop.Options();
        options.setToolbarColor(ContextCompat.getColor(this, R.color.ucrop_toolbar));
        options.setStatusBarColor(ContextCompat.getColor(this, R.color.ucrop_toolbar));
        options.setActiveWidgetColor(ContextCompat.getColor(this, R.color.ucrop_toolbar));
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // The crop follows the screen's shape. Example: a 1080 x 1920 display gives a 9:16 crop
        // frame and a result no larger than 1080 x 1920.
        int maxWidth = DisplayUtils.getScreenWidth(display);
        int maxHeight = DisplayUtils.getScreenHeight(display);
        UCrop.of(uri, destinationUri)
                .withAspectRatio(maxWidth, maxHeight)
                .withMaxResultSize(maxWidth, maxHeight)
                .withOptions(options)
                .start(this, 1919);
    }

    // Reads the output URI from the crop result and, when one is present, saves it in both
    // WallpaperStore and LockSettings.
    private void handleCropResult(Intent result) {
        final Uri resultUri = UCrop.getOutput(result);

        if (resultUri != null) {
            WallpaperStore.saveWallpaper(this, resultUri.toString());
            LockSettings.setWallpaperUri(this, resultUri.toString());
            // The URI is the same for every crop, so Picasso's cached image for it is cleared to
            // make the new wallpaper load instead of the old bitmap.
            Picasso.with(this).invalidate(resultUri);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Lets the helper match the answer to its pending request and call onPermissionsGranted or
        // onPermissionsDenied.
        permissionsHelper.handleRequestResult(requestCode, permissions, grantResults);
    }

    // WALLPAPER is the only method handled. It opens the dialog that the missing permission
    // blocked in onClick.
    @Override
    public void onPermissionsGranted(String[] requestedPermissions, PermissionsMethod method) {
        switch (method) {
            case WALLPAPER:
                showWallpaperDialog();
                break;
            default:
                break;
        }
    }

    @Override
    public void onPermissionsDenied(String[] requestedPermissions, PermissionsMethod method) {
        // A denial is only logged: nothing retries, and the wallpaper dialog stays closed.
        Log.e("permissions", "denied");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Part of the GoogleApiClient listener contract. The error is only logged.
        Log.e("Settings", "onConnectionFailed: " + connectionResult.getErrorMessage());
    }

    // Dispatches switch changes by view id. The vibration switch writes isChecked directly.
    @Override
    public void onCheckStateChange(RMSwitch switchView, boolean isChecked) {
        switch (switchView.getId()) {
            case R.id.settings_lockscreen_active_switch:
                // Flips the stored lock state the same way the lock row's click does.
                SettingsManager.getInstance().toggleLock();
                break;
            case R.id.settings_enable_vibration_switch:
                SettingsManager.getInstance().setVibrationsEnabled(isChecked);
                break;
            case R.id.settings_enable_fingerprint_switch:
                // Fingerprint state is stored through setPinEnabled. With an enrolled fingerprint
                // and a secure keyguard it turns the PIN off and sets it true. Otherwise it
                // opens FingerprintSetup and leaves it false. onActivityResult has no case
                // for that request code.
                if (isChecked) {
                    if (isFingerprintAvailable()) {
                        SettingsManager.getInstance().disablePin();
                        SettingsManager.getInstance().updateSecurityVisibility(moreSecurityLayout);
                        pinSwitch.setChecked(false);
                        SettingsManager.getInstance().setPinEnabled(true);
                    } else {
                        startActivityForResult(new Intent(this, FingerprintSetup.class), fingerprintRequestCode);
                        SettingsManager.getInstance().setPinEnabled(false);
                    }
                } else {
                    SettingsManager.getInstance().setPinEnabled(false);
                }

                break;
            case R.id.settings_enable_pin_switch:
                Log.e(tag, "pin: " + isChecked);
                // Turning the switch off drops the PIN at once. Turning it on clears the flag and
                // opens PinActivity under 112, which onActivityResult does not handle; onResume
                // refreshes the switches afterwards.
                if (!isChecked) {
                    SettingsManager.getInstance().disablePin();
                    SettingsManager.getInstance().updateSecurityVisibility(moreSecurityLayout);
                } else {
                    SettingsManager.getInstance().setPinEnabled(false);
                    startActivityForResult(new Intent(this, PinActivity.class), 112);
                }
                break;
            default:
                break;
        }
    }

    // Returns false without USE_FINGERPRINT. Otherwise it needs at least one enrolled fingerprint
    // and a secure keyguard. Example: fingerprints enrolled but no device lock set gives false.
    @SuppressWarnings("MissingPermission")
    private boolean isFingerprintAvailable() {
        FingerprintManager fingerprintManager = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        return fingerprintManager.hasEnrolledFingerprints() && keyguardManager.isKeyguardSecure();
    }

    // Stores the package names of all installed apps in the lock settings.
    public static class InstalledPackagesLoader extends Thread {
        /**
         * A weak reference, so a queued loader does not keep the activity alive. If the activity
         * is gone by the time it runs, nothing is saved.
         */
        private WeakReference<Context> contextRef;

        private InstalledPackagesLoader(Context context) {
            this.contextRef = new WeakReference<>(context);
        }

        @Override
        public void run() {
            Context context = contextRef.get();
            if (context != null) {
                // Flags 0 request only basic package info, which is enough to read the package
                // names.
                List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
                // A set, so each package name is stored once.
                Set<String> pkgNames = new HashSet<>();
                for (int i = 0; i < packages.size(); i++) {
                    pkgNames.add(packages.get(i).packageName);
                }
                // The application context is used so the storage call holds no reference to the
                // activity.
                LockSettings.saveInstalledPackages(context.getApplicationContext(), pkgNames);
            }
        }
    }
}

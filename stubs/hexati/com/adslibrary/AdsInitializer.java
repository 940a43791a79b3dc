// Stand-in for hexati.com.adslibrary.AdsInitializer (ads library): collects the settings of the
// builder chain and, on init(), logs them; no ad service is contacted.
package hexati.com.adslibrary;

import android.content.Context;
import android.util.Log;

public class AdsInitializer {

    private final String appId;
    private AdNetwork adNetwork;
    private boolean enabled;
    private boolean premium;
    private String[] adUnitIds = new String[0];

    private AdsInitializer(String appId) {
        this.appId = appId;
    }

    public static AdsInitializer with(Context context, String appId) {
        return new AdsInitializer(appId);
    }

    public AdsInitializer setAdNetwork(AdNetwork adNetwork) {
        this.adNetwork = adNetwork;
        return this;
    }

    public AdsInitializer setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public AdsInitializer setPremium(boolean premium) {
        this.premium = premium;
        return this;
    }

    public AdsInitializer setAdUnitIds(String... adUnitIds) {
        this.adUnitIds = adUnitIds;
        return this;
    }

    public void init() {
        Log.i("AdsInitializer", "app " + appId + ", network " + adNetwork + ", enabled " + enabled
                + ", premium " + premium + ", units " + java.util.Arrays.toString(adUnitIds));
    }
}

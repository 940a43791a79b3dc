// Stand-in for hexati.com.adslibrary.AdNetwork (ads library): the ad networks the app can pick.
package hexati.com.adslibrary;

public enum AdNetwork {
    FACEBOOK
}

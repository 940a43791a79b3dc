// Stand-in for hexati.com.adslibrary.homeads.banner.containers.HomeAdSettingsBanner (ads library):
// a plain "Ad" placeholder that hides itself for premium users.
package hexati.com.adslibrary.homeads.banner.containers;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class HomeAdSettingsBanner extends TextView {

    public HomeAdSettingsBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.DKGRAY);
        setBackgroundColor(Color.LTGRAY);
    }

    public void setPremium(boolean premium) {
        setVisibility(premium ? GONE : VISIBLE);
    }
}

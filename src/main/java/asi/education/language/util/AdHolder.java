/*
 * Being static, both fields live as long as the process, so the one banner view is moved into each
 * screen rather than rebuilt.
 */
package asi.education.language.util;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * The banner and the interstitial that every screen shares; BaseActivity creates each once.
 */
public class AdHolder {
    public static AdView banner;
    public static InterstitialAd interstitial;
}

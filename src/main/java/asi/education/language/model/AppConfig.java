/*
 * Carries the loaded values unchanged to MainActivity, which copies each one into prefs.
 * appVersion stays 0 if never set, and the test's JSON names it "appver".
 */
package asi.education.language.model;

/**
 * The remote config that AppUtils.loadRemoteConfig reads: the banner and splash flags ("1" shows)
 * and the current app version.
 */
public class AppConfig {
    private String showBanner, showSplash;
    private int appVersion;

    public String getShowBanner() {
        return showBanner;
    }

    public void setShowBanner(String showBanner) {
        this.showBanner = showBanner;
    }

    public String getShowSplash() {
        return showSplash;
    }

    public void setShowSplash(String showSplash) {
        this.showSplash = showSplash;
    }

    public int getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(int appVersion) {
        this.appVersion = appVersion;
    }
}

/*
 * Drives the launcher through Robolectric. It checks the cards and the menu, the shared banner and
 * interstitial across screens, and the banner switch. It also checks the background save of a
 * config served by a local HTTP server.
 */
package asi.education.language;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import asi.education.language.learncroatian.R;
import asi.education.language.util.AdHolder;
import asi.education.language.util.AppUtils;
import asi.education.language.util.PreferenceStore;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.InetSocketAddress;

public class LauncherTest extends Screens {

    @Test
    public void showsTheCategoriesAsCardsAndItsMenuOpensSettings() {
        MainActivity main = launch();
        assertEquals("Learn Croatian", main.getSupportActionBar().getTitle());
        RecyclerView cards = main.findViewById(R.id.recycleView);
        String[] titles = {"Greetings", "Food and drink", "Travel"};
        // Compared with the id each card's drawable was created from, in card order.
        int[] icons = {2131230863, 2131230910, 2131230878};
        assertEquals(3, cards.getChildCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(titles[i], text(cards.getChildAt(i), R.id.tvTitle));
            ImageView icon = cards.getChildAt(i).findViewById(R.id.imgView);
            assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        shadowOf(main).clickMenuItem(R.id.action_settings);
        // next() builds whatever the menu started, so the type check proves that Settings was the
        // target.
        assertTrue(next() instanceof SettingsActivity);
    }

    @Test
    public void bannerFollowsEveryScreenAndTheLoadedInterstitialShowsOnTheNext() {
        MainActivity main = launch();
        LinearLayout ads = main.findViewById(R.id.llAds);
        assertEquals(View.VISIBLE, ads.getVisibility());
        assertEquals("Ad", ((TextView) ads.getChildAt(0)).getText().toString());

        PhraseActivity phrases = openCategory(main, 0);
        // assertSame: the phrase screen holds the very banner view the launcher created, not a new
        // one.
        assertSame(AdHolder.banner, ((LinearLayout) phrases.findViewById(R.id.llAds)).getChildAt(0));
        AlertDialog interstitial = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Ad", shadowOf(interstitial).getMessage().toString());
        // Closing it loads the next one, as the consent now stands.
        new PreferenceStore(main).setConsent(true);
        interstitial.dismiss();
        // Idling the main looper runs the load that the dismissal queued.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AdHolder.interstitial.isLoaded());
        openCategory(main, 1);
        assertEquals("Non-personalized ad", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void bannerTurnedOffShowsNoAd() {
        // Stored before launch because the screen reads the flag while it is created, and "0"
        // keeps the banner from being built at all.
        new PreferenceStore(RuntimeEnvironment.getApplication()).setShowBanner("0");
        assertEquals(0, ((LinearLayout) launch().findViewById(R.id.llAds)).getChildCount());
        assertNull(AdHolder.banner);
    }

    @Test
    public void startSavesTheRemoteConfig() throws Exception {
        byte[] body = "{\"showBanner\": \"0\", \"showSplash\": \"0\", \"appver\": 7}".getBytes();
        // Port 0 lets the system pick a free port; the exact length is sent so the client reads
        // the whole body.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String address = System.getProperty("remote.config.url");
        // The loader reads its address from this system property, so the old value is put back in
        // finally.
        System.setProperty("remote.config.url", "http://localhost:" + server.getAddress().getPort() + "/config.json");
        try {
            PreferenceStore prefs = new PreferenceStore(launch());
            SharedPreferences stored = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
            String version = "asi.education.language.learncroatian:appversion";
            // The save runs on MainActivity's own thread, so the test polls up to 100 times 50 ms,
            // five seconds in all, for the version key to appear.
            for (int i = 0; i < 100 && !stored.contains(version); i++) {
                Thread.sleep(50);
            }
            // The JSON "appver" of 7 lands under the package-prefixed appversion key, and both
            // flags arrive as the string "0".
            assertEquals(7, stored.getInt(version, 0));
            assertEquals("0", prefs.getShowBanner());
            assertEquals("0", prefs.getShowSplash());
            server.stop(0);
            // With no config to be had, nothing is returned.
            assertNull(AppUtils.loadRemoteConfig());
        } finally {
            server.stop(0);
            System.setProperty("remote.config.url", address);
        }
    }
}

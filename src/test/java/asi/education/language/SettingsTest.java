/*
 * Checks the settings screen: the language choice that restarts the launcher in that language, and
 * the auto-play switch. It also checks the consent form, shown at start and from its row, and the
 * intents sent by the link rows.
 */
package asi.education.language;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Switch;

import androidx.recyclerview.widget.RecyclerView;

import asi.education.language.learncroatian.R;
import asi.education.language.util.PreferenceStore;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Method;

public class SettingsTest extends Screens {

    private static SettingsActivity openSettings(MainActivity main) {
        shadowOf(main).clickMenuItem(R.id.action_settings);
        return (SettingsActivity) next();
    }

    /** The "npa" extra of the ad requests that the screen builds. */
    private static String npa(BaseActivity screen) throws Exception {
        // createAdRequestBuilder is private, so reflection reaches it; the request is built only
        // to read its network extras.
        Method builder = BaseActivity.class.getDeclaredMethod("createAdRequestBuilder");
        builder.setAccessible(true);
        Bundle extras = ((AdRequest.Builder) builder.invoke(screen)).build().getNetworkExtrasBundle(AdMobAdapter.class);
        // No extras bundle means no "npa" flag was set.
        return extras == null ? null : extras.getString("npa");
    }

    private static String clickedLink(Activity screen, int row) {
        screen.findViewById(row).performClick();
        // Reads the data of the intent the row started; it is consumed, so each call sees only its
        // own click.
        return shadowOf(screen).getNextStartedActivity().getDataString();
    }

    @Test
    public void theChosenLanguageRestartsTheAppInIt() {
        SettingsActivity settings = openSettings(launch());
        settings.findViewById(R.id.tvLang).performClick();
        // Item 19 of the language dialog is the one stored as code "de" with index 19.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(19);
        assertEquals("de", new PreferenceStore(settings).getLang());
        assertEquals(19, new PreferenceStore(settings).getLangIndex());
        // Choosing a language finishes settings and starts the launcher again. The launcher must
        // then show German titles and still find every sound.
        assertTrue(settings.isFinishing());

        MainActivity restarted = (MainActivity) next();
        RecyclerView cards = restarted.findViewById(R.id.recycleView);
        assertEquals("Essen und Trinken", text(cards.getChildAt(1), R.id.tvTitle));
        assertEverySoundShips(restarted);
    }

    @Test
    public void theAutoPlaySwitchIsSavedAndHonoured() {
        MainActivity main = launch();
        Switch autoPlay = openSettings(main).findViewById(R.id.swAuto);
        // Auto-play starts on; one click turns it off and saves false at once.
        assertTrue(autoPlay.isChecked());
        autoPlay.performClick();
        assertFalse(new PreferenceStore(main).getAutoPlayAudio());

        PhraseActivity food = openCategory(main, 1);
        row(food, 0).performClick();
        row(food, 0).findViewById(R.id.imgPlay).performClick();
        // With auto-play off, neither the tap nor the play icon creates a player.
        assertNull(food.player);
    }

    @Test
    public void theConsentFormShowsAtStartThenFromItsSettingsRow() throws Exception {
        MainActivity main = launch();
        // The first launch shows the consent form; choosing item 1 stops it from showing again and
        // sets "npa" to "1".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        PreferenceStore prefs = new PreferenceStore(main);
        assertFalse(prefs.getShowConsent());
        assertEquals("1", npa(main));

        SettingsActivity settings = openSettings(main);
        View consent = settings.findViewById(R.id.tvGdpr);
        assertEquals(View.VISIBLE, consent.getVisibility());
        consent.performClick();
        // Idling the looper lets the form opened from the row appear before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Item 0 stores consent as false, and requests then carry no "npa" extra.
        assertFalse(prefs.getConsent());
        assertNull(npa(settings));
    }

    @Test
    public void theLinkRowsSendTheirIntents() {
        SettingsActivity settings = openSettings(launch());
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "com.example.mail";
        mail.activityInfo.name = "Send";
        // The share row targets the app resolved for a plain-text send, so one is registered
        // first. The started intent carries the share intent in EXTRA_INTENT.
        shadowOf(settings.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), mail);
        settings.findViewById(R.id.tvShare).performClick();
        Intent share = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.example.mail", share.getPackage());
        // The shared text is the store listing address, ending in the app's own package name.
        assertEquals("https://play.google.com/store/apps/details?id=" + settings.getPackageName(), share.getStringExtra(Intent.EXTRA_TEXT));

        // Each link row starts a view of its own address; the rate row's address ends in the
        // package name.
        assertEquals("https://sites.google.com/site/examplelanguageapp/", clickedLink(settings, R.id.tvPrivate));
        assertEquals("market://details?id=" + settings.getPackageName(), clickedLink(settings, R.id.tvRate));
        assertEquals("market://search?q=pub: ", clickedLink(settings, R.id.tvMore));
        assertEquals("https://www.facebook.com/examplelanguagepage/", clickedLink(settings, R.id.tvLike));
    }
}

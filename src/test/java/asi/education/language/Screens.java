/*
 * Gives every test the same entry points: launch() starts the app from its manifest launcher
 * intent, and next() builds whatever the last screen started. The row and text helpers read views
 * by id. Each activity is built with setup(), so it is created, started and resumed before the
 * test touches it.
 */
package asi.education.language;

import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import asi.education.language.learncroatian.R;
import asi.education.language.util.AdHolder;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * What the tests share: the app started from its launcher entry, the screens it starts in turn,
 * and players that accept the app's sounds.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Screens {

    @Before
    public void resetShared() {
        // The ad holders are static, so they are cleared before each test to keep one test's ads
        // out of the next.
        AdHolder.banner = null;
        AdHolder.interstitial = null;
        // Every data source is reported as 1000 ms long with no preparation delay, and
        // PhraseTest's timing depends on this.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    static MainActivity launch() {
        Context context = RuntimeEnvironment.getApplication();
        return (MainActivity) open(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
    }

    /** Opens the screen that the app started last. */
    static Activity next() {
        // getNextStartedActivity hands out each started intent once, so two calls open two
        // different starts.
        return open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    static Activity open(Intent intent) {
        try {
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(screen, intent).setup().get();
        } catch (ClassNotFoundException e) {
            // A started intent that names no known class fails the test as an assertion.
            throw new AssertionError(e);
        }
    }

    static PhraseActivity openCategory(MainActivity main, int position) {
        ((RecyclerView) main.findViewById(R.id.recycleView)).getChildAt(position).performClick();
        return (PhraseActivity) next();
    }

    static View row(PhraseActivity screen, int position) {
        // ListView creates no child views until it is laid out; populateItems does that so
        // getChildAt finds the row.
        shadowOf(screen.listView).populateItems();
        return screen.listView.getChildAt(position);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static void assertEverySoundShips(BaseActivity screen) {
        for (String key : screen.getResources().getStringArray(R.array.category_keys)) {
            int phrases = screen.getResources().getIdentifier(key, "array", screen.getPackageName());
            for (String phrase : screen.getResources().getStringArray(phrases)) {
                assertNotEquals(phrase, 0, screen.getRawResourceId(screen.audioKeyFor(phrase)));
            }
        }
    }
}

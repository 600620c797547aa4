/*
 * Exercises a category's phrase list: the numbering and three fields of a phrase, expand-and-play
 * on tap, and a phrase with no sound. It also covers the play, copy and favourite icons, the
 * search filter and the up arrow.
 */
package asi.education.language;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import asi.education.language.learncroatian.R;
import asi.education.language.util.PreferenceStore;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

public class PhraseTest extends Screens {

    /**
     * Reads the id that the row's image drawable was created from, so icons are compared by id.
     */
    private static int drawableOf(View row, int id) {
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * An expanded row shows its llInfo panel on the selected background; a collapsed row hides the
     * panel entirely (GONE) and uses the plain background.
     */
    private static void assertExpanded(boolean expanded, View row) {
        assertEquals(expanded ? View.VISIBLE : View.GONE, row.findViewById(R.id.llInfo).getVisibility());
        assertEquals(expanded ? R.drawable.bg_cardview_selected : R.drawable.bg_cardview,
                shadowOf(row.findViewById(R.id.rlCourse).getBackground()).getCreatedFromResId());
    }

    private static void assertPlaying(PhraseActivity screen, String phrase) {
        // Written the way a raw resource Uri is, from the package and the raw id of the phrase's
        // audio key.
        String sound = "android.resource://" + screen.getPackageName() + "/raw/" + screen.getRawResourceId(screen.audioKeyFor(phrase));
        assertEquals(DataSource.toDataSource(sound), shadowOf(screen.player).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(screen.player).getState());
    }

    @Test
    public void aCardOpensItsPhrasesNumbered() {
        PhraseActivity food = openCategory(launch(), 1);
        assertEquals("Food and drink", food.getSupportActionBar().getTitle());
        View row = row(food, 1);
        // Positions are shown one-based: the row at position 1 reads "2. ".
        assertEquals("2. ", text(row, R.id.tvIndex));
        // The phrase's "~" fields go first to tvKo, second to tvPin and third to tvTitle.
        assertEquals("The bill, please", text(row, R.id.tvTitle));
        assertEquals("RAH-choon MOH-leem", text(row, R.id.tvPin));
        assertEquals("Račun, molim", text(row, R.id.tvKo));
        assertEverySoundShips(food);
    }

    @Test
    public void aTappedRowExpandsCollapsesThePreviousAndPlaysItsSound() {
        PhraseActivity food = openCategory(launch(), 1);
        row(food, 0).performClick();
        assertExpanded(true, row(food, 0));
        assertPlaying(food, food.items.get(0));

        row(food, 1).performClick();
        assertExpanded(false, row(food, 0));
        assertExpanded(true, row(food, 1));
        assertPlaying(food, food.items.get(1));

        // A sound that has finished is let go when the next one plays.
        MediaPlayer finished = food.player;
        // Under Screens' media info every sound lasts 1000 ms, so one idle second lets the first
        // player complete.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        row(food, 0).performClick();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(finished).getState());
    }

    @Test
    public void aPhraseOfTwoFieldsShowsItsTextAndPronunciation() {
        PhraseActivity food = openCategory(launch(), 1);
        // Added after the three shipped phrases, so it lands at position 3; notifyDataSetChanged
        // makes the list rebuild its rows.
        food.items.add("Hvala~HVAH-lah");
        food.adapter.notifyDataSetChanged();
        View row = row(food, 3);
        assertEquals("Hvala", text(row, R.id.tvKo));
        assertEquals(View.VISIBLE, row.findViewById(R.id.tvKo).getVisibility());
        assertEquals("HVAH-lah", text(row, R.id.tvPin));
    }

    @Test
    public void aPhraseWithoutItsSoundSaysSo() {
        PhraseActivity food = openCategory(launch(), 1);
        // Its audio key matches no raw resource, so no player is made and a toast is shown
        // instead.
        food.onSelect("Nema~NEH-mah~Nothing shipped");
        assertNull(food.player);
        assertEquals("Sounds will be updated in next version!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void playCopyAndHeartIcons() {
        MainActivity main = launch();
        PhraseActivity food = openCategory(main, 1);
        row(food, 0).performClick();
        // The tap already started a sound; releasing it lets the play icon start a fresh one.
        food.releasePlayer();
        row(food, 0).findViewById(R.id.imgPlay).performClick();
        assertPlaying(food, food.items.get(0));

        row(food, 0).findViewById(R.id.imgCopy).performClick();
        ClipboardManager clipboard = (ClipboardManager) food.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy icon puts the first field of the phrase on the clipboard.
        assertEquals("Voda, molim", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copy to clipboard", ShadowToast.getTextOfLatestToast());

        row(food, 1).findViewById(R.id.imgView).performClick();
        assertEquals(2131230836, drawableOf(row(food, 1), R.id.imgView));
        // A reopened screen reads favourites from the stored preferences, so row 1 keeps its
        // marked icon and row 0 its plain one.
        PhraseActivity reopened = openCategory(main, 1);
        assertEquals(2131230835, drawableOf(row(reopened, 0), R.id.imgView));
        assertEquals(2131230836, drawableOf(row(reopened, 1), R.id.imgView));

        row(reopened, 1).findViewById(R.id.imgView).performClick();
        assertEquals(2131230835, drawableOf(row(reopened, 1), R.id.imgView));
        // Unmarking the only favourite leaves the stored list as "[]".
        assertEquals("[]", new PreferenceStore(food).getFavorite());
    }

    @Test
    public void searchNarrowsByTitleHighlightsAndShowsTheEmptyView() {
        PhraseActivity food = openCategory(launch(), 1);
        EditText search = food.findViewById(R.id.edSearch);
        // Matching ignores case: "BILL" keeps only "The bill, please".
        search.setText("BILL");
        assertEquals(1, food.listView.getCount());
        CharSequence title = ((TextView) row(food, 0).findViewById(R.id.tvTitle)).getText();
        TextAppearanceSpan highlight = ((Spanned) title).getSpans(0, title.length(), TextAppearanceSpan.class)[0];
        // The highlight covers "bill": it starts at index 4, after "The ", and ends at 8, four
        // characters later.
        assertEquals(4, ((Spanned) title).getSpanStart(highlight));
        assertEquals(8, ((Spanned) title).getSpanEnd(highlight));

        search.setText("");
        // Clearing the text brings back all three phrases and hides the empty view.
        assertEquals(3, food.listView.getCount());
        assertEquals(View.GONE, food.emptyView.getVisibility());

        search.setText("xyz");
        assertEquals(0, food.listView.getCount());
        assertEquals(View.VISIBLE, food.emptyView.getVisibility());
    }

    @Test
    public void theUpArrowClosesTheScreen() {
        PhraseActivity food = openCategory(launch(), 1);
        shadowOf(food).clickMenuItem(android.R.id.home);
        assertTrue(food.isFinishing());
    }
}

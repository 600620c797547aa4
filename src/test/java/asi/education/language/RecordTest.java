/*
 * Runs the record screen against an in-process MediaStore provider and checks which rows it writes
 * and opens. The cases are two takes each played back, a recording deleted before playback, and
 * the microphone request before the first take.
 */
package asi.education.language;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import asi.education.language.learncroatian.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class RecordTest extends Screens {

    /** Stands in for the device's MediaStore: audio rows in SQLite, each row's file named by its id. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Static so the test can read it. Each entry is the open mode and the row id, and onCreate
         * clears the list so each registration starts empty.
         */
        static List<String> opened = new ArrayList<>();
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path gives an in-memory database; its columns use the MediaStore names that
            // the activity writes.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, _display_name TEXT, mime_type TEXT)");
            opened.clear();
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return db.query("audio", projection, selection, selectionArgs, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Row ids start at 1, so the first recording's Uri ends in 1 and its file is named 1.
            return ContentUris.withAppendedId(uri, db.insert("audio", null, values));
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            opened.add(mode + " " + uri.getLastPathSegment());
            // The row id names the file in the cache directory; parseMode turns "w" or "r" into
            // open flags.
            File file = new File(getContext().getCacheDir(), uri.getLastPathSegment());
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            // Lets a test drop rows; a null selection removes every recording.
            return db.delete("audio", selection, selectionArgs);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    private static RecordActivity openRecordScreen() {
        // Registered under the "media" authority, which MediaStore Uris use, before launch so that
        // the activity's resolver calls reach it.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        PhraseActivity food = openCategory(launch(), 1);
        // Tapping the row first expands it, so its record icon is in the shown panel.
        row(food, 0).performClick();
        row(food, 0).findViewById(R.id.imgRecord).performClick();
        return (RecordActivity) next();
    }

    @Test
    public void recordsThePhraseAndPlaysTheNewestRecordingBack() {
        RecordActivity screen = openRecordScreen();
        assertEquals("Voda, molim\nVOH-dah MOH-leem\nWater, please", ((TextView) screen.findViewById(R.id.tvPhrase)).getText().toString());
        // Only the microphone is granted; asksForTheMicrophoneBeforeRecording shows that
        // RECORD_AUDIO is all this screen asks for here.
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        View record = screen.findViewById(R.id.btnRecord), play = screen.findViewById(R.id.btnPlay);
        for (int take = 1; take <= 2; take++) {
            record.performClick();
            assertTrue(screen.isRecording);
            record.performClick();
            assertFalse(screen.isRecording);
            play.performClick();
            assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(screen.player).getState());
            play.performClick();
            assertNull(screen.player);
        }
        // Each take wrote a new row and playback read that newest row: take 1 is row 1 and take 2
        // is row 2.
        assertEquals(List.of("w 1", "r 1", "w 2", "r 2"), MediaStoreProvider.opened);
    }

    @Test
    public void aRecordingRemovedSinceSaysItCannotPlay() {
        RecordActivity screen = openRecordScreen();
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        View record = screen.findViewById(R.id.btnRecord);
        record.performClick();
        record.performClick();
        // Deleting every row leaves no recording to open, so playback reports that it cannot play.
        screen.getContentResolver().delete(MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), null, null);
        screen.findViewById(R.id.btnPlay).performClick();
        assertEquals("Could not play the recording", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void asksForTheMicrophoneBeforeRecording() {
        RecordActivity screen = openRecordScreen();
        // Without the permission the tap only requests it and does not record.
        screen.findViewById(R.id.btnRecord).performClick();
        assertFalse(screen.isRecording);
        String[] asked = shadowOf(screen).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, asked);

        shadowOf(screen.getApplication()).grantPermissions(asked);
        // The callback checks the granted state again, so the grant must come before this call for
        // recording to start.
        screen.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(screen.isRecording);
    }
}

/*
 * Toggles one MediaRecorder with the record button and one player with the play button, using the
 * recorder, player and isRecording state it shares with BaseActivity. A record tap does one of
 * three things: it stops the take in progress, starts a take if the needed permissions are held,
 * or asks for them and starts from the permission callback. startRecording and stopRecording must
 * alternate: stop releases the recorder and closes the descriptor that start opened.
 */
package asi.education.language;

import android.Manifest;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import asi.education.language.learncroatian.R;

import java.io.File;
import java.io.IOException;

/**
 * Records the user saying the phrase in the "korean" extra and plays the recording back. The
 * recording is named after the phrase's audio key and stored where BaseActivity's playback looks:
 * from Q on as a MediaStore audio row of that display name, before Q as audioDir + name + ".mp3".
 */
public class RecordActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Audio key of the phrase; recording and playback both find the recording by it.
     */
    private String recordName;
    /**
     * Open MediaStore file that the recorder writes into from Q on; before Q it stays null and a
     * path is used instead.
     */
    private ParcelFileDescriptor recordFile;
    private Button btnRecord, btnPlay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record);
        setupToolbar("Record");

        String phrase = getIntent().getStringExtra("korean");
        ((TextView) findViewById(R.id.tvPhrase)).setText(phrase.replace("~", "\n"));
        recordName = audioKeyFor(phrase);
        btnRecord = findViewById(R.id.btnRecord);
        btnPlay = findViewById(R.id.btnPlay);
        btnRecord.setOnClickListener(this);
        btnPlay.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnPlay) {
            // A player is held from the start of playback until it completes or is stopped.
            playOrStop(player == null, recordName);
        } else if (isRecording) {
            stopRecording();
        } else if (hasPermissions()) {
            startRecording();
        } else {
            // The callback never checks request code 1; it reads the granted state again instead.
            ActivityCompat.requestPermissions(this, neededPermissions(), 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denial leaves hasPermissions false, so nothing starts and the next tap asks again.
        if (hasPermissions()) {
            startRecording();
        }
    }

    private String[] neededPermissions() {
        // From Q on the file goes through MediaStore, so only the microphone is needed; before Q
        // the recorder writes to a path on shared storage, which also needs write access.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return new String[]{Manifest.permission.RECORD_AUDIO};
        }
        return new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    private boolean hasPermissions() {
        for (String permission : neededPermissions()) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private void startRecording() {
        try {
            // MediaRecorder needs this order: source, then format, then encoder, then output, then
            // prepare and start.
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Audio.Media.DISPLAY_NAME, recordName);
                values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mpeg");
                // Each take inserts a new row with the same display name, so earlier takes remain;
                // RecordTest shows playback reading the newest one.
                Uri uri = getContentResolver().insert(MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), values);
                recordFile = getContentResolver().openFileDescriptor(uri, "w");
                recorder.setOutputFile(recordFile.getFileDescriptor());
            } else {
                new File(audioDir).mkdirs();
                recorder.setOutputFile(audioDir + recordName + ".mp3");
            }
            recorder.prepare();
            recorder.start();
            // isRecording and the Stop label change only once start has succeeded, so a failed
            // take leaves the button reading Record.
            isRecording = true;
            btnRecord.setText("Stop");
        } catch (IOException e) {
            Toast.makeText(this, "Could not record", Toast.LENGTH_SHORT).show();
        }
    }

    private void stopRecording() {
        recorder.stop();
        recorder.release();
        recorder = null;
        isRecording = false;
        try {
            if (recordFile != null) {
                // Closed only after stop, so the recorder has finished writing before the
                // descriptor goes.
                recordFile.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        btnRecord.setText("Record");
        btnPlay.setEnabled(true);
    }
}

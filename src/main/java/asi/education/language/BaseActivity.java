/*
 * Shared base for the app's screens. It applies the saved language to the context, then builds the
 * phrase-key encoder and preference store in onCreate. It offers phrase audio playback plus banner
 * and interstitial ads. Subclasses set their layout, then call setupToolbar (which also finds the
 * ad container) and findViews, and onResume moves the single banner held in AdHolder into this
 * screen's container. Phrase taps from PhraseAdapter go through onPlay or onSelect to audioKeyFor,
 * which maps a phrase to a raw resource name, and playSound plays that resource. Every playback
 * path shares one MediaPlayer field, which is released when playback completes and in onStop.
 */
package asi.education.language;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import asi.education.language.adapters.PhraseAdapter;
import asi.education.language.util.AdHolder;
import asi.education.language.util.AppUtils;
import asi.education.language.util.Base64Encoder;
import asi.education.language.util.PackedText;
import asi.education.language.util.PreferenceStore;
import asi.education.language.learncroatian.R;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BaseActivity extends AppCompatActivity implements MediaPlayer.OnCompletionListener,
        PhraseAdapter.PhraseActionListener {

    protected ListView listView;
    protected TextView emptyView;
    protected PhraseAdapter adapter;
    protected List<String> items;
    /**
     * Built in onCreate, and audioKeyFor depends on it, so phrase keys can only be computed once
     * onCreate has run without error.
     */
    private Base64Encoder encoder;
    /**
     * The one player for every playback path. It is null while nothing is held, and releasePlayer
     * always sets it back to null.
     */
    protected MediaPlayer player;
    protected MediaRecorder recorder = null;
    /**
     * Read only by playAudioFile on versions before Q, as the folder that holds the name + ".mp3"
     * files.
     */
    protected String audioDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ASI/";
    protected boolean soundEnabled = true, adsEnabled = true, isRecording = false;
    protected Toolbar toolbar;
    /**
     * Created in onCreate. attachBaseContext runs earlier and builds its own store instead.
     */
    protected PreferenceStore prefs;
    /**
     * Found lazily by initAdContainer. It stays null until setupToolbar or a subclass calls that
     * method, and while it is null the banner is not added to any screen.
     */
    protected LinearLayout adContainer;
    /**
     * Kept in a field so the listener can reach the form and show it once loading finishes.
     */
    private ConsentForm consentForm;

    /**
     * Converts the screen width from pixels to dp, which is what the adaptive banner size expects.
     * For example, 1080 px at density 2.625 gives 411.43, and the int cast truncates it to 411 dp.
     */
    private AdSize createAdSize() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        float widthPixels = displayMetrics.widthPixels;
        float density = displayMetrics.density;
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * When the stored consent flag is true, adds the AdMob extra npa=1 so the request asks for
     * non-personalized ads. Otherwise the request carries no extras. Every load builds a fresh
     * request, so the flag is read at load time rather than cached.
     */
    private AdRequest.Builder createAdRequestBuilder() {
        AdRequest.Builder builder = new AdRequest.Builder();
        if (prefs.getConsent()) {
            Bundle bundle = new Bundle();
            bundle.putString("npa", "1");
            builder.addNetworkExtrasBundle(AdMobAdapter.class, bundle);
        }
        return builder;
    }

    /**
     * Creates the shared banner once, and only while a network is available and the stored
     * show-banner setting is "1". Each call then moves the banner into this screen's container.
     * Any exception is printed and swallowed, so an ad problem never interrupts onResume.
     */
    private void loadBannerAd() {
        try {
            if (AppUtils.isNetworkAvailable(BaseActivity.this)) {
                if ("1".equals(prefs.getShowBanner())) {
                    if (AdHolder.banner == null) {
                        // The third argument is the layout weight.
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                17
                        );
                        AdHolder.banner = new AdView(this);
                        AdHolder.banner.setLayoutParams(params);
                        AdHolder.banner.setAdSize(createAdSize());
                        AdHolder.banner.setAdUnitId(getString(R.string.admob_banner_id));
                        // Kept hidden until the first load succeeds; the listener below makes the
                        // container visible on success.
                        adContainer.setVisibility(View.GONE);
                        AdRequest request = createAdRequestBuilder().build();
                        AdHolder.banner.loadAd(request);
                        // The listener is attached once, at creation, so it toggles the container
                        // that holds the banner when the ad reports, whichever screen that is.
                        AdHolder.banner.setAdListener(new AdListener() {
                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                super.onAdFailedToLoad(loadAdError);
                                ((View) AdHolder.banner.getParent()).setVisibility(View.GONE);
                            }

                            @Override
                            public void onAdLoaded() {
                                super.onAdLoaded();
                                ((View) AdHolder.banner.getParent()).setVisibility(View.VISIBLE);
                            }
                        });
                    }
                    // A View can have only one parent, so the banner is detached from the previous
                    // screen's container first. Without this, addView would throw.
                    if (AdHolder.banner.getParent() != null) {
                        ((ViewGroup) AdHolder.banner.getParent()).removeView(AdHolder.banner);
                    }
                    if (adContainer != null) {
                        adContainer.addView(AdHolder.banner);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Keeps a single interstitial in AdHolder. The first call creates and loads it. Later calls
     * reload it only when it is neither loaded nor loading, so repeated calls never start
     * overlapping loads.
     */
    private void loadInterstitialAd() {
        if (AdHolder.interstitial == null) {
            AdHolder.interstitial = new InterstitialAd(this);
            AdHolder.interstitial.setAdUnitId(getString(R.string.admob_inter_id));
            AdRequest request = createAdRequestBuilder().build();
            AdHolder.interstitial.loadAd(request);
            AdHolder.interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    if (AdHolder.interstitial != null) {
                        // Preloads the next ad as soon as one closes, with the consent choice as
                        // it stands now.
                        AdHolder.interstitial.loadAd(createAdRequestBuilder().build());
                    }
                }
            });
        } else if (!AdHolder.interstitial.isLoaded() && !AdHolder.interstitial.isLoading()) {
            AdRequest request = createAdRequestBuilder().build();
            AdHolder.interstitial.loadAd(request);
        }
    }

    /**
     * Marks the player as media/music playback, using AudioAttributes on Lollipop and later and
     * the legacy stream type on earlier versions. It does nothing when no player is held.
     */
    private void configureAudioAttributes() {
        if (player != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
                attrBuilder.setUsage(AudioAttributes.USAGE_MEDIA)
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC);
                player.setAudioAttributes(attrBuilder.build());
            } else {
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            }
        }
    }

    // Play the file
    private void playAudioFile(String fileName) {
        // On Q and later the file is looked up in MediaStore by display name. Older versions read
        // audioDir + name + ".mp3" directly. Only IOException is reported, with a toast; a file
        // that MediaStore does not list is reported as one.
        try {
            player = new MediaPlayer();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Uri audioUri = findAudioUri(fileName);
                if (audioUri == null) {
                    throw new FileNotFoundException(fileName);
                }
                // The descriptor comes from the URI that MediaStore returned for this display
                // name.
                ParcelFileDescriptor parcelFileDescriptor = getApplicationContext().getContentResolver().openFileDescriptor(audioUri, "r");
                player.setDataSource(parcelFileDescriptor.getFileDescriptor());
                // MediaPlayer lets the caller close the descriptor as soon as setDataSource
                // returns.
                parcelFileDescriptor.close();
            } else {
                player.setDataSource(audioDir + fileName + ".mp3");
            }
            player.setOnCompletionListener(this);
            // prepare is synchronous and blocks the calling thread until the source is ready.
            player.prepare();
            player.start();
        } catch (IOException e) {
            Toast.makeText(this, getString(R.string.title_record_settings), Toast.LENGTH_SHORT).show();
        }
    }

    private void stopPlayback() {
        releasePlayer();
    }

    /**
     * Plays a bundled raw resource by numeric id through an android.resource URI.
     * MediaPlayer.create returns an already prepared player, or null when the resource cannot be
     * opened, so callers pass only ids that resolved (playSound skips 0).
     */
    protected final void playRawResource(int audioFileResourceId, MediaPlayer.OnCompletionListener completionListener) {
        // Any player still held, playing or not, is released first.
        if (player != null) {
            releasePlayer();
        }
        player = MediaPlayer.create(this, Uri.parse("android.resource://" + getPackageName() + "/raw/" + audioFileResourceId));
        player.setOnCompletionListener(completionListener);
        configureAudioAttributes();
        player.start();
    }

    /**
     * Keeps only the text after the last '~', or the whole phrase when there is none. It encodes
     * that text with encoder, strips '/', '+' and '=', lowercases the result and prefixes "au",
     * giving a name usable as a raw resource. For example, "x~y" yields the key of "y". A phrase
     * made only of '~' splits to an empty array and throws.
     */
    protected String audioKeyFor(String phrase) {
        String[] arr = phrase.split("~");
        phrase = arr[arr.length - 1];
        return "au" + encoder.encode(phrase).replace("/", "").replace("+", "").replace("=", "").toLowerCase().trim();
    }

    /**
     * getIdentifier returns 0 when no raw resource has that name, and playSound uses 0 as its
     * not-found signal.
     */
    public int getRawResourceId(String audioResourceName) {
        System.out.println("audio " + audioResourceName);
        int audioResourceId = getResources().getIdentifier(audioResourceName, "raw", getPackageName());
        System.out.println("k " + audioResourceId);
        return audioResourceId;
    }

    /**
     * Queries the primary external volume for audio whose display name equals audioName exactly.
     * When several rows match, the loop keeps the last id; with none it returns null. The name is
     * bound through '?', so it is matched as a value and not parsed as part of the selection.
     */
    protected Uri findAudioUri(String audioName) {
        Uri contentUri = null;
        ContentResolver contentResolver = getContentResolver();
        String[] projection = new String[]{
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.DISPLAY_NAME
        };
        String selection = MediaStore.Audio.Media.DISPLAY_NAME + "=?";
        String[] selectionArgs = new String[]{audioName};
        Cursor cursor = contentResolver.query(MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), projection, selection, selectionArgs, null);
        if (cursor != null) {
            int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
            while (cursor.moveToNext()) {
                long id = cursor.getLong(idColumn);
                contentUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
            }
            System.out.println("contentUri " + contentUri);
            cursor.close();
        }
        return contentUri;
    }

    /**
     * Must run after setContentView, because it looks up the toolbar and ad container in the
     * current layout. getSupportActionBar is non-null only after setSupportActionBar. Finding the
     * ad container here is what lets onResume attach the banner.
     */
    public void setupToolbar(String name) {

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setElevation(0);
        setTitle(name);

        initAdContainer();
    }

    /**
     * Keeps an existing items list, so data set before this call is preserved.
     */
    protected void findViews() {
        listView = findViewById(R.id.recycleView);
        emptyView = findViewById(R.id.tvEmpty);
        if (items == null) {
            items = new ArrayList<>();
        }
    }

    /**
     * Loads the consent form and shows it from onConsentFormLoaded, because a form can only be
     * shown once it has loaded. On close, the show-consent flag is cleared. A PERSONALIZED choice
     * stores consent false, and any other status stores true, which createAdRequestBuilder turns
     * into the non-personalized extra.
     */
    protected void showGdprForm() {
        URL privacyUrl;
        try {
            privacyUrl = new URL("https://sites.google.com/site/examplelanguageapp/");
        } catch (MalformedURLException e) {
            e.printStackTrace();
            // If parsing fails, a null URL is passed on to the builder.
            privacyUrl = null;
        }
        consentForm = new ConsentForm.Builder(this, privacyUrl)
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        if (!consentForm.isShowing()) {
                            consentForm.show();
                        }
                    }

                    @Override
                    public void onConsentFormOpened() {
                    }

                    @Override
                    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        prefs.setShowConsent(false);
                        if (consentStatus == ConsentStatus.PERSONALIZED) {
                            prefs.setConsent(false);
                        } else {
                            prefs.setConsent(true);
                        }
                    }

                    @Override
                    public void onConsentFormError(String errorDescription) {
                    }
                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .build();
        consentForm.load();
    }

    protected void playOrStop(boolean play, String recordName) {
        if (play) {
            playAudioFile(recordName);
        } else {
            stopPlayback();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow finishes the screen, returning to whatever is below it on the
        // back stack.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Registered only by playAudioFile. Each finished file frees the player, so the next play
     * starts with a new one.
     */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        releasePlayer();
    }

    /**
     * Calling this again is a no-op because of the null check, so onCompletion, onStop and
     * playRawResource can all call it freely.
     */
    protected final void releasePlayer() {
        if (player != null) {
            player.reset();
            player.release();
            player.setOnCompletionListener(null);
            player = null;
        }
    }

    /**
     * Empty or null names are ignored. A name with no raw resource shows a toast only while
     * auto-play is on; otherwise nothing happens.
     */
    protected void playSound(String name) {
        if (!TextUtils.isEmpty(name)) {
            int resId = getRawResourceId(name);
            if (resId != 0) {
                playRawResource(resId, null);
            } else if (prefs.getAutoPlayAudio()) {
                Toast.makeText(this, "Sounds will be updated in next version!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Looks the container up only once; later calls keep the first view found.
     */
    protected void initAdContainer() {
        if (adContainer == null) {
            adContainer = findViewById(R.id.llAds);
        }
    }

    /**
     * Plays only while the auto-play setting is on, and onSelect applies the same check.
     */
    @Override
    public void onPlay(String phrase) {
        if (prefs.getAutoPlayAudio()) {
            playSound(audioKeyFor(phrase));
        }
    }

    @Override
    public void onSelect(String phrase) {
        if (prefs.getAutoPlayAudio()) {
            playSound(audioKeyFor(phrase));
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        loadBannerAd();
    }

    /**
     * Applies the language saved in settings, if any, so every screen uses its values-<code>
     * resources.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        // Uses its own store because prefs is not created until onCreate, which runs after
        // attachBaseContext.
        String lang = new PreferenceStore(newBase).getLang();
        if (lang != null) {
            // Copies the current configuration so that only the locale changes.
            Configuration config = new Configuration(newBase.getResources().getConfiguration());
            config.setLocale(new Locale(lang));
            newBase = newBase.createConfigurationContext(config);
        }
        super.attachBaseContext(newBase);
    }

    /**
     * Builds the encoder from a packed value, then the preferences. The interstitial is shown here
     * only if it is already loaded, for example from an earlier screen, because a fresh load is
     * asynchronous and finishes later. Failures are printed and swallowed, so encoder or prefs can
     * stay null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            encoder = new Base64Encoder(
                    new PackedText(
                            new long[]{
                                    5367822877881399274L,
                                    6149283276083407630L,
                                    6265158717009230767L,
                                    -514955953653689293L}
                    ).toString());
            prefs = new PreferenceStore(BaseActivity.this);
            if (AppUtils.isNetworkAvailable(BaseActivity.this) && "1".equals(prefs.getShowSplash())) {
                loadInterstitialAd();
                if (AdHolder.interstitial.isLoaded()) {
                    AdHolder.interstitial.show();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        // Frees any audio when the screen leaves view, so playback does not continue behind
        // another screen.
        super.onStop();
        releasePlayer();
    }
}

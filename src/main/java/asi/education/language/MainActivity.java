/*
 * Builds the launcher list from two parallel string arrays, titles and keys, and hands a tapped
 * card's pair to PhraseActivity as the "title" and "key" extras. On every create it may open the
 * consent form. It also starts a background thread that copies the remote config into prefs.
 * Nothing waits for that thread, so the stored values change some time after the screen is shown.
 */
package asi.education.language;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import asi.education.language.adapters.CardAdapter;
import asi.education.language.model.AppConfig;
import asi.education.language.util.AppUtils;
import asi.education.language.learncroatian.R;

import java.util.Arrays;

/**
 * The launcher: the categories as cards, each opening its phrases. On start it shows the consent
 * form until a choice has been made, and saves the remote config, fetched off the main thread.
 */
public class MainActivity extends BaseActivity implements CardAdapter.CardClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setupToolbar(getString(R.string.app_name));

        // The two arrays are matched by position, so categories and category_keys must keep the
        // same length and order; the third title opens the third key's phrases.
        CardAdapter cardAdapter = new CardAdapter(this,
                Arrays.asList(getResources().getStringArray(R.array.categories)),
                Arrays.asList(getResources().getStringArray(R.array.category_keys)));
        cardAdapter.setListener(this);
        RecyclerView recyclerView = findViewById(R.id.recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(cardAdapter);

        if (prefs.getShowConsent()) {
            showGdprForm();
        }
        // The fetch is network work and must stay off the main thread; the thread writes only to
        // prefs and never touches a view.
        new Thread(new Runnable() {
            @Override
            public void run() {
                AppConfig config = AppUtils.loadRemoteConfig();
                // A null config, as when no server answers, leaves the stored flags and version as
                // they were.
                if (config != null) {
                    prefs.setShowBanner(config.getShowBanner());
                    prefs.setShowSplash(config.getShowSplash());
                    prefs.setAppVersion(config.getAppVersion());
                }
            }
        }).start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(String primaryMessage, String secondaryMessage) {
        Intent intent = new Intent(this, PhraseActivity.class);
        intent.putExtra("title", primaryMessage);
        intent.putExtra("key", secondaryMessage);
        startActivity(intent);
    }
}

/*
 * Settings screen that sends every row tap through one onClick switch on view id: native language,
 * consent form, sharing, rating, privacy page, publisher page and a social page link. The
 * auto-play switch writes its state straight to preferences. Picking a language stores its index
 * and code, then restarts the app through its launch intent so BaseActivity.attachBaseContext
 * applies the new locale. The dialog's label array and loadLanguageList must stay in the same
 * order, because the selected position indexes both. All settings here are read and written
 * through prefs2.
 */
package asi.education.language;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import asi.education.language.model.Language;
import asi.education.language.util.AppUtils;
import asi.education.language.util.PreferenceStore;
import asi.education.language.learncroatian.R;

import java.util.ArrayList;
import java.util.List;

public class SettingsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Rebuilt each time the language dialog opens, and its positions line up with the dialog's
     * labels.
     */
    private List<Language> languages;

    /**
     * getFacebookUrl uses the page URL for the web link and wraps it in the in-app link form,
     * while it uses facebookPageName for the older page link form.
     */
    public static String facebookUrl = "https://www.facebook.com/examplelanguagepage/";
    public static String facebookPageName = "examplelanguagepage";

    /**
     * A separate store from the inherited prefs, created in onCreate after super.onCreate.
     */
    private PreferenceStore prefs2;

    /**
     * The codes are what setLang stores and attachBaseContext passes to Locale. Entry order must
     * match the dialog labels in onClick. Three entries share the code "Lt".
     */
    private void loadLanguageList(){
        languages = new ArrayList<>();
        languages.add(new Language("af", "Afrikaans"));
        languages.add(new Language("sq", "Albanian"));
        languages.add(new Language("ar", "Arabic"));
        languages.add(new Language("hy", "Armenian"));
        languages.add(new Language("Lt", "Azeri (Latin)"));
        languages.add(new Language("be", "Belarusian"));
        languages.add(new Language("bg", "Bulgarian"));
        languages.add(new Language("ca", "Catalan"));
        languages.add(new Language("zh", "Chinese"));
        languages.add(new Language("hr", "Croatian"));
        languages.add(new Language("cs", "Czech"));
        languages.add(new Language("da", "Danish"));
        languages.add(new Language("nl", "Dutch"));
        languages.add(new Language("en", "English"));
        languages.add(new Language("et", "Estonian"));
        languages.add(new Language("fa", "Farsi"));
        languages.add(new Language("fi", "Finnish"));
        languages.add(new Language("fr", "French"));
        languages.add(new Language("ka", "Georgian"));
        languages.add(new Language("de", "German"));
        languages.add(new Language("el", "Greek"));
        languages.add(new Language("he", "Hebrew"));
        languages.add(new Language("hi", "Hindi"));
        languages.add(new Language("hu", "Hungarian"));
        languages.add(new Language("id", "Indonesian"));
        languages.add(new Language("it", "Italian"));
        languages.add(new Language("ja", "Japanese"));
        languages.add(new Language("kn", "Kannada"));
        languages.add(new Language("ko", "Korean"));
        languages.add(new Language("lv", "Latvian"));
        languages.add(new Language("lt", "Lithuanian"));
        languages.add(new Language("mk", "Macedonian"));
        languages.add(new Language("mr", "Marathi"));
        languages.add(new Language("nb", "Norwegian (Bokm\u00e5l)"));
        languages.add(new Language("nn", "Norwegian (Nynorsk)"));
        languages.add(new Language("pl", "Polish"));
        languages.add(new Language("pt", "Portuguese"));
        languages.add(new Language("ro", "Romanian"));
        languages.add(new Language("ru", "Russian"));
        languages.add(new Language("Lt", "Serbian (Latin)"));
        languages.add(new Language("sk", "Slovak"));
        languages.add(new Language("sl", "Slovenian"));
        languages.add(new Language("es", "Spanish"));
        languages.add(new Language("sw", "Swahili"));
        languages.add(new Language("sv", "Swedish"));
        languages.add(new Language("ta", "Tamil"));
        languages.add(new Language("tt", "Tatar"));
        languages.add(new Language("te", "Telugu"));
        languages.add(new Language("th", "Thai"));
        languages.add(new Language("tr", "Turkish"));
        languages.add(new Language("uk", "Ukrainian"));
        languages.add(new Language("ur", "Urdu"));
        languages.add(new Language("Lt", "Uzbek (Latin)"));
        languages.add(new Language("vi", "Vietnamese"));
    }

    /**
     * Finishes this screen, then starts the launch activity in a new task with CLEAR_TOP. The app
     * reopens through attachBaseContext, which picks up the new locale.
     */
    private void restartApp() {
        finish();
        PackageManager pm = getPackageManager();
        Intent intent = pm.getLaunchIntentForPackage(getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Chooses the link by the installed version code of the package com.facebook.katana. At
     * 3002850 or above it returns the facewebmodal form wrapping the web URL, below that the page
     * form by name. When the package is not installed, NameNotFoundException leads to the plain
     * web URL.
     */
    public String getFacebookUrl(Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            int versionCode = packageManager.getPackageInfo("com.facebook.katana", 0).versionCode;
            if (versionCode >= 3002850) { //newer versions of fb app
                return "fb://facewebmodal/f?href=" + facebookUrl;
            } else { //older versions of fb app
                return "fb://page/" + facebookPageName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return facebookUrl; //normal web url
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Rebuilds the code list and opens a single-choice dialog preselected at the stored
            // index. A tap stores the index and code, then restarts the app. Any exception in that
            // step, such as a position outside languages, only closes the dialog.
            case R.id.tvLang:
                loadLanguageList();
                AppUtils.createSingleChoiceDialog(SettingsActivity.this,"Select Native Language",
                        new CharSequence[]{"Afrikaans", "Albanian", "Arabic", "Armenian", "Azeri (Latin)", "Belarusian", "Bulgarian", "Catalan",
                                "Chinese", "Croatian", "Czech", "Danish", "Dutch", "English", "Estonian", "Farsi", "Finnish", "French", "Georgian",
                                "German", "Greek", "Hebrew", "Hindi", "Hungarian", "Indonesian", "Italian", "Japanese", "Kannada", "Korean", "Latvian",
                                "Lithuanian", "Macedonian", "Marathi", "Norwegian (Bokm" + "\u00e5" + "l)", "Norwegian (Nynorsk)", "Polish", "Portuguese", "Romanian", "Russian",
                                "Serbian (Latin)", "Slovak", "Slovenian", "Spanish", "Swahili", "Swedish", "Tamil", "Tatar", "Telugu", "Thai", "Turkish", "Ukrainian", "Urdu",
                                "Uzbek (Latin)", "Vietnamese"},
                        prefs2.getLangIndex(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int position) {
                                try {
                                    prefs2.setLangIndex(position);
                                    prefs2.setLang(languages.get(position).getCode());
                                    dialog.dismiss();
                                    restartApp();
                                } catch (Exception e) {
                                    dialog.dismiss();
                                }
                            }
                        }).create().show();
                break;
            case R.id.tvShare:
                AppUtils.shareApp(SettingsActivity.this, getString(R.string.app_name));
                break;
            // Opening the link is wrapped so that a device with no handler for it ignores the tap
            // instead of crashing.
            case R.id.tvPrivate:
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://sites.google.com/site/examplelanguageapp/"));
                    startActivity(intent);
                } catch (Exception ignore) {
                }
                break;
            case R.id.tvRate:
                AppUtils.openAppPage(SettingsActivity.this, getPackageName());
                break;
            // The form is offered only while the show-consent flag is false, the same condition
            // that makes this row visible in onCreate.
            case R.id.tvGdpr:
                if (!prefs2.getShowConsent()) {
                    showGdprForm();
                }
                break;
            case R.id.tvMore:
                AppUtils.openPublisherPage(SettingsActivity.this);
                break;
            case R.id.tvLike:
                // Failures from resolving the link or starting the activity are swallowed, so the
                // tap simply does nothing.
                try {
                    Intent fbIntent = new Intent(Intent.ACTION_VIEW);
                    String facebookUrl = getFacebookUrl(SettingsActivity.this);
                    fbIntent.setData(Uri.parse(facebookUrl));
                    startActivity(fbIntent);
                } catch (Exception ignore) {
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate builds the inherited prefs and encoder. setContentView must come before
        // setupToolbar so the toolbar and ad container exist.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.setting_activity);
        setupToolbar("Settings");

        prefs2 = new PreferenceStore(this);

        TextView tvAutoPlay = findViewById(R.id.tvAutoPlay);
        TextView tvRate = findViewById(R.id.tvRate);
        TextView tvShare = findViewById(R.id.tvShare);
        TextView tvMore = findViewById(R.id.tvMore);
        Switch swAuto = findViewById(R.id.swAuto);
        TextView tvLike = findViewById(R.id.tvLike);
        TextView tvPrivate = findViewById(R.id.tvPrivate);
        TextView tvGdpr = findViewById(R.id.tvGdpr);
        // The row is made visible only when the flag is false; otherwise it keeps the visibility
        // set in the layout.
        if (!prefs2.getShowConsent()) {
            tvGdpr.setVisibility(View.VISIBLE);
        }
        TextView tvLang = findViewById(R.id.tvLang);

        tvGdpr.setOnClickListener(this);
        tvAutoPlay.setOnClickListener(this);
        tvLang.setOnClickListener(this);
        tvRate.setOnClickListener(this);
        tvShare.setOnClickListener(this);
        tvMore.setOnClickListener(this);
        tvPrivate.setOnClickListener(this);
        tvLike.setOnClickListener(this);

        // The switch is set before its listener is attached, so the initial state is not written
        // straight back to preferences.
        swAuto.setChecked(prefs2.getAutoPlayAudio());
        swAuto.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefs2.setAutoPlayAudio(isChecked);
            }
        });
    }
}

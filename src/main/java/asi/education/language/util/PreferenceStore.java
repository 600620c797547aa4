/*
 * A typed wrapper over the app's default SharedPreferences, with one getter and setter pair per
 * setting. Keys are built from the app's package name plus a suffix. Getters supply a fixed
 * default when a key was never written. Setters share one editor made in the constructor and
 * commit right away.
 */
package asi.education.language.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceStore {
	
	private SharedPreferences prefs = null;
	private SharedPreferences.Editor editor = null;

	public PreferenceStore(Context context) {
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// One editor is reused by every setter. Each setter puts a single value and commits, so
		// the edit buffer is empty again after every call.
		editor = prefs.edit();
	}

	public String getShowBanner() {
		// Defaults to "1" when never stored; the value is kept as a String, as is the splash flag
		// further down.
		return prefs.getString("asi.education.language.learncroatian:showbanner", "1");
	}

	public boolean getConsent() {
		return prefs.getBoolean("asi.education.language.learncroatian:consent", false);
	}

	public String getFavorite() {
		// null means no favourite has been saved yet, the same as for getLang below.
		return prefs.getString("asi.education.language.learncroatian:favorite", null);
	}

	public String getLang() {
		return prefs.getString("asi.education.language.learncroatian:lang",null);
	}

	public int getLangIndex() {
		// Falls back to index 13 when no language index has been saved.
		return prefs.getInt("asi.education.language.learncroatian:langindex",13);
	}

	public boolean getAutoPlayAudio() {
		// Audio auto-play and showing the consent prompt default to true, while consent itself
		// defaults to false.
		return prefs.getBoolean("asi.education.language.learncroatian:auto_play_audio", true);
	}

	public boolean getShowConsent() {
		return prefs.getBoolean("asi.education.language.learncroatian:showconsent", true);
	}

	public String getShowSplash() {
		return prefs.getString("asi.education.language.learncroatian:showsplash", "1");
	}

	/**
	 * This class has no getter for the app version key.
	 */
	public void setAppVersion(int version){
		editor.putInt("asi.education.language.learncroatian:appversion", version);
		// commit() writes to disk before returning, and its boolean result is ignored here and in
		// every other setter.
		editor.commit();
	}

	public void setShowBanner(String value) {
		editor.putString("asi.education.language.learncroatian:showbanner", value);
		editor.commit();
	}

	public void setConsent(boolean value) {
		editor.putBoolean("asi.education.language.learncroatian:consent", value);
		editor.commit();
	}

    public void setFavorite(String value) {
		editor.putString("asi.education.language.learncroatian:favorite", value);
		editor.commit();
	}

    public void setLang(String value) {
		editor.putString("asi.education.language.learncroatian:lang", value);
		editor.commit();
	}

	public void setLangIndex(int value) {
		editor.putInt("asi.education.language.learncroatian:langindex", value);
		editor.commit();
	}

    public void setAutoPlayAudio(boolean value) {
        editor.putBoolean("asi.education.language.learncroatian:auto_play_audio", value);
        editor.commit();
    }

    public void setShowConsent(boolean value) {
        editor.putBoolean("asi.education.language.learncroatian:showconsent", value);
        editor.commit();
    }

	public void setShowSplash(String value){
		editor.putString("asi.education.language.learncroatian:showsplash", value);
		editor.commit();
	}
}

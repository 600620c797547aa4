/*
 * Static helpers for an Android app. They cover fetching plain text over HTTP and turning a JSON
 * reply into an AppConfig, building a themed single-choice dialog, and reading screen size,
 * connectivity and colours. They also launch share and store intents, each falling back or logging
 * on failure. loadRemoteConfig is the only method here that calls another one, fetchText. No state
 * is kept between calls.
 */
package asi.education.language.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.view.Display;

import asi.education.language.model.AppConfig;
import asi.education.language.learncroatian.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AppUtils {

    /**
     * Substring test, not equality: text "ai" matches an element "mail". An empty list gives
     * false, and a null list or null element throws.
     */
    public static boolean anyContains(String text, List<String> list){
        for (String s : list)
            if (s.contains(text))
                return true;
        return false;
    }

    @SuppressWarnings("deprecation")
    public static AlertDialog.Builder createSingleChoiceDialog(final Context context,
                                                               final String aTitle,
                                                               final CharSequence[] aChoices,
                                                               final int aSelected,
                                                               final DialogInterface.OnClickListener aItemClick) {
        // Before Android M the built-in Holo light theme is used; from M on, the app's own
        // AlertDialogStyle resource is used.
        int style = (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) ? AlertDialog.THEME_HOLO_LIGHT : R.style.AlertDialogStyle;
        AlertDialog.Builder ret = new AlertDialog.Builder(context, style);
        ret.setTitle(aTitle);
        // aSelected is the index shown as checked, and the listener receives the clicked index.
        // The builder is returned unshown, so the caller can add buttons before calling show().
        ret.setSingleChoiceItems(aChoices, aSelected, aItemClick);
        return ret;
    }

    /**
     * Blocks until the whole body is read, so on Android it has to run off the main thread. Each
     * line gets "\n" appended, including the last: a body "a\r\nb" comes back as "a\nb\n".
     */
    public static String fetchText(String url) throws IOException {
        BufferedReader reader = null;

        try {
            URL link = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) link.openConnection();
            conn.setRequestMethod("GET");
            // The connect attempt waits up to 10 s and each read up to 5 s. A timeout surfaces as
            // an IOException from connect or readLine.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(5000);
            conn.connect();

            reader = new BufferedReader(
                    new InputStreamReader(conn.getInputStream()));

            StringBuilder buf = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                buf.append(line + "\n");
            }

            return buf.toString();

        } catch (Exception e) {
            e.printStackTrace();
            // Rethrowing the same exception lets callers still see the original IOException or
            // runtime error after the stack trace is logged.
            throw e;

        } finally {
            // Runs on success and failure alike. A failed close is only logged, so it cannot
            // replace the returned text or the exception already in flight.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns null when the fetch fails, the body is not JSON, or "showBanner", "showSplash" or
     * "appver" is missing, so callers must check for null. The address is the system property
     * "remote.config.url", which defaults to the app's own config file.
     */
    public static AppConfig loadRemoteConfig(){
        AppConfig appConfig = null;
        try{
            // A system property of that name overrides the default address, for example to point
            // at another server.
            String url = System.getProperty("remote.config.url", "https://www.dropbox.com/s/i7h5uneas0jlpt5/api.txt?dl=1");
            String response = AppUtils.fetchText(url);

            JSONObject jsonObject = new JSONObject(response);

            appConfig = new AppConfig();
            // org.json's getString also accepts a number and returns its text, and getInt accepts
            // a numeric string such as "3".
            appConfig.setShowBanner(jsonObject.getString("showBanner"));
            appConfig.setShowSplash(jsonObject.getString("showSplash"));
            appConfig.setAppVersion(jsonObject.getInt("appver"));

        } catch (Exception e) {
            // Every failure, network or JSON, is only logged here; whatever appConfig holds at
            // that point is returned.
            e.printStackTrace();
        }
        return appConfig;
    }

    public static int getScreenHeight(Activity a){
        // Reads the metrics of the activity's default display in pixels; getScreenWidth repeats
        // the same steps for the width.
        Display display = a.getWindowManager().getDefaultDisplay();
        DisplayMetrics d = new DisplayMetrics();
        display.getMetrics(d);
        return d.heightPixels;
    }

    public static int getScreenWidth(Activity a){
        Display display = a.getWindowManager().getDefaultDisplay();
        DisplayMetrics d = new DisplayMetrics();
        display.getMetrics(d);
        return d.widthPixels;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Needs the ACCESS_NETWORK_STATE permission. No active network gives null and so false,
        // and "connected" does not prove the internet is reachable.
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    @SuppressWarnings("deprecation")
    public static int getColorCompat(Context context, int id) {
        // From M on, the theme-aware overload is called with no theme; older releases only have
        // the deprecated one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.getResources().getColor(id, null);
        } else {
            return context.getResources().getColor(id);
        }
    }

    public static void shareApp(Context context, String message){
        try{
            String appPlayPackageName = context.getPackageName();
            String appLink = "https://play.google.com/store/apps/details?id=" + appPlayPackageName;
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, message);
            sendIntent.setType("text/plain");

            // only offer social, mail and messaging apps as share targets
            List<Intent> targetedShareIntents = new ArrayList<Intent>();
            // sendIntent only serves to ask which activities accept a plain-text send; it is never
            // started itself.
            List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(sendIntent, 0);
            for (ResolveInfo resolveInfo : resInfo) {
                String packageName = resolveInfo.activityInfo.packageName;

                // Plain substring checks on the package name, so "gm" or "mail" match any package
                // containing those letters.
                if(packageName.contains("facebook")
                        || packageName.contains("twitter")
                        || packageName.contains("mail")
                        || packageName.contains("gm")
                        || packageName.contains("sms")){
                    Intent targeted = new Intent();
                    targeted.setComponent(new ComponentName(packageName, resolveInfo.activityInfo.name));
                    targeted.setAction(Intent.ACTION_SEND);
                    // Each targeted intent carries the message as subject and the store link as
                    // text, unlike sendIntent, which carried the message as text.
                    targeted.putExtra(Intent.EXTRA_SUBJECT, message);
                    targeted.putExtra(Intent.EXTRA_TEXT, appLink);
                    targeted.putExtra(Intent.EXTRA_STREAM, context.getString(R.string.app_name));
                    targeted.setType("text/plain");
                    targeted.setPackage(packageName);
                    targetedShareIntents.add(targeted);
                }

            }

            // The first matched intent becomes the chooser's main one and the rest are offered as
            // initial intents. If nothing matched, remove(0) throws and the catch below only logs
            // it, so no chooser appears.
            Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "Share");

            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[] {}));
            context.startActivity(chooserIntent);
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    public static void openPublisherPage(Context context){
        try {
            // Tries the store app's market scheme first; ActivityNotFoundException means no app
            // handles it, so the web search page is opened instead.
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://search?q=pub: "));
            context.startActivity(intent);

        } catch (ActivityNotFoundException anfe) {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/search?q=pub: "));
            context.startActivity(intent);
        }
    }

    public static void openAppPage(Context context, String packagename){
        try {
            // Same pattern as openPublisherPage, but for a single package's details page.
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + packagename));
            context.startActivity(intent);

        } catch (ActivityNotFoundException anfe) {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + packagename));
            context.startActivity(intent);
        }
    }
}

/*
 * main runs the single test method through JUnit so that Robolectric builds the app, then turns
 * the outcome into the process exit status. start() gets the launcher screen from Screens and
 * prints its window's view tree, then the latest dialog's tree if that dialog is still showing.
 * print walks the tree depth first, printing non-empty text and toolbar menu titles.
 */
package asi.education.language;

import android.app.Activity;
import android.app.Dialog;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app under Robolectric from the launcher entry of its manifest, as Android would, and
 * prints what the launcher screen shows. Not a test: README.md gives the command that runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        // Only the first failure's trace is printed, although any failure gives exit status 1.
        if (!result.wasSuccessful()) {
            System.out.println(result.getFailures().get(0).getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() {
        Activity screen = Screens.launch();
        System.out.println("Screen " + screen.getLocalClassName());
        print(screen.getWindow().getDecorView());
        // Only the most recently shown dialog is checked, so an earlier dialog still open beneath
        // it is never printed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog over it:");
            print(dialog.getWindow().getDecorView());
        }
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            // Returning here also skips every descendant, so text inside a hidden container never
            // prints even if its own views are visible.
            return;
        }
        // Empty texts are left out, so blank labels and fields add no lines.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof Toolbar) {
            Menu menu = ((Toolbar) view).getMenu();
            for (int i = 0; i < menu.size(); i++) {
                System.out.println("  Menu item: " + menu.getItem(i).getTitle());
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

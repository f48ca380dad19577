/*
 * Runs the app's first start end to end inside Robolectric. start resolves the launcher activity
 * through the package manager instead of naming a class, waits for the consent dialog, accepts it,
 * follows the activity that starts next and waits for song rows. At each stop, show prints the
 * activity, the toolbar title, any showing dialog's texts and the visible list rows. It then
 * renders the dialog's window if one is up, otherwise the activity's, into a PNG. rows, texts and
 * find walk the view tree depth-first.
 */
package com.drareno.drareno;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drareno.drareno.testsupport.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's start under its host (Robolectric): launches the manifest's launcher activity as Android
 * would, against the songs server stand-in, and at each screen prints what it shows and writes a PNG
 * under target/start/. Not part of the test run: `mvn test -Dtest=AppStart`.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart extends AppTest {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // Takes the first match; a manifest without a launcher activity fails here with an index
        // error.
        ResolveInfo launcher = app.getPackageManager().queryIntentActivities(launch, 0).get(0);
        launch.setClassName(app, launcher.activityInfo.name);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> clazz = (Class<? extends Activity>) Class.forName(launcher.activityInfo.name);
        Activity consent = Robolectric.buildActivity(clazz, launch).setup().get();
        // The dialog is waited for rather than read at once; getLatestDialog returns the last
        // dialog created in this run.
        waitFor("the consent form", () -> ShadowDialog.getLatestDialog() != null);
        show(consent, "1-consent");

        // The user taps the form's first choice.
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Activity main = followStartedActivity();
        // The screenshot waits until at least one list row has visible text.
        waitFor("the first songs", () -> !rows(main.getWindow().getDecorView()).isEmpty());
        show(main, "2-main");
    }

    private static void show(Activity activity, String name) throws Exception {
        System.out.println("== " + activity.getClass().getSimpleName());
        View decor = activity.getWindow().getDecorView();
        Toolbar toolbar = find(decor, Toolbar.class);
        if (toolbar != null) System.out.println("toolbar: " + toolbar.getTitle());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog: " + String.join(" | ", texts(dialog.getWindow().getDecorView())));
            // While a dialog is showing, the picture is taken of the dialog's window, because the
            // activity's decor does not contain it; rows are still read from the activity.
            decor = dialog.getWindow().getDecorView();
        }
        for (String row : rows(activity.getWindow().getDecorView())) System.out.println("row: " + row);
        // The decor must already be laid out, because createBitmap rejects a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        // White comes first because a new ARGB bitmap is transparent, and areas where no view
        // draws would otherwise have no background in the PNG.
        bitmap.eraseColor(Color.WHITE);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/start/" + name + ".png");
        // Creates target/start on the first run; the result is not checked, so a directory that
        // cannot be created shows up as the stream's exception.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + file.getAbsolutePath());
    }

    /** The texts of each shown row of the shown lists. */
    private static List<String> rows(View view) {
        List<String> rows = new ArrayList<>();
        // A RecyclerView counts only if it is shown and has some area on screen, so lists that are
        // off screen are skipped; each child becomes one row joined with " | ".
        if (view instanceof RecyclerView && view.isShown() && view.getGlobalVisibleRect(new Rect())) {
            RecyclerView list = (RecyclerView) view;
            for (int i = 0; i < list.getChildCount(); i++) {
                List<String> texts = texts(list.getChildAt(i));
                if (!texts.isEmpty()) rows.add(String.join(" | ", texts));
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) rows.addAll(rows(((ViewGroup) view).getChildAt(i)));
        }
        return rows;
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A TextView counts only if it is shown and has text; subclasses such as buttons count
        // too.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /**
     * Searches depth-first and returns the first match in child order, or null, which show treats
     * as having no toolbar.
     */
    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}

/*
 * Under Robolectric, run reads its settings from system properties once, then loops over
 * activities: it builds each one, advances the main looper, prints it with report, optionally
 * clicks views on screen 2 and follows the next started intent. report(Activity) prints the
 * window's decor view and then the latest dialog if it is showing. report(View) prints the tree
 * with dump and, with native graphics, saves a PNG. dump walks the tree recursively and uses
 * idName, which falls back to hex for ids that have no resource name.
 */
package com.bosch.measuringmaster;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app under Robolectric (not a test: surefire's default pattern does not match it).
 *   mvn -q test -Dtest=LaunchApp [-Dlaunch.qualifiers=sw600dp-w960dp-h600dp-land] [-Dlaunch.grant=true]
 *       [-Dlaunch.click=eula_checkbox,android:button1] [-Dlaunch.idleMs=3500]
 * Launches the manifest's launcher activity, lets the splash pass, follows each started activity and
 * prints each screen's views (ids, texts, visibility) and any dialog shown. On the second screen it
 * clicks the given views (looked up in the dialog shown, else in the screen; "android:" for the
 * framework's ids) in turn. launch.grant grants the storage and contacts permissions first. With
 * -Drobolectric.graphicsMode=NATIVE (where native graphics loads) each screen is also written to
 * target/launch/NN-Name.png.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void run() throws Exception {
        // An empty value leaves Robolectric's default device configuration.
        String qualifiers = System.getProperty("launch.qualifiers", "");
        if (!qualifiers.isEmpty()) {
            RuntimeEnvironment.setQualifiers(qualifiers);
        }
        Application app = RuntimeEnvironment.getApplication();
        // Boolean.getBoolean is true only when the property equals "true", ignoring case;
        // otherwise no permission is granted.
        if (Boolean.getBoolean("launch.grant")) {
            shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_CONTACTS);
        }
        // Each launch and each click advances the main looper's clock by this much, so delayed
        // posts such as a splash timer run; the default is 3500 ms.
        Duration idle = Duration.ofMillis(Long.getLong("launch.idleMs", 3500));
        // Splitting an empty string gives one empty element, so an unset property yields [""]; the
        // loop skips empty entries and the check below tests clicks[0].
        String[] clicks = System.getProperty("launch.click", "").split(",");
        System.out.println("Application: " + app.getClass().getName());

        // This is null when the manifest has no launcher activity, and then the loop never runs.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The limit of ten screens ends a chain of activities that keep starting one another.
        for (int screen = 1; intent != null && screen <= 10; screen++) {
            Class<? extends Activity> cls =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() moves the activity through create, start, resume and making it visible.
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(idle);
            String name = String.format("%02d-%s", screen, cls.getSimpleName());
            report(name, activity);

            if (screen == 2) {
                for (String click : clicks) {
                    if (click.isEmpty()) {
                        continue;
                    }
                    boolean framework = click.startsWith("android:");
                    // "android:" has eight characters, so "android:button1" becomes "button1"
                    // looked up in the package "android".
                    String idName = framework ? click.substring(8) : click;
                    int id = activity.getResources().getIdentifier(idName, "id", framework ? "android" : app.getPackageName());
                    Dialog dialog = ShadowDialog.getLatestDialog();
                    // A showing dialog is searched first because it lies over the screen;
                    // otherwise the view is looked up in the activity.
                    View view = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
                    if (view == null) {
                        view = activity.findViewById(id);
                    }
                    // Prints false both when no view was found and when performClick reports that
                    // no click listener ran.
                    System.out.println("click @id/" + click + " -> " + (view != null && view.performClick()));
                    shadowOf(Looper.getMainLooper()).idleFor(idle);
                }
                // The "-after" report is printed only when at least one click was given.
                if (clicks.length > 0 && !clicks[0].isEmpty()) {
                    report(name + "-after", activity);
                }
            }
            // Only the next intent this activity started is followed; when it is null, the loop
            // ends.
            intent = shadowOf(activity).getNextStartedActivity();
            if (intent != null) System.out.println("started: " + intent);
        }
    }

    private static void report(String name, Activity activity) throws Exception {
        report(name, activity.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The isShowing check leaves out a dialog that has already been dismissed.
        if (dialog != null && dialog.isShowing()) report(name + "-dialog", dialog.getWindow().getDecorView());
    }

    private static void report(String name, View root) throws Exception {
        System.out.println("=== " + name);
        dump(root, "  ");
        // A width of 0 means the view was never laid out, and Bitmap.createBitmap rejects zero
        // sizes.
        if ("NATIVE".equals(System.getProperty("robolectric.graphicsMode")) && root.getWidth() > 0) {
            File png = new File("target/launch/" + name + ".png");
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            png.getAbsoluteFile().getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality value 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("  -> " + png);
        }
    }

    private static void dump(View v, String indent) {
        String id = v.getId() == View.NO_ID ? "" : " @" + idName(v);
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        // A line reads like "TextView @title \"Ok\" gone disabled"; visible and enabled views get
        // no flags.
        System.out.println(indent + v.getClass().getSimpleName() + id + text
                + (v.getVisibility() == View.VISIBLE ? "" : v.getVisibility() == View.GONE ? " gone" : " invisible")
                + (v.isEnabled() ? "" : " disabled"));
        if (v instanceof ViewGroup) {
            // The indent grows by two spaces for each level of nesting.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + "  ");
        }
    }

    private static String idName(View v) {
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            // getResourceEntryName throws for ids made at run time that have no resource entry;
            // the hex id is printed instead.
            return Integer.toHexString(v.getId());
        }
    }
}

/*
 * Runs the app as a phone would when launched from the home screen: the splash, a tap on Start,
 * agreement to the terms, then the activity the splash starts. For each screen, show prints the
 * view tree and writes a PNG. It asserts nothing and gives its result only through the console and
 * the files under target. NATIVE graphics mode lets root.draw produce real pixels.
 */
package jp.co.obraria.appli.android.twoqs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import jp.co.obraria.android.lib.social.R;
import jp.co.obraria.android.lib.social.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The start (not a test, asserts nothing): runs the app in its host as a phone would, prints what
 * each screen shows and leaves a PNG of each under target/. Run: see README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Marks external storage as mounted, so code that needs it runs as on a phone.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // The splash clears its cover only after 3 seconds, as StartFlowTest shows, so the time is
        // advanced before the first screen is captured.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        show("splash", splash);

        splash.findViewById(R.id.lib_social_btn_start).performClick();
        Dialog eula = ShadowDialog.getLatestDialog();
        System.out.println("EULA page: " + shadowOf((WebView) eula.findViewById(
                R.id.lib_gcm_agreement_webview_agreement)).getLastLoadedUrl());
        eula.findViewById(R.id.lib_gcm_agreement_agree_button).performClick();
        // Runs the work posted by the agree click before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(splash).getNextStartedActivity();
        // The class is taken from the started intent, so the dump follows whichever activity the
        // splash chose. asSubclass throws ClassCastException if that class is not an Activity.
        Activity main = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName())
                .asSubclass(Activity.class), started).setup().get();
        show("main", main);
        WebView web = main.findViewById(R.id.lib_social_webview);
        System.out.println("WebView URL: " + shadowOf(web).getLastLoadedUrl());
        System.out.println("WebView headers: " + shadowOf(web).getLastAdditionalHttpHeaders());
        System.out.println("WebView user agent: " + web.getSettings().getUserAgentString());
    }

    /**
     * Prints the tree under the content view, then draws the whole decor view into a bitmap of its
     * laid-out size. Bitmap.createBitmap throws if the width or height is 0, so the activity must
     * be laid out first, which setup does. The PNG goes to target/<name>.png relative to the
     * working directory.
     */
    private static void show(String name, Activity activity) throws Exception {
        System.out.println("== screen " + name + ": " + activity.getClass().getName());
        View root = activity.getWindow().getDecorView();
        print(root.findViewById(android.R.id.content), "  ");
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target", name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  PNG: " + png.getAbsolutePath());
    }

    /**
     * Walks the tree depth first and adds two spaces of indent per level. A line holds the class
     * name, the resource entry name (blank for NO_ID), any text and content description, flags for
     * a non-visible, clickable or disabled view, and the width and height.
     */
    private static void print(View view, String indent) {
        String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
        String text = view instanceof TextView ? " text=\"" + ((TextView) view).getText() + "\"" : "";
        String label = view.getContentDescription() == null ? "" : " label=\"" + view.getContentDescription() + "\"";
        System.out.println(indent + view.getClass().getSimpleName() + " " + id + text + label
                + (view.getVisibility() == View.VISIBLE ? "" : " (hidden)")
                + (view.isClickable() ? " clickable" : "") + (view.isEnabled() ? "" : " disabled")
                + " " + view.getWidth() + "x" + view.getHeight());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}

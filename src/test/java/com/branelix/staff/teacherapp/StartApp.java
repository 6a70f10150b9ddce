/*
 * Walks the app as a user would see it, beginning at the launcher activity and then following each
 * screen that the app itself opens next, for up to ten screens. For each screen, show lays out the
 * window at 720 × 1280 px, prints the visible text and saves a PNG. The walk stops early when a
 * screen starts nothing. The configured shadows let screens that read or write PDFs run on the
 * host.
 */
package com.branelix.staff.teacherapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a phone would: the manifest's launcher activity, then each activity that the app
 * itself starts next. Prints each screen's title and visible text and saves target/screen-N-Name.png.
 * Run with: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {ShadowPdfRenderer.class, ShadowPdfRenderer.ShadowPage.class, ShadowPdfDocument.class})
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.branelix.staff.teacherapp", WelcomeActivity.class.getName());
        Activity activity = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
        // The cap of ten stops the walk if the screens keep starting one another.
        for (int n = 1; activity != null && n <= 10; n++) {
            show(n, activity);
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null) {
                break;
            }
            // asSubclass throws if the started class is not an Activity.
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            // Passing the started intent gives the next screen the extras that the previous one
            // sent.
            activity = Robolectric.buildActivity(cls, next).setup().get();
        }
    }

    private static void show(int n, Activity a) throws Exception {
        View root = a.getWindow().getDecorView();
        // 720 × 1280 px is the 360 × 640 dp of the qualifiers at xhdpi's scale of 2.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        System.out.println("== Screen " + n + ": " + a.getClass().getSimpleName() + " — " + a.getTitle());
        printText(root);
        Bitmap b = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        // The target directory must already exist or FileOutputStream throws; the number in the
        // name keeps the files in walk order.
        try (FileOutputStream o = new FileOutputStream("target/screen-" + n + "-" + a.getClass().getSimpleName() + ".png")) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
    }

    private static void printText(View v) {
        // A hidden or off-screen view ends the walk for its whole subtree.
        if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) {
            return;
        }
        // TextView subclasses such as buttons and edit fields are printed too; empty texts are
        // skipped.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("  " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                printText(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}

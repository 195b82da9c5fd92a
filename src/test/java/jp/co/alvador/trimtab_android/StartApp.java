package jp.co.alvador.trimtab_android;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import jp.co.alvador.testutil.AppDriver;

/**
 * The start command of the README: {@code mvn -q test -Dtest=StartApp}. It runs the app in its
 * host, Robolectric, from the manifest's launcher intent with the replacement server running,
 * prints the screen it reaches (activity, dialog, visible texts) and saves it as a PNG,
 * start-screen.png in the build folder. With {@code -Dstart.to=home} it goes on as a first-time
 * user does: through the tutorial, then ticks and agrees to the terms, and stops at home.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppDriver app = AppDriver.launch();
        if ("home".equals(System.getProperty("start.to"))) {
            throughFirstLaunch(app);
            // home measures the weight from the server's chart in the background
            app.settleFor(3000);
        }

        Activity top = app.top();
        StringBuilder report = new StringBuilder();
        report.append("screen: ").append(top == null ? "(the app has closed)" : top.getClass().getName()).append('\n');
        if (app.dialog() != null) {
            report.append("dialog: ").append(app.dialog().getClass().getName()).append('\n');
        }
        for (String text : app.visibleTexts()) {
            report.append("  ").append(text.replace('\n', ' ')).append('\n');
        }
        if (top != null) {
            File png = new File(System.getProperty("trimtab.build.dir", "target"), "start-screen.png");
            save(top, app.dialog(), png);
            report.append("screenshot: ").append(png.getAbsolutePath()).append('\n');
        }
        System.out.print(report);
    }

    private static void throughFirstLaunch(AppDriver app) throws Exception {
        while (app.findByTag("next") != null && app.findByTag("next").isShown()) {
            app.clickTag("next");
        }
        if (app.findByTag("complete") != null) {
            app.clickTag("complete");
        }
        Dialog terms = app.dialog();
        if (terms == null) {
            return;
        }
        View next;
        while ((next = terms.findViewById(R.id.b_terms_next)) != null) {
            app.click(next);
        }
        app.click(terms.findViewById(R.id.cb_terms));
        app.click(terms.findViewById(R.id.b_terms_agree));
    }

    private static void save(Activity activity, Dialog dialog, File file) throws Exception {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        draw(activity.getWindow().getDecorView(), canvas, width, height, View.MeasureSpec.EXACTLY);
        if (dialog != null) {
            canvas.drawColor(0x99000000);
            draw(dialog.getWindow().getDecorView(), canvas, width, height, View.MeasureSpec.AT_MOST);
        }
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Measures, lays out and draws the view, centred on the canvas. */
    private static void draw(View view, Canvas canvas, int width, int height, int mode) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, mode),
                View.MeasureSpec.makeMeasureSpec(height, mode));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        canvas.save();
        canvas.translate((width - view.getMeasuredWidth()) / 2f, (height - view.getMeasuredHeight()) / 2f);
        view.draw(canvas);
        canvas.restore();
    }
}

/*
 * Starts a local PhotoServer, plus a RelayServer that maps the relay id mynas to it. It then runs
 * the app from launch to its first screen under Robolectric with native graphics. The relay
 * address reaches the app through the relay.control.url system property, set before the app
 * starts. The screen gets a 480x800 layout if it has none, then its visible texts are printed and
 * it is drawn to a PNG.
 */
package com.zalvono.moments;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Paths;

import com.zalvono.stubs.server.PhotoServer;
import com.zalvono.stubs.server.RelayServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command (not part of the test suite): runs the app in Robolectric as a device
 * would, with the server stand-in on 127.0.0.1 (port from -Dserver.port, default 5000), from the
 * launcher to the first screen, prints that screen's visible texts and writes a
 * picture of it to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

    @Test
    public void run() throws Exception {
        // Uses 5000 when the server.port property is unset.
        PhotoServer server = PhotoServer.start(Integer.getInteger("server.port", 5000),
                Paths.get("stubs/server/accounts.txt"));
        System.out.println("Server stand-in: 127.0.0.1:" + server.port());
        // Without relay.port, port 0 is passed and the port in use is read back for the property.
        RelayServer relay = RelayServer.start(Integer.getInteger("relay.port", 0));
        relay.register("mynas", server);
        System.setProperty("relay.control.url", "http://127.0.0.1:" + relay.port());
        System.out.println("Relay service stand-in: " + System.getProperty("relay.control.url") + " (relay ID mynas)");
        Activity screen = StartTest.startToLogin();
        shadowOf(Looper.getMainLooper()).idle();
        View root = screen.getWindow().getDecorView();
        // A decor view left unmeasured has width 0, and createBitmap rejects a zero size, so the
        // view is given an explicit size first.
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
        }
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Native graphics mode makes this draw real pixels into the bitmap.
        root.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png.getAbsolutePath());
        relay.stop();
        server.stop();
    }

    private static void printTexts(View view) {
        // Views that are invisible or gone are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Empty text falls back to the hint, so an empty input still shows what it asks for; a
            // view with neither prints nothing.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                System.out.println("  " + shown);
            }
        }
        // Children are visited depth-first in order, so texts print in layout order.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}

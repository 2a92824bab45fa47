/*
 * Runs as a single test that brings MainActivity up to resumed and prints the toolbar title, the
 * adapter's item count and the names of the rows laid out. It then draws the window into a bitmap
 * and writes it as a PNG under target.
 */
package com.fenvonex.colombianewspapers;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Starts the app in its host, Robolectric: the Newspaper application from the manifest, then
 * MainActivity up to resumed. Prints what the screen shows and saves a screenshot of it.
 * Run with: mvn -B -q test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the work the start posted to the main looper, so the list holds its rows before
        // they are read.
        shadowOf(getMainLooper()).idle();

        System.out.println("Toolbar title: " + ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        RecyclerView list = activity.listFragment.recyclerView;
        System.out.println("The list holds " + list.getAdapter().getItemCount() + " newspapers; on screen:");
        // The children are only the rows laid out on screen, which can be fewer than the adapter's
        // count.
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println("  " + ((TextView) list.getChildAt(i).findViewById(R.id.widget_name)).getText());
        }

        View screen = activity.getWindow().getDecorView();
        // The decor view has its laid-out size after setup; native graphics mode makes draw
        // produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/screenshot.png")) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screenshot.png");
    }
}

/*
 * Starts MainUI under Robolectric and gives it an empty permission result. It then runs pending
 * main-looper work, draws the window's decor view into a bitmap and writes it to
 * target/screen.png.
 */
package com.lemon.play.supertractor;

import android.graphics.*;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        MainUI ui = Robolectric.buildActivity(MainUI.class).setup().get();
        ui.onRequestPermissionsResult(1024, new String[0], new int[0]);
        // Runs the tasks queued on the main looper so that their results appear in the capture.
        ShadowLooper.idleMainLooper();
        View screen = ui.getWindow().getDecorView();
        // If the decor view has not been laid out, its size is zero and createBitmap throws.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

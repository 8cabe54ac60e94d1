/*
 * Robolectric smoke test for launching the app. It resolves the launch intent from the package
 * manager rather than naming an activity, so it follows whatever the manifest declares, then
 * renders the resulting window into a PNG. Native graphics mode is what makes the drawing produce
 * real pixels, and the qualifiers fix the screen at 360 by 640 dp, xhdpi.
 */
package com.quariro.amany.target;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.quariro.amany.target.server.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: brings up the backend replacement, launches the manifest's LAUNCHER activity as
 * Android would, and saves a screenshot of its screen to target/screens/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        // Reset first, so the launch sees the backend's starting data whatever earlier tests
        // changed.
        Backend.start().reset();
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = Screens.open(launch);
        View root = screen.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, set by the configured screen.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // A relative path, resolved from the test's working directory; mkdirs creates
        // target/screens when it is missing.
        File file = new File("target/screens/start.png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("start: " + screen.getClass().getName() + ", screenshot " + file.getAbsolutePath());
    }
}

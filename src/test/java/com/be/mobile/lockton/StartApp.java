package com.be.mobile.lockton;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

/**
 * The start command (README): starts the stand-in server, launches the app as a tap on its icon
 * would, follows it to its first screen and saves that screen as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Screens.server();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        launcher.setClassName("com.be.mobile.lockton", splashActivity.class.getName());
        // NATIVE graphics mode is what makes draw() produce real pixels.
        splashActivity splash = Robolectric.buildActivity(splashActivity.class, launcher).setup().get();
        LoginPrefijoActivity login = Screens.next(splash, LoginPrefijoActivity.class);
        Screens.until(() -> login.LV_BOTON.getVisibility() == View.VISIBLE);
        View root = login.getWindow().getDecorView();
        // The bitmap takes the size the window got from setup().
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Drawn outside a frame, views would show their animations at the last frame's time.
        Object attachInfo = field(View.class, "mAttachInfo").get(root);
        field(attachInfo.getClass(), "mDrawingTime").setLong(attachInfo, SystemClock.uptimeMillis());
        root.draw(new Canvas(shot));
        // The target folder must already exist, or opening the file throws.
        try (FileOutputStream out = new FileOutputStream(new File("target", "start.png"))) {
            // PNG is lossless, so the quality of 100 is ignored.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}

package com.welvador.blureditor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.welvador.blureditor.blurrprocessor.BlurrProcesser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/**
 * The simple blur screen: the default portrait picture at the draw height, shown as its blurred
 * copy, with the blur-mode toggle and reset.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SimpleBlurTest {

    private SecondMainActiivty activity;
    private View view;
    private Bitmap sharp, blurred;

    /** Starts the screen and builds the expected pictures: the sized default and its radius-25 blur. */
    private void start() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity = Robolectric.setupActivity(SecondMainActiivty.class);
        shadowOf(Looper.getMainLooper()).idle();
        view = activity.findViewById(R.id.drawing);
        sharp = BlurrProcesser.getResizedBitmap(
                BitmapFactory.decodeResource(activity.getResources(), R.drawable.face_image), 225, 300);
        BlurrProcesser processor = new BlurrProcesser(sharp, activity);
        processor.generateBlurredBitmap(25, 300, 225);
        blurred = processor.getmBlurredBitmap();
    }

    @Test
    public void showsBlurredCopyOfDefaultPicture() {
        start();
        // 300x400 picture at the 300 px draw height
        assertEquals(225, view.getWidth());
        assertEquals(300, view.getHeight());
        assertFalse(blurred.sameAs(sharp));
        assertTrue(blurred.sameAs(shot(view)));
    }

    @Test
    public void toggleSwitchesBlurModeAndResetRestoresPicture() {
        start();
        // The opaque blurred copy covers the base picture, so toggle and reset show only in the
        // view's state: the toggle sets the mode and takes the screen as the new base.
        View toggle = activity.findViewById(R.id.toggle_blurr);
        toggle.performClick();
        assertTrue(ReflectionHelpers.<Boolean>getField(view, "isBlurr"));
        assertTrue(blurred.sameAs(ReflectionHelpers.<Bitmap>getField(view, "canvasBitmap")));
        activity.findViewById(R.id.reset_image).performClick();
        assertTrue(sharp.sameAs(ReflectionHelpers.<Bitmap>getField(view, "canvasBitmap")));
        toggle.performClick();
        assertFalse(ReflectionHelpers.<Boolean>getField(view, "isBlurr"));
        assertTrue(blurred.sameAs(shot(view)));
    }

    private static Bitmap shot(View v) {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }
}

/*
 * Presses each screen's import button, takes the chooser intent it starts for a result, and feeds
 * results back through Robolectric's activity shadow. A picked file or content URI should replace
 * the shown picture, which is checked by the drawing cache's size and centre colour. A cancelled
 * result should delete the camera's target file. A result under another request code should change
 * nothing.
 */
package com.welvador.blureditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Map;

/**
 * Importing a picture through the chooser that the editors' import buttons open.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagePickerTest {

    /**
     * A flat colour keeps the centre pixel within the 4-per-channel tolerance after JPEG
     * compression.
     */
    private static final int PICTURE_COLOR = Color.rgb(200, 40, 40);

    @Before
    public void grantStorageAndForgetOldCacheDir() {
        // Granted before any screen starts, so the screens under test start with storage access in
        // place.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // FileProvider keeps its roots in a static map, and each test has another cache dir.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    @Test
    public void pickedPictureReplacesThePictureInBlurEditorAndStickerScreen() throws Exception {
        // 200x50 fills the 320 px wide screen as 320x80; the default picture shows as 320x240.
        File jpeg = writeJpeg(200, 50);

        BlurrActivtiy blur = Robolectric.setupActivity(BlurrActivtiy.class);
        // The chooser intent is checked only for its action here. Its camera choice is examined in
        // the other tests.
        Intent chooser = openChooser(blur, R.id.import_button);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // A plain file URI is answered as the picked picture.
        answer(blur, chooser, Activity.RESULT_OK, Uri.fromFile(jpeg));
        assertShowsPicture(blur.getDrawingCache());

        StickerActivity sticker = Robolectric.setupActivity(StickerActivity.class);
        // No provider backs this authority. The shadow content resolver serves the registered
        // stream when the screen opens this URI.
        Uri gallery = Uri.parse("content://com.example.gallery/pictures/7");
        shadowOf(sticker.getContentResolver()).registerInputStream(gallery, new FileInputStream(jpeg));
        answer(sticker, openChooser(sticker, R.id.gallery_import), Activity.RESULT_OK, gallery);
        assertShowsPicture(sticker.getDrawingCache());
    }

    @Test
    public void cancelledCameraCaptureDeletesItsFile() throws Exception {
        // Each row pairs a screen class with the id of its import button.
        Object[][] screens = {{BlurrActivtiy.class, R.id.import_button},
                {StickerActivity.class, R.id.gallery_import}, {SecondMainActiivty.class, R.id.galary_picker}};
        for (Object[] screen : screens) {
            @SuppressWarnings("unchecked")
            Activity activity = Robolectric.setupActivity((Class<? extends Activity>) screen[0]);
            Intent chooser = openChooser(activity, (Integer) screen[1]);
            File photo = cameraFile(activity, chooser);
            // Writing bytes first means the file exists, so its absence afterwards can only come
            // from the screen deleting it.
            Files.write(photo.toPath(), new byte[]{1, 2, 3}); // the camera had begun writing
            // Cancelled, with no data intent, as a camera that was backed out of would answer.
            answer(activity, chooser, Activity.RESULT_CANCELED, null);
            assertFalse(screen[0] + " left the cancelled photo", photo.exists());
        }
    }

    @Test
    public void resultForAnotherRequestCodeChangesNothing() throws Exception {
        BlurrActivtiy blur = Robolectric.setupActivity(BlurrActivtiy.class);
        File photo = cameraFile(blur, openChooser(blur, R.id.import_button));

        // Neither a picked picture nor a cancellation under a request code other than the
        // chooser's may touch the picture or the camera file.
        shadowOf(blur).callOnActivityResult(1234, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(writeJpeg(200, 50))));
        shadowOf(blur).callOnActivityResult(1234, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();

        // A height of 240 is the default picture's height on this screen, so the picture was not
        // replaced.
        assertEquals(240, blur.getDrawingCache().getHeight());
        assertTrue(photo.exists());
    }

    private static Intent openChooser(Activity activity, int importButton) {
        activity.findViewById(importButton).performClick();
        // Takes the activity the click started for a result, which is the chooser, along with its
        // extras.
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    /** The file that the chooser's camera choice is to write. */
    private static File cameraFile(Activity activity, Intent chooser) {
        // The camera intent is taken as the first of the chooser's initial intents. Its output
        // URI's last segment names the file under the cache dir's EasyImage folder, so a URI
        // ending in x.jpg maps to <cache>/EasyImage/x.jpg.
        Intent camera = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        return new File(activity.getCacheDir(), "EasyImage/" + output.getLastPathSegment());
    }

    private static void answer(Activity activity, Intent chooser, int resultCode, Uri picture) {
        // Robolectric matches the chooser intent to the request code it was started with, so the
        // screen gets its own code. A null picture sends no data intent.
        shadowOf(activity).receiveResult(chooser, resultCode, picture == null ? null : new Intent().setData(picture));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static File writeJpeg(int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(PICTURE_COLOR);
        // The file is written under the app's files dir, so the screens can read it back through a
        // file URI.
        File file = File.createTempFile("picked", ".jpg", RuntimeEnvironment.getApplication().getFilesDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 95 keeps the colour close enough for the centre-pixel check.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    private static void assertShowsPicture(Bitmap shown) {
        // A 200x50 picture scaled to the 320 px width by a factor of 1.6 gives 320x80. Its centre
        // is at (160, 40).
        assertEquals("320x80", shown.getWidth() + "x" + shown.getHeight());
        int centre = shown.getPixel(160, 40);
        // A tolerance of 4 per channel absorbs JPEG rounding.
        assertEquals(Color.red(PICTURE_COLOR), Color.red(centre), 4);
        assertEquals(Color.green(PICTURE_COLOR), Color.green(centre), 4);
        assertEquals(Color.blue(PICTURE_COLOR), Color.blue(centre), 4);
    }
}

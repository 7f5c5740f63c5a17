/*
 * Exercises the sticker blur screen: the sticker list and its thumbnails decoded off the UI
 * thread, cutting and inverting holes, the outline toggle, dragging and panning, the blur bar with
 * its confirm dialog, the tabs, saving and sharing, and the rotate detector's angle wrap. Pictures
 * are compared by drawing the canvas view into a bitmap and counting differing pixels either in a
 * disc around a shape centre or outside its box. AsyncTask work is held in a list, so each test
 * chooses when background decoding runs.
 */
package com.welvador.blureditor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welvador.blureditor.Utils.Utils;
import com.welvador.blureditor.blurrprocessor.BlurrProcesser;
import com.welvador.blureditor.multitouch.RotateGestureDetector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The sticker blur screen. The default picture (a yellow circle on blue) fills a 320x240 canvas;
 * a picked 100 px shape lands 50 px right and below the centre, so its hole is centred at
 * (210, 170). Pixels are compared exactly where the picture has edges.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerBlurTest {

    /**
     * Runnables handed to AsyncTask's executor wait here until runBackground runs them.
     */
    private final List<Runnable> background = new ArrayList<>();
    private StickerActivity activity;
    private View canvas;
    private RecyclerView list;

    private void start() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The executor is replaced before the activity starts, so tasks queued during setup also
        // land in the list instead of running.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        activity = Robolectric.setupActivity(StickerActivity.class);
        // Idling after setup runs posted layout work, so the canvas and list have their sizes
        // before they are read.
        idle();
        canvas = activity.findViewById(R.id.drawing_view);
        list = activity.findViewById(R.id.sticker_view);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void runBackground() {
        while (!background.isEmpty()) background.remove(0).run();
        idle();
    }

    private View row(int position) {
        // The view holder exists only for positions currently laid out, so callers scroll to a row
        // before reading it.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private void tap(int position) {
        row(position).findViewById(R.id.sticker).performClick();
        idle();
    }

    private Bitmap shot() {
        Bitmap b = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
        canvas.draw(new Canvas(b));
        return b;
    }

    private Bitmap sharp() {
        Bitmap picture = BitmapFactory.decodeResource(activity.getResources(), R.drawable.default_image);
        // The unblurred default picture at the canvas's size serves as the reference wherever the
        // hole shows the sharp picture.
        return BlurrProcesser.getResizedBitmap(picture, canvas.getWidth(), canvas.getHeight());
    }

    /** Pixels where a and b differ inside the shape's core (radius 35) or outside its 100 px box; a box off the canvas counts all. */
    private static int diff(Bitmap a, Bitmap b, int cx, int cy, boolean inside) {
        // With a centre x of 210, the +0.5 puts the box at columns 160 to 259. Column 159 gives
        // |159 - 210 + 0.5| = 50.5, which is outside. With a centre y of -100, every row y of 0 or
        // more gives more than 50, so the whole canvas counts.
        int n = 0;
        for (int y = 0; y < a.getHeight(); y++) {
            for (int x = 0; x < a.getWidth(); x++) {
                boolean in = inside ? Math.hypot(x - cx, y - cy) < 35
                        : Math.abs(x - cx + 0.5) > 50 || Math.abs(y - cy + 0.5) > 50;
                if (in && a.getPixel(x, y) != b.getPixel(x, y)) n++;
            }
        }
        return n;
    }

    private static void drag(View v, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        // All three events share one timestamp, and the single move jumps straight from the start
        // point to the end point.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x1, y1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x1, y1, 0));
        idle();
    }

    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    @Test
    public void listShowsNineteenStickersWithThumbnailsDecodedInBackground() {
        start();
        // Names in list order. Each matches a drawable named b_<name> that the thumbnail should
        // equal.
        String[] thumbs = ("apple fly circle elips flower_3 flower_2 flower_1 heart leaf lips disny moon"
                + " police_badge pentagone squre squre_shape star sun thumb").split(" ");
        assertEquals(19, list.getAdapter().getItemCount());
        // Until the queued decoding runs, the first row's image holds no bitmap.
        assertNull(thumbnail(0)); // nothing decoded on the UI thread
        for (int i = 0; i < thumbs.length; i++) {
            // Scrolling binds row i, which queues its decode. runBackground then runs it and posts
            // the result.
            list.scrollToPosition(i);
            idle();
            runBackground();
            int id = activity.getResources().getIdentifier("b_" + thumbs[i], "drawable", activity.getPackageName());
            assertTrue(thumbs[i], BitmapFactory.decodeResource(activity.getResources(), id).sameAs(thumbnail(i)));
        }
    }

    private Bitmap thumbnail(int position) {
        return ((BitmapDrawable) ((ImageView) row(position).findViewById(R.id.sticker)).getDrawable()).getBitmap();
    }

    @Test
    public void tappingStickerCutsSharpHoleAndTappingAgainInvertsIt() {
        start();
        Bitmap blurred = shot(), sharp = sharp();
        // Sharp and blurred pictures differ both in the disc and outside the box, so the zero
        // counts below actually prove something. The disc of radius 35 holds about 3,850 pixels.
        assertTrue(diff(sharp, blurred, 210, 170, true) > 1000);
        assertTrue(diff(sharp, blurred, 210, 170, false) > 10000);

        tap(0);
        Bitmap cut = shot();
        // After one tap, the disc shows the sharp picture and everything outside the box is still
        // blurred.
        assertEquals(0, diff(cut, sharp, 210, 170, true));
        assertEquals(0, diff(cut, blurred, 210, 170, false));
        // Only the tapped row's outline is marked as selected.
        assertTrue(row(0).findViewById(R.id.outline).isSelected());
        assertFalse(row(1).findViewById(R.id.outline).isSelected());

        tap(0); // a repeated pick puts the shape back at the origin: its hole is centred at (50, 50)
        Bitmap inverted = shot();
        // Now the roles are swapped: the disc is blurred and the area outside the box is sharp.
        assertEquals(0, diff(inverted, blurred, 50, 50, true));
        assertEquals(0, diff(inverted, sharp, 50, 50, false));

        // Picking another row moves the selection and returns the picture outside the box to
        // blurred.
        tap(1);
        assertFalse(row(0).findViewById(R.id.outline).isSelected());
        assertTrue(row(1).findViewById(R.id.outline).isSelected());
        assertEquals(0, diff(shot(), blurred, 210, 170, false));
    }

    @Test
    public void borderBoxHidesAndShowsOutline() {
        start();
        tap(0);
        Bitmap framed = shot();
        // Counts pixels of exactly this colour: more than 100 with the outline on, none with it
        // off.
        assertTrue(count(framed, 0xFFFFD600) > 100);
        View box = activity.findViewById(R.id.checkbox_icon);
        box.performClick();
        idle();
        assertEquals(0, count(shot(), 0xFFFFD600));
        box.performClick();
        idle();
        // A second click on the box brings back the very same frame, pixel for pixel.
        assertTrue(framed.sameAs(shot()));
    }

    private static long count(Bitmap b, int color) {
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return Arrays.stream(px).filter(c -> c == color).count();
    }

    @Test
    public void moveGestureMovesTheHoleAndPanMovesTheView() {
        start();
        Bitmap blurred = shot(), sharp = sharp();
        tap(0);
        // Drags from the hole's centre at (210, 170) to (90, 120).
        drag(canvas, 210, 170, 90, 120);
        // the hole is centred under the finger, on the circle's left edge
        Bitmap moved = shot();
        // The sharp and blurred pictures differ at the new spot, so the match below shows the hole
        // really moved.
        assertTrue(diff(sharp, blurred, 90, 120, true) > 1000);
        assertEquals(0, diff(moved, sharp, 90, 120, true));
        assertEquals(0, diff(moved, blurred, 90, 120, false));

        // onTouchPan is called directly on the view. A 30 px horizontal move should shift the
        // view's x by 30.
        StickerView sticker = (StickerView) canvas;
        float x = sticker.getX();
        long t = SystemClock.uptimeMillis();
        sticker.onTouchPan(sticker, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        sticker.onTouchPan(sticker, MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 130, 100, 0));
        assertEquals(x + 30, sticker.getX(), 0.01f);
    }

    @Test
    public void anotherMaskForTheSameStickerCutsThatMask() {
        start();
        StickerView sticker = (StickerView) canvas;
        activity.findViewById(R.id.checkbox_icon).performClick(); // outline off: only the hole shows
        idle();
        // With the outline off, the second argument alone shapes the hole. Giving the apple border
        // with the square mask reproduces the square frame exactly.
        sticker.onStickerSelect(R.drawable.square_border, R.drawable.square_white, 0);
        Bitmap square = shot();
        sticker.onStickerSelect(R.drawable.apple_border, R.drawable.apple_white, 0);
        assertFalse(shot().sameAs(square));
        sticker.onStickerSelect(R.drawable.apple_border, R.drawable.square_white, 0);
        assertTrue(shot().sameAs(square));
    }

    @Test
    public void blurBarConfirmRebuildsBlurAndCancelRevertsBar() {
        start();
        Bitmap sharp = sharp(), blur25 = shot();
        tap(0);
        SeekBar bar = activity.findViewById(R.id.blurr_opacity);
        TextView label = activity.findViewById(R.id.blurr_text);
        // Dragging from the middle to the right end shows the label reading 30 while the bar is in
        // use.
        drag(bar, bar.getWidth() / 2f, 5, bar.getWidth() - 1, 5);
        assertTrue(label.isShown());
        assertEquals("30", label.getText().toString());
        // Confirming hides the label, rebuilds the blur and clears the shape.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.GONE, label.getVisibility());
        // the warned reset: no shape, the whole picture blurred wider than at 25
        Bitmap blur30 = shot();
        // Centring at y = -100 counts every pixel. The radius-30 blur must differ from the sharp
        // picture in over 3000 more pixels than the radius-25 blur did.
        assertTrue(diff(blur30, sharp, 0, -100, false) > diff(blur25, sharp, 0, -100, false) + 3000);
        tap(0); // the row is still selected: the shape comes back centred, inverted
        assertEquals(0, diff(shot(), blur30, 210, 170, true));
        assertEquals(0, diff(shot(), sharp, 210, 170, false));

        Bitmap before = shot();
        // Dragging the bar to 0 and then cancelling should restore 30 and leave the picture
        // unchanged.
        drag(bar, bar.getWidth() - 1, 5, 0, 5);
        assertEquals(0, bar.getProgress());
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(30, bar.getProgress());
        assertTrue(before.sameAs(shot()));
    }

    @Test
    public void tabsSwapTheList() {
        start();
        View simple = activity.findViewById(R.id.simple_image), complex = activity.findViewById(R.id.comple_image);
        complex.performClick();
        idle();
        assertTrue(complex.isSelected() && !simple.isSelected());
        // The other tab shows no stickers.
        assertEquals(0, list.getChildCount());
        simple.performClick();
        idle();
        assertTrue(simple.isSelected() && !complex.isSelected());
        assertEquals(6, list.getChildCount()); // the first of the 19 that fit the strip
    }

    @Test
    public void saveAsksThenWritesJpegAndOpensSaveScreen() throws Exception {
        start();
        // The folder the save writes into. It may not exist before the first save.
        File dir = new File(Utils.getAppDir());
        View saveLayout = activity.findViewById(R.id.save_layout);
        activity.findViewById(R.id.save).performClick();
        idle();
        answer(DialogInterface.BUTTON_NEGATIVE);
        // After a refusal nothing is written and the save layout stays hidden. Checking exists()
        // first avoids calling list() on a missing folder.
        assertFalse(dir.exists() && dir.list().length > 0);
        assertEquals(View.GONE, saveLayout.getVisibility());

        activity.findViewById(R.id.save).performClick();
        idle();
        // The second save shows the confirm message.
        assertEquals(activity.getString(R.string.confirm_message), ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(android.R.id.message)).getText().toString());
        answer(DialogInterface.BUTTON_POSITIVE);
        File[] saved = dir.listFiles();
        assertEquals(1, saved.length);
        // The name is eight digits, an underscore, six digits, then .jpg.
        assertTrue(saved[0].getName(), saved[0].getName().matches("\\d{8}_\\d{6}\\.jpg"));
        byte[] jpeg = Files.readAllBytes(saved[0].toPath());
        BitmapFactory.Options o = new BitmapFactory.Options();
        // Decoding with options fills in the MIME type and size that are checked next.
        BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, o);
        // The saved JPEG has the canvas's exact pixel size.
        assertEquals("image/jpeg " + canvas.getWidth() + "x" + canvas.getHeight(),
                o.outMimeType + " " + o.outWidth + "x" + o.outHeight);
        assertEquals(View.VISIBLE, saveLayout.getVisibility());
        assertTrue(saveLayout.findViewById(R.id.saved_image).isShown());

        PackageInfo twitter = new PackageInfo();
        twitter.packageName = "com.twitter.android";
        // Installing a package with this name lets the share button find an app to target.
        shadowOf(activity.getPackageManager()).installPackage(twitter);
        activity.findViewById(R.id.twitter).performClick();
        idle();
        // newest first: the activity's share of the saved file, then the screen's own
        assertEquals(saved[0].getAbsolutePath(), stream(shadowOf(activity).getNextStartedActivity()).getPath());
        assertEquals("content", stream(shadowOf(activity).getNextStartedActivity()).getScheme());
    }

    /** The stream a share chooser sends. */
    static Uri stream(Intent chooser) {
        // Unwraps the chooser's target intent and returns its stream extra.
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
    }

    @Test
    public void rotationDeltaWrapsAcross180Degrees() {
        float[] delta = new float[1];
        RotateGestureDetector detector = new RotateGestureDetector(RuntimeEnvironment.getApplication(),
                new RotateGestureDetector.SimpleOnRotateGestureListener() {
                    @Override
                    public boolean onRotate(RotateGestureDetector d) {
                        delta[0] = d.getRotationDegreesDelta();
                        return true;
                    }
                });
        // The pointer index 1 is shifted into the action, so finger 1 comes down at 170 degrees.
        detector.onTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 170));
        assertTrue(detector.onTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, -170)));
        // The angle goes from 170 to -170, a raw change of -340. The asserted 20 is that change
        // wrapped by 360.
        assertEquals(20f, delta[0], 0.01f);
        assertTrue(detector.onTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 175)));
        // From -170 to 175 the raw change is 345, which wraps to -15.
        assertEquals(-15f, delta[0], 0.01f);
    }

    /** Finger 0 at (100, 100), finger 1 50 px away at the given angle. */
    private static MotionEvent twoFingers(int action, double degrees) {
        // Pointer 0 keeps the default id 0, and pointer 1 gets id 1.
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        props[1].id = 1;
        at[0].x = at[0].y = 100;
        at[1].x = 100 + 50 * (float) Math.cos(Math.toRadians(degrees));
        at[1].y = 100 + 50 * (float) Math.sin(Math.toRadians(degrees));
        // The event carries two pointers with precision 1 on both axes.
        return MotionEvent.obtain(0, 0, action, 2, props, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}

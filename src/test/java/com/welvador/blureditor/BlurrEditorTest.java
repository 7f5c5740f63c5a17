/*
 * Drives BlurrActivtiy under Robolectric with native graphics and compares the drawing view's
 * cached bitmap before and after each gesture. Setup runs AsyncTasks on the calling thread, so
 * blurring and saving finish inside the test. touch, click and answer idle the main looper after
 * acting, so the view has redrawn before a pixel is read. changes splits the differing pixels into
 * those inside and outside a rectangle, and the tests use that split to show an edit stayed under
 * its stroke.
 */
package com.welvador.blureditor;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welvador.blureditor.Utils.PreferenceManager;
import com.welvador.blureditor.Utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;

/**
 * The brush blur editor as BlurrActivtiy builds it. The default picture (320x240 on this screen)
 * is a yellow circle of radius 72 around (160, 120) on blue, so a stroke along y 120 from x 60
 * to 116 crosses the circle's left edge, where blur shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BlurrEditorTest {
    /** Everything a stroke from x 60 to 116 along y 120 (32 px wide, soft edge) can touch. */
    private static final Rect LEFT_STROKE = new Rect(30, 90, 146, 150);

    private BlurrActivtiy activity;
    private DrawingView canvas;

    @Before
    public void setUp() {
        // Nulls PreferenceManager's static sInstance, so no instance from an earlier test carries
        // over into this one.
        ReflectionHelpers.setStaticField(PreferenceManager.class, "sInstance", null);
        // Granted before any activity starts, as the save test writes the JPEG into
        // Utils.getAppDir().
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Every AsyncTask runs synchronously on the thread that executes it, so its result is in
        // place when the following idle() returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private void start() {
        // setup() takes the activity through create, start and resume; idling then runs what those
        // posted, and only after that is the drawing view looked up.
        activity = Robolectric.buildActivity(BlurrActivtiy.class).setup().get();
        idle();
        canvas = activity.findViewById(R.id.drawing_view);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now and meta state is 0; the event comes from
        // MotionEvent's pool, so it is recycled once dispatched.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        // Advances the looper 150 ms rather than only idling, so work the view posts with a short
        // delay has run before the next touch or assertion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
    }

    private void stroke(float fromX, float toX, float y) {
        touch(canvas, ACTION_DOWN, fromX, y);
        // One move at the midpoint gives the stroke three points: stroke(60, 116, 120) moves at x
        // 88.
        touch(canvas, ACTION_MOVE, (fromX + toX) / 2, y);
        touch(canvas, ACTION_UP, toX, y);
    }

    private static void answer(String message, int button) {
        // Takes the newest dialog, checks its message text, presses the given button and requires
        // the dialog to be gone afterwards.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(button).performClick();
        idle();
        assertFalse(dialog.isShowing());
    }

    /** Pixels that differ between a and b: {inside r, outside r}. */
    private static int[] changes(Bitmap a, Bitmap b, Rect r) {
        int[] count = new int[2];
        // Walks a's bounds, so b must be at least as large. Rect.contains leaves out the right and
        // bottom edges, so LEFT_STROKE counts x 30 to 145 and y 90 to 149 as inside.
        for (int y = 0; y < a.getHeight(); y++)
            for (int x = 0; x < a.getWidth(); x++)
                if (a.getPixel(x, y) != b.getPixel(x, y))
                    count[r.contains(x, y) ? 0 : 1]++;
        return count;
    }

    @Test
    public void blurAndClearStrokesChangeOnlyWhereDrawnAndUndoRemovesTheLastStroke() {
        start();
        Bitmap picture = canvas.getCurrentCache();
        ImageView zoom = activity.findViewById(R.id.zoom_view);
        click(R.id.blur_button);
        // With the blur tool on, touching down shows the zoom view with a drawable in it, and
        // lifting the finger hides it again.
        touch(canvas, ACTION_DOWN, 60, 120);
        assertEquals(View.VISIBLE, zoom.getVisibility());
        assertNotNull(zoom.getDrawable());
        touch(canvas, ACTION_MOVE, 88, 120);
        touch(canvas, ACTION_UP, 116, 120);
        assertEquals(View.GONE, zoom.getVisibility());
        Bitmap blurred = canvas.getCurrentCache();
        // Pixels change only inside LEFT_STROKE. The circle's left edge is at x 88, so x 96 is
        // yellow and the stroke blurs it.
        int[] changed = changes(picture, blurred, LEFT_STROKE);
        assertTrue(changed[0] > 0);
        assertEquals(0, changed[1]);
        assertNotEquals(picture.getPixel(96, 120), blurred.getPixel(96, 120));

        stroke(204, 260, 120); // across the right edge
        // The right stroke crosses the edge at x 232 (160 + 72); undo must drop only that stroke
        // and restore the cache exactly.
        assertFalse(canvas.getCurrentCache().sameAs(blurred));
        click(R.id.undo_button);
        assertTrue(canvas.getCurrentCache().sameAs(blurred));

        // The clear tool paints the picture back: x 80 (blue) and x 96 (yellow) match the original
        // while nothing outside LEFT_STROKE moves, and undo brings the blur back.
        click(R.id.clear_button);
        stroke(60, 116, 120);
        Bitmap cleared = canvas.getCurrentCache();
        changed = changes(blurred, cleared, LEFT_STROKE);
        assertTrue(changed[0] > 0);
        assertEquals(0, changed[1]);
        assertEquals(picture.getPixel(80, 120), cleared.getPixel(80, 120));
        assertEquals(picture.getPixel(96, 120), cleared.getPixel(96, 120));
        click(R.id.undo_button);
        assertTrue(canvas.getCurrentCache().sameAs(blurred));
    }

    @Test
    public void panMovesTheViewWithoutPaintingAndFitBringsItBack() {
        start();
        Bitmap picture = canvas.getCurrentCache();
        View frame = (View) canvas.getParent();
        float x = canvas.getX(), y = canvas.getY();
        click(R.id.pan_button);
        // The drag goes to the canvas's parent at canvas-relative points, so the 30, 20 move must
        // shift the canvas by exactly that and leave its pixels unchanged.
        touch(frame, ACTION_DOWN, x + 160, y + 120);
        touch(frame, ACTION_MOVE, x + 190, y + 140);
        touch(frame, ACTION_UP, x + 190, y + 140);
        assertEquals(x + 30, canvas.getX(), 0.01f);
        assertEquals(y + 20, canvas.getY(), 0.01f);
        assertTrue(canvas.getCurrentCache().sameAs(picture));
        click(R.id.fit_button);
        assertEquals(x, canvas.getX(), 0.01f);
        assertEquals(y, canvas.getY(), 0.01f);
    }

    @Test
    public void resetAsksAndOnlyYesRestoresThePicture() {
        start();
        Bitmap picture = canvas.getCurrentCache();
        click(R.id.blur_button);
        stroke(60, 116, 120);
        click(R.id.clear_button); // flattens the blur into the picture
        Bitmap blurred = canvas.getCurrentCache();
        assertFalse(blurred.sameAs(picture));
        click(R.id.reset_button);
        // The negative answer keeps the flattened blur; only the positive one brings back the
        // untouched picture.
        answer("Remove all blur and start again?", BUTTON_NEGATIVE);
        assertTrue(canvas.getCurrentCache().sameAs(blurred));
        click(R.id.reset_button);
        answer("Remove all blur and start again?", BUTTON_POSITIVE);
        assertTrue(canvas.getCurrentCache().sameAs(picture));
    }

    @Test
    public void blurBarConfirmRebuildsTheBlurAndCancelRevertsTheBar() {
        start();
        SeekBar bar = activity.findViewById(R.id.blurr_opacity);
        TextView label = activity.findViewById(R.id.blurr_text);
        // Touches go at half the bar's height so they land on its track.
        float middle = bar.getHeight() / 2f;
        click(R.id.blur_button);
        stroke(60, 116, 120);
        // A stroke at the starting level is captured and then undone, so the second stroke differs
        // from it only in blur level.
        Bitmap before = canvas.getCurrentCache();
        click(R.id.undo_button);

        // Pressing the bar at x 0 shows the label with the value 0 while the finger is down.
        touch(bar, ACTION_DOWN, 0, middle);
        assertEquals(View.VISIBLE, label.getVisibility());
        assertEquals("0", label.getText().toString());
        touch(bar, ACTION_UP, 0, middle);
        // Yes rebuilds the blur at 0, so the same stroke now gives other pixels at x 96 and at x
        // 80, on both sides of the circle's edge.
        answer("Changing the blur resets your edits. Continue?", BUTTON_POSITIVE);
        assertEquals(View.GONE, label.getVisibility());
        assertEquals(0, bar.getProgress());
        stroke(60, 116, 120);
        Bitmap after = canvas.getCurrentCache();
        assertNotEquals(before.getPixel(96, 120), after.getPixel(96, 120));
        assertNotEquals(before.getPixel(80, 120), after.getPixel(80, 120));

        // At the bar's full width the progress reads 30; answering no puts it back to the
        // confirmed 0 and hides the label.
        touch(bar, ACTION_DOWN, bar.getWidth(), middle);
        touch(bar, ACTION_UP, bar.getWidth(), middle);
        assertEquals(30, bar.getProgress());
        answer("Changing the blur resets your edits. Continue?", BUTTON_NEGATIVE);
        assertEquals(0, bar.getProgress());
        assertEquals(View.GONE, label.getVisibility());
    }

    @Test
    public void saveWritesTheJpegAndTheSaveScreenShowsItClosesAndShares() throws IOException {
        start();
        click(R.id.blur_button);
        stroke(60, 116, 120);
        Bitmap edited = canvas.getCurrentCache();
        click(R.id.save_button);
        answer("Save the edited image?", BUTTON_POSITIVE);

        // The JPEG is the only file in the app folder, named as eight digits, an underscore and
        // six digits.
        File[] files = new File(Utils.getAppDir()).listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName(), files[0].getName().matches("\\d{8}_\\d{6}\\.jpg"));
        byte[] jpeg = Files.readAllBytes(files[0].toPath());
        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap saved = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);
        assertEquals("image/jpeg", options.outMimeType);
        assertEquals(edited.getWidth(), saved.getWidth());
        assertEquals(edited.getHeight(), saved.getHeight());
        // JPEG is lossy, so each channel may be off by up to 12.
        int want = edited.getPixel(96, 120), got = saved.getPixel(96, 120);
        assertEquals(Color.red(want), Color.red(got), 12);
        assertEquals(Color.green(want), Color.green(got), 12);
        assertEquals(Color.blue(want), Color.blue(got), 12);

        View saveLayout = activity.findViewById(R.id.save_layout);
        assertEquals(View.VISIBLE, saveLayout.getVisibility());
        ImageView shown = activity.findViewById(R.id.saved_image);
        assertTrue(((BitmapDrawable) shown.getDrawable()).getBitmap().sameAs(edited));
        // Installing a package with that name lets the twitter button find its share target; none
        // is installed for facebook, so that button shows the toast.
        PackageInfo twitter = new PackageInfo();
        twitter.packageName = "com.twitter.android";
        shadowOf(activity.getPackageManager()).installPackage(twitter);
        click(R.id.twitter); // newest first: the editor's share of the saved file, then the screen's own
        // The first intent's stream extra is the saved file's own path, the second's a content
        // Uri.
        assertEquals(files[0].getAbsolutePath(), StickerBlurTest.stream(shadowOf(activity).getNextStartedActivity()).getPath());
        assertEquals("content", StickerBlurTest.stream(shadowOf(activity).getNextStartedActivity()).getScheme());
        click(R.id.facebook);
        assertEquals("This Application is not Available", ShadowToast.getTextOfLatestToast());
        click(R.id.back_icon);
        // Closing through the back icon hides the save layout and removes the saved image view
        // from the hierarchy.
        assertEquals(View.GONE, saveLayout.getVisibility());
        assertNull(activity.findViewById(R.id.saved_image));

        click(R.id.save_button);
        answer("Save the edited image?", BUTTON_POSITIVE);
        activity.onBackPressed(); // system back closes the save screen, not the editor
        idle();
        assertEquals(View.GONE, saveLayout.getVisibility());
        assertFalse(activity.isFinishing());

        click(R.id.save_button);
        answer("Save the edited image?", BUTTON_POSITIVE);
        // Home asks before leaving: yes keeps the editor open, no finishes it.
        click(R.id.home);
        answer("Would you like to keep editing?", BUTTON_POSITIVE);
        assertFalse(activity.isFinishing());
        click(R.id.home);
        answer("Would you like to keep editing?", BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void dontShowAgainKeepsTheTutorialHiddenNextTime() {
        start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tutorial_layout).getVisibility());
        click(R.id.okay);
        assertEquals(View.GONE, activity.findViewById(R.id.tutorial_layout).getVisibility());
        start(); // "OK" alone does not keep it hidden
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tutorial_layout).getVisibility());
        // The check box followed by OK stores the choice, so a fresh activity starts with the
        // tutorial hidden.
        click(R.id.checkbox_icon);
        click(R.id.okay);
        start();
        assertEquals(View.GONE, activity.findViewById(R.id.tutorial_layout).getVisibility());
    }
}

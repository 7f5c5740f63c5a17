/*
 * Opens each DialogUtility alert variant on a started blur editor and, after each one, reads the
 * captions of the latest dialog's two buttons to check which buttons it has. The callback counts
 * positive clicks, and the helper ok() presses OK on the latest dialog only where a callback was
 * passed. The final count should therefore be three.
 */
package com.welvador.blureditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.welvador.blureditor.Utils.DialogUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * DialogUtility's alert boxes that label their own buttons.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DialogUtilityTest {

    /**
     * One slot counts positive clicks from every dialog in the test. The last assertion expects it
     * to reach 3.
     */
    private final int[] positive = new int[1];
    private final DialogUtility.IOnAlertBoxClickCallback callback = new DialogUtility.IOnAlertBoxClickCallback() {
        @Override
        public void onPositiveClicked() {
            positive[0]++;
        }

        // Cancel is never pressed in this test, so negative clicks are not counted.
        @Override
        public void onNegativeClicked() {
        }
    };

    /** The latest dialog's positive and negative labels, "" for a button it lacks. */
    private static String labels() {
        // Robolectric returns the most recently shown dialog, so each call reads the dialog opened
        // just before it.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // For example, a two-button box yields "OK/Cancel" and an OK-only box yields "OK/".
        return dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText() + "/"
                + dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText();
    }

    private static void ok() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Draining the main looper runs whatever the click posted, so the callback has fired
        // before the next dialog opens.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void alertsShowOkAndCancelAndReportOk() {
        // the one-message box needs a host that takes the answers, as the editors do
        BlurrActivtiy activity = Robolectric.setupActivity(BlurrActivtiy.class);
        // Clicking OK on this box makes the first counted click.
        DialogUtility.showAlertBox(activity, "Title", "Message", callback);
        assertEquals("OK/Cancel", labels());
        ok();
        // This variant takes string resource ids and gets no callback, so it is left unclicked.
        DialogUtility.showAlert(activity, R.string.reset_image, R.string.reset_title);
        assertEquals("OK/", labels());
        // Despite taking a colour and a callback, this variant shows only OK. Its click makes the
        // second count.
        DialogUtility.showCancelDialog(activity, "Title", "Message", Color.RED, callback);
        assertEquals("OK/", labels());
        ok();
        // This one-argument overload shows both buttons but has no callback, so it is not clicked.
        DialogUtility.showAlertBox(activity, "Message");
        assertEquals("OK/Cancel", labels());
        DialogUtility.showAlertWithOkButton(activity, "Title", "Message");
        assertEquals("OK/", labels());
        DialogUtility.showAlertWithOkButtonWithCallback(activity, "Message", callback);
        assertEquals("OK/", labels());
        ok();
        // The three counted clicks come from the two-callback dialogs above and the
        // OK-with-callback one. Unclicked dialogs add nothing.
        assertEquals(3, positive[0]);
    }
}

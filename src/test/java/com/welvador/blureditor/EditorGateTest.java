/*
 * Checks two gates the editor screens pass before setting up. With no active network, each editor
 * should show a connection toast, attach no fragments and request no permission. With the network
 * left as Robolectric provides it, each screen should request only the storage permission and
 * finish once that request is denied.
 */
package com.welvador.blureditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.support.v7.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/**
 * What the editors check before they set up: a connection and the storage permission.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorGateTest {

    @Test
    public void offlineEditorShowsToastAndSetsNothingUp() {
        ConnectivityManager connectivity = (ConnectivityManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network info is how this test makes the device look offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        List<Class<? extends AppCompatActivity>> editors = Arrays.asList(BlurrActivtiy.class, StickerActivity.class);
        for (int i = 0; i < editors.size(); i++) {
            AppCompatActivity editor = Robolectric.setupActivity(editors.get(i));
            String name = editors.get(i).getSimpleName();
            // The toast count accumulates over the whole test, so editor i should bring it to i +
            // 1. For example, the second editor expects 2.
            assertEquals(name, i + 1, ShadowToast.shownToastCount());
            assertEquals(name, "Please connect to internet", ShadowToast.getTextOfLatestToast());
            // No fragments and no permission request show that setup stopped at the connection
            // check.
            assertTrue(name, editor.getSupportFragmentManager().getFragments().isEmpty());
            assertNull(name, shadowOf(editor).getLastRequestedPermission());
        }
    }

    @Test
    public void refusedStoragePermissionClosesTheScreen() {
        for (Class<? extends AppCompatActivity> screen :
                Arrays.asList(BlurrActivtiy.class, StickerActivity.class, SecondMainActiivty.class)) {
            AppCompatActivity activity = Robolectric.setupActivity(screen);
            // The request made during setup is captured so its request code can be echoed back
            // with a denial.
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE), Arrays.asList(request.requestedPermissions));
            // Still open before the answer, so any finish below must come from the refusal.
            assertFalse(activity.isFinishing());

            // The same request code and permission array are replayed with a denial, as a user
            // refusing would produce.
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[]{PackageManager.PERMISSION_DENIED});
            assertTrue(screen.getSimpleName() + " stayed open", activity.isFinishing());
        }
    }
}

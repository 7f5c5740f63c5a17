// Stand-in for the Nammu permissions helper, which no package registry here serves: a small
// working replacement for the calls this app makes.
package pl.tajchert.nammu;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks for runtime permissions and calls back once the activity forwards the result through
 * onRequestPermissionsResult. Pending callbacks are kept by request code.
 */
public class Nammu {

    private static final Map<Integer, PermissionCallback> sCallbacks = new HashMap<>();
    /** Request codes stay within the lower 16 bits that FragmentActivity allows. */
    private static int sNextRequestCode = 0x4e00;

    /**
     * Nothing needs setting up: the other calls work without it.
     */
    public static void init(Context context) {
    }

    /**
     * Calls permissionGranted at once if the permission is already held; otherwise requests it
     * from the activity and keeps the callback for the result.
     */
    public static void askForPermission(Activity activity, String permission, PermissionCallback callback) {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            callback.permissionGranted();
            return;
        }
        int requestCode = sNextRequestCode++;
        sCallbacks.put(requestCode, callback);
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
    }

    /**
     * Calls the callback kept for requestCode: permissionGranted when every result is granted,
     * permissionRefused otherwise (an empty result is a cancelled request). Unknown codes are
     * ignored.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionCallback callback = sCallbacks.remove(requestCode);
        if (callback == null)
            return;
        boolean granted = grantResults.length > 0;
        for (int result : grantResults)
            granted &= result == PackageManager.PERMISSION_GRANTED;
        if (granted)
            callback.permissionGranted();
        else
            callback.permissionRefused();
    }
}

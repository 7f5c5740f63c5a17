/*
 * Holds small helpers with no shared state: a network check, the save folder path, EXIF
 * orientation correction, theme-aware resource lookups and the status bar height. Only
 * isConnectingToInternet is an instance method, so callers create a Utils just for it; the rest
 * are static.
 */
package com.welvador.blureditor.Utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;

import java.io.File;
import java.io.IOException;

/**
 * Connectivity, storage, orientation and resource helpers shared by the editors.
 */
public class Utils {

    /**
     * True when the active network is connected.
     */
    public boolean isConnectingToInternet(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and having no active network both give null here, and both
        // count as not connected.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Folder that saved pictures go to.
     */
    public static String getAppDir() {
        // Only builds the path. storeImage in BlurrCanvasFragment creates the folder with mkdirs
        // when it does not exist yet.
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Fantastic DSLR Blur";
    }

    /**
     * Turns or mirrors the bitmap as the EXIF orientation of the file at path says. A null bitmap
     * (a file that didn't decode) gives null.
     */
    public static Bitmap modifyOrientation(Bitmap bitmap, String path) throws IOException {
        if (bitmap == null)
            return null;
        // A file without the tag reads as ORIENTATION_NORMAL, which reaches the default branch;
        // the same input bitmap is then returned and no copy is made.
        int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL);
        Matrix matrix = new Matrix();
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.postRotate(90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.postRotate(180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.postRotate(270);
                break;
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.preScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                matrix.preScale(1, -1);
                break;
            // preScale acts before the rotation already set by postRotate, so the picture is first
            // mirrored left to right and then turned 90 degrees.
            case ExifInterface.ORIENTATION_TRANSPOSE:
                matrix.postRotate(90);
                matrix.preScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                matrix.postRotate(270);
                matrix.preScale(-1, 1);
                break;
            default:
                return bitmap;
        }
        // Builds a new bitmap through the matrix; for a 90 or 270 degree turn the sides swap, so
        // 4000x3000 becomes 3000x4000. The last argument smooths the resampled pixels.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static Drawable getDrawable(Context context, int id, Resources resources) {
        // Resolves theme attributes inside the drawable with the context's theme, while the
        // resources argument supplies the drawable itself.
        return ResourcesCompat.getDrawable(resources, id, context.getTheme());
    }

    public static int getColor(Context context, int id) {
        return ContextCompat.getColor(context, id);
    }

    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        // Looks up the platform's own dimension by name; an id of 0 means it was not found, and
        // the height is then taken as 0.
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}

package com.welvador.blureditor.imageCacher;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

/**
 * Decodes a drawable resource into a thumbnail off the UI thread and hands it to the callback on
 * the UI thread. Drawables carry no orientation, so the callback always gets 0.
 */
public class DZThumbnailFetcher extends AsyncTask<Void, Void, Bitmap> {

    public interface IImageReceiverCallback {
        void onThumbnailReceived(Bitmap pBitmap, int pOrientation);
    }

    private final Resources mResources;
    private final int mResId;
    private final int mThumbnailSize;
    private final IImageReceiverCallback mCallback;

    /**
     * The decoded thumbnail is subsampled by powers of two while both sides stay at least
     * thumbnailSize pixels.
     */
    public DZThumbnailFetcher(Resources resources, int resId, int thumbnailSize,
                              IImageReceiverCallback callback) {
        this.mResources = resources;
        this.mResId = resId;
        this.mThumbnailSize = thumbnailSize;
        this.mCallback = callback;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(mResources, mResId, options);

        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= mThumbnailSize
                && options.outHeight / (sampleSize * 2) >= mThumbnailSize) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeResource(mResources, mResId, options);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        mCallback.onThumbnailReceived(bitmap, 0);
    }
}

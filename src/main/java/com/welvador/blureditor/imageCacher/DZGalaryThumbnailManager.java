package com.welvador.blureditor.imageCacher;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;

import com.welvador.blureditor.R;

import java.util.HashSet;
import java.util.Set;

/**
 * In-memory thumbnail cache keyed by drawable resource id. A missing thumbnail is decoded by a
 * DZThumbnailFetcher, stored, and announced to the callback given at construction.
 */
public class DZGalaryThumbnailManager {

    private final DZThumbnailFetcher.IImageReceiverCallback mCallback;
    private final Context mContext;
    private final SparseArray<Bitmap> mCache = new SparseArray<Bitmap>();
    /** Ids whose fetch has been started; each id is fetched once. */
    private final Set<Integer> mRequested = new HashSet<Integer>();

    public DZGalaryThumbnailManager(DZThumbnailFetcher.IImageReceiverCallback callback, Context context) {
        this.mCallback = callback;
        this.mContext = context;
    }

    /**
     * Returns the cached thumbnail of resId, or null while it is still being decoded; the first
     * call for an id starts the only fetch for it.
     */
    public Bitmap getBitmapForDrawable(final int resId) {
        Bitmap cached = mCache.get(resId);
        if (cached != null || !mRequested.add(resId)) {
            return cached;
        }
        int size = mContext.getResources().getDimensionPixelSize(R.dimen.dimen_height_layout_sticker);
        new DZThumbnailFetcher(mContext.getResources(), resId, size,
                new DZThumbnailFetcher.IImageReceiverCallback() {
                    @Override
                    public void onThumbnailReceived(Bitmap pBitmap, int pOrientation) {
                        mCache.put(resId, pBitmap);
                        mCallback.onThumbnailReceived(pBitmap, pOrientation);
                    }
                }).execute();
        return null;
    }
}

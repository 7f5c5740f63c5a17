package com.welvador.blureditor.blurrprocessor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

/**
 * Keeps an original bitmap and builds blurred copies of it with the RenderScript blur intrinsic.
 * The original is never recycled or changed, so it can be reused after any number of blurs.
 */
public class BlurrProcesser {

    /** The largest radius ScriptIntrinsicBlur accepts. */
    private static final int MAX_INTRINSIC_RADIUS = 25;

    private final Bitmap mOrginalBitmap;
    private final Context mContext;
    private Bitmap mBlurredBitmap;

    public BlurrProcesser(Bitmap original, Context context) {
        this.mOrginalBitmap = original;
        this.mContext = context;
    }

    /**
     * Blurs a copy of the original scaled to width x height and keeps it as the blurred bitmap.
     * Up to 25 the radius goes straight to the intrinsic. A larger radius blurs at 25 a copy
     * scaled down by radius / 25 and scales the result back up, so 50 blurs about twice as wide
     * as 25.
     */
    public void generateBlurredBitmap(int radius, int height, int width) {
        if (radius <= MAX_INTRINSIC_RADIUS) {
            Bitmap srcScalled = Bitmap.createScaledBitmap(mOrginalBitmap, width, height, false);
            mBlurredBitmap = blur(srcScalled, radius);
        } else {
            float downScale = (float) radius / MAX_INTRINSIC_RADIUS;
            int smallWidth = Math.max(1, Math.round(width / downScale));
            int smallHeight = Math.max(1, Math.round(height / downScale));
            Bitmap srcSmall = Bitmap.createScaledBitmap(mOrginalBitmap, smallWidth, smallHeight, true);
            Bitmap blurredSmall = blur(srcSmall, MAX_INTRINSIC_RADIUS);
            mBlurredBitmap = Bitmap.createScaledBitmap(blurredSmall, width, height, true);
        }
    }

    /**
     * Runs the intrinsic over src into a new bitmap of the same size. src is only read, so it may
     * be the original itself.
     */
    private Bitmap blur(Bitmap src, int radius) {
        // A fresh mutable bitmap, so the output can never be src or the original.
        Bitmap dst = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        RenderScript rs = RenderScript.create(mContext);
        ScriptIntrinsicBlur theInstrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        Allocation tmpIn = Allocation.createFromBitmap(rs, src);
        Allocation tmpOut = Allocation.createFromBitmap(rs, dst);
        theInstrinsic.setRadius(radius);
        theInstrinsic.setInput(tmpIn);
        theInstrinsic.forEach(tmpOut);
        tmpOut.copyTo(dst);
        // The result is copied out, so the context and what was made on it are released.
        rs.destroy();
        return dst;
    }

    public Bitmap getmBlurredBitmap() {
        return mBlurredBitmap;
    }

    public Bitmap getmOrginalBitmap() {
        return mOrginalBitmap;
    }

    /**
     * Scales bm to exactly newWidth x newHeight and recycles bm, so the caller must drop every
     * reference to it.
     */
    public static Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;

        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap resizedBitmap = Bitmap.createBitmap(
                bm, 0, 0, width, height, matrix, false);
        // createBitmap hands back bm itself when an immutable bm already has the requested size;
        // recycling it then would also recycle the result.
        if (resizedBitmap != bm) {
            bm.recycle();
        }
        return resizedBitmap;
    }
}

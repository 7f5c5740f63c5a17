package com.welvador.blureditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.util.Log;

import com.welvador.blureditor.model.DrawingObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the magnified preview for DrawingView off the UI thread. The picture is rendered as
 * DrawingView.onDraw does (canvas bitmap, blur strokes, clear strokes, brush circle), but only the
 * square around the touch point, which is then scaled up and handed to the listener.
 */
public class ImageCreatorAsyncTask extends AsyncTask<DrawingView, Void, Bitmap> {
    private static final String TAG = "ImageCreatorAsyncTask";
    /**
     * Side of the square cut around the touch point, in picture pixels.
     */
    private static final int ZOOM_SIZE = 100;
    private static final int ZOOM_SCALE = 2;

    /**
     * True from execute until the result is delivered. Static, because DrawingView creates a new
     * task for every snapshot and asks it whether an earlier one is still running.
     */
    private static volatile boolean sRunning = false;

    private final Bitmap mCanvasBitmap;
    private final DrawingView.IOnImageAvailable mListener;
    private final int mTouchX, mTouchY;
    private final Paint mCanvasPaint, mDrawAntiPaint, mDrawPaint, mCirclePaint;
    private final List<DrawingObject> mAntiDrawingPath, mDrawingPath;
    private final int mRadius;
    private final float mStrokeWidth;

    /**
     * Runs on the UI thread, so the stroke lists, their paths and the paints are copied here: the
     * view keeps changing them while the background thread draws.
     */
    public ImageCreatorAsyncTask(Bitmap canvasBitmap, DrawingView.IOnImageAvailable listener, Context context,
                                 int touchX, int touchY, Paint canvasPaint, Paint drawAntiPaint, Paint drawPaint,
                                 List<DrawingObject> antiDrawingPath, List<DrawingObject> drawingPath,
                                 int radius, Paint circlePaint) {
        mCanvasBitmap = canvasBitmap;
        mListener = listener;
        mTouchX = touchX;
        mTouchY = touchY;
        mCanvasPaint = new Paint(canvasPaint);
        mDrawAntiPaint = new Paint(drawAntiPaint);
        mDrawPaint = new Paint(drawPaint);
        mCirclePaint = new Paint(circlePaint);
        mAntiDrawingPath = copyStrokes(antiDrawingPath);
        mDrawingPath = copyStrokes(drawingPath);
        mRadius = radius;
        mStrokeWidth = context.getResources().getDimension(R.dimen.brush_store_width);
    }

    private static List<DrawingObject> copyStrokes(List<DrawingObject> strokes) {
        List<DrawingObject> copy = new ArrayList<DrawingObject>(strokes.size());
        for (DrawingObject stroke : strokes) {
            DrawingObject strokeCopy = new DrawingObject(stroke.mRadius);
            strokeCopy.mPath.set(stroke.mPath);
            copy.add(strokeCopy);
        }
        return copy;
    }

    public boolean isRunning() {
        return sRunning;
    }

    @Override
    protected void onPreExecute() {
        sRunning = true;
    }

    @Override
    protected Bitmap doInBackground(DrawingView... views) {
        try {
            int width = mCanvasBitmap.getWidth();
            int height = mCanvasBitmap.getHeight();
            // The square keeps inside the picture: near an edge it is shifted, not cut short.
            int size = Math.min(ZOOM_SIZE, Math.min(width, height));
            int left = Math.max(0, Math.min(mTouchX - size / 2, width - size));
            int top = Math.max(0, Math.min(mTouchY - size / 2, height - size));

            Bitmap square = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(square);
            canvas.translate(-left, -top);
            canvas.drawBitmap(mCanvasBitmap, 0, 0, mCanvasPaint);
            drawStrokes(canvas, mDrawingPath, mDrawPaint);
            drawStrokes(canvas, mAntiDrawingPath, mDrawAntiPaint);
            canvas.drawCircle(mTouchX, mTouchY, mRadius * mStrokeWidth / 2, mCirclePaint);

            Bitmap zoom = Bitmap.createScaledBitmap(square, size * ZOOM_SCALE, size * ZOOM_SCALE, true);
            square.recycle();
            return zoom;
        } catch (RuntimeException ex) {
            // e.g. the canvas bitmap was recycled by a new picture meanwhile; no preview then.
            Log.e(TAG, "doInBackground: ", ex);
            return null;
        }
    }

    private void drawStrokes(Canvas canvas, List<DrawingObject> strokes, Paint paint) {
        for (DrawingObject stroke : strokes) {
            paint.setStrokeWidth(stroke.mRadius * mStrokeWidth);
            canvas.drawPath(stroke.mPath, paint);
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        sRunning = false;
        if (bitmap != null)
            mListener.updateZoomView(bitmap);
    }
}

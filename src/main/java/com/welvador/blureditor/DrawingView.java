/*
 * Lets the user paint strokes over a base bitmap, where each stroke shows either a blurred bitmap
 * or the bitmap given to setAntiDrawing, or lets the view itself be dragged in pan mode. Each
 * touch gesture builds a DrawingObject, and the current mode decides which of two lists it joins
 * at the front. onDraw paints the base bitmap, then every blur stroke, then every clear stroke,
 * each through a paint whose shader holds the matching bitmap. Switching mode bakes the current
 * rendering into the base bitmap and empties both lists. While a finger is down, snapshots go to
 * an async task at most once per 100 ms.
 */
package com.welvador.blureditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.welvador.blureditor.model.DrawingObject;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Iterator;

/**
 * View that blurs or clears the blur on parts of an image with a brush, and
 * can be panned across the screen.
 */
public class DrawingView extends View implements IBlurrController {

    /**
     * Static, so this throttle is shared by every DrawingView; it is cleared when a snapshot
     * starts and set again 100 ms later by ScreenshotResetTask, or at once by setCanvasBitmap.
     */
    private static boolean sEnableScreenshot = true;
    float mTouchX;
    float mTouchY;
    int touchX, touchY;
    float strokeWidth;
    float dimen;
    /**
     * Pixels subtracted from each touch y, so strokes and the brush circle sit that far above the
     * finger.
     */
    int offset = 0;
    private Paint drawPaint, canvasPaint, drawAntiPaint;
    private int paintColor = 0xffc0c0c0;
    public int width;
    public int height;
    private Bitmap canvasBitmap;
    private float defaultStrokeWidth;
    private int paintAlpha = 255;
    // blur filter
    private BlurMaskFilter blurMaskFilter;
    private boolean isBlurr = false;
    private Bitmap mBurrBitmap;
    /**
     * Blur strokes and clear strokes, each list kept newest first because new strokes are inserted
     * at index 0.
     */
    private volatile ArrayList<DrawingObject> mDrawingPath, mAntiDrawingPath;
    /**
     * Stroke of the gesture in progress; ACTION_DOWN creates it and each later move and the lift
     * extend it.
     */
    private volatile DrawingObject mCurretDrawingObject;
    private static final String TAG = "DrawingView";
    /**
     * Set by the three start/pan methods and by setBlurr; it decides which list a new stroke joins
     * and whether touches draw at all.
     */
    private int mBlurrType = IActions.ICLEARBLURR;

    IOnImageAvailable mListener;
    private volatile boolean mReading = false, mReadingAntiObject = false;
    private float yCoOrdinate;
    private float xCoOrdinate;

    @Override
    public void startBlurringImage() {
        mBlurrType = IActions.IBLURR;
        updateCanvas();
    }

    @Override
    public void startClearingImage() {
        mBlurrType = IActions.ICLEARBLURR;
        updateCanvas();
    }

    @Override
    public void panImageAccrossCanvas() {
        mBlurrType = IActions.IPAN;
        updateCanvas();
    }

    /**
     * Values of mBlurrType; only IPAN makes onTouchEvent leave touches unconsumed.
     */
    public interface IActions {
        int IBLURR = 0;
        int ICLEARBLURR = 1;
        int IPAN = 2;
    }

    /**
     * Callbacks to the host; mListener must be set through setImageAvailableListneer before the
     * first touch, since onTouchBlurr calls it with no null check.
     */
    public interface IOnImageAvailable {
        public void updateZoomView(Bitmap bitmap);

        public void onStartTouch();

        public void onEndTouch();

        public void onTouch(MotionEvent event, int offset);

    }

    float mInitialX, mInitialY;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure passes record the position only until the first touch, which records it for
        // good, so a later pass after a pan does not take the panned place as the initial one.
        if (mFirstTimeDrawing) {
            mInitialX = getX();
            mInitialY = getY();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Since lists are newest first, remove(0) undoes the latest stroke of the current mode only,
     * e.g. three blur strokes in blur mode leave two; in pan mode nothing is removed. Strokes
     * already baked in by a mode switch stay.
     */
    @Override
    public void reverLastChange() {
        if (mBlurrType == IActions.ICLEARBLURR) {
            if (mAntiDrawingPath != null && mAntiDrawingPath.size() > 0)
                mAntiDrawingPath.remove(0);
        } else if (mBlurrType == IActions.IBLURR)
            if (mDrawingPath != null && mDrawingPath.size() > 0)
                mDrawingPath.remove(0);
        invalidate();
    }

    /**
     * Moves the view back to the position recorded at the first touch, undoing any pan; before the
     * first touch it does nothing.
     */
    @Override
    public void fitIntoScreen() {
        if (!mFirstTimeDrawing) {
            setX(mInitialX);
            setY(mInitialY);
            invalidate();
        }
    }

    @Override
    public void setOffset(int offset) {
        this.offset = offset;

    }

    @Override
    public void showDialogue(int dialogueId, int title, int message, int positiveText, int negativeText) {

    }

    @Override
    public void resetImage() {

    }

    @Override
    public void importImageFromGalary() {

    }

    @Override
    public void shareImage() {

    }

    @Override
    public void saveImage() {

    }

    @Override
    public void toggleBorder(boolean borderVisible) {

    }

    @Override
    public void setBlurrOpacity(int opacity) {

    }

    @Override
    public void setBrushSize(int brushSize) {

    }

    @Override
    public void adjustBrushOpacity(int brushOpacity) {

    }

    @Override
    public void onBrushOffset() {

    }

    @Override
    public void onStartAdjustBlurrOpacity() {

    }

    @Override
    public void onStartAdjustBrushOffeset() {

    }

    /**
     * Empties both stroke lists and recycles both bitmaps but keeps the references, so a new base
     * bitmap must come through setCanvasBitmap or resetBlurr before the view draws again; drawing
     * a recycled bitmap throws, which onDraw only logs.
     */
    @Override
    public void resetOldBitmap() {
        if (mAntiDrawingPath != null) {
            mAntiDrawingPath.clear();
        }
        if (mDrawingPath != null) {
            mDrawingPath.clear();
        }

        if (canvasBitmap != null) {
            canvasBitmap.recycle();
        }
        if (mBurrBitmap != null)
            mBurrBitmap.recycle();
    }

    @Override
    public void adjustBrushRadius(int offsetRadius) {

    }

    /**
     * Paint object
     */
    Paint paint;
    /**
     * brush radius multiplier
     */
    int mRadius;

    /**
     * Copies the drawing cache before destroying it, so the returned bitmap stays usable after the
     * cache is released.
     */
    public Bitmap getCurrentCache() {
        this.setDrawingCacheEnabled(true);
        this.buildDrawingCache();
        Bitmap bitmap = Bitmap.createBitmap(this.getDrawingCache());
        this.setDrawingCacheEnabled(false);
        this.destroyDrawingCache();
        return bitmap;

    }

    /**
     * true while the finger moves across the canvas
     */
    boolean onTouch = false;
    /**
     * show the brush circle while touching
     */
    boolean mDrawCircle;

    /**
     * Constructor method
     *
     * @param context
     * @param attrs
     */
    public DrawingView(Context context, AttributeSet attrs) {
        // setupDrawing gives working paints and empty lists right away; firstsetupdrawing and
        // setAntiDrawing later replace them with shader paints.
        super(context, attrs);
        isBlurr = false;
        mRadius = 4;
        this.setDrawingCacheEnabled(true);
        setupDrawing();
        defaultStrokeWidth = getResources().getDimension(R.dimen.brush_store_width);
        isRestore = false;
    }

    /**
     * Same steps as resetOldBitmap.
     */
    public void recycleBitmap() {
        if (mAntiDrawingPath != null) {
            mAntiDrawingPath.clear();
        }
        if (mDrawingPath != null) {
            mDrawingPath.clear();
        }

        if (canvasBitmap != null) {
            canvasBitmap.recycle();
        }
        if (mBurrBitmap != null)
            mBurrBitmap.recycle();
    }

    /**
     * Takes the bitmap as the new base and drops every stroke, so nothing drawn earlier stays on
     * screen.
     */
    public void resetBlurr(Bitmap bitmap) {
        canvasBitmap = bitmap;
        resetDrawingObject();
        resetAntiDrawingObject();
        invalidate();
    }

    private void resetDrawingObject() {
        for (DrawingObject path : mDrawingPath) {
            path.mPath.reset();
        }
        mDrawingPath.clear();
    }

    private void resetAntiDrawingObject() {
        for (DrawingObject path : mAntiDrawingPath) {
            path.mPath.reset();
        }
        mAntiDrawingPath.clear();
    }

    public void setCanvasBitmap(Bitmap canvasBitmap) {
        this.canvasBitmap = canvasBitmap;
        sEnableScreenshot = true;
    }

    boolean isRestore;

    /**
     * Builds the brush-circle paint and placeholder stroke paints; the stroke width of 150 is
     * replaced per stroke in the draw methods.
     */
    public void setupDrawing() {
        dimen = getResources().getDimension(R.dimen.radius);
        strokeWidth = getResources().getDimension(R.dimen.brush_width);
        // To to intialize all the objects
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);

        // drawing defaults
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(Color.parseColor("#CD5C5C"));

        paint.setColor(Color.parseColor("#CD5C5C"));
        mDrawingPath = new ArrayList<DrawingObject>();
        drawPaint = new Paint();
        drawPaint.setColor(paintColor);
        drawPaint.setAntiAlias(true);
        drawPaint.setStrokeWidth(150);
        drawPaint.setStyle(Paint.Style.STROKE);
        drawPaint.setStrokeJoin(Paint.Join.ROUND);
        drawPaint.setStrokeCap(Paint.Cap.ROUND);

        canvasPaint = new Paint();

        mAntiDrawingPath = new ArrayList<DrawingObject>();
        drawAntiPaint = new Paint();
        drawAntiPaint.setColor(paintColor);
        drawAntiPaint.setAntiAlias(true);
        drawAntiPaint.setStrokeWidth(150);
        drawAntiPaint.setStyle(Paint.Style.STROKE);
        drawAntiPaint.setStrokeJoin(Paint.Join.ROUND);
        drawAntiPaint.setStrokeCap(Paint.Cap.ROUND);

        // OUTER draws only the soft halo outside each stroke's edge.
        blurMaskFilter = new BlurMaskFilter(5, BlurMaskFilter.Blur.OUTER);
        drawPaint.setMaskFilter(blurMaskFilter);
    }

    /**
     * Replaces the blur paint and empties the blur list; with the CLAMP shader a stroke shows the
     * pixels of burrBitmap at the same view coordinates, and areas beyond its size repeat its edge
     * pixels.
     */
    public void firstsetupdrawing(Bitmap burrBitmap) {
        mDrawingPath = new ArrayList<DrawingObject>();
        drawPaint = new Paint();
        drawPaint.setAntiAlias(true);
        drawPaint.setStyle(Paint.Style.STROKE);
        drawPaint.setStrokeJoin(Paint.Join.ROUND);
        drawPaint.setStrokeCap(Paint.Cap.ROUND);
        canvasPaint = new Paint();
        blurMaskFilter = new BlurMaskFilter(5, BlurMaskFilter.Blur.NORMAL);
        drawPaint.setMaskFilter(blurMaskFilter);
        drawPaint.setColor(paintColor);
        mBurrBitmap = burrBitmap;
        BitmapShader shader = new BitmapShader(burrBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // Opaque white keeps the shader's pixels at full alpha, since a shader replaces the paint
        // color while the paint alpha still applies.
        drawPaint.setColor(Color.WHITE);
        drawPaint.setShader(shader);

    }

    /**
     * Same setup for clear strokes, without a mask filter, so those strokes have hard edges; the
     * clear list is emptied.
     */
    public void setAntiDrawing(Bitmap bitmap) {
        mAntiDrawingPath = new ArrayList<DrawingObject>();
        drawAntiPaint = new Paint();
        drawAntiPaint.setAntiAlias(true);
        drawAntiPaint.setStyle(Paint.Style.STROKE);
        drawAntiPaint.setStrokeJoin(Paint.Join.ROUND);
        drawAntiPaint.setStrokeCap(Paint.Cap.ROUND);
        drawAntiPaint.setColor(paintColor);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        drawAntiPaint.setColor(Color.WHITE);
        drawAntiPaint.setShader(shader);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

    }

    /**
     * Clear strokes are painted after blur strokes, so where both overlap the clear bitmap shows;
     * nothing is drawn until a base bitmap is set.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        try {
            if (canvasBitmap != null && canvas != null) {
                canvas.drawBitmap(canvasBitmap, 0, 0, canvasPaint);
                drawDrawingPath(canvas, drawPaint);
                drawAntiDrawingPath(canvas, drawAntiPaint);
                if (mDrawCircle)
                    canvas.drawCircle(mTouchX, mTouchY, mRadius * defaultStrokeWidth / 2, paint);
                canvas.save();
                canvas.restore();
            }
        } catch (RuntimeException ex) {
            Log.e(TAG, "onDraw: crash");
        }
    }

    /**
     * The width comes from each stroke's own mRadius, so a later brush size change does not resize
     * older strokes.
     */
    private void drawAntiDrawingPath(Canvas canvas, Paint strokePaint) {
        Iterator<DrawingObject> iterator = mAntiDrawingPath.iterator();
        while (iterator.hasNext()) {
            try {
                DrawingObject path = iterator.next();
                strokePaint.setStrokeWidth(path.mRadius * defaultStrokeWidth);
                canvas.drawPath(path.mPath, strokePaint);
            } catch (ConcurrentModificationException ex) {
                // the list changed while a touch added a stroke
                break;
            }
        }
    }

    /**
     * Same as drawAntiDrawingPath for blur strokes; a concurrent change skips the rest of the list
     * for this frame only, and those strokes return on the next draw.
     */
    private void drawDrawingPath(Canvas canvas, Paint strokePaint) {
        Iterator<DrawingObject> iterator = mDrawingPath.iterator();
        while (iterator.hasNext()) {
            try {
                DrawingObject path = iterator.next();
                strokePaint.setStrokeWidth(path.mRadius * defaultStrokeWidth);
                canvas.drawPath(path.mPath, strokePaint);
            } catch (ConcurrentModificationException ex) {
                // the list changed while a touch added a stroke
                break;
            }
        }
    }

    /**
     * Stays true until the first touch; while true, measure passes keep updating the initial
     * position.
     */
    boolean mFirstTimeDrawing = true;

    /**
     * Stores the initial position on the first touch and handles drawing
     * touches unless the view is in pan mode.
     *
     * @param event variable from touch event
     * @return in case touch is consumed by the view
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mFirstTimeDrawing) {
            mInitialX = getX();
            mInitialY = getY();
            mFirstTimeDrawing = false;
        }
        // Returning false leaves the event unconsumed, so this view gets no more events of that
        // gesture.
        if (mBlurrType == IActions.IPAN)
            return false;
        else {
            return onTouchBlurr(this, event);
        }
    }

    float touchDeltaX = 0, touchDeltaY = 0;

    /**
     * This method which is responsible for all the touch action which can be
     * done on the canvas which is their brush and circle etc with different
     * types of brush size
     *
     * @param view
     * @param event
     * @return
     */
    private boolean onTouchBlurr(View view, MotionEvent event) {
        touchDeltaX = 0;
        touchDeltaY = 0;
        float x = event.getX();
        float y = event.getY();
        mTouchX = event.getX();
        // Drawn points are shifted up by offset, e.g. offset 80 and a touch at y 500 give a point
        // at 420.
        mTouchY = event.getY() - offset;
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // The stroke keeps the current mRadius; MOVE and UP extend this object, so a
                // gesture must start with DOWN.
                mCurretDrawingObject = new DrawingObject(mRadius);
                mDrawCircle = true;
                mListener.onStartTouch();
                touchX = (int) x;
                touchY = (int) y - offset;
                updateBitmapFromCanvas(touchX, touchY);
                drawPathBasedOnSelection(touchX, touchY);
                mListener.onTouch(event, offset);
                break;
            case MotionEvent.ACTION_MOVE:
                onTouch = true;
                touchX = (int) x;
                touchY = (int) y - offset;
                mListener.onTouch(event, offset);
                updateBitmapFromCanvas(touchX, touchY);
                drawLineBasedOnSelection(touchX, touchY);
                break;
            // A cancel (a parent took the gesture) ends the stroke as a lift does.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // The lift hides the circle and adds the final point; no snapshot is taken for it.
                mDrawCircle = false;
                mListener.onEndTouch();
                onTouch = false;
                touchX = (int) x;
                touchY = (int) y - offset;
                drawLineBasedOnSelection(touchX, touchY);
                break;
            // Other actions, such as a second finger, are not consumed and trigger no redraw.
            default:
                return false;
        }
        invalidate();
        return true;
    }

    /**
     * extends the current stroke to the touched point
     *
     * @param touchX co-ordinate of touch in x position
     * @param touchY co-ordinate of touch in y position
     */
    private void drawLineBasedOnSelection(float touchX, float touchY) {
        mCurretDrawingObject.mPath.lineTo(touchX, touchY);
    }

    /**
     * starts the current stroke at the touched point and adds it to the blur
     * or clear paths depending on the selected action
     *
     * @param touchX co-ordinate of touch in x position
     * @param touchY co-ordinate of touch in y position
     */
    private void drawPathBasedOnSelection(float touchX, float touchY) {
        // moveTo starts the contour; a fresh listIterator's add inserts at index 0, which keeps
        // the list newest first, and in pan mode the stroke joins no list.
        mCurretDrawingObject.mPath.moveTo(touchX, touchY);
        if (mBlurrType == IActions.IBLURR) {
            if (!mReading)
                mDrawingPath.listIterator().add(mCurretDrawingObject);
        } else if (mBlurrType == IActions.ICLEARBLURR) {
            if (!mReadingAntiObject)
                mAntiDrawingPath.listIterator().add(mCurretDrawingObject);
        }
    }

    /**
     * set the color of the canvas or set bitmap for the image
     *
     * @param newColor contains the color code or the pattern number.
     */
    public void setColor(String newColor) {
        // check whether it is color or an asset number
        invalidate();

        // A value starting with # gives a plain color and removes any shader. Any other value
        // names a drawable of this app (e.g. "sample_image") to tile instead. A null value throws.
        if (newColor.startsWith("#")) {
            // set the color to paint
            paintColor = Color.parseColor(newColor);
            drawPaint.setColor(paintColor);
            drawPaint.setShader(null);
        } else {
            int patternId = getResources().getIdentifier(newColor, "drawable", getContext().getPackageName());
            Bitmap storeBitmap = BitmapFactory.decodeResource(getResources(), patternId);
            BitmapShader shader = new BitmapShader(storeBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            drawPaint.setColor(Color.WHITE);
            drawPaint.setShader(shader);
        }

    }

    /**
     * set blurr to the turn the path to come to the cavas
     *
     * @param isChecked
     */
    public void setBlurr(boolean isChecked) {
        // Bakes the current rendering into the base bitmap before clearing the strokes; true
        // selects blur mode and false selects pan mode, never clear mode.
        setDrawingCacheEnabled(true);
        buildDrawingCache();
        canvasBitmap = Bitmap.createBitmap(getDrawingCache());
        setDrawingCacheEnabled(false);
        // reset all blurr stored in the anti path
        isBlurr = isChecked;
        if (isBlurr)
            mBlurrType = IActions.IBLURR;
        else
            mBlurrType = IActions.IPAN;
        isRestore = true;
        resetAntiDrawingObject();
        resetDrawingObject();
        invalidate();
    }

    /**
     * Bakes what is on screen, the base bitmap plus all strokes, into a new base bitmap, then
     * empties both lists; if the cache can't be built, the mode still changes but the strokes
     * stay.
     */
    private void updateCanvas() {
        this.setDrawingCacheEnabled(true);
        this.buildDrawingCache();
        if (this.getDrawingCache() != null) {
            canvasBitmap = Bitmap.createBitmap(this.getDrawingCache());
            isRestore = true;
            resetAntiDrawingObject();
            resetDrawingObject();
            invalidate();
        }
        this.setDrawingCacheEnabled(false);

    }

    public void setImageAvailableListneer(IOnImageAvailable mListener) {
        this.mListener = mListener;
    }

    /**
     * Passes the current bitmap, the paints and the live stroke lists to ImageCreatorAsyncTask for
     * the zoom preview; after one snapshot, further calls do nothing until ScreenshotResetTask
     * runs 100 ms later.
     */
    private void updateBitmapFromCanvas(int touchX, int touchY) {
        if (sEnableScreenshot) {
            ImageCreatorAsyncTask asyncTask = new ImageCreatorAsyncTask(canvasBitmap, mListener, getContext(), touchX,
                    touchY, canvasPaint, drawAntiPaint, drawPaint, mAntiDrawingPath, mDrawingPath, mRadius, paint);
            if (!asyncTask.isRunning())
                asyncTask.execute(this);
            sEnableScreenshot = false;
            new Handler().postDelayed(new ScreenshotResetTask(), 100);
        }
    }

    class ScreenshotResetTask implements Runnable {

        @Override
        public void run() {
            sEnableScreenshot = true;
        }

    }

    /**
     * Sizes 0 to 9 map to multipliers 1 to 10, e.g. 3 gives mRadius 4; larger values are ignored,
     * and only new strokes use the new size.
     */
    public void updateBrushSize(int brushSize) {
        if (brushSize <= 9) {
            mRadius = brushSize + 1;
            invalidate();
        }
    }

    /**
     * Keeps the grabbed point under the finger: DOWN stores the view position minus the raw screen
     * touch, and MOVE places the view at the raw touch plus that gap. For example, view x 100 and
     * touch 300 give -200, so a move to 350 puts the view at 150; duration 0 applies it at once.
     */
    public boolean onTouchPan(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                xCoOrdinate = this.getX() - event.getRawX();
                yCoOrdinate = this.getY() - event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                this.animate().x(event.getRawX() + xCoOrdinate).y(event.getRawY() + yCoOrdinate).setDuration(0).start();
                break;
            case MotionEvent.ACTION_UP:
                break;
            default:
                return false;
        }
        invalidate();
        return true;

    }

}

/*
 * Shows an image with a movable, pinch-scalable mask sticker that splits it into a blurred region
 * and a sharp region. The host supplies the base bitmap (setCanvasBitmap, resetBlurr or the
 * snapshot taken in setBlurr) and the blurred copy through firstsetupdrawing, and onDraw reads
 * both. The host then picks a sticker through onStickerSelect, which decodes the mask and outline
 * and centres them. Each draw copies one of the two images into a fresh layer, punches the mask
 * out of it at touchX/touchY, overlays the outline, and paints that layer over the other image.
 * Touches reach the scale, rotate, move and tap detectors only while a mask is loaded; the move
 * and scale listeners change the mask's position and size and trigger a redraw.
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
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Toast;

import com.welvador.blureditor.blurrprocessor.BlurrProcesser;
import com.welvador.blureditor.multitouch.MoveGestureDetector;
import com.welvador.blureditor.multitouch.RotateGestureDetector;

public class StickerView extends View implements IBlurrController.IStckerController {

    private static final String TAG = "DrawingView";
    //drawing path
    private Path drawPath;
    //drawing and canvas paint
    private Paint drawPaint, canvasPaint;
    //initial color
    private int paintColor = 0xFFC0C0C0;
    //canvas bitmap
    private Bitmap canvasBitmap;
    /**
     * Stroke alpha on the 0–255 scale; getPaintAlpha and setPaintAlpha convert it to and from a
     * 0–40 scale.
     */
    private int paintAlpha = 255;
    private Path drawAntiPath;
    private Paint drawAntiPaint;
    private BlurMaskFilter blurMaskFilter;
    /**
     * Chooses which path the two draw helpers extend: drawPath when true, drawAntiPath when false.
     */
    private boolean isBlurr = false;
    private float mScaleFactor = 2.1f;
    private Bitmap mOrignalBitmap;
    /**
     * Holds one of the IActions codes; setBlurr switches it between IBLURR and IPAN.
     */
    private int mBlurrType = IActions.ICLEARBLURR;
    /**
     * Blurred image set by firstsetupdrawing; every branch of onDraw reads it, so it must be set
     * before the first draw.
     */
    private Bitmap mBurrBitmap;
    private BlurrProcesser blurrProcesser;


    /**
     * Dropping mask and mNewBitmap sends onDraw to its no-mask branch, and the null mask makes the
     * next onStickerSelect decode the sticker again even if its ids are unchanged.
     */
    public void setBlurrProcessor(BlurrProcesser processor) {
        mNewBitmap = null;
        mask = null;
        outline = null;

        blurrProcesser = processor;
    }

    @Override
    public void onStickerSelect(int stickerId,int maskId, int type) {
        // Position and scale reset on every selection. When the same sticker and mask are chosen
        // again, their bitmaps are kept and the mask stays at the origin.
        touchX = 0;
        touchY = 0;
        scaleFactor = 1.0f;
        try {
            // Resources are decoded again when the sticker or mask id changes or a new blur or
            // picture dropped the mask. A change of type alone just redraws.
            if (mStickerID != stickerId || mMaskID != maskId || mask == null) {
                this.mStickerID = stickerId;
                this.mMaskID = maskId;
                setUpMaskAndSticker();
            }
            this.mType = type;
            invalidate();

        }catch (OutOfMemoryError e){
            Toast.makeText(getContext(),"Unable to load image Please try Again",Toast.LENGTH_SHORT).show();
        }


    }

    @Override
    public void onStickerRemove() {

    }

    /**
     * Shows or hides the outline drawn over the mask from the next draw on.
     */
    public void toggleBorder(boolean borderVisible) {
        this.mIsOutlineVisible = borderVisible;
        invalidate();
    }

    /**
     * Swaps in a new base image and clears both stroke paths; the mask and the blurred bitmap are
     * kept.
     */
    public void resetBlurr(Bitmap bitmap) {
        canvasBitmap = bitmap;
        drawAntiPath.reset();
        drawPath.reset();
        invalidate();
    }

    public void setCanvasBitmap(Bitmap bitmap,int bitmapHeight, int bitmapWidth, int viewWidth, int viewHeight) {
        this.canvasBitmap = bitmap;
    }

    public void setScreen_w(int screen_w) {
        this.screen_w = screen_w;
    }

    public void setScreen_h(int screen_h) {
        this.screen_h = screen_h;
    }

    private boolean mIsOutlineVisible;

    /**
     * The drawing cache is enabled from the start; setupDrawing then builds default paints that
     * firstsetupdrawing and setAntiDrawing later replace.
     */
    public StickerView(Context context, AttributeSet attrs){
        super(context, attrs);
        //get drawing area setup for interaction
        isBlurr = false;
        setDrawingCacheEnabled(true);
        scaleGestureDetector = new ScaleGestureDetector(context, new ScaleListener());
        // The touch handlers ask this same detector whether a pinch is in progress.
        scaleDetector = scaleGestureDetector;
        rotateGestureDetector = new RotateGestureDetector(context, new RotateListener());
        moveGestureDetector = new MoveGestureDetector(context, new MoveListener());
        gestureDetectorCompat = new GestureDetectorCompat(context, new TapsListener());



        setupDrawing();
    }
    private ScaleGestureDetector scaleGestureDetector;
    private RotateGestureDetector rotateGestureDetector;
    private MoveGestureDetector moveGestureDetector;
    private GestureDetectorCompat gestureDetectorCompat;

    /**
     * Default paints draw 150-pixel round strokes in light grey, and only drawPaint gets an outer
     * blur edge.
     */
    private void setupDrawing(){
        mIsOutlineVisible = true;
        //prepare for drawing and setup paint stroke properties
        drawPath = new Path();
        drawPaint = new Paint();
        drawPaint.setColor(paintColor);
        drawPaint.setAntiAlias(true);
        drawPaint.setStrokeWidth(150);
        drawPaint.setStyle(Paint.Style.STROKE);
        drawPaint.setStrokeJoin(Paint.Join.ROUND);
        drawPaint.setStrokeCap(Paint.Cap.ROUND);
        //get drawable canvas paint view
        canvasPaint = new Paint();

        /************************Anti Blurr*************************************/
        drawAntiPath = new Path();
        drawAntiPaint = new Paint();
        drawAntiPaint.setColor(paintColor);
        drawAntiPaint.setAntiAlias(true);
        drawAntiPaint.setStrokeWidth(150);
        drawAntiPaint.setStyle(Paint.Style.STROKE);
        drawAntiPaint.setStrokeJoin(Paint.Join.ROUND);
        drawAntiPaint.setStrokeCap(Paint.Cap.ROUND);


        blurMaskFilter = new BlurMaskFilter(5, BlurMaskFilter.Blur.OUTER);
        drawPaint.setMaskFilter(blurMaskFilter);



    }


    /**
     * Rebuilds drawPaint as a 100-pixel round stroke that paints the blurred bitmap through a
     * clamped shader with a soft normal blur edge, and keeps that bitmap as mBurrBitmap for
     * onDraw.
     */
    public void firstsetupdrawing(Bitmap blurredBitmap) {
        drawPath = new Path();
        drawPaint = new Paint();
        drawPaint.setAntiAlias(true);
        drawPaint.setStrokeWidth(100);
        drawPaint.setStyle(Paint.Style.STROKE);
        drawPaint.setStrokeJoin(Paint.Join.ROUND);
        drawPaint.setStrokeCap(Paint.Cap.ROUND);
        //get drawable canvas paint view
        canvasPaint = new Paint();
        blurMaskFilter = new BlurMaskFilter(5, BlurMaskFilter.Blur.NORMAL);
        drawPaint.setMaskFilter(blurMaskFilter);
        drawPaint.setColor(paintColor);
        mBurrBitmap = blurredBitmap;
        BitmapShader shader = new BitmapShader(blurredBitmap,
                Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        drawPaint.setColor(Color.WHITE);
        drawPaint.setShader(shader);



    }

    /**
     * Builds drawAntiPaint to paint the original bitmap through a clamped shader, and drops the
     * loaded mask and outline, which returns onDraw to its no-mask branch until a sticker is
     * selected again.
     */
    public void setAntiDrawing(Bitmap originalBitmap){
        drawAntiPath = new Path();
        drawAntiPaint = new Paint();
        drawAntiPaint.setAntiAlias(true);
        drawAntiPaint.setStrokeWidth(100);
        drawAntiPaint.setStyle(Paint.Style.STROKE);
        drawAntiPaint.setStrokeJoin(Paint.Join.ROUND);
        drawAntiPaint.setStrokeCap(Paint.Cap.ROUND);

        mask = null;
        outline = null;
        mOrignalBitmap = originalBitmap;
        drawAntiPaint.setColor(paintColor);
        BitmapShader shader = new BitmapShader(originalBitmap,
                Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        drawAntiPaint.setColor(Color.WHITE);
        drawAntiPaint.setShader(shader);



    }
    /**
     * Both ids start at -1, so the first selection never matches the stored ids and always
     * decodes.
     */
    private int mMaskID = -1;
    private int mStickerID = -1;
    /**
     * Zero or any other value picks which image onDraw cuts the mask out of.
     */
    private int mType = 0;


    /**
     * Needs canvasBitmap to be set, because the centring reads its size.
     */
    private void setUpMaskAndSticker(){



        mask = BitmapFactory.decodeResource(this.getContext().getResources(),mMaskID);
        outline = BitmapFactory.decodeResource(this.getContext().getResources(),mStickerID);
        float maskSize =  getResources().getDimension(R.dimen.size_mask);
        // Mask and outline are scaled to the same size_mask square so the outline lines up with
        // the mask when both are drawn at the same point.
        mask = Bitmap.createScaledBitmap(mask,(int) maskSize,(int)maskSize,false);
        outline = Bitmap.createScaledBitmap(outline,(int) maskSize,(int)maskSize,false);
        tempOutline = outline;
        // mNewBitmap, mask and mOriginalMask all refer to the same bitmap here.
        mNewBitmap = mask;
        mOriginalMask = mask;
        // center the mask on the canvas
        touchX  = canvasBitmap.getWidth()/2 - mNewBitmap.getWidth()/2;
        touchY  = canvasBitmap.getHeight()/2 - mNewBitmap.getHeight()/2;

    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // A loaded mask splits the image: with mType 0 the blurred image lies on top with the mask
        // cut out, so the base image shows sharp through it; any other type swaps the layers, so
        // the mask area shows blurred.
        if(mask != null) {
            // setUpMaskAndSticker pointed both fields at the same bitmap, so this picks up
            // whatever mNewBitmap currently holds.
            mask = mNewBitmap;
            Bitmap topLayer;
            Bitmap bottomLayer;
            Canvas tempCanvas;
            Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);

            if(mType == 0) {
                // A fresh layer bitmap is allocated on every draw and filled with the blurred
                // image.
                topLayer = Bitmap.createBitmap(mBurrBitmap.getWidth(), mBurrBitmap.getHeight(), Bitmap.Config.ARGB_8888);

                bottomLayer = canvasBitmap;
                // DST_OUT clears the layer wherever the mask is opaque, leaving a hole in the
                // mask's shape.
                p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                tempCanvas = new Canvas(topLayer);

                tempCanvas.drawBitmap(mBurrBitmap, 0, 0, null);
                // The 50-pixel shift applies only when both coordinates are nonzero, so (0, 120)
                // is drawn unshifted; the scale that follows multiplies the mask's position as
                // well as its size.
                if(touchX != 0 && touchY != 0){
                    tempCanvas.translate(50.0f,50.0f);
                } else {
                    tempCanvas.translate(0,0);
                }

                tempCanvas.scale(scaleFactor, scaleFactor);


                tempCanvas.drawBitmap(mask, touchX, touchY, p);

            } else {
                // Mirror of the first branch: the base image becomes the cut layer and the blurred
                // image shows through the hole.
                topLayer = Bitmap.createBitmap(canvasBitmap.getWidth(), canvasBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                bottomLayer = mBurrBitmap;
                p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                tempCanvas = new Canvas(topLayer);

                tempCanvas.drawBitmap(canvasBitmap, 0, 0, null);
                if(touchX != 0 && touchY != 0){
                    tempCanvas.translate(50.0f,50.0f);
                } else {
                    tempCanvas.translate(0,0);
                }
                tempCanvas.scale(scaleFactor, scaleFactor);
                tempCanvas.drawBitmap(mask, touchX, touchY, p);

            }

            // The outline is drawn on the layer with the same shift and scale, so it frames the
            // hole exactly.
            if (mIsOutlineVisible) {
                tempCanvas.drawBitmap(tempOutline, touchX, touchY, null);
            }

            p.setXfermode(null);
            // The other image goes down first; the cut layer drawn over it lets that image show
            // only through the hole.
            canvas.drawBitmap(bottomLayer, 0, 0, canvasPaint);
            canvas.drawBitmap(topLayer, 0, 0, new Paint());

        } else {
            // Without a mask, an uncut copy of the blurred image covers the base image wherever
            // the two overlap.
            Bitmap topLayer = Bitmap.createBitmap(mBurrBitmap.getWidth(), mBurrBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas tempCanvas = new Canvas(topLayer);
            Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
            if(mType == 0) {
                p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            } else {
                p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            }

            p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            tempCanvas.drawBitmap(mBurrBitmap, 0, 0, null);
            p.setXfermode(null);
            canvas.drawBitmap(canvasBitmap, 0, 0, canvasPaint);
            canvas.drawBitmap(topLayer, 0, 0, new Paint());
        }

        canvas.save();

        canvas.restore();
    }


    /**
     * Always returns true so the view keeps receiving the rest of each gesture; with no mask
     * loaded, events are consumed but ignored.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Let the ScaleGestureDetector inspect all events.
        if(mask != null && scaleGestureDetector != null) {
            scaleGestureDetector.onTouchEvent(event);
            this.rotateGestureDetector.onTouchEvent(event);
            this.moveGestureDetector.onTouchEvent(event);
            this.gestureDetectorCompat.onTouchEvent(event);
        }
        return true;


    }

    /**
     * Centres the mask under the finger on down, move and up unless a pinch is running. For
     * example, a touch at (400, 600) with a 200-pixel mask gives (300, 500). A move during a
     * pinch, or any other action, returns false without a redraw.
     */
    private boolean onTouchBlurr(View v, MotionEvent event) {

        if(!isScaling && !scaleDetector.isInProgress() ){
            touchDownX = 0;
            touchDownY = 0;
        }

        float x = event.getX();
        float y = event.getY();
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                if (scaleDetector.isInProgress()) {

                } else {
                    touchX = (int) x - mask.getWidth() / 2;
                    touchY = (int) y - mask.getHeight() / 2;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                onTouch = true;
                if(isScaling || scaleDetector.isInProgress()) {
                    return false;
                } else {
                    touchX = (int) x - mask.getWidth() / 2;
                    touchY = (int) y - mask.getHeight() / 2;

                }
                break;
            case MotionEvent.ACTION_UP:
                onTouch = false;
                if(isScaling || scaleDetector.isInProgress()) {

                } else {
                    touchX = (int) x - mask.getWidth() / 2;
                    touchY = (int) y - mask.getHeight() / 2;
                }
                isScaling = false;
                break;
            default:
                return false;
        }
        invalidate();

        return true;
    }

    /**
     * A non-null value means a sticker is loaded; onTouchEvent and onDraw branch on it.
     */
    Bitmap mask ;
    boolean onTouch = false;
    private  ScaleGestureDetector scaleDetector;
    float touchDownX = 0;
    float touchDownY = 0;
    private float scalePointX;
    private float scalePointY;
    Bitmap outline;
    Bitmap tempOutline;
    /**
     * Top-left corner of the mask in onDraw's shifted and scaled coordinates, not in screen
     * pixels.
     */
    int touchX;
    int touchY;
    float dx,dy;
    /**
     * Mask scale, reset to 1 on each sticker selection and capped at 2 by ScaleListener.
     */
    private float scaleFactor = 1.f;
    float previousScaleFactor = 0.0f;
    float previousRotationFactor = 0;
    float rotationDegree = 0.0f;

    public int screen_w;

    public int screen_h;


    public interface IOnImageAvailable {
       void updateZoomView(Bitmap bitmap);
    }

    DrawingView.IOnImageAvailable mListener ;

    private void restoreCanvas(){
        isRestore = true;
    }

    /**
     * A path with no earlier moveTo draws its first segment from (0,0), so
     * drawPathBasedOnSelection should start each stroke.
     */
    private void drawLineBasedOnSelection(float touchX, float touchY)
    {

        if(isBlurr){
            drawPath.lineTo(touchX, touchY);
        }
        else{
            drawAntiPath.lineTo(touchX, touchY);
        }
    }

    private void drawPathBasedOnSelection(float touchX,float touchY){
        if(isBlurr){
            drawPath.moveTo(touchX, touchY);
        } else {
            drawAntiPath.moveTo(touchX, touchY);
        }
    }

    /**
     * Maps 0–255 onto the 0–40 scale; for example, 128 gives round(20.08) = 20.
     */
    public int getPaintAlpha(){
        return Math.round((float) paintAlpha / 255 * 40);
    }

    public void setPaintAlpha(int newAlpha, Bitmap bitmap){
        // This is the inverse mapping; for example, 20 gives round(127.5) = 128.
        paintAlpha = Math.round((float) newAlpha / 40 * 255);
        drawPaint.setColor(paintColor);
        drawPaint.setAlpha(paintAlpha);
        BitmapShader shader = new BitmapShader(bitmap,
                Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // White at the chosen alpha: a plain white would set the alpha back to 255.
        drawPaint.setColor(Color.argb(paintAlpha, 255, 255, 255));
        drawPaint.setShader(shader);

    }
    /**
     * Hex values starting with '#' give a solid colour and drop any shader.
     */
    public void setColor(String newColor){
        invalidate();
        if(newColor.startsWith("#")) {
            paintColor = Color.parseColor(newColor);
            drawPaint.setColor(paintColor);

            drawPaint.setShader(null);
        } else {
            // getIdentifier looks the name up among this package's drawables and returns 0 when
            // none matches.
            int patternId = this.getResources().getIdentifier(newColor, "drawable", getContext().getPackageName());

            Bitmap resourceBitmap = BitmapFactory.decodeResource(this.getResources(),patternId);

            // Other values name a drawable of this app (e.g. "sample_image") to paint with, tiled
            // with REPEAT in both directions.
            BitmapShader shader = new BitmapShader(resourceBitmap,
                    Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            drawPaint.setColor(Color.WHITE);
            drawPaint.setShader(shader);
        }
    }


    boolean isRestore = false;

    /**
     * Snapshots what the view currently shows into canvasBitmap, so the composed result, including
     * any mask cut, becomes the new base image. It then switches stroke mode and clears both
     * paths, and the elapsed milliseconds are logged at error level.
     */
    public void setBlurr(boolean blurr){
        long start = System.currentTimeMillis();
        setDrawingCacheEnabled(true);
        buildDrawingCache();
        canvasBitmap =  Bitmap.createBitmap(getDrawingCache());
        setDrawingCacheEnabled(false);
        Log.e(TAG, "setBlurr: " + (System.currentTimeMillis() - start));

        isBlurr = blurr;
        if(isBlurr) {
            mBlurrType = IActions.IBLURR;
        } else {
            mBlurrType = IActions.IPAN;
        }
        isRestore = true;
        drawAntiPath.reset();
        drawPath.reset();
        invalidate();
    }

    public void setImageAvailableListneer(DrawingView.IOnImageAvailable listener){
        mListener = listener;
    }
    Bitmap mNewBitmap ;
    Bitmap mOriginalMask ;
    int originalheight,originalwidth;
    boolean	initiateDrawing = false;

    private void handleTranslate(MotionEvent event)
    {

        float x = event.getX();
        float y = event.getY();
        // Only ACTION_MOVE repositions the mask; other actions just redraw. onDraw shifts the
        // mask by 50 and then scales it, so the position is taken back through both to put the
        // mask's centre under the finger.
        if(event.getAction() == MotionEvent.ACTION_MOVE  ) {
            // For example, with x = 250, scale 2 and a mask width of 100: (250 − 50) / 2 − 50 =
            // 50, which onDraw draws from 50 + 2×50 = 150 to 350, centred on 250.
            touchX = (int) ((x - 50) / scaleFactor - mask.getWidth() / 2f);
            touchY = (int) ((y - 50) / scaleFactor - mask.getHeight() / 2f);

        }
        invalidate();
    }

    /**
     * Drags the view v itself: dx/dy keep the offset between the touch and v's position so that v
     * does not jump to the finger. Both steps are skipped during a pinch.
     */
    public boolean onTouchPan(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if(!scaleDetector.isInProgress()) {
                    touchDownX = event.getX();
                    touchDownY = event.getY();
                    dx = touchDownX - v.getX();
                    dy = touchDownY - v.getY();
                } break;
            case MotionEvent.ACTION_MOVE:
                if(!scaleDetector.isInProgress()) {
                    v.setX(event.getX()-dx);
                    v.setY(event.getY()-dy);
                }break;
        }
        invalidate();
        return true;
    }
    boolean isScaling = false;


    /**
     * Either branch leaves previousScaleFactor equal to scaleFactor, and each call ends in a
     * redraw.
     */
    public void update(){
       if(previousScaleFactor == 0) {
           previousScaleFactor = scaleFactor ;
       }
        if(scaleFactor != previousScaleFactor){
            previousScaleFactor = scaleFactor;
        }
        invalidate();
    }



    /**
     * Recycled bitmaps can no longer be drawn, and mNewBitmap and mOriginalMask can be the same
     * object as mask, so new bitmaps are needed before the view draws again.
     */
    public void resetOldBitmap(){
        if(mNewBitmap != null)
        mNewBitmap.recycle();
        if(mOrignalBitmap != null)
        mOrignalBitmap.recycle();
        if(mOriginalMask != null)
        mOriginalMask.recycle();
        if(mBurrBitmap != null)
        mBurrBitmap.recycle();
        if(canvasBitmap != null)
        canvasBitmap.recycle();

    }


    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Pinch ratios multiply: 1.5 followed by 1.6 gives 2.4, which is clamped to 2.
            scaleFactor *= detector.getScaleFactor();
            // Don't let the object get too large.
            scaleFactor = Math.min(scaleFactor, 2.f);
            update();
            return true;
        }
    }

    /**
     * Builds the drawing cache to get a bitmap of the view as currently drawn, then disables the
     * cache again, as setBlurr also does.
     */
    public Bitmap getCurrentCache(){
        setDrawingCacheEnabled(true);
        buildDrawingCache();
        Bitmap bitmap =  Bitmap.createBitmap(getDrawingCache());
        setDrawingCacheEnabled(false);
        return bitmap;
    }

    private void updateBitmapFromCanvas(int newW,int newH){
    }



    /**
     * Taps are consumed but change nothing.
     */
    private class TapsListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public void onLongPress(MotionEvent event) {
        }

        @Override
        public boolean onDoubleTap(MotionEvent event) {
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            return true;
        }
    }

    private class RotateListener extends RotateGestureDetector.SimpleOnRotateGestureListener {
        @Override
        public boolean onRotate(RotateGestureDetector detector) {
            // Rotation deltas accumulate in rotationDegree, and update triggers a redraw.
            rotationDegree += detector.getRotationDegreesDelta();
            update();
            return true;
        }
    }
    private class MoveListener extends MoveGestureDetector.SimpleOnMoveGestureListener {
        @Override
        public boolean onMove(MoveGestureDetector detector) {
            // Passes the detector's current event so handleTranslate can put the mask's centre
            // under the finger.
            handleTranslate(detector.getCurrentEvent());
            return true;
        }
    }

    /**
     * Codes stored in mBlurrType.
     */
    private interface IActions{
        int IBLURR = 0;
        int ICLEARBLURR = 1;
        int IPAN = 2;
    }



}

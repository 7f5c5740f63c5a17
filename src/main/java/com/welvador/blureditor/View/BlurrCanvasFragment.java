package com.welvador.blureditor.View;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvador.blureditor.DrawingView;
import com.welvador.blureditor.IBlurrController;
import com.welvador.blureditor.R;
import com.welvador.blureditor.Utils.Utils;
import com.welvador.blureditor.blurrprocessor.BlurrProcesser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

/**
 * Hosts the brush blur canvas: it fits the picture to the screen, gives the DrawingView the
 * picture and a blurred copy made through BlurrProcesser, shows the zoom preview while a finger
 * is down, and saves or shares the view's current cache.
 */
public class BlurrCanvasFragment extends Fragment implements IBlurrController, DrawingView.IOnImageAvailable {
    DrawingView mDrawingView;
    ImageView mZoomView;
    TextView mBlurrText;
    Bitmap mCurrentBitmap;
    BlurrProcesser mBlurrProcessor;
    int heightPx, widthPx;
    float mImageHeight, mImageWidth;
    /**
     * setBlurrOpacity rebuilds the blur only when the value differs from this. 24 matches the
     * radius of 25 used in the first setup.
     */
    int mIntialOpacity = 24;

    public BlurrCanvasFragment() {
        // Required empty public constructor
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_blurr_canvas, container, false);
        setupView(view);
        return view;
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void setupView(View view) {
        mDrawingView = view.findViewById(R.id.drawing_view);
        mZoomView = view.findViewById(R.id.zoom_view);
        mBlurrText = view.findViewById(R.id.blurr_text);
        // DrawingView calls its listener on every drawing touch, so it is set before any touch.
        mDrawingView.setImageAvailableListneer(this);
        // In pan mode DrawingView leaves the touch unconsumed, so the gesture reaches its parent.
        view.setOnTouchListener(new PanTouchListener());
        mCurrentBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.default_image);
        setupViewDimesion();
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void setupViewDimesion() {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        widthPx = size.x;
        heightPx = size.y;
        adjustCanvasBoundary();
    }

    /**
     * Sizes the view and the picture alike, as StickerBlurrFragment does: a tall picture fills the
     * height left after the status bar and the bars, a wide or square one the screen width. Then
     * the view gets the picture for clearing and a copy blurred at radius 25 for blurring.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void adjustCanvasBoundary() {
        float imageHeight;
        float imageWidth;
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mDrawingView.getLayoutParams();
        if (mCurrentBitmap.getHeight() > mCurrentBitmap.getWidth()) {
            imageHeight = heightPx - Utils.getStatusBarHeight(getContext()) - getResources().getDimension(R.dimen.icon_size) - getResources().getDimension(R.dimen.dimen_height_layout_sticker);
            imageWidth = ((float) mCurrentBitmap.getWidth() / (float) mCurrentBitmap.getHeight()) *
                    imageHeight;
        } else {
            imageWidth = widthPx;
            imageHeight = ((float) mCurrentBitmap.getHeight() / (float) mCurrentBitmap.getWidth()) *
                    imageWidth;
        }
        params.height = (int) imageHeight;
        params.width = (int) imageWidth;
        this.mImageHeight = imageHeight;
        this.mImageWidth = imageWidth;
        params.gravity = Gravity.CENTER;
        // Resized first, so the picture and its blurred copy both have the view's size.
        mCurrentBitmap = BlurrProcesser.getResizedBitmap(mCurrentBitmap, (int) imageWidth, (int) imageHeight);
        mDrawingView.setLayoutParams(params);
        mDrawingView.setCanvasBitmap(mCurrentBitmap);
        mDrawingView.setAntiDrawing(mCurrentBitmap);
        mBlurrProcessor = new BlurrProcesser(mCurrentBitmap, getContext());
        mBlurrProcessor.generateBlurredBitmap(25, (int) imageHeight, (int) imageWidth);
        mDrawingView.firstsetupdrawing(mBlurrProcessor.getmBlurredBitmap());
        mDrawingView.invalidate();
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void changeBitmap(Bitmap bitmap) {
        // Repeats the whole fit-and-blur setup, so it needs the view to exist already.
        mCurrentBitmap = bitmap;
        adjustCanvasBoundary();
    }

    @Override
    public void startBlurringImage() {
        mDrawingView.startBlurringImage();
    }

    @Override
    public void startClearingImage() {
        mDrawingView.startClearingImage();
    }

    @Override
    public void panImageAccrossCanvas() {
        mDrawingView.panImageAccrossCanvas();
    }

    @Override
    public void reverLastChange() {
        mDrawingView.reverLastChange();
    }

    @Override
    public void fitIntoScreen() {
        mDrawingView.fitIntoScreen();
    }

    @Override
    public void resetOldBitmap() {
        mDrawingView.resetOldBitmap();
    }

    @Override
    public void setBrushSize(int brushSize) {
        mDrawingView.updateBrushSize(brushSize);
    }

    @Override
    public void setOffset(int offset) {
        // The label is shown only while the offset slider is being dragged.
        mBlurrText.setVisibility(View.GONE);
        mDrawingView.setOffset(offset);
    }

    @Override
    public void resetImage() {
        mDrawingView.resetBlurr(mBlurrProcessor.getmOrginalBitmap());
    }

    @Override
    public void onStartAdjustBlurrOpacity() {
        mBlurrText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStartAdjustBrushOffeset() {
        mBlurrText.setVisibility(View.VISIBLE);
    }

    @Override
    public void adjustBrushOpacity(int progress) {
        // The slider can report progress before the view exists, so the label may still be null.
        if (mBlurrText != null)
            mBlurrText.setText(String.valueOf(progress));
    }

    @Override
    public void adjustBrushRadius(int progress) {
        if (mBlurrText != null)
            mBlurrText.setText(String.valueOf(progress));
    }

    @Override
    public void setBlurrOpacity(int opacity) {
        mBlurrText.setVisibility(View.GONE);

        if (mIntialOpacity != opacity) {
            mIntialOpacity = opacity;
            int blurr_radius = opacity;
            // Opacity maps to blur radius: 0 gives 1, 24 gives 25, 25 stays 25, and 30 stays 30.
            if (opacity <= 24)
                blurr_radius += 1;
            mBlurrProcessor.generateBlurredBitmap(blurr_radius, (int) mImageHeight, (int) mImageWidth);
            mDrawingView.firstsetupdrawing(mBlurrProcessor.getmBlurredBitmap());
            mDrawingView.invalidate();
        }
    }

    /**
     * Writes the current picture as JPEG into Utils.getAppDir() under the given name.
     */
    public void saveImage(String fileName) {
        storeImage(fileName);
    }

    @Override
    public void shareImage() {
        String imagePath = storeImage(new Random().nextInt(Integer.MAX_VALUE) + ".jpg");
        // storeImage returns null on failure, and nothing is shared in that case.
        if (imagePath != null) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + imagePath));
            shareIntent.setType("image/jpeg");
            startActivity(Intent.createChooser(shareIntent, "Share Image"));
        }
    }

    /**
     * fileName is taken as a file name inside Utils.getAppDir(); an existing file with that name
     * is overwritten. Returns the absolute path, or null if the encoding or an I/O operation
     * fails.
     */
    private String storeImage(String fileName) {
        Bitmap bitmap = mDrawingView.getCurrentCache();
        File mediaStorageDir = new File(Utils.getAppDir());
        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdirs();
        }
        File pictureFile = new File(mediaStorageDir, fileName);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(pictureFile);
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 85, fos))
                return null;
            fos.flush();
            fos.close();
            return pictureFile.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Closes the stream on the error paths too; after the close above this does nothing.
            try {
                if (fos != null)
                    fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public Bitmap getDrawingCache() {
        return mDrawingView.getCurrentCache();
    }

    @Override
    public void onStartTouch() {
        mZoomView.setVisibility(View.VISIBLE);
    }

    @Override
    public void updateZoomView(Bitmap bitmap) {
        mZoomView.setImageBitmap(bitmap);
    }

    @Override
    public void onEndTouch() {
        mZoomView.setVisibility(View.GONE);
    }

    @Override
    public void onTouch(MotionEvent event, int offset) {

    }

    @Override
    public void showDialogue(int dialogueId, int title, int message, int positiveText, int negativeText) {

    }

    @Override
    public void onBrushOffset() {

    }

    @Override
    public void importImageFromGalary() {

    }

    @Override
    public void saveImage() {

    }

    @Override
    public void toggleBorder(boolean borderVisible) {

    }

    /**
     * Gets the touches that DrawingView leaves unconsumed, which in pan mode are all of them, and
     * moves the view with the finger.
     */
    class PanTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            return mDrawingView.onTouchPan(event);
        }
    }
}

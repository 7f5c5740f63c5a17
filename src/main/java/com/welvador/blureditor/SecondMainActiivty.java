/*
 * Shows a picture in a drawing view, gives the view both the sharp picture and a blurred copy, and
 * lets the user swap the picture from the gallery or camera. onCreate decodes a bundled drawable,
 * reads the display size and passes the bitmap to adjustCanvasBoundary. A picked file takes the
 * same route through onPhotoReceived. adjustCanvasBoundary sizes the view to the image's aspect
 * ratio, resizes the bitmap to that box, and hands the view the sharp bitmap and a
 * RenderScript-blurred copy. The blur toggle and the reset button forward to the view, and the
 * view sends bitmaps back through updateZoomView for the preview image.
 */
package com.welvador.blureditor;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.welvador.blureditor.blurrprocessor.BlurrProcesser;
import com.welvador.blureditor.imagepicker.DefaultCallback;
import com.welvador.blureditor.imagepicker.EasyImage;

import java.io.File;
import java.util.List;

import pl.tajchert.nammu.Nammu;
import pl.tajchert.nammu.PermissionCallback;

public class SecondMainActiivty extends AppCompatActivity implements
        View.OnClickListener, DrawingView.IOnImageAvailable {

    private static final String TAG = "SecondMainActiivty";
    private ImageView mZoomView;
    private StickerView drawView;
    /**
     * Current sharp image. After adjustCanvasBoundary runs, it holds the copy resized to the
     * view's box, and reset hands this copy back to the view.
     */
    Bitmap mImageBitmap;
    /**
     * Box size from the last adjustCanvasBoundary. The blur step scales its input to this size.
     */
    private int originalheight;
    private int originalwidth;
    public Bitmap scaledBitmap;
    /**
     * Display size in pixels. It is read in onCreate before the first adjustCanvasBoundary, whose
     * wide-image branch uses widthPx.
     */
    int widthPx, heightPx;

    @Override
    @RequiresApi(android.os.Build.VERSION_CODES.JELLY_BEAN_MR1)
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second);

        mZoomView = findViewById(R.id.preivew);
        findViewById(R.id.galary_picker).setOnClickListener(this);
        findViewById(R.id.reset_image).setOnClickListener(this);

        // Starting image, replaced whenever a picture is picked.
        mImageBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.face_image);


        ToggleButton tgblur = findViewById(R.id.toggle_blurr);
        tgblur.setOnCheckedChangeListener(new BlurToggleListener());

        // Storage permission is asked at start. A refusal closes the activity through
        // PermissionResultCallback.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            Nammu.askForPermission(SecondMainActiivty.this, Manifest.permission.WRITE_EXTERNAL_STORAGE, new PermissionResultCallback());
        }

        // Picked and taken images are copied into an app folder in the public gallery, and only a
        // single pick is allowed.
        EasyImage.configuration(this)
                .setImagesFolderName("EasyImage sample")
                .setCopyTakenPhotosToPublicGalleryAppFolder(true)
                .setCopyPickedImagesToPublicGalleryAppFolder(true)
                .setAllowMultiplePickInGallery(false);



        drawView = findViewById(R.id.drawing);

        drawView.setImageAvailableListneer(this);
        // The display size must be known before adjustCanvasBoundary, because landscape images
        // fill the screen width.
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        widthPx = size.x;
        heightPx = size.y;
        adjustCanvasBoundary(mImageBitmap);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reset_image:
                resetBlurr();
                break;
            case R.id.galary_picker:
                openImagePicker();
                break;
        }

    }

    private void resetBlurr() {
        drawView.resetBlurr(mImageBitmap);
    }

    private void openImagePicker() {
        EasyImage.openChooserWithGallery(this, "Pick source", 0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Nammu.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    @RequiresApi(android.os.Build.VERSION_CODES.JELLY_BEAN)
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        EasyImage.handleActivityResult(requestCode, resultCode, data, this, new ImagePickerCallback());
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void onPhotoReceived(List<File> imageFiles) {
        // Only the first file is used, since multiple pick is turned off in the configuration.
        Bitmap imageBitmap = BitmapFactory.decodeFile(imageFiles.get(0).getPath());
        adjustCanvasBoundary(imageBitmap);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void adjustCanvasBoundary(Bitmap pImage) {
        mImageBitmap = pImage;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) drawView.getLayoutParams();
        int imageHeight = 0, imageWidth = 0;
        // Portrait images get a fixed height from the draw_height dimension and a width from the
        // aspect ratio. For example, 600x1200 with draw_height 800px gives aspect 0.5 and a box of
        // 400x800.
        if (mImageBitmap.getHeight() > mImageBitmap.getWidth()) {
            float aspect = (float) mImageBitmap.getWidth() / (float) mImageBitmap.getHeight();
            float drawHeight = getResources().getDimension(R.dimen.draw_height);
            imageHeight = (int) drawHeight;
            imageWidth = (int) (aspect * drawHeight);
        } else {
            // Landscape or square images fill the display width. For example, 1200x600 on a
            // 1080px-wide screen gives a height of 600/1200*1080 = 540.
            imageWidth = widthPx;
            imageHeight = (int) ((float) mImageBitmap.getHeight() / (float) mImageBitmap.getWidth() * imageWidth);
        }

        layoutParams.height = imageHeight;
        layoutParams.width = imageWidth;
        // Centers the resized view horizontally in its RelativeLayout parent.
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        // getResizedBitmap recycles its input, so pImage must not be used after this line;
        // mImageBitmap is reassigned to the resized copy.
        mImageBitmap = getResizedBitmap(mImageBitmap, imageWidth, imageHeight);

        drawView.setLayoutParams(layoutParams);
        // The bitmap's height is passed before its width, but the box size is passed as width and
        // then height.
        drawView.setCanvasBitmap(mImageBitmap, mImageBitmap.getHeight(), mImageBitmap.getWidth(), imageWidth, imageHeight);

        // The recorded box size drives the scaling in createBitmap_ScriptIntrinsicBlur, so it must
        // be set before the blur call below.
        originalheight = imageHeight;
        originalwidth = imageWidth;
        drawView.setAntiDrawing(mImageBitmap);
        scaledBitmap = Bitmap.createScaledBitmap(mImageBitmap, originalwidth, originalheight, true);
        // The view's firstsetupdrawing receives the blurred copy of the box-size image.
        drawView.firstsetupdrawing(createBitmap_ScriptIntrinsicBlur(scaledBitmap, 40));


    }

    /**
     * Blurs src with RenderScript's intrinsic Gaussian blur at radius 25, the largest the
     * intrinsic accepts. It scales src to the box in originalwidth and originalheight, builds dst
     * from that scaled bitmap, and runs the blur from an input allocation into an output
     * allocation. The output is then copied back into dst.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)

    public Bitmap createBitmap_ScriptIntrinsicBlur(Bitmap src, int radius) {

        Bitmap srcScalled = Bitmap.createScaledBitmap(src, Math.round(originalwidth * 1.0f),
                Math.round(originalheight * 1.0f), false);
        // dst is built from the scaled source so both allocations share one size and pixel format.
        Bitmap dst = Bitmap.createBitmap(srcScalled);
        RenderScript rs = RenderScript.create(getBaseContext());
        // U8_4 is four 8-bit channels per pixel, matching ARGB_8888 bitmaps.
        ScriptIntrinsicBlur theInstrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        Allocation tmpIn = Allocation.createFromBitmap(rs, srcScalled);
        Allocation tmpOut = Allocation.createFromBitmap(rs, dst);
        theInstrinsic.setRadius(25f);
        theInstrinsic.setInput(tmpIn);
        theInstrinsic.forEach(tmpOut);
        tmpOut.copyTo(dst);
        // The result is copied out, so the context and what was made on it are released.
        rs.destroy();
        return dst;
    }

    public Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight) {
        return BlurrProcesser.getResizedBitmap(bm, newWidth, newHeight);
    }


    /**
     * The drawing view's touch callbacks need no handling in this activity.
     */
    @Override
    public void onStartTouch() {

    }

    @Override
    public void onTouch(MotionEvent event, int offset) {

    }

    @Override
    public void onEndTouch() {

    }

    @Override
    public void updateZoomView(Bitmap pBitmap) {
        // The drawing view pushes bitmaps here for the preview ImageView.
        mZoomView.setImageBitmap(pBitmap);
    }


    /**
     * Receives EasyImage results. Errors show a toast, picks go to onPhotoReceived, and a camera
     * cancel deletes the photo file prepared for the capture.
     */
    class ImagePickerCallback extends DefaultCallback {
        @Override
        public void onImagePickerError(Exception e, EasyImage.ImageSource source, int type) {
            e.printStackTrace();
            Toast.makeText(SecondMainActiivty.this, "Unable to load image Please try Again", Toast.LENGTH_SHORT).show();
        }

        @Override
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
        public void onImagesPicked(@NonNull List<File> imageFiles, EasyImage.ImageSource source, int type) {
            onPhotoReceived(imageFiles);
        }

        @Override
        public void onCanceled(EasyImage.ImageSource source, int type) {
            Log.e(TAG, "onCanceled: ");
            if (source == EasyImage.ImageSource.CAMERA) {
                File photoFile = EasyImage.lastlyTakenButCanceledPhoto(SecondMainActiivty.this);
                if (photoFile != null) photoFile.delete();
            }
        }
    }


    /**
     * Forwards the toggle's checked state straight to the view as its blur mode.
     */
    class BlurToggleListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            drawView.setBlurr(isChecked);
        }
    }

    /**
     * Granting storage access needs no action, while refusing it closes the activity.
     */
    class PermissionResultCallback implements PermissionCallback {

        @Override
        public void permissionGranted() {
        }

        @Override
        public void permissionRefused() {
            finish();
        }
    }
}

/*
 * Shows an image on a StickerView canvas sized to fit the screen at the image's aspect ratio, with
 * a blurred copy made by BlurrProcesser, and saves or shares the result. onCreateView runs
 * setupView, then setupViewDimesion, then adjustCanvasBoundary. That last step resizes the bitmap,
 * builds a new processor and blurred bitmap, and hands both to the view. changeBitmap reruns that
 * last step for a new image. setBlurrOpacity rebuilds the blur at a new radius and resets the
 * view. Saving and sharing compress the view's current cache to JPEG, and mBlurrText shows the
 * slider value only while the opacity is being adjusted.
 */
package com.welvador.blureditor.View;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welvador.blureditor.IBlurrController;
import com.welvador.blureditor.R;
import com.welvador.blureditor.StickerView;
import com.welvador.blureditor.Utils.Utils;
import com.welvador.blureditor.blurrprocessor.BlurrProcesser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

public class StickerBlurrFragment extends Fragment implements IBlurrController, IBlurrController.IStckerController {
    private static final String TAG = "StickerBlurrFragment";
    StickerView mStickerViw;
    Bitmap mCurrentBitmap;
    BlurrProcesser mBlurrProcessor;
    /**
     * Screen size in pixels, filled by setupViewDimesion and read by adjustCanvasBoundary.
     */
    int heightPx, widthPx;
    /**
     * Unrounded canvas size from adjustCanvasBoundary, reused by setBlurrOpacity so a rebuilt blur
     * matches the canvas.
     */
    float mImageHeight, mImageWidth;
    TextView mBlurrText;
    /**
     * Last applied opacity; setBlurrOpacity skips all work when asked for this same value. The
     * first blur uses radius 25, which is what opacity 24 maps to (24 + 1).
     */
    int mIntialOpacity = 24;

    public StickerBlurrFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }



    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sticker_canvas, container, false);
        setupView(view);
        return view;
    }


    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void setupView(View view) {
        mStickerViw = view.findViewById(R.id.drawing_view);
        // The default image must be decoded before setupViewDimesion, because adjustCanvasBoundary
        // reads its width and height.
        mCurrentBitmap= BitmapFactory.decodeResource(getResources(), R.drawable.default_image);
        mBlurrText=view.findViewById(R.id.blurr_text);
        setupViewDimesion();
    }


    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void setupViewDimesion() {
        // Needs the hosting activity; this runs from onCreateView, while the fragment is attached.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        widthPx=size.x;
        heightPx=size.y;
        adjustCanvasBoundary();
    }


    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void adjustCanvasBoundary() {
        // The fields are updated only at the end, once both sizes are known.
        float imageHeight;
        float imageWidth;
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mStickerViw.getLayoutParams();
        // An image taller than wide fills the height left after the status bar, icon size and
        // sticker layout height, and its width follows the ratio: a 600x900 bitmap with 1500px
        // available gets width 600/900*1500 = 1000. Otherwise, square images included, the width
        // is the full screen width: a 1200x800 bitmap on a 1080px screen gets height 800/1200*1080
        // = 720.
        if (mCurrentBitmap.getHeight() > mCurrentBitmap.getWidth()) {
            imageHeight = heightPx - Utils.getStatusBarHeight(getContext()) - getResources().getDimension(R.dimen.icon_size) - getResources().getDimension(R.dimen.dimen_height_layout_sticker);
            imageWidth = ((float) mCurrentBitmap.getWidth() / (float) mCurrentBitmap.getHeight()) *
                    imageHeight;

        } else {
            imageWidth = widthPx;
            imageHeight = ((float) mCurrentBitmap.getHeight() / (float) mCurrentBitmap.getWidth()) *
                    imageWidth;
        }
        // Layout params take the sizes truncated to int, while the float values are kept in the
        // fields.
        params.height = (int) imageHeight;
        params.width = (int) imageWidth;
        this.mImageHeight = imageHeight;
        this.mImageWidth = imageWidth;
        params.gravity = Gravity.CENTER;
        // The bitmap field is replaced by a copy resized to the canvas, so everything after this
        // sees pixels matching the view size.
        mCurrentBitmap = BlurrProcesser.getResizedBitmap(mCurrentBitmap, (int) imageWidth, (int) imageHeight);
        mStickerViw.setLayoutParams(params);
        mStickerViw.invalidate();
        // The bitmap's own size goes in as height then width, and the canvas size as width then
        // height.
        mStickerViw.setCanvasBitmap(mCurrentBitmap, mCurrentBitmap.getHeight(), mCurrentBitmap.getWidth(),
                (int)imageWidth,(int)imageHeight);
        mStickerViw.setAntiDrawing(mCurrentBitmap);
        // A new processor is built on every call, so after changeBitmap the field refers only to
        // the processor for the new image.
        mBlurrProcessor=new BlurrProcesser(mCurrentBitmap,getContext());
        // generateBlurredBitmap takes the radius, then height, then width; the blurred bitmap must
        // exist before firstsetupdrawing reads it.
        mBlurrProcessor.generateBlurredBitmap(25,(int)imageHeight,(int)imageWidth);
        mStickerViw.firstsetupdrawing(mBlurrProcessor.getmBlurredBitmap());
        mStickerViw.setBlurrProcessor(mBlurrProcessor);


    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void importImageFromGalary() {

    }

    @Override
    public void setOffset(int offset) {

    }

    @Override
    public void setBrushSize(int brushSize) {

    }

    @Override
    public void reverLastChange() {

    }

    @Override
    public void panImageAccrossCanvas() {

    }

    @Override
    public void fitIntoScreen() {

    }

    @Override
    public void shareImage() {
        // A null path from storeImage means saving failed, and shareImageAccross then does
        // nothing.
        String imagePath = storeImage();
        shareImageAccross(imagePath);
    }

    private void shareImageAccross(String imagePath) {
        if (imagePath != null) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + imagePath));
            shareIntent.setType("image/jpeg");
            startActivity(Intent.createChooser(shareIntent, "Share Image"));
        }

    }

    @Override
    public void resetImage() {
        // The view is reset using the processor's original bitmap.
        mStickerViw.resetBlurr(mBlurrProcessor.getmOrginalBitmap());
    }

    @Override
    public void saveImage() {
        storeImage();
    }

    /**
     * Writes under a caller-chosen name in Utils.getAppDir() rather than a random name under
     * external storage.
     */
    public void saveImage(String filePath) {
        storeImage(filePath);
    }

    /**
     * filePath is taken as a file name inside Utils.getAppDir(), and an existing file with that
     * name is overwritten. This returns the absolute path, or null if the encoding or an I/O
     * operation fails, and shows no toast.
     */
    private String storeImage(String filePath) {
        // The image is whatever the view's cache holds at the time of the call.
        Bitmap bitmap = mStickerViw.getCurrentCache();
        File mediaStorageDir = new File(Utils.getAppDir());
        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdirs();
        }
        File pictureFile = new File(mediaStorageDir, filePath);

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(pictureFile);
            try {
                // JPEG at quality 85; if compress reports failure, null is returned before the
                // flush.
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 85, fos))
                    return null;
                fos.flush();
                fos.close();

                return pictureFile.getAbsolutePath();

            } catch (FileNotFoundException e) {

                e.printStackTrace();
                return null;
            } catch (IOException e) {

                e.printStackTrace();
                return null;
            } finally {
                // Closes the stream on the error paths too; after the close above this does
                // nothing.
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }


    }
    private String storeImage() {
        Bitmap bitmap = mStickerViw.getCurrentCache();
        // The random int and the constant are added as ints before the string is built, so the sum
        // can wrap and be negative. The same name can come up again, and an existing file with
        // that name is overwritten.
        String filename = new Random().nextInt()
                + 2131427371 + ".jpg";
        // A fixed folder under the root of external storage, created with any missing parent
        // folders.
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Fantastic DSLR Blur");
        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdirs();
        }
        File pictureFile = new File(mediaStorageDir, filename);

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(pictureFile);
            try {
                // The success toast appears only when compress returns true; otherwise null is
                // returned and nothing is shared.
                if (bitmap.compress(Bitmap.CompressFormat.JPEG, 85, fos))
                    Toast.makeText(getContext(), "Image Successfully save in " + pictureFile.getAbsolutePath(), Toast.LENGTH_SHORT).show();
                else
                    return null;

                fos.flush();
                fos.close();

                return pictureFile.getAbsolutePath();

            } catch (FileNotFoundException e) {

                e.printStackTrace();
                return null;
            } catch (IOException e) {

                e.printStackTrace();
                return null;
            } catch (Exception e) {
                Toast.makeText(getContext(), "Sorry Couldnt Save your File", Toast.LENGTH_SHORT).show();

                return null;
            } finally {
                // Closes the stream on the error paths too; after the close above this does
                // nothing.
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            Toast.makeText(getContext(), "Sorry Couldnt Save your File", Toast.LENGTH_SHORT).show();

            return null;
        }


    }

    @Override
    public void startClearingImage() {

    }

    @Override
    public void showDialogue(int dialogueId, int title, int message, int positiveText, int negativeText) {

    }

    @Override
    public void startBlurringImage() {

    }

    @Override
    public void onBrushOffset() {

    }

    @Override
    public void onStartAdjustBlurrOpacity() {
        // The value stays visible while the slider moves; setBlurrOpacity hides it again.
        mBlurrText.setVisibility(View.VISIBLE);

    }

    @Override
    public void onStartAdjustBrushOffeset() {

    }

    @Override
    public void onStickerRemove() {

    }

    @Override
    public void adjustBrushOpacity(int progress) {
        // mBlurrText is only assigned in setupView, hence the null check.
        if(mBlurrText!=null)
        mBlurrText.setText(String.valueOf(progress));
    }

    @Override
    public void adjustBrushRadius(int progress) {

    }

    @Override
    public void toggleBorder(boolean borderVisible) {
        mStickerViw.toggleBorder(borderVisible);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public void setBlurrOpacity(int opacity) {
        mBlurrText.setVisibility(View.GONE);

        // Only a changed value rebuilds the blur. Values of 24 or less get one added to form the
        // radius, and larger values are used as is: opacity 10 gives radius 11, 24 and 25 both
        // give 25, and 30 gives 30.
        if(mIntialOpacity!=opacity){
            mIntialOpacity=opacity;
            int blurr_radius=opacity;
            if(opacity<=24)
                blurr_radius+=1;
            mBlurrProcessor.generateBlurredBitmap(blurr_radius,(int)mImageHeight,(int)mImageWidth);
            // The canvas bitmap is replaced by the new blurred bitmap, and resetImage then resets
            // the view with the processor's original image.
            mStickerViw.setCanvasBitmap(mBlurrProcessor.getmBlurredBitmap(),mBlurrProcessor.getmBlurredBitmap().getHeight(), mBlurrProcessor.getmBlurredBitmap().getWidth(),
                    (int)mImageWidth,(int)mImageHeight);
            mStickerViw.firstsetupdrawing(mBlurrProcessor.getmBlurredBitmap());
            mStickerViw.setBlurrProcessor(mBlurrProcessor);
            resetImage();

        }
    }

    @Override
    public void resetOldBitmap() {

    }

    @Override
    public void onDestroyView() {
        Log.e(TAG, "onDestroyView: ");
        // The view drops its old bitmap before the fragment's view is torn down.
        mStickerViw.resetOldBitmap();
        super.onDestroyView();



    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void changeBitmap(Bitmap bitmap) {
        // Only valid after onCreateView, since the view and screen size are set there; the new
        // bitmap goes through the same resize and blur as the default image.
        mCurrentBitmap=bitmap;
        adjustCanvasBoundary();
    }

    @Override
    public void onStickerSelect(int stickerId,int maskId,int type) {
        mStickerViw.onStickerSelect(stickerId,maskId,type);
    }

    public Bitmap getDrawingCache(){
         // The same cache that storeImage compresses.
         return mStickerViw.getCurrentCache();
    }
}

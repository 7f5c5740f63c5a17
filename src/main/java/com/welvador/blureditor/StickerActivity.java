/*
 * Hosts the sticker-blur editor. A controller fragment and a canvas fragment fill two containers,
 * and this activity relays the controller's calls to the canvas through the IBlurrController
 * interfaces. Setup runs only when Utils reports a network connection; otherwise only a toast is
 * shown and the fragments are never added. Picked images arrive through EasyImage and reach the
 * canvas via onPhotoReceived. The shared type field records which dialog is awaiting an answer, so
 * the dialog callbacks know whether to save, forward to the controller, or finish. Saving writes a
 * timestamped file, slides in the save screen and shows an interstitial ad, and the share methods
 * send that file.
 */
package com.welvador.blureditor;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.welvador.blureditor.Utils.DialogUtility;
import com.welvador.blureditor.Utils.Utils;
import com.welvador.blureditor.View.DZStickerControllerFragment;
import com.welvador.blureditor.View.SaveImageFragment;
import com.welvador.blureditor.View.StickerBlurrFragment;
import com.welvador.blureditor.imagepicker.DefaultCallback;
import com.welvador.blureditor.imagepicker.EasyImage;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import pl.tajchert.nammu.Nammu;
import pl.tajchert.nammu.PermissionCallback;

public class StickerActivity extends AppCompatActivity
        implements View.OnClickListener, IBlurrController.IStckerController, IBlurrController, DialogUtility.IOnAlertBoxClickCallback, IBlurrController.ISaveController {

    private static final String TAG = "StickerActivity";
    StickerBlurrFragment mCanvasFragment;
    DZStickerControllerFragment mControllerFragment;
    /**
     * Name of the file that the share methods send, resolved against Utils.getAppDir(). It starts
     * as a default name, becomes "DSLR_" plus the base name on a pick, and becomes a timestamp
     * name on save.
     */
    String mFilePath = "default_image.jpg";
    /**
     * Id of the dialog awaiting an answer, and 0 when none is open. saveImage sets 1, and other
     * ids come through showDialogue. onPositiveClicked acts on 1 and 3, onNegativeClicked acts on
     * 3 and 4, and both reset the field to 0.
     */
    int type = 0;
    /**
     * Non-null only while the save screen is shown. onBackPressed checks it so that back closes
     * that screen first.
     */
    SaveImageFragment mSavedFragment;
    Utils util;

    AdRequest adRequest;
    private InterstitialAd mInterstitialAd;

    @Override
    @RequiresApi(android.os.Build.VERSION_CODES.JELLY_BEAN_MR1)
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker);
        util = new Utils();
        // Without a connection, no fragments, permission request, picker configuration or ads are
        // set up.
        if (util.isConnectingToInternet(this)) {
            addfragmentTotheLayout();

            // Nammu is initialised only when the permission is missing, just before the request is
            // made.
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                Nammu.init(this);
                Nammu.askForPermission(StickerActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE, new StickerPermissionCallback());
            }

            EasyImage.configuration(this)
                    .setImagesFolderName("EasyImage sample")
                    .setCopyTakenPhotosToPublicGalleryAppFolder(true)
                    .setCopyPickedImagesToPublicGalleryAppFolder(true)
                    .setAllowMultiplePickInGallery(false);


            // The interstitial starts loading here so that it may be ready by the time a save
            // completes.
            MobileAds.initialize(this, getResources().getString(R.string.admob_banner_unit_id));
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(getString(R.string.admob_interstitial_unit_id));
            adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build();
            mInterstitialAd.loadAd(adRequest);
        } else {
            Toast.makeText(this, "Please connect to internet", Toast.LENGTH_SHORT).show();
        }
    }

    private void showInterstitial() {
        // The ad is shown only if loading has finished; otherwise this chance is skipped and no
        // new load starts.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();

        }
    }


    /**
     * Both transactions use replace, so running this again swaps in fresh fragments rather than
     * stacking them in the containers.
     */
    private void addfragmentTotheLayout() {
        mControllerFragment = new DZStickerControllerFragment();
        FragmentTransaction controllerTransaction = getSupportFragmentManager().beginTransaction();
        controllerTransaction.replace(R.id.controller_layout, mControllerFragment);
        controllerTransaction.commit();

        mCanvasFragment = new StickerBlurrFragment();
        FragmentTransaction canvasTransaction = getSupportFragmentManager().beginTransaction();
        canvasTransaction.replace(R.id.blurr_layout, mCanvasFragment);
        canvasTransaction.commit();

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
        mCanvasFragment.resetImage();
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

        // EasyImage picks out its own results and reports them through StickerImagePickerCallback.
        EasyImage.handleActivityResult(requestCode, resultCode, data, this, new StickerImagePickerCallback());
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void onPhotoReceived(List<File> imageFiles) {

        try {
            // Only the first picked file is used, and the canvas drops its old bitmap before the
            // new file is decoded.
            mFilePath = imageFiles.get(0).getPath();
            if (mFilePath != null) {
                mCanvasFragment.resetOldBitmap();
            }
            if (mFilePath != null) {
                mCanvasFragment.resetOldBitmap();
            }
            // The decoded bitmap passes through Utils.modifyOrientation with the file's path. That
            // call can throw IOException, which is caught below together with OutOfMemoryError
            // from decoding.
            Bitmap imageBitmap = Utils.modifyOrientation(BitmapFactory.decodeFile(mFilePath), mFilePath);
            // If the result is null, the canvas is left unchanged and mFilePath keeps the full
            // picked path.
            if (imageBitmap != null) {
                // The name is "DSLR_" plus the picked file's base name, e.g.
                // ".../Pictures/img1.jpg" becomes "DSLR_img1.jpg"; saving replaces it with the
                // saved file's name.
                mFilePath = "DSLR_" + mFilePath.substring(mFilePath.lastIndexOf("/") + 1);
                mCanvasFragment.changeBitmap(imageBitmap);
            }
        } catch (OutOfMemoryError | IOException e) {
            // On failure, mFilePath keeps the picked file's full path because the rename step is
            // never reached.
            Toast.makeText(this, "unable to load image Please try Again", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * This empty method and the other empty controller callbacks below have no work in this
     * activity.
     */
    @Override
    public void startBlurringImage() {

    }

    @Override
    public void startClearingImage() {

    }

    /**
     * The sticker choice goes straight to the canvas. The adapter sends type 0 for a newly chosen
     * sticker and flips it between 0 and 1 on repeated taps of the same one.
     */
    @Override
    public void onStickerSelect(int stickerId, int maskId, int type) {
        mCanvasFragment.onStickerSelect(stickerId, maskId, type);
    }

    @Override
    public void shareImage() {
        mCanvasFragment.shareImage();
    }

    @Override
    public void onStickerRemove() {

    }

    @Override
    public void saveImage() {
        // Type 1 marks the confirm dialog as the save prompt, which onPositiveClicked reads.
        type = 1;
        DialogUtility.showAlertBox(this, R.string.confirm_title, R.string.confirm_message, android.R.string.yes, android.R.string.no);
    }

    @Override
    public void onBrushOffset() {

    }

    @Override
    public void onHomePressed() {

    }

    @Override
    public void onBackPressed() {
        // Back first closes an open save screen, and only when no save screen is shown does the
        // activity handle back itself.
        if (mSavedFragment != null) {
            onSaveBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void fitIntoScreen() {

    }

    @Override
    public void panImageAccrossCanvas() {

    }

    @Override
    public void importImageFromGalary() {
        openImagePicker();
    }

    @Override
    public void reverLastChange() {

    }

    @Override
    public void onStartAdjustBrushOffeset() {

    }

    @Override
    public void setOffset(int offset) {

    }

    @Override
    public void setBrushSize(int brushSize) {

    }

    @Override
    public void onStartAdjustBlurrOpacity() {
        mCanvasFragment.onStartAdjustBlurrOpacity();
    }

    @Override
    public void adjustBrushRadius(int offsetRadius) {

    }

    @Override
    public void adjustBrushOpacity(int brushOpacity) {
        mCanvasFragment.adjustBrushOpacity(brushOpacity);
    }

    @Override
    public void toggleBorder(boolean borderVisible) {
        mCanvasFragment.toggleBorder(borderVisible);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void setBlurrOpacity(int opacity) {
        mCanvasFragment.setBlurrOpacity(opacity);
    }

    @Override
    public void showDialogue(int dialogueId, int title, int message, int positiveText, int negativeText) {
        // Records dialogueId so the shared dialog callbacks know where to route the answer.
        this.type = dialogueId;
        DialogUtility.showAlertBox(StickerActivity.this, title, message, positiveText, negativeText);
    }

    @Override
    public void onPositiveClicked() {
        // Dialogs with type 3 belong to the controller fragment and are answered there.
        if (type == 3) {
            mControllerFragment.onPositiveClicked();
        } else if (type == 1) {
            // The name is a timestamp to the second, so two saves within the same second get the
            // same name. The save screen's shares send this file.
            String date = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            mFilePath = date + ".jpg";
            mCanvasFragment.saveImage(mFilePath);
            // The save screen is added into save_layout after that container is made visible, and
            // onSaveBackPressed reverses both steps.
            mSavedFragment = new SaveImageFragment();
            findViewById(R.id.save_layout).setVisibility(View.VISIBLE);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.slide_in, R.anim.slide_out);
            transaction.add(R.id.save_layout, mSavedFragment);
            transaction.commit();
            // The interstitial is shown only after the save, and only if it has finished loading.
            showInterstitial();

        }
        // Cleared so that a later answer isn't mistaken for one to this dialog.
        type = 0;
    }

    @Override
    public void onNegativeClicked() {
        if (type == 3) {
            mControllerFragment.onNegativeClicked();

        }
        // Type 4 closes the activity on a negative answer. A positive answer to it only clears
        // type.
        if (type == 4) {
            finish();
        }

        type = 0;
    }

    @Override
    public Bitmap getDrawingCache() {
        return mCanvasFragment.getDrawingCache();
    }

    @Override
    public void resetImage() {

    }

    @Override
    public void resetOldBitmap() {

    }

    @Override
    public void onSaveBackPressed() {
        // Hides the container and removes the fragment. Nulling mSavedFragment returns the back
        // button to its normal behaviour.
        findViewById(R.id.save_layout).setVisibility(View.GONE);
        getSupportFragmentManager().beginTransaction().remove(mSavedFragment).commit();
        mSavedFragment = null;
    }

    @Override
    public void onShareImage() {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("image/*");
        Log.e(TAG, "onShareImage: " + Utils.getAppDir() + File.separator + mFilePath);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_text) + "https://play.google.com/store/apps/details?id=" + getPackageName());
        sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + Utils.getAppDir() + File.separator + mFilePath));
        startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.share_using)));

    }

    @Override
    public void onShareImage(String appPackageName) {
        final PackageManager pm = getPackageManager();

        try {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("image/*");
            // getPackageInfo throws NameNotFoundException when the target app isn't installed,
            // which skips the share and shows a toast instead.
            pm.getPackageInfo(appPackageName, 0);


            sharingIntent.setPackage(appPackageName);
            sharingIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.parse("file://" + Utils.getAppDir() + File.separator + mFilePath));
            sharingIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_text) + "https://play.google.com/store/apps/details?id=" + getPackageName());
            // setPackage already limits the intent to the one app, but it is still wrapped in a
            // chooser.
            startActivity(Intent.createChooser(sharingIntent, "Share with"));
        } catch (PackageManager.NameNotFoundException e) {
            Toast.makeText(this, "Application not Installed", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Receives EasyImage results. Errors show a toast and picks go to onPhotoReceived.
     */
    class StickerImagePickerCallback extends DefaultCallback {
        @Override
        public void onImagePickerError(Exception e, EasyImage.ImageSource source, int type) {
            e.printStackTrace();
            Toast.makeText(StickerActivity.this, "unable to load image Please try Again", Toast.LENGTH_SHORT).show();
        }

        @Override
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
        public void onImagesPicked(@NonNull List<File> imageFiles, EasyImage.ImageSource source, int type) {
            onPhotoReceived(imageFiles);
        }

        @Override
        public void onCanceled(EasyImage.ImageSource source, int type) {
            // On a camera cancel, the file prepared for the capture is deleted.
            if (source == EasyImage.ImageSource.CAMERA) {
                File photoFile = EasyImage.lastlyTakenButCanceledPhoto(StickerActivity.this);
                if (photoFile != null) photoFile.delete();
            }
        }
    }

    /**
     * Granting storage access needs no action, while refusing it closes the activity.
     */
    class StickerPermissionCallback implements PermissionCallback {

        @Override
        public void permissionGranted() {
        }

        @Override
        public void permissionRefused() {
            finish();
        }
    }


}

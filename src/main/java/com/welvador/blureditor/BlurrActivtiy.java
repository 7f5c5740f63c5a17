/*
 * Hosts the blur editor screen: it places a controller fragment and a canvas fragment and passes
 * the controller's commands (blur, clear, pan, undo, brush size, opacity, offset) on to the
 * canvas. Picked images come back through EasyImage's activity-result handling and are loaded into
 * the canvas, while saving and sharing use the file name held in mFilePath. Every confirmation
 * dialog goes through DialogUtility, and the type field records which dialog is open so the shared
 * positive and negative callbacks know what to do. A save brings up a sliding save screen, which a
 * back press dismisses first.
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
import android.support.v7.widget.AppCompatCheckBox;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.welvador.blureditor.Utils.DialogUtility;
import com.welvador.blureditor.Utils.PreferenceManager;
import com.welvador.blureditor.Utils.Utils;
import com.welvador.blureditor.View.BlurrCanvasFragment;
import com.welvador.blureditor.View.BlurrControllerFragment;
import com.welvador.blureditor.View.SaveImageFragment;
import com.welvador.blureditor.imagepicker.DefaultCallback;
import com.welvador.blureditor.imagepicker.EasyImage;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import pl.tajchert.nammu.Nammu;
import pl.tajchert.nammu.PermissionCallback;

public class BlurrActivtiy extends AppCompatActivity implements View.OnClickListener, IBlurrController, DialogUtility.IOnAlertBoxClickCallback, IBlurrController.ISaveController
{
    private static final String TAG = "BlurrActivtiy";
    BlurrControllerFragment mControllerFragment;
    BlurrCanvasFragment mCanvasFragment;
    AppCompatCheckBox mCheckBox;
    Utils util;
    private InterstitialAd mInterstitialAd;
    /**
     * Both share methods join this file name to Utils.getAppDir(). It starts as this default, gets
     * a prefixed name after a pick and a timestamped name after a save.
     */
    String mFilePath="default_image.jpg";
    AdRequest adRequest;
    SaveImageFragment mSavedFragment;
    /**
     * Records which confirmation dialog is open: 1 save, 2 reset, 3 a dialog raised for the
     * controller fragment, 4 the home prompt, 0 none. The dialog callbacks read it and then set it
     * back to 0.
     */
    int type=0;

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blurr);
         util=new Utils();
        // Everything below, including the fragments, the ad and the listeners, is set up only when
        // a connection is found; otherwise the only thing that happens is the toast.
        if(util.isConnectingToInternet(this))
        {

            // The tutorial overlay stays visible unless the stored preference says not to show it,
            // and its okay button hides it for this session.
            if(!PreferenceManager.getInstance(this).shouldShow())
                findViewById(R.id.tutorial_layout).setVisibility(View.GONE);

            addfragmentTotheLayout();
            // Storage permission is requested only when it isn't already granted. A refusal
            // finishes the activity through NammuPermissionCallback, and the system's answer
            // reaches Nammu through onRequestPermissionsResult.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                Nammu.init(this);

                Nammu.askForPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, new NammuPermissionCallback());

            }

            EasyImage.configuration(this)
                    .setImagesFolderName("EasyImage sample")
                    .setCopyTakenPhotosToPublicGalleryAppFolder(true)
                    .setCopyPickedImagesToPublicGalleryAppFolder(true)
                    .setAllowMultiplePickInGallery(false);
            MobileAds.initialize(this, getResources().getString(R.string.admob_banner_unit_id));
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(getString(R.string.admob_interstitial_unit_id));
            // The interstitial is loaded once, here, with one test device registered on the
            // request; showInterstitial never reloads it.
            adRequest=new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build();
            mInterstitialAd.loadAd(adRequest);
            findViewById(R.id.okay).setOnClickListener(this);
            mCheckBox=findViewById(R.id.checkbox_icon);
            mCheckBox.setOnCheckedChangeListener(new DontShowAgainListener());
        }else
            Toast.makeText(this,"Please connect to internet",Toast.LENGTH_SHORT).show();

    }

    /**
     * Does nothing if the ad hasn't finished loading, so a save never waits for an ad.
     */
    private void showInterstitial() {
        // Show the ad if it's ready.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }
    /**
     * Each fragment gets its own transaction, and commit only schedules it, so the fragments are
     * attached after this method returns.
     */
    private void addfragmentTotheLayout() {
        mControllerFragment=new BlurrControllerFragment();
        FragmentTransaction controllerTransaction=getSupportFragmentManager().beginTransaction();
        controllerTransaction.replace(R.id.controller_layout, mControllerFragment);
        controllerTransaction.commit();

        mCanvasFragment=new BlurrCanvasFragment();
        FragmentTransaction canvasTransaction=getSupportFragmentManager().beginTransaction();
        canvasTransaction.replace(R.id.blurr_layout, mCanvasFragment);
        canvasTransaction.commit();
    }

    @Override
    public Bitmap getDrawingCache()
    {
        return mCanvasFragment.getDrawingCache();
    }

    @Override
    public void onSaveBackPressed()
    {
        findViewById(R.id.save_layout).setVisibility(View.GONE);
        // Removing the fragment and clearing mSavedFragment is how onBackPressed knows that no
        // save screen is open.
        getSupportFragmentManager().beginTransaction().remove(mSavedFragment).commit();
        mSavedFragment=null;
    }

    @Override
    public void onBackPressed()
    {
        if(mSavedFragment!=null)
            onSaveBackPressed();
        else
            super.onBackPressed();
    }

    @Override
    public void toggleBorder(boolean isOn)
    {

    }

    @Override
    public void onShareImage()
    {

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        Log.e(TAG, "onShareImage: "+ Utils.getAppDir()+File.separator+mFilePath );
        shareIntent.putExtra(Intent.EXTRA_TEXT,getResources().getString(R.string.share_text)+"https://play.google.com/store/apps/details?id="+getPackageName());
        shareIntent.putExtra(Intent.EXTRA_STREAM,  Uri.parse("file://"+Utils.getAppDir()+File.separator+mFilePath));
        startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_using)));
    }

    @Override
    public void onHomePressed()
    {
        type=4;
        // Sets type 4: answering no finishes the activity, and answering yes only closes the
        // dialog.
        DialogUtility.showAlertBox(this,R.string.love,R.string.love_message, android.R.string.yes, android.R.string.no);

    }

    @Override
    public void onShareImage(String packageName)
    {
        PackageManager pm = getPackageManager();
        try
        {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            // getPackageInfo throws NameNotFoundException if the target app isn't installed, which
            // skips the share and shows a toast; setPackage limits the chooser to that app.
            pm.getPackageInfo(packageName, 0);

            shareIntent.setPackage(packageName);

            shareIntent.putExtra(Intent.EXTRA_STREAM,  Uri.parse("file://"+Utils.getAppDir()+File.separator+mFilePath));

            shareIntent.putExtra(Intent.EXTRA_TEXT,getResources().getString(R.string.share_text)+"https://play.google.com/store/apps/details?id="+getPackageName());
            shareIntent.setPackage(packageName);
            startActivity(Intent.createChooser(shareIntent,"Share with"));
        } catch (PackageManager.NameNotFoundException e)
        {
            Toast.makeText(this,"Application not Installed",Toast.LENGTH_SHORT).show();
        }


    }

    @Override
    public void onClick(View view)
    {

        switch (view.getId())
        {
            case R.id.galary_picker:
                openImagePicker();
                break;
            case R.id.reset_image:
                resetBlurr();
                break;

            case R.id.okay:
                findViewById(R.id.tutorial_layout).setVisibility(View.GONE);
                break;
        }
    }



    private void resetBlurr()
    {
        DialogUtility.showAlertBox(this,R.string.reset_image,R.string.reset_title, android.R.string.yes, android.R.string.no);

    }

    private void openImagePicker() {
        // The chooser's result comes back through onActivityResult and then EasyImageCallback.
        EasyImage.openChooserWithGallery(this, "Pick source", 0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Nammu.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands the result to EasyImage, which reports picks, errors or cancellation through
        // EasyImageCallback.
        EasyImage.handleActivityResult(requestCode, resultCode, data, this, new EasyImageCallback());
    }
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void onPhotoReceived(List<File> imageFile)
    {

        try {

            // The canvas is switched to clearing and its old bitmap reset before the new image is
            // decoded. Only the first file is used, since multiple picks are turned off in
            // onCreate.
            mCanvasFragment.startClearingImage();
            mFilePath = imageFile.get(0).getPath();
            if(mFilePath!=null)
            {
                mCanvasFragment.resetOldBitmap();
            }
            // decodeFile with no options decodes the image at full size, and
            // Utils.modifyOrientation corrects its rotation; an OutOfMemoryError from a large
            // image is caught below and reported as a toast.
            Bitmap bitmap= Utils.modifyOrientation(BitmapFactory.decodeFile(mFilePath),mFilePath);
            if(bitmap!=null){

                // Only the file name is kept, with a prefix. For example, ".../IMG_1.jpg" becomes
                // "DSLR_IMG_1.jpg". If decoding gives null, mFilePath keeps the full picked path.
                // Saving replaces it with the saved file's name, which sharing looks for under
                // Utils.getAppDir().
                mFilePath="DSLR_"+mFilePath.substring(mFilePath.lastIndexOf("/")+1);

                mCanvasFragment.changeBitmap(bitmap);
            }

        } catch (IOException | OutOfMemoryError ex) {
            Toast.makeText(this,"Unable to load image Please try Again",Toast.LENGTH_SHORT).show();
        }
    }




    @Override
    public void shareImage() {

        mCanvasFragment.shareImage();
    }

    @Override
    public void resetImage() {
        // Marks the dialog as a reset, so answering yes calls mCanvasFragment.resetImage.
        type=2;
        resetBlurr();
    }

    @Override
    public void saveImage() {
     // Marks the dialog as a save; answering yes then writes the file and opens the save screen in
     // onPositiveClicked.
     type=1;
        DialogUtility.showAlertBox(this,R.string.confirm_title,R.string.confirm_message, android.R.string.yes, android.R.string.no);

    }

    @Override
    public void startBlurringImage() {

        // This method and the controller methods after it pass the command straight to the canvas
        // fragment, and the activity keeps no editing state of its own.
        mCanvasFragment.startBlurringImage();
    }

    @Override
    public void startClearingImage() {
        mCanvasFragment.startClearingImage();
    }

    @Override
    public void panImageAccrossCanvas() {
        mCanvasFragment.panImageAccrossCanvas();
    }

    @Override
    public void reverLastChange() {
        mCanvasFragment.reverLastChange();
    }

    @Override
    public void fitIntoScreen() {

        mCanvasFragment.fitIntoScreen();
    }

    @Override
    public void importImageFromGalary() {
        openImagePicker();
    }

    @Override
    public void onStartAdjustBrushOffeset() {
        mCanvasFragment.onStartAdjustBrushOffeset();
    }

    @Override
    public void onStartAdjustBlurrOpacity() {
        mCanvasFragment.onStartAdjustBlurrOpacity();
    }

    @Override
    public void adjustBrushRadius(int offest) {
        mCanvasFragment.adjustBrushRadius(offest);
    }

    @Override
    public void adjustBrushOpacity(int progress) {
        mCanvasFragment.adjustBrushOpacity(progress);
    }
    @Override
    public void setOffset(int progress) {
        mCanvasFragment.setOffset(progress);
    }

    @Override
    public void setBrushSize(int progress) {
        mCanvasFragment.setBrushSize(progress);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public void setBlurrOpacity(int opacity) {

        mCanvasFragment.setBlurrOpacity(opacity);
    }

    @Override
    public void showDialogue(int dialogueId, int title, int message, int positive, int negative)
    {
    // Storing the caller's id lets onPositiveClicked and onNegativeClicked route the answer, and
    // an id of 3 sends both answers back to the controller fragment.
    this.type=dialogueId;
   DialogUtility.showAlertBox(this,title,message, positive, negative);

    }

    @Override
    public void onPositiveClicked()
    {
        if(type==2)
        {
            mCanvasFragment.resetImage();

        }else if(type==1)
        {
            // The ad is shown first if it is loaded, then the image is saved and the save screen
            // slides in over save_layout.
            showInterstitial();
            // The file is named by the current time to the second, in the form
            // yyyyMMdd_HHmmss.jpg, and the save screen's shares send that file.
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            mFilePath=timeStamp+".jpg";
            mCanvasFragment.saveImage(mFilePath);

            mSavedFragment=new SaveImageFragment();
            findViewById(R.id.save_layout).setVisibility(View.VISIBLE);
            FragmentTransaction transaction=getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.slide_in,R.anim.slide_out);
            transaction.add(R.id.save_layout, mSavedFragment);
            transaction.commit();
        }else if(type==3)
        {
            mControllerFragment.onPositiveClicked();
        }
        // Because of this reset, a later dialog that doesn't set type does nothing when yes is
        // pressed.
        type=0;
    }

    @Override
    public void onNegativeClicked() {
        if(type==3)
            mControllerFragment.onNegativeClicked();
        // Answering no to the home prompt closes the editor.
        if(type==4)
            finish();
        type=0;
    }

    @Override
    public void onBrushOffset() {


    }

    @Override
    public void resetOldBitmap() {

    }

    /**
     * Only a check is stored, so unchecking the box afterwards doesn't write false back.
     */
    class DontShowAgainListener implements CompoundButton.OnCheckedChangeListener
    {

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

            if(isChecked){
                PreferenceManager.getInstance(BlurrActivtiy.this).writeDontShowAgain(isChecked);
            }

        }
    }


    class NammuPermissionCallback implements PermissionCallback {
        @Override
        public void permissionGranted() {

        }

        @Override
        public void permissionRefused() {
            BlurrActivtiy.this.finish();
        }
    }

    class EasyImageCallback extends DefaultCallback
    {

        @Override
        public void onImagePickerError(Exception e, EasyImage.ImageSource source, int type) {
            // The failure is logged and shown as a toast, and the canvas is left as it was because
            // onPhotoReceived isn't called.
            e.printStackTrace();
            Toast.makeText(BlurrActivtiy.this,"Unable to load image Please try Again",Toast.LENGTH_SHORT).show();
        }

        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
        @Override
        public void onImagesPicked(@NonNull List<File> imageFiles, EasyImage.ImageSource source, int type) {
            onPhotoReceived(imageFiles);
        }

        @Override
        public void onCanceled(EasyImage.ImageSource source, int type) {
            // Remove the photo taken with the camera if it was canceled
            if (source == EasyImage.ImageSource.CAMERA) {
                // EasyImage returns the file of a canceled camera shot, or null if there is none,
                // and deleting it keeps the unused photo off the disk.
                File photoFile = EasyImage.lastlyTakenButCanceledPhoto(BlurrActivtiy.this);
                if (photoFile != null) photoFile.delete();
            }
        }
    }

}

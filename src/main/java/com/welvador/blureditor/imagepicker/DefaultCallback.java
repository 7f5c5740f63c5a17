package com.welvador.blureditor.imagepicker;

import android.support.annotation.NonNull;

import java.io.File;
import java.util.List;

/**
 * Receives the outcome of a chooser started by EasyImage.openChooserWithGallery; type is the
 * value that was passed to the chooser.
 */
public abstract class DefaultCallback {

    public abstract void onImagePickerError(Exception e, EasyImage.ImageSource source, int type);

    /**
     * imageFiles are readable files in the app's cache: the camera's file or a copy of each
     * picked picture.
     */
    public abstract void onImagesPicked(@NonNull List<File> imageFiles, EasyImage.ImageSource source, int type);

    public abstract void onCanceled(EasyImage.ImageSource source, int type);
}

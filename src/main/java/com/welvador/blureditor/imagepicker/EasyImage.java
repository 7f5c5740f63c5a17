package com.welvador.blureditor.imagepicker;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Imports pictures from the gallery or the camera through one chooser. What the configuration
 * sets and what the last chooser prepared are kept in the app's default SharedPreferences, so a
 * result still finds them after the activity has been recreated.
 */
public class EasyImage {

    public enum ImageSource {
        GALLERY, CAMERA
    }

    private static final int REQ_SOURCE_CHOOSER = 0x2e1;
    private static final String AUTHORITY = "com.welvador.blureditor.fileprovider";
    /** Folder under the cache dir, covered by res/xml/file_paths.xml. */
    private static final String PRIVATE_FOLDER = "EasyImage";

    private static final String KEY_FOLDER_NAME = "easyimage.folder_name";
    private static final String KEY_COPY_TAKEN = "easyimage.copy_taken_photos";
    private static final String KEY_COPY_PICKED = "easyimage.copy_picked_images";
    private static final String KEY_ALLOW_MULTIPLE = "easyimage.allow_multiple";
    private static final String KEY_CAMERA_FILE = "easyimage.camera_file";
    private static final String KEY_TYPE = "easyimage.type";

    public static Configuration configuration(Context context) {
        return new Configuration(context);
    }

    /**
     * Starts for result a chooser over the gallery (images) and the camera. The camera writes to a
     * new file in the cache that is remembered until the result comes back; if that file cannot be
     * made, only the gallery is offered.
     */
    public static void openChooserWithGallery(Activity activity, String chooserTitle, int type) {
        SharedPreferences prefs = prefs(activity);
        SharedPreferences.Editor editor = prefs.edit().putInt(KEY_TYPE, type).remove(KEY_CAMERA_FILE);

        Intent galleryIntent = new Intent(Intent.ACTION_PICK);
        galleryIntent.setType("image/*");
        galleryIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, prefs.getBoolean(KEY_ALLOW_MULTIPLE, false));
        Intent chooser = Intent.createChooser(galleryIntent, chooserTitle);

        try {
            File cameraFile = File.createTempFile("IMG_", ".jpg", privateFolder(activity));
            Uri cameraUri = FileProvider.getUriForFile(activity, AUTHORITY, cameraFile);
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
            cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{cameraIntent});
            editor.putString(KEY_CAMERA_FILE, cameraFile.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
        }
        editor.commit();
        activity.startActivityForResult(chooser, REQ_SOURCE_CHOOSER);
    }

    /**
     * Handles only the chooser's request code. A result with a data Uri (or ClipData when
     * multiple pick is on) came from the gallery, one without from the camera.
     */
    public static void handleActivityResult(int requestCode, int resultCode, Intent data, Activity activity, DefaultCallback callbacks) {
        if (requestCode != REQ_SOURCE_CHOOSER)
            return;
        SharedPreferences prefs = prefs(activity);
        int type = prefs.getInt(KEY_TYPE, 0);
        String cameraPath = prefs.getString(KEY_CAMERA_FILE, null);

        if (resultCode != Activity.RESULT_OK) {
            // The camera file stays remembered for lastlyTakenButCanceledPhoto.
            callbacks.onCanceled(cameraPath != null ? ImageSource.CAMERA : ImageSource.GALLERY, type);
            return;
        }

        boolean allowMultiple = prefs.getBoolean(KEY_ALLOW_MULTIPLE, false);
        ClipData clipData = (data != null && allowMultiple) ? data.getClipData() : null;
        boolean fromGallery = data != null && (data.getData() != null || clipData != null);
        ImageSource source = fromGallery ? ImageSource.GALLERY : ImageSource.CAMERA;
        prefs.edit().remove(KEY_CAMERA_FILE).commit();
        // The camera was not used, so its empty file is dropped.
        if (fromGallery && cameraPath != null)
            new File(cameraPath).delete();

        List<File> files = new ArrayList<>();
        try {
            if (fromGallery) {
                List<Uri> uris = new ArrayList<>();
                if (clipData != null) {
                    for (int i = 0; i < clipData.getItemCount(); i++)
                        uris.add(clipData.getItemAt(i).getUri());
                } else {
                    uris.add(data.getData());
                }
                for (Uri uri : uris)
                    files.add(copyToPrivateFile(activity, uri));
            } else {
                if (cameraPath == null)
                    throw new FileNotFoundException("No camera file was prepared");
                files.add(new File(cameraPath));
            }
        } catch (IOException e) {
            callbacks.onImagePickerError(e, source, type);
            return;
        }

        boolean copyToPublic = prefs.getBoolean(fromGallery ? KEY_COPY_PICKED : KEY_COPY_TAKEN, false);
        if (copyToPublic) {
            // A failed gallery copy is reported, but the picture itself is still handed over.
            try {
                File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                        prefs.getString(KEY_FOLDER_NAME, PRIVATE_FOLDER));
                if (!folder.isDirectory() && !folder.mkdirs())
                    throw new IOException("Cannot create " + folder);
                for (File file : files) {
                    try (InputStream in = new FileInputStream(file)) {
                        copy(in, new File(folder, file.getName()));
                    }
                }
            } catch (IOException e) {
                callbacks.onImagePickerError(e, source, type);
            }
        }
        callbacks.onImagesPicked(files, source, type);
    }

    /**
     * The file the camera was to write for a chooser whose result was a cancel, or null when there
     * is none or it no longer exists.
     */
    public static File lastlyTakenButCanceledPhoto(Context context) {
        String path = prefs(context).getString(KEY_CAMERA_FILE, null);
        if (path == null)
            return null;
        File file = new File(path);
        return file.exists() ? file : null;
    }

    private static File copyToPrivateFile(Context context, Uri uri) throws IOException {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null)
                throw new FileNotFoundException("Cannot open " + uri);
            String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(context.getContentResolver().getType(uri));
            File file = File.createTempFile("IMG_", "." + (extension != null ? extension : "jpg"), privateFolder(context));
            copy(in, file);
            return file;
        }
    }

    private static void copy(InputStream in, File dest) throws IOException {
        try (OutputStream out = new FileOutputStream(dest)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1)
                out.write(buffer, 0, read);
        }
    }

    private static File privateFolder(Context context) {
        File folder = new File(context.getCacheDir(), PRIVATE_FOLDER);
        folder.mkdirs();
        return folder;
    }

    private static SharedPreferences prefs(Context context) {
        return android.preference.PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Each setter stores its value at once and returns this configuration for chaining.
     */
    public static class Configuration {
        private final Context context;

        private Configuration(Context context) {
            this.context = context;
        }

        /** Name of the folder under the public Pictures folder that copies go to. */
        public Configuration setImagesFolderName(String folderName) {
            prefs(context).edit().putString(KEY_FOLDER_NAME, folderName).commit();
            return this;
        }

        public Configuration setCopyTakenPhotosToPublicGalleryAppFolder(boolean copy) {
            prefs(context).edit().putBoolean(KEY_COPY_TAKEN, copy).commit();
            return this;
        }

        public Configuration setCopyPickedImagesToPublicGalleryAppFolder(boolean copy) {
            prefs(context).edit().putBoolean(KEY_COPY_PICKED, copy).commit();
            return this;
        }

        public Configuration setAllowMultiplePickInGallery(boolean allowMultiple) {
            prefs(context).edit().putBoolean(KEY_ALLOW_MULTIPLE, allowMultiple).commit();
            return this;
        }
    }
}

/*
 * Starts the camera or the gallery for an image and turns the Uri that comes back into a readable
 * file path for the callback. takePicture first inserts an empty MediaStore row and tells the
 * camera to write into it, while choosePicture only asks for a pick. The callback and camera Uri
 * sit in static fields between the start call and onActivityResult, so only one pick can be
 * pending, and a second start replaces the first's callback. openImage separately shows a path in
 * ImageViewFragment.
 */
package com.app.scc.utility;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.app.scc.MainFragmentActivity;
import com.app.scc.fragment.ImageViewFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Camera (request 1001) and gallery (1002) picks started from the Activity, whose
 * onActivityResult hands the result back here; the chosen file's path goes to the callback.
 */
public class ImageFilePath {
    public static final int REQUEST_CAMERA = 1001;
    public static final int REQUEST_GALLERY = 1002;
    /**
     * Cleared after each delivered result, so a repeated onActivityResult finds it null and
     * returns.
     */
    private static OnImageChosen onImageChosen;
    private static Uri cameraUri;

    public interface OnImageChosen {
        void onImageChosen(String path);
    }

    public static void takePicture(Activity activity, OnImageChosen callback) {
        onImageChosen = callback;
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "SCC_" + System.currentTimeMillis());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // This row's Uri is the only way back to the photo, because the result Intent is not read
        // for REQUEST_CAMERA.
        cameraUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        activity.startActivityForResult(intent, REQUEST_CAMERA);
    }

    public static void choosePicture(Activity activity, OnImageChosen callback) {
        onImageChosen = callback;
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, REQUEST_GALLERY);
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // A cancelled pick returns before anything is cleared, so the callback is neither called
        // nor dropped.
        if (resultCode != Activity.RESULT_OK || onImageChosen == null) {
            return;
        }
        String path = null;
        if (requestCode == REQUEST_CAMERA) {
            path = cameraUri == null ? null : getPath(activity, cameraUri);
        } else if (requestCode == REQUEST_GALLERY && data != null && data.getData() != null) {
            path = getPath(activity, data.getData());
        }
        // The field is cleared before the call, so a callback that starts another pick keeps its
        // new registration. The path may be null when nothing could be resolved or copied.
        OnImageChosen callback = onImageChosen;
        onImageChosen = null;
        callback.onImageChosen(path);
    }

    /** The file behind a file, media or document Uri; content with no file is copied to the cache. */
    public static String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        // Document ids look like "primary:DCIM/a.jpg" or "image:42": the part before the colon
        // picks the storage volume or media type, and the part after is a relative path or row id.
        // For example, "primary:Pictures/x.jpg" becomes the external storage directory plus
        // "/Pictures/x.jpg".
        if (Build.VERSION.SDK_INT >= 19 && DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            String[] split = docId.split(":");
            String authority = uri.getAuthority();
            if ("com.android.externalstorage.documents".equals(authority) && "primary".equalsIgnoreCase(split[0])) {
                return Environment.getExternalStorageDirectory() + "/" + split[1];
            } else if ("com.android.providers.media.documents".equals(authority) && split.length > 1) {
                String path = getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_id=?",
                        new String[]{split[1]});
                if (path != null) {
                    return path;
                }
            } else if ("com.android.providers.downloads.documents".equals(authority) && docId.matches("\\d+")) {
                // A numeric download id is looked up as a row id in the public downloads table.
                String path = getDataColumn(context, ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId)), null, null);
                if (path != null) {
                    return path;
                }
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            String path = getDataColumn(context, uri, null, null);
            // A _data path is used only if that file still exists; otherwise the content is
            // copied.
            if (path != null && new File(path).exists()) {
                return path;
            }
        }
        // This is also reached when a document lookup finds nothing, so any Uri left unresolved
        // ends up as a copy made through the content resolver.
        return copyToCache(context, uri);
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] args) {
        Cursor cursor = null;
        try {
            // Asks only for the _data column. A provider without it makes getColumnIndexOrThrow
            // throw, which is caught, and then, like an empty cursor, gives null.
            cursor = context.getContentResolver().query(uri, new String[]{"_data"}, selection, args, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow("_data"));
            }
        } catch (Exception e) {
            Utility.log("ImageFilePath", "query " + uri + ": " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    private static String copyToCache(Context context, Uri uri) {
        // The timestamp in the name keeps earlier copies from being overwritten; the .jpg suffix
        // is fixed whatever the content type is.
        File file = new File(context.getCacheDir(), "picked_" + System.currentTimeMillis() + ".jpg");
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.close();
            in.close();
            return file.getAbsolutePath();
        } catch (IOException e) {
            Utility.log("ImageFilePath", "copy " + uri + ": " + e);
            return null;
        }
    }

    /** Shows the image in the app's own viewer. */
    public static void openImage(Context context, String path) {
        // Passes the path to a new ImageViewFragment under the argument key "link". The Context
        // must be a MainFragmentActivity, or the cast below throws ClassCastException.
        ImageViewFragment fragment = new ImageViewFragment();
        Bundle args = new Bundle();
        args.putString("link", path);
        fragment.setArguments(args);
        ((MainFragmentActivity) context).switchFragment(fragment, ImageViewFragment.class.getSimpleName(), true);
    }
}

package com.privelio.twelfthapp.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Turns a picture's uri into a file path: a file: uri gives its path, a content: uri the file
 * the media store holds for it, or null when it has none.
 */
public class GetRealPath {

    public static String getRealPathFromUri(Context context, Uri uri) {
        // A file: uri already holds the path, so no lookup is needed.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        // A null cursor and an empty cursor both leave path null. getColumnIndexOrThrow throws if
        // the provider lacks the DATA column.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path;
    }
}

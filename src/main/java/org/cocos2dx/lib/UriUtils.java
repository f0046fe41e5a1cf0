/*
 * Resolves a file or content Uri to a filesystem path, reading the media DATA column for content
 * Uris.
 */
package org.cocos2dx.lib;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class UriUtils {
    /**
     * The file path behind a file or content Uri.
     *
     * @throws IllegalArgumentException where the Uri names no file path
     */
    public static String getPath(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            String[] projection = {MediaStore.MediaColumns.DATA};
            try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
                // A null cursor gives -1, so the check below fails before the cursor is touched; a
                // missing column or an empty cursor fails the same way.
                int column = cursor == null ? -1 : cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (column >= 0 && cursor.moveToFirst() && cursor.getString(column) != null) {
                    return cursor.getString(column);
                }
            }
        }
        // Reached for any other scheme, including a null one, and for content the query could not
        // map to a path.
        throw new IllegalArgumentException("no file path for " + uri);
    }
}

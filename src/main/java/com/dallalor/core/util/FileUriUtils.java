/*
 * Resolves a picked Uri into a path the app can read. A null Uri or an unsupported scheme gives
 * null, and a scheme-less or file Uri gives its own path. A content Uri is first asked for its
 * media-store data column. When that path is missing or unreadable, the Uri's bytes are copied
 * into the cache's uri_files folder under its display name. The Context from the constructor is
 * the only state and is needed for every content Uri.
 */
package com.dallalor.core.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns a picked file's Uri into a file path the app can read: file Uris give their path, content
 * Uris the media store's path when it is readable, else a copy in the cache folder.
 */
public class FileUriUtils {

    private final Context context;

    public FileUriUtils(Context context) {
        this.context = context;
    }

    public String getFilePathByUri(Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        // A Uri without a scheme is treated like a file Uri, so a bare path parsed as a Uri comes
        // back as it was.
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(scheme) || context == null) {
            return null;
        }
        String path = queryColumn(uri, MediaStore.MediaColumns.DATA);
        // The data column can name a file the app is not allowed to open, so that path is returned
        // only after canRead succeeds.
        if (path != null && new File(path).canRead()) {
            return path;
        }
        return copyToCache(uri);
    }

    /** One text column of the Uri's row, null when it cannot be read. */
    private String queryColumn(Uri uri, String column) {
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(column);
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception e) {
            LogUtil.writeDebug("查询文件信息失败", e);
        }
        return null;
    }

    private String copyToCache(Uri uri) {
        String name = queryColumn(uri, OpenableColumns.DISPLAY_NAME);
        if (name != null) {
            // getName keeps only the last segment, so a display name like "a/b.pdf" becomes
            // "b.pdf" and stays inside uri_files.
            name = new File(name).getName();
        }
        if (name == null || name.isEmpty() || ".".equals(name) || "..".equals(name)) {
            // An empty name, "." or ".." would resolve to the folder itself or its parent, so a
            // timestamped name is used instead. Two Uris with the same display name share one
            // cache file, and the later copy replaces the earlier.
            name = "file_" + System.currentTimeMillis();
        }
        File dir = new File(context.getCacheDir(), "uri_files");
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        File out = new File(dir, name);
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream os = new FileOutputStream(out)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                os.write(buffer, 0, n);
            }
            return out.getAbsolutePath();
        } catch (Exception e) {
            LogUtil.writeDebug("复制文件失败", e);
            return null;
        }
    }
}

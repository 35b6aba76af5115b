/*
 * Copies a byte array or an existing file into the shared gallery. On SDK 29 and above it returns
 * a content URI string; on older versions it returns an absolute path. Both entry points feed
 * save, which picks the Movies or Pictures folder from isVideo and guesses the MIME type from the
 * name's extension. It then writes either through MediaStore or straight into the public folder.
 * save never closes the input stream; saveFile closes the stream it opened.
 */
package bradalin.gallery;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * Saves images and videos into the gallery, under Pictures/album or Movies/album: on SDK 29 and
 * above as a MediaStore item that stays pending while it is written, on 28 and below as a file in
 * the public folder followed by a media scan. Each save returns where the item went.
 */
public final class MediaSaver {
    public final Context context;
    public final int kind;

    public MediaSaver(Context context, int kind) {
        this.context = context;
        this.kind = kind;
    }

    public String saveBytes(byte[] bytes, String name, String albumName, boolean isVideo) throws IOException {
        return save(new ByteArrayInputStream(bytes), name, albumName, isVideo);
    }

    public String saveFile(String filePath, String name, String albumName, boolean isVideo) throws IOException {
        File source = new File(filePath);
        // isFile is false for a directory as well as for a missing path, and both cases throw
        // MediaFileNotFoundException.
        if (!source.isFile()) {
            throw new MediaFileNotFoundException("File not found: " + filePath);
        }
        // try-with-resources closes the file stream even when save throws.
        try (InputStream in = new FileInputStream(source)) {
            return save(in, name, albumName, isVideo);
        }
    }

    private String save(InputStream in, String name, String albumName, boolean isVideo) throws IOException {
        String folder = isVideo ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_PICTURES;
        // Takes everything after the last dot, lower-cased: "Clip.MP4" gives "mp4". A name without
        // a dot gives the whole name, since lastIndexOf returns -1.
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        // null when MimeTypeMap knows no such extension.
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        if (Build.VERSION.SDK_INT >= 29) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
            values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
            // Example: a video in album "Trips" goes under Movies/Trips, while a null album leaves
            // it directly in Movies.
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, albumName == null ? folder : folder + "/" + albumName);
            // IS_PENDING 1 keeps the item hidden from other apps until the update below clears it.
            values.put(MediaStore.MediaColumns.IS_PENDING, 1);
            ContentResolver resolver = this.context.getContentResolver();
            Uri collection = isVideo ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            // insert returns null when the provider declines the row.
            Uri item = resolver.insert(collection, values);
            if (item == null) {
                throw new IOException("The gallery refused " + name);
            }
            // If the copy throws, the exception skips the update, so the item stays pending.
            try (OutputStream out = resolver.openOutputStream(item)) {
                copy(in, out);
            }
            ContentValues done = new ContentValues();
            done.put(MediaStore.MediaColumns.IS_PENDING, 0);
            // Clearing IS_PENDING publishes the finished item.
            resolver.update(item, done, null, null);
            return item.toString();
        }
        File dir = Environment.getExternalStoragePublicDirectory(folder);
        if (albumName != null) {
            dir = new File(dir, albumName);
        }
        // mkdirs creates the album folder and any missing parents; an existing folder skips the
        // call.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Could not create " + dir);
        }
        File file = new File(dir, name);
        // FileOutputStream truncates any file of the same name, so that file is overwritten.
        try (OutputStream out = new FileOutputStream(file)) {
            copy(in, out);
        }
        // scanFile runs asynchronously with no callback, so the path is returned before the scan
        // finishes.
        MediaScannerConnection.scanFile(this.context, new String[]{file.getAbsolutePath()}, new String[]{mimeType}, null);
        return file.getAbsolutePath();
    }

    /**
     * Copies in 8 KiB chunks until read returns -1. It closes neither stream; the callers do.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
            out.write(buffer, 0, n);
        }
    }
}

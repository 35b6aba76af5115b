package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the phone's gallery, the MediaStore provider (authority "media"): each inserted row
 * keeps its values, and its item is the file files/gallery/RELATIVE_PATH/DISPLAY_NAME.
 */
public class MediaStoreProvider extends ContentProvider {
    private final Map<Long, ContentValues> rows = new HashMap<>();
    private long nextId = 1;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        long id = nextId++;
        rows.put(id, new ContentValues(values));
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        ContentValues row = rows.get(ContentUris.parseId(uri));
        if (row == null) {
            return 0;
        }
        row.putAll(values);
        return 1;
    }

    @Override
    public synchronized ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        ContentValues row = rows.get(ContentUris.parseId(uri));
        if (row == null) {
            throw new FileNotFoundException("No item " + uri);
        }
        File folder = new File(getContext().getFilesDir(),
                "gallery/" + row.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        folder.mkdirs();
        File file = new File(folder, row.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    /**
     * query always gives null in this stub, while the real MediaStore returns a cursor over its
     * items.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * delete always reports 0 and keeps the row in this stub, while the real MediaStore removes
     * the item.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}

/*
 * Drives the gallery plugin on the "just_save_gallery" channel and checks where saved bytes and
 * copied files land, how failures map to error codes, and the permission step on SDK 28. call is
 * used where an answer is expected at once; send returns its Answer straight away so a reply held
 * for a permission prompt can be completed later through onRequestPermissionsResult. Tests that
 * change Build.VERSION.SDK_INT rely on tear-down to restore the value captured when the test class
 * was built. FailingGallery replaces the media provider so that the item's name chooses how a save
 * fails.
 */
package bradalin.gallery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import app.Dart;
import host.MediaStoreProvider;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public final class GalleryPluginTest {
    /**
     * The permission list handed back in the simulated permission result.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * The real SDK level is read when the test object is built, before any test overrides it, so
     * tear-down can put it back.
     */
    private final int sdk = Build.VERSION.SDK_INT;
    private Dart dart;

    @Before
    public void start() {
        dart = Dart.start();
    }

    @After
    public void stop() {
        dart.controller.destroy();
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
    }

    private Dart.Answer call(String method, Object... args) {
        return dart.call("just_save_gallery", method, Dart.args(args));
    }

    private Dart.Answer send(String method, Object... args) {
        Dart.Answer answer = new Dart.Answer();
        dart.activity.messenger.send("just_save_gallery", method, Dart.args(args), answer);
        return answer;
    }

    /**
     * Reads the saved item back through the content resolver, from the uri string the plugin
     * replied with.
     */
    private static byte[] readBack(Object uri) throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(Uri.parse((String) uri))) {
            return in.readAllBytes();
        }
    }

    private static File galleryFile(String path) {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), "gallery/" + path);
    }

    @Test
    public void saveBytesSavesImagesAndVideosIntoTheirAlbum() throws Exception {
        byte[] image = {1, 2, 3};
        byte[] video = {4, 5};
        Object imageUri = call("saveBytes", "name", "a.png", "bytes", image, "albumName", "Album").value;
        // A mediaType of "video" selects the video collection and the Movies folder; without it
        // the item goes to images and Pictures.
        Object videoUri = call("saveBytes", "name", "b.mp4", "bytes", video, "albumName", "Album", "mediaType", "video").value;
        assertTrue(((String) imageUri).startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()));
        assertTrue(((String) videoUri).startsWith(MediaStore.Video.Media.EXTERNAL_CONTENT_URI.toString()));
        assertArrayEquals(image, readBack(imageUri));
        assertArrayEquals(video, readBack(videoUri));
        assertTrue(galleryFile("Pictures/Album/a.png").isFile());
        assertTrue(galleryFile("Movies/Album/b.mp4").isFile());
    }

    @Test
    public void saveFileCopiesAnExistingFileOnly() throws Exception {
        File source = new File(RuntimeEnvironment.getApplication().getCacheDir(), "source.jpg");
        Files.write(source.toPath(), new byte[]{7, 8, 9});
        Object uri = call("saveFile", "filePath", source.getPath(), "name", "copy.jpg").value;
        assertArrayEquals(new byte[]{7, 8, 9}, readBack(uri));
        assertTrue(galleryFile("Pictures/copy.jpg").isFile());
        // A source path that does not exist gives the FILE_NOT_FOUND code, and share is not a
        // method of this channel.
        assertEquals("FILE_NOT_FOUND", call("saveFile", "filePath", source.getPath() + ".gone", "name", "x.jpg").code);
        assertEquals("not implemented", call("share", "name", "x.jpg").toString());
    }

    @Test
    public void onSdk28TheStoragePermissionIsAskedForFirst() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        Dart.Answer answer = send("saveBytes", "name", "p.png", "bytes", new byte[]{1}, "albumName", "Album");
        // On SDK 28 the save waits for the storage permission, so no reply has been sent yet.
        assertFalse(answer.done);
        assertEquals(29741, shadowOf(dart.activity).getLastRequestedPermission().requestCode);
        // While one request is pending, a second save is refused at once instead of queued.
        assertEquals("error PERMISSION_DENIED: A storage permission request is already pending",
                send("saveBytes", "name", "q.png", "bytes", new byte[]{2}).toString());
        // Granting (result 0) under request code 29741 resumes the held save, which then replies
        // with a file path ending in Pictures/Album/p.png.
        dart.activity.onRequestPermissionsResult(29741, STORAGE, new int[]{0});
        assertEquals("success", answer.kind);
        assertTrue(new File((String) answer.value).isFile());
        assertTrue(((String) answer.value).endsWith("Pictures/Album/p.png"));
        assertNull(dart.plugin(BradaLinGalleryPlugin.class).pendingCall);
    }

    @Test
    public void onSdk28ADenialOrNoActivityRepliesPermissionDenied() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        Dart.Answer answer = send("saveBytes", "name", "p.png", "bytes", new byte[]{1});
        // A result of -1 is a denial and gives PERMISSION_DENIED.
        dart.activity.onRequestPermissionsResult(29741, STORAGE, new int[]{-1});
        assertEquals("PERMISSION_DENIED", answer.code);
        // With the activity detached there is nothing to ask for permission, so the save fails at
        // once.
        dart.plugin(BradaLinGalleryPlugin.class).onDetachedFromActivity();
        answer = send("saveBytes", "name", "p.png", "bytes", new byte[]{1});
        assertEquals("error PERMISSION_DENIED: No activity available to request permission", answer.toString());
    }

    @Test
    public void failuresMapToErrorCodes() {
        // Registers FailingGallery under the "media" authority, so saves in this test go to it.
        Robolectric.setupContentProvider(FailingGallery.class, "media");
        // The name picks the failure: "secure" throws SecurityException, giving PERMISSION_DENIED;
        // "full" fails with a no-space message, giving DISK_FULL; any other name gives UNKNOWN.
        assertEquals("PERMISSION_DENIED", call("saveBytes", "name", "secure.png", "bytes", new byte[]{1}).code);
        assertEquals("DISK_FULL", call("saveBytes", "name", "full.png", "bytes", new byte[]{1}).code);
        assertEquals("UNKNOWN", call("saveBytes", "name", "broken.png", "bytes", new byte[]{1}).code);
    }

    /** A gallery that refuses "secure" items, and fails writing the others, for want of space when "full". */
    public static final class FailingGallery extends MediaStoreProvider {
        /**
         * Kept from insert because openFile only receives the uri, not the name.
         */
        private String name;

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            name = values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME);
            if (name.startsWith("secure")) {
                throw new SecurityException("Not allowed");
            }
            return super.insert(uri, values);
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            throw new FileNotFoundException(name.startsWith("full") ? "write failed: ENOSPC (No space left on device)" : "I/O error");
        }
    }
}

/*
 * Checks several small library classes directly, without a plugin channel. It covers AES-CMAC
 * parameter and key rules, parsing of a picture block and writing it into a MetadataBuilder,
 * parceling of the saved-state classes through their creators, SharedHolder's instance, and both
 * modes of OrderComparator, where mode 0 orders sizes and mode 1 orders prefetch tasks.
 */
package library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Size;
import app.common.Shared;
import app.shared.SharedHolder;
import bytes.ByteBlock;
import camera.OrderComparator;
import crypto.aescmac.AesCmacKey;
import crypto.aescmac.AesCmacParameters;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.util.Arrays;
import java.util.List;
import media.MetadataBuilder;
import metadata.picture.PictureFrame;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import prefetch.PrefetchTask;
import secrets.SecretData;
import ui.savestate.BaseSavedState;
import util.ByteReader;
import views.KeyState;
import views.StateBackground;
import widget.StateForeground;

@RunWith(RobolectricTestRunner.class)
public final class LibraryPiecesTest {
    @Test
    public void aesCmacAcceptsOnly16And32ByteKeysOfTheParametersSize() throws Exception {
        AesCmacParameters short16 = AesCmacParameters.create(16);
        AesCmacParameters long32 = AesCmacParameters.create(32);
        // Parameters of the same size are equal and hash alike, so they compare by value rather
        // than identity.
        assertEquals(short16, AesCmacParameters.create(16));
        assertEquals(short16.hashCode(), AesCmacParameters.create(16).hashCode());
        assertNotEquals(short16, long32);
        assertEquals("AesCmac PRF Parameters (32-byte key)", long32.toString());
        assertFalse(short16.hasIdRequirement());
        // A 24-byte size is refused, and the message gives it in bits: 24 times 8 is 192.
        assertEquals("Invalid key size 192; only 128-bit and 256-bit are supported",
                assertThrows(InvalidAlgorithmParameterException.class, () -> AesCmacParameters.create(24)).getMessage());
        AesCmacKey key = AesCmacKey.create(short16, new SecretData(new ByteBlock(new byte[16])));
        assertSame(short16, key.getParameters());
        assertNull(key.getIdRequirementOrNull());
        // A key must match its parameters' size: 16 bytes of key material against 32-byte
        // parameters throws.
        assertThrows(GeneralSecurityException.class,
                () -> AesCmacKey.create(long32, new SecretData(new ByteBlock(new byte[16]))));
    }

    @Test
    public void pictureFrameParsesABlockAndWritesItsPicture() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream block = new DataOutputStream(bytes);
        byte[] mime = " Image/PNG ".getBytes(StandardCharsets.US_ASCII);
        byte[] description = "café".getBytes(StandardCharsets.UTF_8);
        // The block is a type, then the mime string and the description, each preceded by its byte
        // length, then four ints, then 3 as the picture's length, then the 3 picture bytes.
        block.writeInt(3);
        block.writeInt(mime.length);
        block.write(mime);
        block.writeInt(description.length);
        block.write(description);
        for (int value : new int[]{4, 2, 24, 0, 3}) {
            block.writeInt(value);
        }
        block.write(new byte[]{9, 8, 7});
        // The mime " Image/PNG " is expected back trimmed and lower-cased, and "café" is 5 bytes
        // in UTF-8, so its length prefix counts bytes rather than characters.
        PictureFrame frame = PictureFrame.parse(new ByteReader(bytes.toByteArray()));
        PictureFrame expected = new PictureFrame(3, "image/png", "café", 4, 2, 24, 0, new byte[]{9, 8, 7});
        assertEquals(expected, frame);
        assertEquals(expected.hashCode(), frame.hashCode());
        MetadataBuilder builder = new MetadataBuilder();
        // Writing copies the picture bytes and its type into the builder.
        frame.writeTo(builder);
        assertArrayEquals(new byte[]{9, 8, 7}, builder.picture);
        assertEquals(3, builder.pictureType);
    }

    @Test
    public void savedStatesOfEachKindRoundTripThroughTheirCreators() {
        // Creators and classes are paired by index, so both lists must keep the same order.
        List<Parcelable.Creator<?>> creators = List.of(StateForeground.CREATOR, StateBackground.CREATOR, KeyState.CREATOR);
        List<Class<?>> kinds = List.of(StateForeground.class, StateBackground.class, KeyState.class);
        for (int i = 0; i < kinds.size(); i++) {
            Parcel parcel = Parcel.obtain();
            // The parcel holds only a Rect, which each creator reads as the super state.
            parcel.writeParcelable(new Rect(1, 2, 3, 4), 0);
            parcel.setDataPosition(0);
            BaseSavedState state = (BaseSavedState) creators.get(i).createFromParcel(parcel);
            assertEquals(kinds.get(i), state.getClass());
            parcel = Parcel.obtain();
            parcel.writeParcelable(state, 0);
            parcel.setDataPosition(0);
            BaseSavedState read = parcel.readParcelable(getClass().getClassLoader());
            assertEquals(kinds.get(i), read.getClass());
            assertEquals(new Rect(1, 2, 3, 4), read.superState);
            // newArray must build an array of the state's own class.
            assertEquals(kinds.get(i), creators.get(i).newArray(1).getClass().getComponentType());
        }
        Parcel empty = Parcel.obtain();
        empty.writeParcelable(BaseSavedState.EMPTY_STATE, 0);
        empty.setDataPosition(0);
        // Reading back the empty state gives the same shared instance.
        assertSame(BaseSavedState.EMPTY_STATE, empty.readParcelable(getClass().getClassLoader()));
        Parcel notEmpty = Parcel.obtain();
        notEmpty.writeParcelable(new Rect(), 0);
        notEmpty.setDataPosition(0);
        // The base creator accepts only an empty super state, so a real Rect makes it throw.
        assertThrows(IllegalStateException.class, () -> BaseSavedState.CREATOR.createFromParcel(notEmpty));
    }

    @Test
    public void sharedHolderHoldsOneShared() {
        assertTrue(SharedHolder.instance instanceof Shared);
    }

    @Test
    public void orderComparatorSortsSizesByAreaAndTasksByTheirRules() {
        Size[] sizes = {new Size(1280, 720), new Size(1920, 1080), new Size(640, 480)};
        // Mode 0 sorts by area, largest first, so 2 by 3 and 3 by 2 compare as equal.
        Arrays.sort(sizes, new OrderComparator(0));
        assertArrayEquals(new Size[]{new Size(1920, 1080), new Size(1280, 720), new Size(640, 480)}, sizes);
        assertEquals(0, new OrderComparator(0).compare(new Size(2, 3), new Size(3, 2)));
        // In mode 1 a null view ranks last even for an immediate task; immediate tasks come first,
        // then higher velocity, then shorter distance.
        PrefetchTask unused = task(true, 99, 0, null);
        PrefetchTask immediate = task(true, 0, 9, "view");
        PrefetchTask fast = task(false, 10, 5, "view");
        PrefetchTask near = task(false, 1, 2, "view");
        PrefetchTask far = task(false, 1, 5, "view");
        PrefetchTask[] tasks = {unused, far, fast, near, immediate};
        Arrays.sort(tasks, new OrderComparator(1));
        assertArrayEquals(new PrefetchTask[]{immediate, fast, near, far, unused}, tasks);
        // Views are only checked for null, so two tasks that differ only in a non-null view
        // compare equal.
        assertEquals(0, new OrderComparator(1).compare(task(false, 1, 5, "a"), far));
    }

    /**
     * Builds a task with just the fields the comparator reads.
     */
    private static PrefetchTask task(boolean immediate, int velocity, int distance, Object view) {
        PrefetchTask task = new PrefetchTask();
        task.immediate = immediate;
        task.viewVelocity = velocity;
        task.distanceToItem = distance;
        task.view = view;
        return task;
    }
}

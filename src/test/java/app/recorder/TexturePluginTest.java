/*
 * Drives the texture plugin through the "render_view" channel of a started Dart harness and checks
 * its replies, frame sizes, renderer state and recording output. Each texture id keys the plugin's
 * private surfaces map, which renderer reads by reflection to reach that texture's GlRenderer and
 * the GrayscaleRenderer inside it. Setter values are checked right after their calls, but the task
 * queues are only seen empty after a getFrame, so a frame request is what drains them. The last
 * test builds a GrayscaleRenderer on its own to check queue order and capture without the channel.
 */
package app.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.view.Surface;
import app.Dart;
import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.util.ReflectionHelpers;
import tasks.GlTask;

@RunWith(RobolectricTestRunner.class)
public final class TexturePluginTest {
    private Dart dart;

    @Before
    public void start() {
        dart = Dart.start();
    }

    /**
     * The dispose-and-detach test destroys the controller itself, so tear-down only destroys it
     * while the activity is still alive.
     */
    @After
    public void stop() {
        if (!dart.activity.isDestroyed()) {
            dart.controller.destroy();
        }
    }

    /**
     * Arguments go in as alternating names and values, for example "textureId", 5.
     */
    private Dart.Answer call(String method, Object... args) {
        return dart.call("render_view", method, Dart.args(args));
    }

    private int create(int width, int height) {
        // The id comes back as a Long and is narrowed here, so ids are assumed to fit in an int.
        return ((Long) call("create", "viewportWidth", width, "viewportHeight", height).value).intValue();
    }

    private int frameLength(int id) {
        // A frame holds four bytes per pixel, so a 64 by 48 texture gives 12288 bytes.
        return ((byte[]) call("getFrame", "textureId", id).value).length;
    }

    private GlRenderer renderer(int id) {
        // The map is keyed by Long, so the id is widened first; looking up a boxed Integer would
        // never match a Long key and would give null.
        Map<Long, SurfaceEntry> surfaces = ReflectionHelpers.getField(dart.plugin(TexturePlugin.class), "surfaces");
        return surfaces.get((long) id).getRenderer();
    }

    @Test
    public void createdTexturesRenderFramesOfTheirSize() {
        int first = create(64, 48);
        int second = create(33, 21);
        assertNotEquals(first, second);
        assertEquals(64 * 48 * 4, frameLength(first));
        assertEquals(33 * 21 * 4, frameLength(second));
        assertTrue(renderer(first).renderThread.isAlive());
    }

    @Test
    public void updateSizeResizesTheFrame() {
        int id = create(64, 48);
        // A frame is rendered at the old size first, so the resize is seen to act on a renderer
        // that has already drawn.
        frameLength(id);
        assertEquals("success null", call("updateSize", "textureId", id, "viewportWidth", 20, "viewportHeight", 10).toString());
        assertEquals(20 * 10 * 4, frameLength(id));
    }

    @Test
    public void unknownIdsReplyNullAndUnknownMethodsNotImplemented() {
        // An unknown id still gives a success with no value rather than an error; only an unknown
        // method name gives not implemented.
        assertEquals("success null", call("getFrame", "textureId", 99).toString());
        assertEquals("success null", call("setAngle", "textureId", 99, "angle", 10.0).toString());
        assertEquals("not implemented", call("zoom", "textureId", 99).toString());
    }

    @Test
    public void getFrameFailsOnceTheRenderLoopHasEnded() throws Exception {
        int id = create(8, 8);
        GlRenderer renderer = renderer(id);
        // Clearing the flag and joining the thread ends the render loop for certain before
        // getFrame is called.
        renderer.running.set(false);
        renderer.renderThread.join();
        assertEquals("error GET_FRAME_ERROR: The render loop is not running", call("getFrame", "textureId", id).toString());
    }

    @Test
    public void frameAndGradientAreUploadedBeforeTheNextFrame() {
        int id = create(8, 8);
        GrayscaleRenderer renderer = renderer(id).renderer;
        byte[] gradient = {0, 0, 0, (byte) 255, (byte) 255, (byte) 255, (byte) 255, (byte) 255};
        // The frame has one byte per pixel: 3 by 2 gives 6 bytes. The brightness bounds arrive as
        // doubles and are kept as floats.
        assertEquals("success null", call("setTexture", "textureId", id, "frame", new byte[6], "width", 3, "height", 2,
                "minBrightness", 0.2, "maxBrightness", 0.6).toString());
        assertEquals("success null", call("setGradient", "textureId", id, "gradient", gradient).toString());
        assertEquals(0.2f, renderer.grayMin, 0f);
        assertEquals(0.6f, renderer.grayMax, 0f);
        // The gradient array is checked by identity, so the renderer keeps the caller's array
        // rather than a copy.
        assertSame(gradient, renderer.imageData);
        frameLength(id);
        assertTrue(renderer.taskQueues[0].isEmpty());
        assertTrue(renderer.taskQueues[1].isEmpty());
    }

    @Test
    public void settersSetUniformsAndMissingArgumentsTakeTheirDefaults() {
        int id = create(8, 8);
        GrayscaleRenderer renderer = renderer(id).renderer;
        call("setIsFlipHorizontal", "textureId", id, "isFlipHorizontal", true);
        call("setIsFlipVertical", "textureId", id, "isFlipVertical", true);
        call("setAngle", "textureId", id, "angle", 90.0);
        call("setScale", "textureId", id, "scale", 2.0);
        call("setBrightness", "textureId", id, "brightness", 0.25);
        call("setContrast", "textureId", id, "contrast", 3.0);
        // A true horizontal flip sets 1 but a true vertical flip sets -1, and the angle is given
        // in degrees and kept in radians.
        assertEquals(1f, renderer.flipHorizontal, 0f);
        assertEquals(-1f, renderer.flipVertical, 0f);
        assertEquals((float) Math.toRadians(90), renderer.angle, 0f);
        assertEquals(2f, renderer.scale, 0f);
        assertEquals(0.25f, renderer.brightness, 0f);
        assertEquals(3f, renderer.contrast, 0f);
        for (String method : new String[]{"setIsFlipHorizontal", "setIsFlipVertical", "setAngle", "setScale",
                "setBrightness", "setContrast"}) {
            // Each setter also succeeds with its value left out.
            assertEquals("success null", call(method, "textureId", id).toString());
        }
        // With no value, the defaults are: horizontal flip -1, vertical flip 1, angle, scale and
        // brightness 0, and contrast 1.
        assertEquals(-1f, renderer.flipHorizontal, 0f);
        assertEquals(1f, renderer.flipVertical, 0f);
        assertEquals(0f, renderer.angle, 0f);
        assertEquals(0f, renderer.scale, 0f);
        assertEquals(0f, renderer.brightness, 0f);
        assertEquals(1f, renderer.contrast, 0f);
    }

    @Test
    public void recordingWritesAnEvenSizedMovieUnderMedia() {
        List<MediaFormat> formats = new ArrayList<>();
        // A fake AVC encoder copies its input to its output and records each format it is
        // configured with, so the chosen video size can be read back.
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(1024, 1024,
                new ShadowMediaCodec.CodecConfig.Codec() {
                    @Override
                    public void process(ByteBuffer in, ByteBuffer out) {
                        out.put(in);
                    }

                    @Override
                    public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
                        formats.add(format);
                    }
                }));
        int id = create(8, 8);
        frameLength(id);
        // An odd size of 65 by 47 is expected to reach the encoder as 64 by 46, each side rounded
        // down to an even number.
        call("updateSize", "textureId", id, "viewportWidth", 65, "viewportHeight", 47);
        assertEquals("success null", call("startRecording", "textureId", id, "fileName", "clip.mp4",
                "latitude", 50.45, "longitude", 30.52).toString());
        assertEquals("success null", call("stopRecording", "textureId", id).toString());
        assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "Media/clip.mp4").isFile());
        assertEquals(64, formats.get(0).getInteger(MediaFormat.KEY_WIDTH));
        assertEquals(46, formats.get(0).getInteger(MediaFormat.KEY_HEIGHT));
        // After stopping, the recording flag is cleared and the encoder state is released.
        assertFalse(renderer(id).recording);
        assertNull(renderer(id).encoderState);
    }

    @Test
    public void disposeAndDetachReleaseTheRenderers() {
        int first = create(8, 8);
        int second = create(8, 8);
        GlRenderer disposed = renderer(first);
        GlRenderer detached = renderer(second);
        assertEquals("success null", call("dispose", "textureId", first).toString());
        assertFalse(disposed.running.get());
        assertFalse(disposed.renderThread.isAlive());
        // A disposed id is unknown, so it gets the plain success with no value; once the
        // controller is destroyed the channel itself no longer answers.
        assertEquals("success null", call("getFrame", "textureId", first).toString());
        dart.controller.destroy();
        assertFalse(detached.running.get());
        assertFalse(detached.renderThread.isAlive());
        assertEquals("not implemented", call("getFrame", "textureId", second).toString());
    }

    @Test
    public void drawFrameRunsQueueZeroBeforeQueueOneAndCapturesWhenAsked() {
        GrayscaleRenderer renderer = new GrayscaleRenderer();
        List<Integer> order = new ArrayList<>();
        // Queue 1 is filled before queue 0, yet drawFrame runs queue 0 first.
        renderer.taskQueues[1].offer((GlTask) () -> order.add(1));
        renderer.taskQueues[0].offer((GlTask) () -> order.add(0));
        renderer.drawFrame();
        assertEquals(List.of(0, 1), order);
        // A frame is captured only when captureRequested is set.
        assertFalse(renderer.captured);
        renderer.captureRequested = true;
        renderer.drawFrame();
        assertTrue(renderer.captured);
    }
}

/*
 * Drives the camera plugin on the "custom_camera" channel: create gives a session id, start opens
 * a back camera and replies with its aspect ratio and rotation, and dispose releases it. Sessions
 * are read straight from the plugin's sessions map to check the device, the chosen preview size
 * and the background thread. Camera availability is shaped through Robolectric's camera manager
 * and the camera permission is granted only where a test needs it. The last tests call
 * CameraStateCallback directly with a separately opened device, idling the main looper so the
 * replies posted there arrive.
 */
package camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Size;
import app.Dart;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;

@RunWith(RobolectricTestRunner.class)
public final class CameraPluginTest {
    private Dart dart;

    @Before
    public void start() {
        dart = Dart.start();
    }

    @After
    public void stop() {
        dart.controller.destroy();
    }

    private Dart.Answer call(String method, Object... args) {
        return dart.call("custom_camera", method, Dart.args(args));
    }

    private int create() {
        return ((Long) call("create").value).intValue();
    }

    /**
     * Sessions are keyed by Long, so the id is widened before the lookup.
     */
    private CameraSession session(int id) {
        return (CameraSession) dart.plugin(CameraPlugin.class).sessions.get((long) id);
    }

    private static void grantCamera() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    private static ShadowCameraManager cameras() {
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(CameraManager.class));
    }

    @Test
    public void startOpensTheBackCameraOnceAndNeedsThePermission() {
        int id = create();
        // Without the camera permission the start fails.
        assertEquals("error START_FAILED: Failed to start camera", call("start", "textureId", id).toString());
        grantCamera();
        Dart.Answer started = call("start", "textureId", id);
        // The back camera's 1920x1080 sensor at 90 degrees on an unrotated display.
        assertEquals(Map.of("aspectRatio", 1080 / 1920.0, "rotationDegrees", 90), started.value);
        CameraSession session = session(id);
        assertEquals("1", session.cameraId);
        CameraDevice device = session.cameraDevice;
        // A second start replies with the same values and keeps the same device, so the camera is
        // opened only once.
        assertEquals(started.value, call("start", "textureId", id).value);
        assertSame(device, session.cameraDevice);
    }

    @Test
    public void updateOrientationRepliesTheSessionsValuesOrNulls() {
        int id = create();
        grantCamera();
        call("start", "textureId", id);
        // 0.5625 is 1080 divided by 1920.
        assertEquals(Map.of("aspectRatio", 0.5625, "rotationDegrees", 90),
                call("updateOrientation", "textureId", id).value);
        // An unknown id still succeeds, with both values null.
        assertEquals("success {aspectRatio=null, rotationDegrees=null}",
                call("updateOrientation", "textureId", 99).toString());
    }

    @Test
    public void disposeReleasesTheSessionAndALaterStartFails() {
        int id = create();
        grantCamera();
        call("start", "textureId", id);
        CameraSession session = session(id);
        assertEquals("success null", call("dispose", "textureId", id).toString());
        // Disposal sets the flag and drops both the device and the background thread, and the
        // session can't be started again.
        assertTrue(session.disposed.get());
        assertNull(session.cameraDevice);
        assertNull(session.backgroundThread);
        assertEquals("error START_FAILED: Failed to start camera", call("start", "textureId", id).toString());
    }

    @Test
    public void previewSizeReachesTheScreenLargestFirstOrFallsBackToTheLargest() {
        DisplayMetrics screen = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
        int width = screen.widthPixels;
        int height = screen.heightPixels;
        grantCamera();
        // The default camera "1" is removed so only the camera added here can be chosen.
        cameras().removeCamera("1");
        cameras().addCamera("2", Dart.camera(CameraCharacteristics.LENS_FACING_BACK, 0,
                new Size(width - 1, height - 1), new Size(width, 10), new Size(10, height)));
        int id = create();
        call("start", "textureId", id);
        // The expected pick is (10, height), not the largest size, which falls one pixel short of
        // the screen in both directions.
        assertEquals(new Size(10, height), session(id).previewSize);

        cameras().removeCamera("2");
        // None of these sizes reaches the screen, so the largest by area, 200 by 150, is used; a
        // sensor orientation of 0 gives rotation 0 and an aspect of 200/150.
        cameras().addCamera("3", Dart.camera(CameraCharacteristics.LENS_FACING_BACK, 0,
                new Size(100, 100), new Size(200, 150), new Size(120, 120)));
        id = create();
        assertEquals(Map.of("aspectRatio", 200 / 150.0, "rotationDegrees", 0), call("start", "textureId", id).value);
        assertEquals(new Size(200, 150), session(id).previewSize);
    }

    @Test
    public void noUsableCameraFailsTheStart() {
        grantCamera();
        // Start fails both with no camera at all and with a back camera that reports no stream
        // configurations.
        cameras().removeCamera("1");
        assertEquals("error START_FAILED: Failed to start camera", call("start", "textureId", create()).toString());
        CameraCharacteristics noStreams = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(noStreams).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        cameras().addCamera("2", noStreams);
        assertEquals("error START_FAILED: Failed to start camera", call("start", "textureId", create()).toString());
    }

    /** A device opened apart from any start, to hand to a start's callback. */
    private static CameraDevice openDevice(CameraSession session) throws Exception {
        CameraDevice[] opened = new CameraDevice[1];
        session.cameraManager.openCamera("1", new CameraDevice.StateCallback() {
            @Override
            public void onOpened(CameraDevice camera) {
                opened[0] = camera;
            }

            @Override
            public void onDisconnected(CameraDevice camera) {
            }

            @Override
            public void onError(CameraDevice camera, int error) {
            }
        }, new Handler(Looper.getMainLooper()));
        shadowOf(Looper.getMainLooper()).idle();
        return opened[0];
    }

    @Test
    public void aDisposalSeenWhenTheDeviceOpensClosesItAndFails() throws Exception {
        grantCamera();
        CameraSession session = session(create());
        CameraDevice device = openDevice(session);
        // The session is marked disposed before onOpened is called, so the callback must close the
        // device and fail the start instead of keeping the device.
        session.disposed.set(true);
        Dart.Answer answer = new Dart.Answer();
        new CameraStateCallback(session, new StartResultHandler(answer)).onOpened(device);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("error START_FAILED: Failed to start camera", answer.toString());
        assertNull(session.cameraDevice);
    }

    @Test
    public void aDisconnectFailsAPendingStartOnly() throws Exception {
        grantCamera();
        int id = create();
        CameraSession session = session(id);
        Dart.Answer answer = new Dart.Answer();
        // A disconnect while a start is still pending fails that start.
        new CameraStateCallback(session, new StartResultHandler(answer)).onDisconnected(openDevice(session));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("error START_FAILED: Failed to start camera", answer.toString());

        // Once a start has succeeded, a later disconnect only clears the device; the answer
        // already sent stays a success.
        Dart.Answer started = call("start", "textureId", id);
        cameras().triggerDisconnect();
        // The background looper runs the disconnect callback and the main looper then runs
        // anything it posted.
        shadowOf(session.backgroundHandler.getLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("success", started.kind);
        assertNull(session.cameraDevice);
    }
}

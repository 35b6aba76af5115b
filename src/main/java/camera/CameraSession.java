/*
 * Holds the state of one camera preview drawn into a Flutter SurfaceTexture. The constructor
 * creates the texture entry and looks up the camera service. The camera id, preview size, device,
 * request builder and capture session are filled in as the camera opens, and callbacks such as
 * SessionConfigCallback read them. updateOrientation derives how the preview is turned and shaped,
 * and release tears everything down.
 */
package camera;

import android.content.Context;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.display.DisplayManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Size;
import android.view.Display;

import io.flutter.embedding.engine.renderer.SurfaceTextureEntry;
import io.flutter.embedding.engine.renderer.TextureRegistry;

import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Pair;

/**
 * One camera preview on a Flutter texture: the texture entry it draws into, the camera that start
 * chose, the opened device and capture session, and the background thread their callbacks run on.
 */
public final class CameraSession {
    public final Context context;
    public final SurfaceTextureEntry textureEntry;
    public final CameraManager cameraManager;
    /** Replies are posted here, on the main thread. */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Only release sets this, and nothing here clears it; SessionConfigCallback checks it before
     * keeping a session.
     */
    public final AtomicBoolean disposed = new AtomicBoolean(false);
    public final AtomicBoolean started = new AtomicBoolean(false);
    public HandlerThread backgroundThread;
    /**
     * Handler on backgroundThread; SessionConfigCallback passes it to setRepeatingRequest for
     * capture callbacks.
     */
    public Handler backgroundHandler;
    public String cameraId;
    public Size previewSize;
    public int sensorOrientation;
    public CameraDevice cameraDevice;
    public CaptureRequest.Builder previewRequestBuilder;
    public CameraCaptureSession captureSession;
    public Double aspectRatio;
    public Integer rotationDegrees;

    public CameraSession(Context context, TextureRegistry textureRegistry) {
        this.context = context;
        // Each session gets its own texture entry, which release frees.
        this.textureEntry = textureRegistry.createSurfaceTexture();
        this.cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
    }

    /**
     * Computes and keeps how the preview shows on the display: rotationDegrees turns the sensor's
     * image upright for the display's rotation, and aspectRatio is width over height after that
     * turn (null before a preview size is chosen). Returns the pair (aspectRatio, rotationDegrees).
     */
    public Pair<Double, Integer> updateOrientation() {
        DisplayManager displays = (DisplayManager) this.context.getSystemService(Context.DISPLAY_SERVICE);
        // getRotation gives 0 to 3 quarter turns, so this is 0, 90, 180 or 270.
        int displayDegrees = 90 * displays.getDisplay(Display.DEFAULT_DISPLAY).getRotation();
        // Adding 360 keeps the result non-negative. Example: sensor 90 on a display at 90 gives 0;
        // sensor 0 on a display at 270 gives 90.
        int rotation = (this.sensorOrientation - displayDegrees + 360) % 360;
        Size size = this.previewSize;
        Double ratio = null;
        // A zero side would make the ratio infinite or NaN, so the ratio stays null instead.
        if (size != null && size.getWidth() != 0 && size.getHeight() != 0) {
            // Example: 640 by 480 at rotation 0 gives 1.333; at 90 or 270 the sides swap and give
            // 0.75.
            ratio = rotation % 180 == 0
                    ? (double) size.getWidth() / size.getHeight()
                    : (double) size.getHeight() / size.getWidth();
        }
        this.aspectRatio = ratio;
        this.rotationDegrees = rotation;
        return new Pair<>(ratio, rotation);
    }

    /** Marks the session disposed and frees the capture session, device, thread and texture entry. */
    public void release() {
        // Set before anything is closed, so a configure callback arriving later closes its session
        // instead of keeping it.
        this.disposed.set(true);
        this.started.set(false);
        if (this.captureSession != null) {
            // The session is closed before the device it was made on.
            this.captureSession.close();
            this.captureSession = null;
        }
        if (this.cameraDevice != null) {
            this.cameraDevice.close();
            this.cameraDevice = null;
        }
        if (this.backgroundThread != null) {
            // quitSafely lets messages already due run, then ends the looper.
            this.backgroundThread.quitSafely();
            this.backgroundThread = null;
            this.backgroundHandler = null;
        }
        this.textureEntry.release();
    }
}

/*
 * Receives camera2 device state changes for one start request of one CameraSession, on the
 * session's background handler. A successful open stores the device, sets the texture's buffer to
 * the chosen preview size and requests a capture session, whose outcome goes to a
 * PendingStartCallback. The failure paths close the device and post a DispatchTask that carries
 * the start's StartResultHandler to the session's handler.
 */
package camera;

import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.os.Handler;
import android.util.Size;
import android.view.Surface;

import io.flutter.embedding.engine.renderer.SurfaceTextureEntry;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class CameraStateCallback extends CameraDevice.StateCallback {
    public final CameraSession session;
    public final StartResultHandler result;

    public CameraStateCallback(CameraSession session, StartResultHandler result) {
        this.session = session;
        this.result = result;
    }

    @Override
    public void onDisconnected(CameraDevice camera) {
        Intrinsics.checkNotNullParameter(camera, "camera");
        camera.close();
        // A device that disconnects before it opened ends the pending start, reported like onError.
        // Once opened, the device is stored and the start is answered through the capture session.
        if (session.cameraDevice != camera) {
            session.handler.post(new DispatchTask(result, 7));
        }
        // After a disconnect the session holds no device.
        session.cameraDevice = null;
    }

    @Override
    public void onError(CameraDevice camera, int error) {
        Intrinsics.checkNotNullParameter(camera, "camera");
        // An error fails the start even after the device has opened, and it clears the stored
        // device in both cases.
        camera.close();
        session.cameraDevice = null;
        session.handler.post(new DispatchTask(result, 7));
    }

    @Override
    public void onOpened(CameraDevice camera) {
        final CameraDevice device = camera;
        Intrinsics.checkNotNullParameter(device, "camera");

        CameraSession cam = this.session;
        SurfaceTextureEntry texEntry = cam.textureEntry;
        AtomicBoolean isDisposed = cam.disposed;

        StartResultHandler res = this.result;

        // 1. Verifica descarte
        if (isDisposed.get()) {
            // A session disposed while the open was in flight gets its device closed without the
            // device ever being stored.
            device.close();
            cam.handler.post(new DispatchTask(res, 6));
            return;
        }

        // From here on the session holds the device; onDisconnected compares against this
        // reference to tell an opened device from a pending one.
        cam.cameraDevice = device;

        PendingStartCallback calledResult = new PendingStartCallback(cam, res);

        Size prevSize = cam.previewSize;

        // 2. Sem tamanho de preview ou já descartada: falha
        if (prevSize == null || isDisposed.get()) {
            calledResult.invoke(false);
            return;
        }

        // 3. Configura o preview e cria a sessão de captura
        try {
            SurfaceTexture sf = texEntry.surfaceTexture();
            Intrinsics.checkNotNullExpressionValue(sf, "surfaceTexture(...)");

            // The buffer size is set before the Surface is built on the texture, so preview frames
            // arrive at the chosen size.
            sf.setDefaultBufferSize(prevSize.getWidth(), prevSize.getHeight());

            SurfaceTexture sf2 = texEntry.surfaceTexture();
            Intrinsics.checkNotNullExpressionValue(sf2, "surfaceTexture(...)");

            Surface previewSurface = new Surface(sf2);

            CaptureRequest.Builder builder =
                device.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);

            builder.addTarget(previewSurface);
            builder.set(
                CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE
            );

            // The builder is kept on the session; no request is issued at this point.
            cam.previewRequestBuilder = builder;

            List surfaces = CollectionsKt.listOf(previewSurface);
            SessionConfigCallback sess = new SessionConfigCallback(cam, calledResult);

            Handler handler1 = cam.backgroundHandler;

            // The result of the capture session configuration goes to SessionConfigCallback, which
            // holds calledResult to finish the start.
            device.createCaptureSession(surfaces, sess, handler1);

        } catch (Exception e) {
            // Falha ao configurar a sessão: informa false
            calledResult.invoke(false);
        }
    }
}

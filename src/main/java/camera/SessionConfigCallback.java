/*
 * Turns camera2's session configuration callback into one Boolean result per callback. On success
 * it stores the session in CameraSession and starts the repeating preview request, with capture
 * callbacks going to the background handler. Disposal and failure both report false.
 */
package camera;

import android.hardware.camera2.CameraCaptureSession;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * Once the capture session is configured, keeps it and starts the repeating preview request,
 * reporting true; a failed configuration, or a disposal meanwhile, reports false.
 */
public final class SessionConfigCallback extends CameraCaptureSession.StateCallback {
    public final CameraSession session;
    public final Function1<Boolean, Unit> result;

    public SessionConfigCallback(CameraSession session, Function1<Boolean, Unit> result) {
        this.session = session;
        this.result = result;
    }

    @Override
    public void onConfigured(CameraCaptureSession captureSession) {
        // Throws NullPointerException on a null session, as Kotlin's parameter check does.
        Intrinsics.checkNotNullParameter(captureSession, "session");
        CameraSession cam = this.session;
        if (cam.disposed.get()) {
            // Closed so that a session finishing after disposal does not stay attached to the
            // released device.
            captureSession.close();
            result.invoke(false);
            return;
        }
        cam.captureSession = captureSession;
        try {
            // previewRequestBuilder must be set by now. Any exception, such as
            // CameraAccessException, reports false, and the session stays stored in cam.
            captureSession.setRepeatingRequest(cam.previewRequestBuilder.build(), null, cam.backgroundHandler);
            result.invoke(true);
        } catch (Exception e) {
            result.invoke(false);
        }
    }

    @Override
    public void onConfigureFailed(CameraCaptureSession captureSession) {
        Intrinsics.checkNotNullParameter(captureSession, "session");
        result.invoke(false);
    }
}

package camera;

import android.hardware.camera2.CameraCaptureSession;

import D3.l_2;

/**
 * Once the capture session is configured, keeps it and starts the repeating preview request,
 * reporting true; a failed configuration, or a disposal meanwhile, reports false.
 */
public final class SessionConfigCallback extends CameraCaptureSession.StateCallback {
    public final CameraSession session;
    public final l_2 result;

    public SessionConfigCallback(CameraSession session, l_2 result) {
        this.session = session;
        this.result = result;
    }

    @Override
    public void onConfigured(CameraCaptureSession captureSession) {
        E3.h_2.e(captureSession, "session");
        CameraSession cam = this.session;
        if (cam.disposed.get()) {
            captureSession.close();
            result.a(Boolean.FALSE);
            return;
        }
        cam.captureSession = captureSession;
        try {
            captureSession.setRepeatingRequest(cam.previewRequestBuilder.build(), null, cam.backgroundHandler);
            result.a(Boolean.TRUE);
        } catch (Exception e) {
            result.a(Boolean.FALSE);
        }
    }

    @Override
    public void onConfigureFailed(CameraCaptureSession captureSession) {
        E3.h_2.e(captureSession, "session");
        result.a(Boolean.FALSE);
    }
}

package camera;

import D3.l_2;

public final class PendingStartCallback implements l_2 {
    public final CameraSession camera;
    public final StartResultHandler resultHandler;

    public PendingStartCallback(CameraSession camera, StartResultHandler resultHandler) {
        this.camera = camera;
        this.resultHandler = resultHandler;
    }

    @Override
    public final Object a(Object obj) {
        boolean startSuccessful = (Boolean) obj;

        // The outcome is recorded on the calling thread, and the report is then posted so it runs
        // on the session handler's thread.
        camera.started.set(startSuccessful);

        camera.handler.post(new StartResultRunnable(resultHandler, startSuccessful, camera));

        return s3.g_2.a;
    }
}

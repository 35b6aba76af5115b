/*
 * Finishes a start attempt: it records in the session's started flag whether the attempt
 * succeeded, then posts a StartResultRunnable so the caller is answered on the session's handler.
 */
package camera;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class PendingStartCallback implements Function1<Boolean, Unit> {
    public final CameraSession camera;
    public final StartResultHandler resultHandler;

    public PendingStartCallback(CameraSession camera, StartResultHandler resultHandler) {
        this.camera = camera;
        this.resultHandler = resultHandler;
    }

    @Override
    public final Unit invoke(Boolean startSuccessful) {

        // The flag is set before the post, so a later "start" that finds it true answers success
        // at once; false lets the next start try again.
        camera.started.set(startSuccessful);

        camera.handler.post(new StartResultRunnable(resultHandler, startSuccessful, camera));

        return Unit.INSTANCE;
    }
}

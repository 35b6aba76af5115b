/*
 * Delivers a start outcome on the thread of the handler it is posted to, paired with the session's
 * aspect ratio and rotation.
 */
package camera;

import kotlin.Pair;

public final class StartResultRunnable implements Runnable {

    public final StartResultHandler handler;
    public final boolean success;
    public final CameraSession session;

    public StartResultRunnable(StartResultHandler handler, boolean success, CameraSession session) {
        this.handler = handler;
        this.success = success;
        this.session = session;
    }

    @Override
    public void run() {
        // These are read when the task runs, not when it is posted, so they hold whatever the
        // session stores at that moment. Either one may be null and is passed on as is.
        Double aspectRatio = session.aspectRatio;
        Integer rotationDegrees = session.rotationDegrees;

        // Par (aspectRatio, rotationDegrees)
        Pair<Double, Integer> info = new Pair<>(aspectRatio, rotationDegrees);

        handler.invoke(success, info);
    }
}

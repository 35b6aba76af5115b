package android.support.v4.media.session;

import android.app.Activity;
import android.content.Context;
import android.os.Process;

/** Stand-in for the support library's permission calls, handing on to the Android API. */
public final class PermissionHelper {
    private PermissionHelper() {
    }

    public static int checkPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }

    public static void askPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}

package android.support.v4.media.session;

import android.content.Context;
import android.os.Process;

/**
 * Stand-in for R8's merged support-library class b_2: e is the permission check of the support
 * library's ContextCompat, handing on to the Android API; C and z are the key accessors that
 * crypto.aescmac.AesCmacKey overrides (its parameters and its id requirement).
 */
public abstract class b_2 {
    public static int e(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }

    public abstract crypto.Parameters C();

    public abstract Integer z();
}

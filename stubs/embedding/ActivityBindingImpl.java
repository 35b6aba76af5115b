package embedding;

import android.app.Activity;
import attach.ActivityBinding;
import java.util.HashSet;
import java.util.Set;
import messaging.PermissionResultListener;

/** Stand-in for the Flutter activity binding: the activity and its permission result listeners. */
public final class ActivityBindingImpl implements ActivityBinding {
    public final Activity activity;
    public final Set<PermissionResultListener> permissionListeners = new HashSet<>();

    public ActivityBindingImpl(Activity activity) {
        this.activity = activity;
    }
}

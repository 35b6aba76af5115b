package messaging;

/** Stand-in for the Flutter activity binding's permission result listener. */
public interface PermissionResultListener {
    boolean onPermissionResult(int requestCode, String[] permissions, int[] grantResults);
}

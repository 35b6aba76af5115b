package attach;

/** Stand-in for the Flutter activity-aware plugin interface. */
public interface ActivityListener {
    void onAttachedToActivity(ActivityBinding binding);

    void onDetachedFromActivityForConfigChanges();

    void onReattachedToActivityForConfigChanges(ActivityBinding binding);

    void onDetachedFromActivity();
}

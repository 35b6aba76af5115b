package attach;

/** Stand-in for the Flutter activity plugin binding. */
public interface ActivityBinding {
}

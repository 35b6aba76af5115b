package results;

/** Stand-in for the Flutter method channel's result: success, error or not implemented. */
public interface CallResult {
    void sendSuccess(Object value);

    void sendError(String code, String message, Object details);

    void sendNotImplemented();
}

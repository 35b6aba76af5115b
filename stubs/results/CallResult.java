package results;

/** Stand-in for the Flutter method channel's result, under the names the gallery plugin calls. */
public interface CallResult {
    void sendSuccess(Object value);

    void sendError(String code, String message, Object details);

    void sendNotImplemented();
}

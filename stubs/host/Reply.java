package host;

import results.CallResult;

/**
 * Stand-in for the engine's reply to one method call: a single object that serves as the result
 * type of both plugin APIs (M2.g_2: a error, b not implemented, c success; and CallResult).
 */
public abstract class Reply implements M2.g_2, CallResult {
    @Override
    public final void sendSuccess(Object value) {
        c(value);
    }

    @Override
    public final void sendError(String code, String message, Object details) {
        a(code, message, details);
    }

    @Override
    public final void sendNotImplemented() {
        b();
    }
}

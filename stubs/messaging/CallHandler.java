package messaging;

import calls.MethodInvocation;
import results.CallResult;

/** Stand-in for the Flutter method call handler. */
public interface CallHandler {
    void onCall(MethodInvocation call, CallResult result);
}

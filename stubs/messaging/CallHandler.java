package messaging;

import calls.MethodInvocation;
import results.CallResult;

/** Stand-in for the Flutter method call handler, under the names the gallery plugin calls. */
public interface CallHandler {
    void onCall(MethodInvocation call, CallResult result);
}

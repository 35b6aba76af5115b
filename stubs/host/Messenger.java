package host;

import calls.MethodInvocation;
import java.util.HashMap;
import java.util.Map;
import messaging.CallHandler;
import results.CallResult;

/**
 * Stand-in for the Flutter engine's binary messenger: one call handler per channel name, set by
 * the channel class; a call to a channel with no handler replies not implemented.
 */
public final class Messenger {
    private final Map<String, CallHandler> routes = new HashMap<>();

    public void setRoute(String channel, CallHandler handler) {
        if (handler == null) {
            routes.remove(channel);
        } else {
            routes.put(channel, handler);
        }
    }

    public void send(String channel, String method, Object arguments, CallResult reply) {
        CallHandler handler = routes.get(channel);
        if (handler == null) {
            reply.sendNotImplemented();
        } else {
            // The handler runs at once on the calling thread, not on Flutter's platform thread.
            handler.onCall(new MethodInvocation(method, arguments), reply);
        }
    }
}

package host;

import java.util.HashMap;
import java.util.Map;
import results.CallResult;

/**
 * Stand-in for the Flutter engine's binary messenger: one route per channel name, set by the
 * channel class; a call to a channel with no route replies not implemented.
 */
public final class Messenger {
    /** What a channel registers: it decodes nothing, the call arrives as method and arguments. */
    public interface Route {
        void call(String method, Object arguments, CallResult reply);
    }

    private final Map<String, Route> routes = new HashMap<>();

    public void setRoute(String channel, Route route) {
        if (route == null) {
            routes.remove(channel);
        } else {
            routes.put(channel, route);
        }
    }

    public void send(String channel, String method, Object arguments, CallResult reply) {
        Route route = routes.get(channel);
        if (route == null) {
            reply.sendNotImplemented();
        } else {
            route.call(method, arguments, reply);
        }
    }
}

package host;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Flutter engine's binary messenger: one route per channel name, set by the
 * channel classes of both plugin APIs; a call to a channel with no route replies not implemented.
 */
public final class Messenger {
    /** What a channel registers: it decodes nothing, the call arrives as method and arguments. */
    public interface Route {
        void call(String method, Object arguments, Reply reply);
    }

    private final Map<String, Route> routes = new HashMap<>();

    public void setRoute(String channel, Route route) {
        if (route == null) {
            routes.remove(channel);
        } else {
            routes.put(channel, route);
        }
    }

    public void send(String channel, String method, Object arguments, Reply reply) {
        Route route = routes.get(channel);
        if (route == null) {
            reply.b();
        } else {
            route.call(method, arguments, reply);
        }
    }
}

package channels;

import host.Messenger;
import messaging.CallHandler;

/**
 * Stand-in for the Flutter method channel: setCallHandler sets (or, with null, removes)
 * its handler.
 */
public final class PluginChannel {
    private final Messenger messenger;
    private final String name;

    public PluginChannel(Messenger messenger, String name, int flags) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setCallHandler(CallHandler handler) {
        messenger.setRoute(name, handler);
    }
}

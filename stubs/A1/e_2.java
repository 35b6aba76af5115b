package A1;

import host.Messenger;
import i3.n_2;

/** Stand-in for the Flutter method channel: S sets (or, with null, removes) its call handler. */
public final class e_2 {
    private final Messenger messenger;
    private final String name;

    public e_2(Messenger messenger, String name, int flags) {
        this.messenger = messenger;
        this.name = name;
    }

    public void S(n_2 handler) {
        messenger.setRoute(name, handler == null ? null
                : (method, arguments, reply) -> handler.t(new Y.S_2(method, arguments), reply));
    }
}

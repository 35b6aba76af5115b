package engine;

import android.content.Context;
import host.Messenger;

/** Stand-in for the Flutter plugin binding, under the names the gallery plugin calls. */
public final class EngineBinding {
    public final Messenger messenger;
    public final Context appContext;

    public EngineBinding(Messenger messenger, Context appContext) {
        this.messenger = messenger;
        this.appContext = appContext;
    }
}

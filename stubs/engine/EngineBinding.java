package engine;

import android.content.Context;
import host.Messenger;
import io.flutter.embedding.engine.renderer.TextureRegistry;

/** Stand-in for the Flutter plugin binding: the messenger, the app context, the texture registry. */
public final class EngineBinding {
    public final Messenger messenger;
    public final Context appContext;
    public final TextureRegistry textureRegistry;

    public EngineBinding(Messenger messenger, Context appContext, TextureRegistry textureRegistry) {
        this.messenger = messenger;
        this.appContext = appContext;
        this.textureRegistry = textureRegistry;
    }
}

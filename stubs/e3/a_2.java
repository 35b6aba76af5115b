package e3;

import android.content.Context;
import host.Messenger;
import io.flutter.embedding.engine.renderer.j_2;

/** Stand-in for the Flutter plugin binding: a context, c messenger, d texture registry. */
public final class a_2 {
    public final Context a;
    public final Messenger c;
    public final j_2 d;

    public a_2(Context context, Messenger messenger, j_2 textureRegistry) {
        this.a = context;
        this.c = messenger;
        this.d = textureRegistry;
    }
}

package s3;

import kotlin.Unit;

/** Stand-in for Kotlin's Unit under R8's short name. */
public final class g_2 {
    public static final Unit a = Unit.INSTANCE;

    private g_2() {
    }
}

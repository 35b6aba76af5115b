package E3;

import kotlin.jvm.internal.TypeIntrinsics;

/** Stand-in for Kotlin's type intrinsics under R8's short name, handing on to kotlin-stdlib. */
public final class r_2 {
    private r_2() {
    }

    public static void e(Object value, String requestedClassName) {
        TypeIntrinsics.throwCce(value, requestedClassName);
    }
}

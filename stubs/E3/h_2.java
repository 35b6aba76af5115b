package E3;

import kotlin.jvm.internal.Intrinsics;

/** Stand-in for Kotlin's null checks under R8's short names, handing on to kotlin-stdlib. */
public final class h_2 {
    private h_2() {
    }

    public static void e(Object value, String name) {
        Intrinsics.checkNotNullParameter(value, name);
    }

    public static void g(String name) {
        Intrinsics.throwUninitializedPropertyAccessException(name);
    }

    public static void d(Object value, String expression) {
        Intrinsics.checkNotNullExpressionValue(value, expression);
    }

    public static void b(Object value) {
        Intrinsics.checkNotNull(value);
    }
}

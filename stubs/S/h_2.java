package S;

import java.util.List;
import kotlin.collections.CollectionsKt;

/** Stand-in for Kotlin's one-item listOf under R8's short names, handing on to kotlin-stdlib. */
public final class h_2 {
    private h_2() {
    }

    public static <T> List<T> v0(T item) {
        return CollectionsKt.listOf(item);
    }
}

package t3;

import java.util.List;
import kotlin.collections.CollectionsKt;

/** Stand-in for Kotlin's toList under R8's short names, handing on to kotlin-stdlib. */
public final class f_2 {
    private f_2() {
    }

    public static <T> List<T> X0(Iterable<? extends T> items) {
        return CollectionsKt.toList(items);
    }
}

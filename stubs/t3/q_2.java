package t3;

import java.util.LinkedHashMap;
import java.util.Map;
import s3.b_2;

/** Stand-in for Kotlin's mapOf under R8's short names: a map of the pairs, in their order. */
public final class q_2 {
    private q_2() {
    }

    @SuppressWarnings("unchecked")
    public static <K, V> Map<K, V> i0(b_2... pairs) {
        Map<K, V> map = new LinkedHashMap<>();
        for (b_2 pair : pairs) {
            map.put((K) pair.l, (V) pair.m);
        }
        return map;
    }
}

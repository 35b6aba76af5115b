package F3;

import kotlin.jvm.internal.markers.KMutableMap;

/** Stand-in for Kotlin's mutable map marker under R8's short name. */
public interface b_2 extends KMutableMap, a_2 {
}

package F3;

import kotlin.jvm.internal.markers.KMappedMarker;

/** Stand-in for Kotlin's read-only collection marker under R8's short name. */
public interface a_2 extends KMappedMarker {
}

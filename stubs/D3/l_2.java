package D3;

/** Stand-in for Kotlin's one-argument function type under R8's short names. */
public interface l_2 {
    Object a(Object value);
}

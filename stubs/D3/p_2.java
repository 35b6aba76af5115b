package D3;

/** Stand-in for Kotlin's two-argument function type under R8's short names. */
public interface p_2 {
    Object i(Object first, Object second);
}

package e3;

/** Stand-in for the Flutter plugin interface. */
public interface b_2 {
    void onAttachedToEngine(a_2 binding);

    void onDetachedFromEngine(a_2 binding);
}

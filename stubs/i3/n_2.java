package i3;

/** Stand-in for the Flutter method call handler. */
public interface n_2 {
    void t(Y.S_2 call, M2.g_2 result);
}

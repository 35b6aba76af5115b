package M2;

/** Stand-in for the Flutter method channel's result: a error, b not implemented, c success. */
public interface g_2 {
    void a(String code, String message, Object details);

    void b();

    void c(Object value);
}

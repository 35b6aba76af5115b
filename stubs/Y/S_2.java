package Y;

import java.util.Map;

/** Stand-in for the Flutter method call: m the method name, n the arguments, c0 one argument. */
public final class S_2 {
    public final String m;
    public final Object n;

    public S_2(String method, Object arguments) {
        this.m = method;
        this.n = arguments;
    }

    public Object c0(String key) {
        return n == null ? null : ((Map<?, ?>) n).get(key);
    }
}

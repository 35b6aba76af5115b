package calls;

import java.util.Map;

/** Stand-in for the Flutter method call: its method name, its arguments, one argument by key. */
public final class MethodInvocation {
    public final String methodName;
    public final Object arguments;

    public MethodInvocation(String methodName, Object arguments) {
        this.methodName = methodName;
        this.arguments = arguments;
    }

    public Object getArgument(String key) {
        return arguments == null ? null : ((Map<?, ?>) arguments).get(key);
    }
}

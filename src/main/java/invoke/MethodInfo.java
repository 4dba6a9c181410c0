package invoke;

import java.lang.reflect.Method;

/**
 * A module method found by name; method is null when the module has none.
 */
public class MethodInfo {
    public final Method method;
    public final Class<?> returnType;

    public MethodInfo(Method method, Class<?> returnType) {
        this.method = method;
        this.returnType = returnType;
    }
}

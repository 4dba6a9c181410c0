/*
 * Pairs a reflected method with a separately supplied return type, both held in public final
 * fields.
 */
package invoke;

import java.lang.reflect.Method;

public class MethodInfo {
    public final Method method;
    public final Class<?> returnType;

    public MethodInfo(Method method, Class<?> returnType) {
        this.method = method;
        this.returnType = returnType;
    }
}

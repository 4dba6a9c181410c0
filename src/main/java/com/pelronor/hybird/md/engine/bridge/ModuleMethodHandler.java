/*
 * Finds a module's method by name through reflection and caches the result per name. As long as
 * the module is non-null, each name is looked up at most once per handler.
 */
package com.pelronor.hybird.md.engine.bridge;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import invoke.MethodInfo;
import log.LogUtil;

/**
 * MDModule 子类 方法缓存 当method为null时，先根据methodName查找，然后缓存起来
 */

public class ModuleMethodHandler {
    MDModule module;
    //扩展模块方法
    Map<String, MethodInfo> methodInfoCache;

    public ModuleMethodHandler(MDModule module) {
        this.module = module;
        methodInfoCache = new HashMap<>();
    }

    /**
     * A name the module lacks still yields a MethodInfo whose method and return type are null, and
     * that object is cached, so the failed lookup is not repeated. Only a null module stores a
     * null entry, which is looked up again on every call.
     */
    public MethodInfo getMethodInfo(String methodName) {
        MethodInfo methodInfo = methodInfoCache.get(methodName);
        if (methodInfo == null) {
            methodInfo = findMethodInfo(module, methodName);
            methodInfoCache.put(methodName, methodInfo);
        }
        return methodInfo;
    }

    private MethodInfo findMethodInfo(MDModule module, String methodName) {
        Method method = null;
        MethodInfo methodInfo = null;
        if (module != null) {
            Class<?> returnType = null;
            try {
                // getMethod finds only public methods, inherited ones included, that take exactly
                // two String parameters, such as foo(String, String).
                method = module.getClass().getMethod(methodName, String.class, String.class);
            } catch (NoSuchMethodException e) {
                LogUtil.d(e.getMessage());
            }
            if (method != null) {
                returnType = method.getReturnType();
            }
            methodInfo = new MethodInfo(method, returnType);
        }
        return methodInfo;
    }
}

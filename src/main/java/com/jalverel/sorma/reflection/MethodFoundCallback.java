package com.jalverel.sorma.reflection;

import java.lang.reflect.Method;

/**
 * Callback taking an object and a reflected Method per call.
 */
public interface MethodFoundCallback {
    public void method(Object idb, Method m);
}

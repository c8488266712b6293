/*
 * Callback taking an annotation object and a reflected Method.
 */
package com.jalverel.sorma.reflection;

import java.lang.reflect.Method;

public interface AnnotatedMethodCallback {
    public void method(Object annotation, Method m);
}

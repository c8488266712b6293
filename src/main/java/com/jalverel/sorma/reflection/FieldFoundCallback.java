package com.jalverel.sorma.reflection;

import java.lang.reflect.Field;

/**
 * Callback taking an object and a reflected Field per call.
 */
public interface FieldFoundCallback {
    public void field(Object idb, Field f);
}

package com.jalverel.sorma.reflection;

/**
 * Callback that receives one Class object per call.
 */
public interface ClassCallback {
    public void classFound(Class<?> clz);
}

/*
 * Joins the field and method callbacks, so one implementation receives both kinds.
 */
package com.jalverel.sorma.reflection;

public interface AnnotationFoundCallback extends AnnotatedFieldCallback, AnnotatedMethodCallback {
}

/*
 * Subtype of FieldFoundCallback that adds no methods of its own.
 */
package com.jalverel.sorma.reflection;

public interface AnnotatedFieldCallback extends FieldFoundCallback {
}

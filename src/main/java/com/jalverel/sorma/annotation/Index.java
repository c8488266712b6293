/*
 * Runtime field annotation carrying a required array of column names, with no default.
 */
package com.jalverel.sorma.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface Index {
    public String[] columns();
}

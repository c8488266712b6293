/*
 * Runtime field annotation holding a column name, empty by default, and a required field string.
 */
package com.jalverel.sorma.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {
    public static final String DEFAULT = "";
    public String name() default DEFAULT;
    public String field();
}

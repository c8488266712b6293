/*
 * Runtime type annotation pairing a required version number with a required list of SQL strings.
 */
package com.jalverel.sorma.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface Upgrade {
    public int version();
    public String[] SQLs();
}

/*
 * Runtime annotation on types or packages describing a table: its name, whether ids are generated,
 * a key column, inline @Column entries, a mapping class (Object.class when unset) and create
 * statements.
 */
package com.jalverel.sorma.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE,ElementType.PACKAGE})
@Retention(RetentionPolicy.RUNTIME)
public @interface Table {
    public static final String DEFAULT = "";
    
    public String name() default DEFAULT;
    public boolean autoId() default false;
    public String keyColumn() default DEFAULT;
    public Column[] columns() default {};
    public Class mappingClass() default Object.class;
    public String[] create() default {};
}

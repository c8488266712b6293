/*
 * Runtime class annotation giving a database name (default "sorma_db"), a required int version,
 * mapping classes, upgrade entries and table definitions, the last three empty unless set.
 */
package com.jalverel.sorma.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface ContentProvider {
    public static final String DEFAULT_DB_NAME = "sorma_db";
    
    public String dbname() default DEFAULT_DB_NAME;
    public int version() ;
    public Class<?>[] mappingClasses() default {};
    
    public Upgrade[] upgrades() default {};
    public Table[] tables() default {};
}

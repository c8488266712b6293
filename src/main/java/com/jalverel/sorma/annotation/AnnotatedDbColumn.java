/*
 * Builds a DbColumn from a field carrying @Column, taking the annotation's name, or the Java field
 * name when that name equals Column.DEFAULT.
 */
package com.jalverel.sorma.annotation;

import com.jalverel.sorma.core.DbColumn;

import java.lang.reflect.Field;

public class AnnotatedDbColumn extends DbColumn {
    protected Column annotation;
    public AnnotatedDbColumn(Field field) {
        super(field);
        annotation = field.getAnnotation(Column.class);
        
        String columnName  = annotation.name();
        if(columnName.equals(Column.DEFAULT)) {
            columnName = field.getName();
        }
        setColumnName(columnName);
    }
}

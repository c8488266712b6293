/*
 * Checks that AnnotatedDbColumn names its column by the @Column name when one is given and by the
 * field's own name otherwise; both fields exist only to be looked up.
 */
package com.jalverel.sorma.annotation;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AnnotatedDbColumnTest {
    @Column(name = "zone_code", field = "code")
    String code;
    @Column(field = "name")
    String name;

    @Test
    public void theColumnIsNamedByTheFieldsAnnotationOrElseByTheField() throws Exception {
        assertEquals("zone_code", new AnnotatedDbColumn(getClass().getDeclaredField("code")).getColumnName());
        assertEquals("name", new AnnotatedDbColumn(getClass().getDeclaredField("name")).getColumnName());
    }
}

package com.jalverel.sorma.reflection;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Field look-ups through a class and its superclasses.
 */
public class ReflectionUtil {

    private ReflectionUtil() {
    }

    /**
     * Returns the field called name, declared by clz or by one of its superclasses (the nearest
     * declaration wins).
     *
     * @throws NoSuchFieldException when no class in the hierarchy declares it
     */
    public static Field getField(Class<?> clz, String name) throws NoSuchFieldException {
        // getDeclaredField sees private fields, but only those of that one class, hence the climb.
        for (Class<?> c = clz; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredField(name);
            } catch (NoSuchFieldException e) {
                // not here: try the superclass
            }
        }
        throw new NoSuchFieldException(name + " in " + clz.getName());
    }

    /**
     * Returns the non-static, non-synthetic fields declared by clz and its superclasses up to (not
     * including) Object, the class's own fields first. Fields hidden by a subclass field of the same
     * name are included too.
     */
    public static List<Field> getInstanceFields(Class<?> clz) {
        List<Field> fields = new ArrayList<Field>();
        // Stops before Object, which has no instance fields to map.
        for (Class<?> c = clz; c != null && c != Object.class; c = c.getSuperclass()) {
            // getDeclaredFields gives no particular order, so the order within one class is
            // unspecified.
            for (Field f : c.getDeclaredFields()) {
                // Static constants and synthetic fields are left out, so they never get a column.
                if (!Modifier.isStatic(f.getModifiers()) && !f.isSynthetic()) {
                    fields.add(f);
                }
            }
        }
        return fields;
    }
}

package com.jalverel.sorma.core;

import android.content.ContentValues;
import android.database.Cursor;

import java.lang.reflect.Field;

/**
 * Maps one Java field onto the table column of the same name (or the name given by
 * setColumnName). Handles the plain types String, int/Integer, long/Long, short/Short,
 * boolean/Boolean (stored as 0/1), double/Double and float/Float; a field of any other type is
 * neither read nor written.
 */
public class DbColumn {
    protected Field field;
    protected String columnName;

    public DbColumn(Field field) {
        this.field = field;
        // Done once here so that private fields can be read and set.
        this.field.setAccessible(true);
        this.columnName = field.getName();
    }

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    /**
     * Sets the bean's field from the cursor's current row. A missing column or SQL NULL leaves the
     * field as it is.
     */
    public void getValueFromCursor(Cursor c, Object bean) throws Exception {
        // getColumnIndex returns -1 for a column the cursor lacks, such as a field that has no
        // column in the table.
        int cidx = c.getColumnIndex(columnName);
        // Skipping SQL NULL keeps the field's initial value instead of whatever a getter converts
        // NULL to.
        if (cidx == -1 || c.isNull(cidx)) {
            return;
        }
        Class<?> type = field.getType();
        if (type.equals(String.class)) {
            field.set(bean, c.getString(cidx));
        } else if (type.equals(int.class) || type.equals(Integer.class)) {
            // Field.set unboxes the value for a primitive field, so one branch serves both int and
            // Integer.
            field.set(bean, c.getInt(cidx));
        } else if (type.equals(long.class) || type.equals(Long.class)) {
            field.set(bean, c.getLong(cidx));
        } else if (type.equals(short.class) || type.equals(Short.class)) {
            field.set(bean, c.getShort(cidx));
        } else if (type.equals(boolean.class) || type.equals(Boolean.class)) {
            // Any nonzero integer reads as true: 2 gives true, 0 gives false.
            field.set(bean, c.getInt(cidx) != 0);
        } else if (type.equals(double.class) || type.equals(Double.class)) {
            field.set(bean, c.getDouble(cidx));
        } else if (type.equals(float.class) || type.equals(Float.class)) {
            field.set(bean, c.getFloat(cidx));
        }
    }

    /**
     * Puts the bean's field value under the column name. A null value is written as SQL NULL;
     * a field of an unsupported type adds nothing.
     */
    public void putToDbContentValues(ContentValues cv, Object bean) throws Exception {
        Class<?> type = field.getType();
        Object value = field.get(bean);
        // Only a boxed or String field can be null; primitive fields always reach a typed branch.
        if (value == null) {
            cv.putNull(columnName);
        } else if (type.equals(String.class)) {
            cv.put(columnName, (String) value);
        } else if (type.equals(int.class) || type.equals(Integer.class)) {
            cv.put(columnName, (Integer) value);
        } else if (type.equals(long.class) || type.equals(Long.class)) {
            cv.put(columnName, (Long) value);
        } else if (type.equals(short.class) || type.equals(Short.class)) {
            cv.put(columnName, (Short) value);
        } else if (type.equals(boolean.class) || type.equals(Boolean.class)) {
            // Mirrors the read side: true is written as 1, false as 0.
            cv.put(columnName, ((Boolean) value) ? 1 : 0);
        } else if (type.equals(double.class) || type.equals(Double.class)) {
            cv.put(columnName, (Double) value);
        } else if (type.equals(float.class) || type.equals(Float.class)) {
            cv.put(columnName, (Float) value);
        }
    }
}

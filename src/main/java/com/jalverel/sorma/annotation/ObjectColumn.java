/*
 * Maps a field whose value is another object by storing only that object's id field, found by name
 * on the field's type, as the column value. Reading fills the field with a new instance holding
 * the id, and writing puts the id into ContentValues.
 */
package com.jalverel.sorma.annotation;

import android.content.ContentValues;
import android.database.Cursor;

import com.jalverel.sorma.core.DbColumn;
import com.jalverel.sorma.reflection.ReflectionUtil;

import java.lang.reflect.Field;

public class ObjectColumn extends DbColumn {
    private Field idField;

    public ObjectColumn(Field field, String idFieldName) {
        super(field);
        try {
            // The id field is looked up on the field's declared type, and any failure is rethrown
            // unchecked, so construction fails instead of leaving idField null.
            idField = ReflectionUtil.getField(field.getType(), idFieldName);
            idField.setAccessible(true);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void getValueFromCursor(Cursor c, Object bean) throws Exception {
        int cidx = c.getColumnIndex(columnName);
        // A missing column (index -1) or an SQL NULL leaves the bean's field as it was.
        if(cidx==-1 || c.isNull(cidx)) {
            return;
        }
        // newInstance needs an accessible no-argument constructor on the field type, and only the
        // id of the new object is set.
        Object fieldValue = field.getType().newInstance();
        field.set(bean, fieldValue);
        Class<?> type = idField.getType();
        if(type.equals(Integer.class) || type.equals(int.class)) {
            int id = c.getInt(cidx);
            idField.set(fieldValue, id);
        }
        else if(type.equals(Long.class) || type.equals(long.class)) {
            long id = c.getLong(cidx);
            idField.set(fieldValue, id);
        }
    }

    @Override
    public void putToDbContentValues(ContentValues cv, Object bean) throws Exception {
        Class<?> type = field.getType();
        Object fobject = field.get(bean);
        if(fobject==null) {
            return;
        }
        
        Object idObj = idField.get(fobject);
        if(idObj==null) {
            return;
        }
        
        // Id types other than int, Integer, long or Long put nothing into cv, and neither does a
        // null object or a null id above.
        type = idField.getType();
        if(type.equals(Integer.class) || type.equals(int.class)) {
            Integer id = (Integer) idObj;
            cv.put(getColumnName(), id);
        }
        else if(type.equals(Long.class) || type.equals(long.class)) {
            Long id = (Long) idObj;
            cv.put(getColumnName(), id);
        }
    }}

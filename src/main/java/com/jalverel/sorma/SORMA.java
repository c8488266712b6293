package com.jalverel.sorma;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalverel.sorma.annotation.ContentProvider;
import com.jalverel.sorma.annotation.Table;
import com.jalverel.sorma.core.DbColumn;
import com.jalverel.sorma.reflection.ReflectionUtil;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads rows of the database that a provider class's {@link ContentProvider} annotation
 * describes into objects of its mapped classes.
 * <p>
 * Instances are cached per database path (and provider class) only. They hold no open
 * connection: every call opens the database file found at that path and closes it afterwards, so
 * a database file deleted and replaced at the same path (Mysolat.nuke/install, or a new
 * Robolectric test) is always the one read.
 */
public class SORMA {

    /**
     * Keyed by database path plus provider class name, because the mapping classes and the version
     * come from that class's annotation. Two providers naming the same dbname get separate
     * instances.
     */
    private static final Map<String, SORMA> INSTANCES = new HashMap<String, SORMA>();

    private final File dbFile;
    private final ContentProvider config;

    private SORMA(File dbFile, ContentProvider config) {
        this.dbFile = dbFile;
        this.config = config;
    }

    /**
     * Returns the SORMA for the database named by providerClass's {@link ContentProvider}
     * annotation, in the app's databases folder.
     *
     * @throws IllegalArgumentException when providerClass carries no @ContentProvider
     */
    public static SORMA getInstance(Context context, Class<?> providerClass) {
        ContentProvider config = providerClass.getAnnotation(ContentProvider.class);
        if (config == null) {
            throw new IllegalArgumentException(providerClass.getName() + " has no @ContentProvider");
        }
        File dbFile = context.getDatabasePath(config.dbname());
        String key = dbFile.getAbsolutePath() + "|" + providerClass.getName();
        // Guarded so that concurrent first calls for one key still share a single instance.
        synchronized (INSTANCES) {
            SORMA sorma = INSTANCES.get(key);
            if (sorma == null) {
                sorma = new SORMA(dbFile, config);
                INSTANCES.put(key, sorma);
            }
            return sorma;
        }
    }

    /**
     * Opens the database file (creating it when missing). A new database (user_version 0) gets
     * the create statements of every mapping class's {@link Table} and user_version = version.
     * The caller closes the returned database.
     */
    public SQLiteDatabase openDatabase() {
        File dir = dbFile.getParentFile();
        // SQLite can't create the file inside a missing folder, so the folder is made first.
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        SQLiteDatabase db = SQLiteDatabase.openDatabase(dbFile.getPath(), null,
                SQLiteDatabase.CREATE_IF_NECESSARY);
        try {
            // Only a version 0 database gets the create statements. A file already at another
            // version is opened as it is, even when config.version() differs.
            if (db.getVersion() == 0) {
                // The tables and the version share one transaction, so a failed statement leaves
                // version 0 and the next open runs the whole setup again.
                db.beginTransaction();
                try {
                    for (Class<?> mapped : config.mappingClasses()) {
                        Table table = mapped.getAnnotation(Table.class);
                        if (table == null) {
                            continue;
                        }
                        for (String sql : table.create()) {
                            db.execSQL(sql);
                        }
                    }
                    db.setVersion(config.version());
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }
        } catch (RuntimeException e) {
            // Closed here because the caller never receives a database from a failed open.
            db.close();
            throw e;
        }
        return db;
    }

    /**
     * The table a class maps to: its {@link Table} name, else its simple class name.
     */
    public static String tableName(Class<?> clazz) {
        Table table = clazz.getAnnotation(Table.class);
        // Table.DEFAULT marks a name left unset.
        if (table != null && !Table.DEFAULT.equals(table.name())) {
            return table.name();
        }
        return clazz.getSimpleName();
    }

    /** The mapping classes of the provider class this instance was made for. */
    public Class<?>[] getMappingClasses() {
        return config.mappingClasses();
    }

    /**
     * Returns one new clazz object per row of clazz's table matching selection (with its "?"
     * placeholders bound to selectionArgs; a null selection selects all rows). Every instance field
     * of clazz and its superclasses is set from the column of the same name; a field without a
     * column keeps its initial value.
     *
     * @return a java.util.ArrayList
     */
    public <T> List<T> select(Class<T> clazz, String selection, String[] selectionArgs) {
        List<DbColumn> columns = new ArrayList<DbColumn>();
        // Hidden superclass fields are included, so they are also filled from the column of their
        // own name.
        for (Field f : ReflectionUtil.getInstanceFields(clazz)) {
            columns.add(new DbColumn(f));
        }
        ArrayList<T> result = new ArrayList<T>();
        SQLiteDatabase db = openDatabase();
        Cursor c = null;
        try {
            // clazz needs a no-argument constructor; setAccessible lets a private one be used. A
            // missing one fails as NoSuchMethodException, which is wrapped below.
            Constructor<T> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            c = db.query(tableName(clazz), null, selection, selectionArgs, null, null, null);
            while (c.moveToNext()) {
                T bean = constructor.newInstance();
                for (DbColumn column : columns) {
                    column.getValueFromCursor(c, bean);
                }
                result.add(bean);
            }
        } catch (RuntimeException e) {
            // Runtime failures pass through unchanged; only checked reflection exceptions are
            // wrapped with the table name.
            throw e;
        } catch (Exception e) {
            throw new RuntimeException("SORMA select from " + tableName(clazz) + " failed", e);
        } finally {
            // The cursor is closed before its database. c stays null when the query itself threw.
            if (c != null) {
                c.close();
            }
            db.close();
        }
        return result;
    }
}

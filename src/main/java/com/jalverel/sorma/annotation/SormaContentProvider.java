package com.jalverel.sorma.annotation;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.jalverel.sorma.SORMA;

/**
 * A ContentProvider over the database that the subclass's {@link ContentProvider} annotation
 * describes (opened through {@link SORMA}). Subclasses write getType.
 * <p>
 * Every URI addresses the table of the provider's first mapping class; the URI path is not read.
 * Selections take their values as "?" parameters.
 */
public abstract class SormaContentProvider extends android.content.ContentProvider {

    @Override
    public boolean onCreate() {
        // The database is opened on each call, so nothing is prepared here.
        return true;
    }

    private SORMA sorma() {
        // getClass() is the concrete subclass, and its @ContentProvider is the one read; without
        // it every call throws IllegalArgumentException.
        return SORMA.getInstance(getContext(), getClass());
    }

    private String table(SORMA sorma) {
        Class<?>[] mapped = sorma.getMappingClasses();
        // An empty mappingClasses list leaves no table to address.
        if (mapped.length == 0) {
            throw new IllegalStateException(getClass().getName() + " has no mapping class");
        }
        return SORMA.tableName(mapped[0]);
    }

    /**
     * The returned cursor keeps the database open until the cursor is closed.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        SORMA sorma = sorma();
        String table = table(sorma);
        final SQLiteDatabase db = sorma.openDatabase();
        try {
            Cursor c = db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
            // The wrapper closes the database when the caller closes the cursor. super.close()
            // runs first so the cursor is released before its connection.
            return new CursorWrapper(c) {
                @Override
                public void close() {
                    super.close();
                    db.close();
                }
            };
        } catch (RuntimeException e) {
            // No cursor reaches the caller on failure, so the database is closed here.
            db.close();
            throw e;
        }
    }

    /**
     * Inserts values and returns uri with the new row id appended, or null when the insert failed.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SORMA sorma = sorma();
        String table = table(sorma);
        SQLiteDatabase db = sorma.openDatabase();
        try {
            long id = db.insert(table, null, values);
            // SQLiteDatabase.insert reports a failed insert as -1 instead of throwing.
            return id == -1 ? null : ContentUris.withAppendedId(uri, id);
        } finally {
            db.close();
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SORMA sorma = sorma();
        String table = table(sorma);
        SQLiteDatabase db = sorma.openDatabase();
        try {
            // Returns the number of rows changed; a null selection updates every row.
            return db.update(table, values, selection, selectionArgs);
        } finally {
            db.close();
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SORMA sorma = sorma();
        String table = table(sorma);
        SQLiteDatabase db = sorma.openDatabase();
        try {
            // A null selection deletes every row and returns their count.
            return db.delete(table, selection, selectionArgs);
        } finally {
            db.close();
        }
    }
}

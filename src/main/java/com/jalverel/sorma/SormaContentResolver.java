/*
 * Describes the data operations a store offers, each addressed by a content URI string: insert
 * returns a long, update and delete return an int, query returns a Cursor, and batchInsert may
 * throw.
 */
package com.jalverel.sorma;

import android.content.ContentValues;
import android.database.Cursor;

public interface SormaContentResolver {
    public long insert(String contentUri, ContentValues cv);
    public int update(String contentUri, ContentValues cv, String selection, String[] selectionArgs);
    public Cursor query(String contentUri, String[] projection, String selection, String[] selectionArgs, String sortOrder);
    public int delete(String contentUri, String selection, String[] selectionArgs);
    public void batchInsert(String contentUri, ContentValues[] cvs) throws Exception;
}

/*
 * Declares a Sorma-backed content provider that stores Area records in the database named by the
 * annotation at schema version 2. It resolves types only for single-item solat URIs.
 */
package com.renvovia.uprayer.extras;

import android.content.UriMatcher;
import android.net.Uri;

import com.jalverel.sorma.annotation.ContentProvider;
import com.jalverel.sorma.annotation.SormaContentProvider;

import talvoto.Area;

@ContentProvider(dbname = "DataProvider", mappingClasses = { Area.class }, version = 2)
public class DataProvider extends SormaContentProvider {

    private static final String AUTHORITY = "com.renvovia.uprayer.extras.DataProvider";
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private static final int SOLAT = 1;
    public static final String _ID = "_id";
    
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/solat");

    static {
        uriMatcher.addURI(AUTHORITY, "solat/#", SOLAT);
    }

    @Override
    public String getType(Uri uri) {
        switch (uriMatcher.match(uri)) {
        case SOLAT:
            // For a URI ending in solat/7 the matcher yields SOLAT and this returns the id segment
            // "7"; CONTENT_URI itself has no id segment and is rejected.
            return uri.getPathSegments().get(1);
        default:
            throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
    }
}

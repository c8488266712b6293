/*
 * Queries the app's content provider through the content resolver. A solat URI's type is its last
 * path segment, so .../solat/7 gives "7". An area URI makes getType throw
 * IllegalArgumentException, which the empty catch accepts, while fail marks a returned type as an
 * error.
 */
package com.renvovia.uprayer.extras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataProviderTest {

    @Test
    public void typeOfASolatUriIsItsNumberAndOtherUrisAreRefused() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        assertEquals("7", resolver.getType(Uri.parse("content://com.renvovia.uprayer.extras.DataProvider/solat/7")));
        try {
            resolver.getType(Uri.parse("content://com.renvovia.uprayer.extras.DataProvider/area/7"));
            fail("an area URI was given a type");
        } catch (IllegalArgumentException expected) {
        }
    }
}

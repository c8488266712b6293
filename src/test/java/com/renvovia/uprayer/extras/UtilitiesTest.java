/*
 * Tests the Utilities helpers. haveData reports whether a month file named code_month exists in
 * DATA_FOLDER. generateString builds a string of a given length from the given characters.
 * retrieveStream and ImageOperations fetch from a local HttpServer started in the second test.
 * stopServer runs after every test, so the port is freed even when a test fails. It checks for
 * null because the first test starts no server.
 */
package com.renvovia.uprayer.extras;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {
    private HttpServer server;

    @After
    public void stopServer() {
        if (server != null) server.stop(0);
    }

    @Test
    public void haveDataFindsAMonthFileAndGenerateStringPicksFromTheCharacters() throws Exception {
        Utilities utilities = new Utilities();
        // The file is absent before the folder is made and present once an empty SGR01_3 exists,
        // so the file's presence alone counts as having data.
        assertFalse(utilities.haveData("SGR01", 3));
        utilities.DATA_FOLDER.mkdirs();
        assertTrue(new File(utilities.DATA_FOLDER, "SGR01_3").createNewFile());
        assertTrue(utilities.haveData("SGR01", 3));

        // A seeded Random makes the run repeatable. The check accepts any 12 characters drawn from
        // a, b and c.
        String text = Utilities.generateString(new Random(7), "abc", 12);
        assertTrue(text, text.matches("[abc]{12}"));
    }

    @Test
    public void retrieveStreamAndImageOperationsReadFromAServer() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // Port 0 lets the system pick a free port, which is then read back through getAddress to
        // build the base URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // /zones gets a small JSON body and every other path gets the PNG bytes; /missing gets
            // them with status 404.
            byte[] body = path.equals("/zones") ? "[\"SGR01\"]".getBytes() : png.toByteArray();
            // As Android's URL.getContent() gives a stream for any type; this JVM's would decode image/png.
            exchange.getResponseHeaders().set("Content-Type", path.equals("/zones") ? "application/json" : "application/octet-stream");
            exchange.sendResponseHeaders(path.equals("/missing") ? 404 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        Utilities utilities = new Utilities();

        assertEquals("[\"SGR01\"]", new String(utilities.retrieveStream(base + "/zones").readAllBytes()));
        // A 404 response gives null instead of an exception.
        assertNull(utilities.retrieveStream(base + "/missing"));
        Drawable icon = utilities.ImageOperations(RuntimeEnvironment.getApplication(), base + "/icon.png", "icon.png");
        // A width of 6 matches the 6 by 4 bitmap served, so the drawable was decoded from the
        // downloaded bytes.
        assertEquals(6, icon.getIntrinsicWidth());
    }
}

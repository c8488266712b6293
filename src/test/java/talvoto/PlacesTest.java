/*
 * Parses a place-search JSON response into Places with Gson, then checks the names, coordinates
 * and photo URLs of its two results.
 */
package talvoto;

import static org.junit.Assert.*;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlacesTest {

    @Test
    public void parsesNamesLocationsAndPhotoUrlsOfASearchResponse() {
        String response = "{\"status\":\"OK\",\"results\":["
                + "{\"name\":\"Masjid Negara\",\"geometry\":{\"location\":{\"lat\":3.1420,\"lng\":101.6918}},"
                + "\"photos\":[{\"photo_reference\":\"REF1\",\"width\":800},{\"photo_reference\":\"REF2\"}]},"
                + "{\"name\":\"Masjid Jamek\",\"geometry\":{\"location\":{\"lat\":3.1488,\"lng\":101.6958}}}]}";
        Places places = new Gson().fromJson(response, Places.class);

        assertEquals("Masjid Negara", places.getName(0));
        assertEquals("Masjid Jamek", places.getName(1));
        // Coordinates are compared with a tolerance of 1e-9.
        assertEquals(3.1420, places.results.get(0).getLocation().getLatitude(), 1e-9);
        assertEquals(101.6958, places.results.get(1).getLocation().getLongitude(), 1e-9);
        // The first result's URL is built from its first photo's reference, REF1, with a fixed
        // maxwidth of 400 rather than the 800 given in the response.
        assertEquals("https://maps.googleapis.com/maps/api/place/photo?maxwidth=400&photoreference=REF1"
                + "&sensor=true&key=YOUR_API_KEY", places.results.get(0).getPhotoUrl());
        // A result without photos gets a fixed error-image URL.
        assertEquals("http://prayer-app.example/images/ic_error.png", places.results.get(1).getPhotoUrl());
    }
}

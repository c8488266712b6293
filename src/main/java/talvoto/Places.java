/*
 * Holds a place-search response parsed with Gson: a list of results, each with a name, a latitude
 * and longitude, and photo references. Result turns its coordinates into an android Location. It
 * also builds a photo URL from the first photo reference, falling back to a fixed error image when
 * no photos are listed.
 */
package talvoto;

import android.location.Location;
import android.util.Log;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Places {
    public double rating;
    @SerializedName("results")
    public List<Result> results;

    public class Result {
        public String name;
        public Geometry geometry;
        @SerializedName("photos")
        public List<Photos> photo;

        public Location getLocation() {
            // The provider name is left empty; only the coordinates are set.
            Location loc = new Location("");
            loc.setLatitude(geometry.location.lat);
            loc.setLongitude(geometry.location.lng);
            return loc;
        }

        public String getPhotoUrl() {
            String s;
            if (photo != null) {
                // Only the first photo is used, so a non-null list must hold at least one entry.
                String photoref = photo.get(0).photo_reference;
                String apikey = "YOUR_API_KEY";
                s = "https://maps.googleapis.com/maps/api/place/photo?maxwidth="
                        + 400 + "&photoreference="
                        + photoref + "&sensor="
                        + "true" + "&key="
                        + apikey;
                Log.d("photurl", s);
            } else {
                s = "http://prayer-app.example/images/ic_error.png";
            }
            return s;
        }

        public class Geometry {
            public Loc location;

            public class Loc {
                public double lat, lng;
            }
        }

        public class Photos {
            public String photo_reference;
        }
    }

    public String getName(int num) {
        // num must be a valid index into results, otherwise get throws IndexOutOfBoundsException.
        return results.get(num).name;
    }
}

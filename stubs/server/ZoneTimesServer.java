/*
 * ZoneTimesServer - a stand-in for the prayer-time data server the app downloads from
 * (Utilities.DATA_URL, http://api.zone-times.example/json.php?zone=<code>&month=<m>).
 *
 * It answers GET /json.php?zone=<code>&month=<m> with the month file on one line:
 *   {"loc":...,"month":...,"data":[...],"qiblat":...}
 * where data[d] is day d of that month of the current year and data[0] the day before day 1.
 * Times are computed with com.batoulapps.adhan (Singapore method, Shafi madhab) for the zone's
 * coordinates from zones.tsv and written as "HH:mm" in Asia/Kuala_Lumpur time.
 * Unknown zone: 404. Missing or bad month: 400.
 *
 * Run: java -cp adhan-1.2.1.jar stubs/server/ZoneTimesServer.java [port] [zones.tsv]
 *      (defaults: port 80, stubs/server/zones.tsv; it listens on 127.0.0.1 only).
 */

import com.batoulapps.adhan.CalculationMethod;
import com.batoulapps.adhan.CalculationParameters;
import com.batoulapps.adhan.Coordinates;
import com.batoulapps.adhan.Madhab;
import com.batoulapps.adhan.PrayerTimes;
import com.batoulapps.adhan.Qibla;
import com.batoulapps.adhan.data.DateComponents;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class ZoneTimesServer {

    static final ZoneId TIME_ZONE = ZoneId.of("Asia/Kuala_Lumpur");
    static final DateTimeFormatter HH_MM = DateTimeFormatter.ofPattern("HH:mm").withZone(TIME_ZONE);
    // Indexed by DayOfWeek.getValue() % 7, so Sunday (7) is 0.
    static final String[] DAY_NAMES = {"Ahad", "Isnin", "Selasa", "Rabu", "Khamis", "Jumaat", "Sabtu"};
    static final String[] MONTH_NAMES = {"Januari", "Februari", "Mac", "April", "Mei", "Jun",
            "Julai", "Ogos", "September", "Oktober", "November", "Disember"};

    record Zone(String code, double lat, double lng, String places) {}

    static final Map<String, Zone> ZONES = new LinkedHashMap<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
        Path zoneFile = Path.of(args.length > 1 ? args[1] : "stubs/server/zones.tsv");
        loadZones(zoneFile);

        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", ZoneTimesServer::handle);
        server.start();
        System.out.println("ZoneTimesServer: " + ZONES.size() + " zones, listening on 127.0.0.1:" + port);
    }

    /** Reads "code, lat, lng, places" tab-separated lines; lines starting with '#' are comments. */
    static void loadZones(Path file) throws IOException {
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\t");
            ZONES.put(f[0], new Zone(f[0], Double.parseDouble(f[1]), Double.parseDouble(f[2]), f[3]));
        }
    }

    static void handle(HttpExchange ex) throws IOException {
        try {
            if (!ex.getRequestURI().getPath().equals("/json.php")) {
                reply(ex, 404, "not found");
                return;
            }
            if (!ex.getRequestMethod().equals("GET")) {
                reply(ex, 405, "only GET");
                return;
            }
            Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
            Zone zone = ZONES.get(query.getOrDefault("zone", ""));
            if (zone == null) {
                reply(ex, 404, "unknown zone");
                return;
            }
            int month;
            try {
                month = Integer.parseInt(query.getOrDefault("month", ""));
            } catch (NumberFormatException e) {
                month = 0;
            }
            if (month < 1 || month > 12) {
                reply(ex, 400, "month must be 1 to 12");
                return;
            }
            int year = LocalDate.now(TIME_ZONE).getYear();
            reply(ex, 200, monthJson(zone, year, month));
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply(ex, 500, "error: " + e);
        }
    }

    /** The month file: day 0 (the day before day 1) to the month's last day. */
    static String monthJson(Zone zone, int year, int month) {
        Coordinates coords = new Coordinates(zone.lat(), zone.lng());
        CalculationParameters params = CalculationMethod.SINGAPORE.getParameters();
        params.madhab = Madhab.SHAFI;

        LocalDate first = LocalDate.of(year, month, 1);
        StringBuilder data = new StringBuilder();
        for (int d = 0; d <= first.lengthOfMonth(); d++) {
            LocalDate date = first.plusDays(d - 1);
            PrayerTimes t = new PrayerTimes(coords,
                    new DateComponents(date.getYear(), date.getMonthValue(), date.getDayOfMonth()), params);
            if (d > 0) {
                data.append(',');
            }
            data.append('{')
                    .append("\"hari\":").append(quote(DAY_NAMES[date.getDayOfWeek().getValue() % 7]))
                    .append(",\"imsak\":").append(quote(time(new Date(t.fajr.getTime() - 10 * 60 * 1000))))
                    .append(",\"subuh\":").append(quote(time(t.fajr)))
                    .append(",\"syuruk\":").append(quote(time(t.sunrise)))
                    .append(",\"zohor\":").append(quote(time(t.dhuhr)))
                    .append(",\"asar\":").append(quote(time(t.asr)))
                    .append(",\"maghrib\":").append(quote(time(t.maghrib)))
                    .append(",\"isyak\":").append(quote(time(t.isha)))
                    .append('}');
        }
        String qiblat = String.format(Locale.ROOT, "%.2f", new Qibla(coords).direction);
        return "{\"loc\":" + quote(zone.places())
                + ",\"month\":" + quote(MONTH_NAMES[month - 1])
                + ",\"data\":[" + data + "]"
                + ",\"qiblat\":" + qiblat + "}";
    }

    static String time(Date date) {
        return HH_MM.format(date.toInstant());
    }

    static String quote(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                b.append('\\').append(c);
            } else if (c < 0x20) {
                b.append(String.format("\\u%04x", (int) c));
            } else {
                b.append(c);
            }
        }
        return b.append('"').toString();
    }

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw == null) {
            return query;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    /** Sends the body as one line (JSON for 200, a short message otherwise). */
    static void reply(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = (body + "\n").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type",
                (status == 200 ? "application/json" : "text/plain") + "; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}

/*
 * Stand-in for the servers the app talks to, which can't be had: its backend
 * (Globals.BASE_URL + splash/find, solat/..., quran/..., doa/content, prayer/content), user/login,
 * version/upgrade and the update file it names, news/{list,detail,settings}, ads/list,
 * news-network/activity, Google's geocode and places endpoints, and the Play store page that
 * SplashVersionChecker reads. One HTTP server on 127.0.0.1 that routes by path only and works on
 * data.json beside it; URLs in the data that start with "/" point back at this server (the images
 * in img/).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BackendServer {
    private final HttpServer server;
    private final String url;
    private final JsonObject data;
    private final Map<String, JsonObject> users = Collections.synchronizedMap(new HashMap<String, JsonObject>());
    private final List<JsonObject> activities = Collections.synchronizedList(new ArrayList<JsonObject>());
    private final Map<String, byte[]> files = Collections.synchronizedMap(new HashMap<String, byte[]>());

    private BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        url = "http://127.0.0.1:" + server.getAddress().getPort();
        InputStream in = BackendServer.class.getResourceAsStream("/backend/data.json");
        data = absolute(new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8))).getAsJsonObject();
        in.close();
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server on 127.0.0.1; port 0 takes any free port. */
    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port);
    }

    /** "http://127.0.0.1:PORT", the value for the app's solat.server setting. */
    public String url() {
        return url;
    }

    public void stop() {
        server.stop(0);
    }

    /** The users that logged in, by "socialProvider:socialUserId", with the body they sent. */
    public Map<String, JsonObject> getUsers() {
        return users;
    }

    /** The ad and news activity reports (impressions, clicks), in the order received. */
    public List<JsonObject> getActivities() {
        return activities;
    }

    /**
     * Makes version/upgrade and the store page offer this version; file, when given, is served at
     * the path of url (the new APK or a bsdiff patch from the installed one).
     */
    public void setLatestVersion(int versionCode, String version, String url, byte[] file) {
        JsonObject latest = data.getAsJsonObject("version").getAsJsonObject("latest");
        latest.addProperty("versionCode", versionCode);
        latest.addProperty("version", version);
        latest.addProperty("url", url);
        if (file != null) {
            files.put(URI.create(url).getPath(), file);
        }
    }

    public static void main(String[] args) throws IOException {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Backend stand-in at " + server.url() + " (start the app with -Dsolat.server=" + server.url() + ")");
    }

    /**
     * Unlike Google's web services, which refuse a request without a valid key parameter, this
     * stub ignores the key and the HTTP method and routes on the path alone.
     */
    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            JsonObject body = body(ex);
            if (path.startsWith("/img/")) {
                image(ex, path.substring(5));
                return;
            }
            if (path.equals("/maps/api/place/photo")) {
                // Google's place photo endpoint takes maxwidth or maxheight and answers with a
                // redirect to a scaled image; this stub ignores the size and sends
                // img/<photoreference>.png itself, or 404.
                image(ex, query.get("photoreference") + ".png");
                return;
            }
            byte[] file = files.get(path);
            if (file != null) {
                send(ex, 200, "application/vnd.android.package-archive", file);
                return;
            }
            if (path.equals("/store/apps/details")) {
                storePage(ex, query.get("id"));
                return;
            }
            JsonElement reply;
            switch (path) {
                case "/splash/find": reply = data.get("splash"); break;
                case "/solat/statezone": reply = stateZone(); break;
                case "/solat/info": reply = prayTimes(body); break;
                case "/quran/titles": reply = contents("quran", body, quranTitles()); break;
                case "/quran/juzinfos": reply = contents("quran", body, juzInfos()); break;
                case "/quran/isPopular": reply = contents("quran", body, popularVerses()); break;
                case "/quran/list": reply = object("contents", verseSlice(body)); break;
                case "/doa/content": reply = contents("doa", body, data.getAsJsonObject("doa").getAsJsonArray("contents")); break;
                case "/prayer/content": reply = contents("prayer", body, data.getAsJsonObject("prayer").getAsJsonArray("contents")); break;
                case "/user/login": reply = login(body); break;
                case "/version/upgrade": reply = upgrade(body); break;
                case "/news/list": reply = newsList(body); break;
                case "/news/detail": reply = newsDetail(body); break;
                case "/news/settings": reply = object("contents", data.getAsJsonObject("news").get("settings")); break;
                case "/ads/list": reply = object("adsDataArray", data.getAsJsonArray("ads")); break; // every language's, each with its lang
                case "/news-network/activity": activities.add(body); reply = new JsonObject(); break;
                case "/maps/api/geocode/json": reply = geocode(query.get("latlng")); break;
                case "/maps/api/place/nearbysearch/json": reply = nearby(query); break;
                case "/maps/api/place/autocomplete/json": reply = autocomplete(query.get("input")); break;
                case "/maps/api/place/details/json": reply = placeDetails(query.get("placeid")); break;
                default:
                    send(ex, 404, "text/plain", "Not found: " + path);
                    return;
            }
            send(ex, 200, "application/json; charset=utf-8", reply.toString());
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", e.toString());
        }
    }

    // ---- backend content ----

    /** The country/state/zone tree (the app reads the names). */
    private JsonObject stateZone() {
        JsonObject statezone = data.getAsJsonObject("statezone");
        JsonObject reply = object("lastModifiedDate", statezone.get("lastModifiedDate"));
        reply.add("contents", object("countries", statezone.get("countries")));
        return reply;
    }

    /**
     * The prayer times of the zone for `period` months from `date` (the app asks for 1 from today and
     * reads tomorrow's too). An unknown zone answers {}, without solatTimesList: the app's failure path.
     */
    private JsonObject prayTimes(JsonObject body) {
        JsonObject loc = body.getAsJsonObject("locName");
        JsonObject[] found = null;
        for (JsonObject[] z : zones()) {
            if ((str(body, "country").isEmpty() || str(body, "country").equalsIgnoreCase(str(z[0], "name")))
                    && str(loc, "state").equalsIgnoreCase(str(z[1], "name"))
                    && str(loc, "zone").equalsIgnoreCase(str(z[2], "name"))) {
                found = z;
                break;
            }
        }
        if (found == null) {
            return new JsonObject();
        }
        JsonObject method = found[0].getAsJsonObject("method");
        double lat = found[2].get("lat").getAsDouble(), lng = found[2].get("lng").getAsDouble();
        ZoneId tz = ZoneId.of(str(found[1], "timeZone"));
        LocalDate day = LocalDate.parse(str(body, "date"), DateTimeFormatter.BASIC_ISO_DATE);
        LocalDate end = day.plusMonths(num(body, "period"));
        JsonArray list = new JsonArray();
        for (; day.isBefore(end); day = day.plusDays(1)) {
            list.add(dayTimes(day, lat, lng, tz, method.get("fajr").getAsDouble(), method.get("isha").getAsDouble()));
        }
        return object("solatTimesList", list);
    }

    /**
     * One day's times with the usual solar formulas: the sun's declination and the equation of time
     * at local noon; subuh/isyak at the method's depression angles, syuruk/maghrib at -0.833°, asar at
     * shadow length 1 (Shafi'i), zohor a minute after transit. Prayer starts are rounded up to the
     * minute and syuruk down, in local time of the zone.
     */
    private static JsonObject dayTimes(LocalDate day, double lat, double lng, ZoneId tz, double fajr, double isha) {
        double d = day.toEpochDay() - 10957 - lng / 360; // days since J2000.0 at local noon
        double g = Math.toRadians(357.529 + 0.98560028 * d);
        double q = 280.459 + 0.98564736 * d;
        double l = Math.toRadians(q + 1.915 * Math.sin(g) + 0.020 * Math.sin(2 * g));
        double e = Math.toRadians(23.439 - 0.00000036 * d);
        double decl = Math.asin(Math.sin(e) * Math.sin(l));
        double eqt = q / 15 - Math.toDegrees(Math.atan2(Math.cos(e) * Math.sin(l), Math.cos(l))) / 15;
        eqt -= 24 * Math.round(eqt / 24);
        double offset = tz.getRules().getOffset(day.atTime(12, 0)).getTotalSeconds() / 3600.0;
        double noon = 12 - eqt - lng / 15 + offset;
        double phi = Math.toRadians(lat);
        double asr = Math.atan(1 / (1 + Math.tan(Math.abs(phi - decl))));
        JsonObject row = new JsonObject();
        row.addProperty("solatDate", day.format(DateTimeFormatter.BASIC_ISO_DATE));
        row.addProperty("subuh", hhmm(noon - hourAngle(Math.toRadians(-fajr), phi, decl), true));
        row.addProperty("syuruk", hhmm(noon - hourAngle(Math.toRadians(-0.833), phi, decl), false));
        row.addProperty("zohor", hhmm(noon + 1 / 60.0, true));
        row.addProperty("asar", hhmm(noon + hourAngle(asr, phi, decl), true));
        row.addProperty("maghrib", hhmm(noon + hourAngle(Math.toRadians(-0.833), phi, decl), true));
        row.addProperty("isyak", hhmm(noon + hourAngle(Math.toRadians(-isha), phi, decl), true));
        return row;
    }

    /** Hours between transit and the sun at altitude alt. */
    private static double hourAngle(double alt, double phi, double decl) {
        return Math.toDegrees(Math.acos((Math.sin(alt) - Math.sin(phi) * Math.sin(decl))
                / (Math.cos(phi) * Math.cos(decl)))) / 15;
    }

    private static String hhmm(double hours, boolean up) {
        long minutes = (long) (up ? Math.ceil(hours * 60 - 1e-9) : Math.floor(hours * 60));
        minutes = (minutes % 1440 + 1440) % 1440;
        return String.format("%02d:%02d", minutes / 60, minutes % 60);
    }

    /** {lastModifiedDate, contents} of the data's section: an empty list when the client's lastModifiedDate is current. */
    private JsonObject contents(String section, JsonObject body, JsonArray all) {
        long modified = data.getAsJsonObject(section).get("lastModifiedDate").getAsLong();
        JsonObject reply = object("lastModifiedDate", new JsonPrimitive(modified));
        reply.add("contents", num(body, "lastModifiedDate") >= modified ? new JsonArray() : all);
        return reply;
    }

    /** All verses as lines in chapter order, each with its chapter and verse number, audio and share URLs. */
    private List<JsonObject> verseLines() {
        List<JsonObject> lines = new ArrayList<>();
        for (JsonElement c : data.getAsJsonObject("quran").getAsJsonArray("chapters")) {
            int verse = 0;
            for (JsonElement v : c.getAsJsonObject().getAsJsonArray("verses")) {
                JsonObject line = v.getAsJsonObject().deepCopy();
                line.add("chapter", c.getAsJsonObject().get("chapter"));
                line.addProperty("verse", ++verse);
                line.addProperty("isPopular", line.has("isPopular") && line.get("isPopular").getAsBoolean());
                String at = url + "/quran/" + c.getAsJsonObject().get("chapter") + "/" + verse;
                line.addProperty("mp3Url", at + ".mp3");
                line.addProperty("englishUrl", at + "?lang=en");
                line.addProperty("bahasaUrl", at + "?lang=ms");
                line.addProperty("indonesiaUrl", at + "?lang=id");
                lines.add(line);
            }
        }
        return lines;
    }

    /** The chapters, with startingIndex and totalVerse of their verse lines. */
    private JsonArray quranTitles() {
        JsonArray titles = new JsonArray();
        int line = 0;
        for (JsonElement c : data.getAsJsonObject("quran").getAsJsonArray("chapters")) {
            JsonObject title = c.getAsJsonObject().deepCopy();
            int count = title.remove("verses").getAsJsonArray().size();
            title.remove("juz");
            title.addProperty("startingIndex", line);
            title.addProperty("totalVerse", count);
            titles.add(title);
            line += count;
        }
        return titles;
    }

    /** The juz, each spanning the verse lines of the chapters that belong to it. */
    private JsonArray juzInfos() {
        JsonArray out = new JsonArray();
        JsonObject quran = data.getAsJsonObject("quran");
        for (JsonElement j : quran.getAsJsonArray("juz")) {
            JsonObject juz = j.getAsJsonObject().deepCopy();
            int number = juz.remove("juz").getAsInt(), line = 0, start = -1, count = 0;
            for (JsonElement c : quran.getAsJsonArray("chapters")) {
                int verses = c.getAsJsonObject().getAsJsonArray("verses").size();
                if (c.getAsJsonObject().get("juz").getAsInt() == number) {
                    start = start < 0 ? line : start;
                    count += verses;
                }
                line += verses;
            }
            juz.addProperty("startLineIndex", start);
            juz.addProperty("verseLineCount", count);
            out.add(juz);
        }
        return out;
    }

    private JsonArray popularVerses() {
        JsonArray out = new JsonArray();
        for (JsonObject line : verseLines()) {
            if (line.get("isPopular").getAsBoolean()) {
                out.add(line);
            }
        }
        return out;
    }

    /** Exactly verseLineCount verse lines from startLineIndex (fewer past the last line). */
    private JsonArray verseSlice(JsonObject body) {
        List<JsonObject> lines = verseLines();
        int from = (int) num(body, "startLineIndex");
        int to = (int) Math.min(lines.size(), from + num(body, "verseLineCount"));
        JsonArray slice = new JsonArray();
        for (int i = from; i < to; i++) {
            slice.add(lines.get(i));
        }
        return slice;
    }

    // ---- user, version, news, ads ----

    private JsonObject login(JsonObject body) {
        if (str(body, "socialUserId").isEmpty()) {
            return object("status", new JsonPrimitive(0));
        }
        users.put(str(body, "socialProvider") + ":" + str(body, "socialUserId"), body);
        return object("status", new JsonPrimitive(1));
    }

    /** The latest version when the app's app_version_ is older; contents null when it is current. */
    private JsonObject upgrade(JsonObject body) {
        JsonObject latest = data.getAsJsonObject("version").getAsJsonObject("latest");
        return num(body, "app_version_") < latest.get("versionCode").getAsLong()
                ? object("contents", latest) : new JsonObject();
    }

    /** A page of the language's news, newest first and older than startTime when given, with its tj list. */
    private JsonObject newsList(JsonObject body) {
        JsonObject news = data.getAsJsonObject("news");
        long before = num(body, "startTime") > 0 ? num(body, "startTime") : Long.MAX_VALUE;
        List<JsonObject> items = new ArrayList<>();
        JsonArray tj = new JsonArray();
        for (JsonElement e : news.getAsJsonArray("items")) {
            JsonObject item = e.getAsJsonObject();
            if (!str(item, "lang").equals(str(body, "lang"))) {
                continue;
            }
            if (item.has("tj")) {
                tj.add(item);
            } else if (item.get("publicTime").getAsLong() < before) {
                items.add(item);
            }
        }
        items.sort((a, b) -> Long.compare(b.get("publicTime").getAsLong(), a.get("publicTime").getAsLong()));
        JsonArray list = new JsonArray();
        for (JsonObject item : items.subList(0, Math.min(items.size(), news.get("pageSize").getAsInt()))) {
            list.add(item);
        }
        JsonObject page = object("list", list);
        page.add("tjList", tj);
        return object("data", page);
    }

    /** {data: the news item with its imgList}, or {} for an unknown id. */
    private JsonObject newsDetail(JsonObject body) {
        for (JsonElement e : data.getAsJsonObject("news").getAsJsonArray("items")) {
            if (e.getAsJsonObject().get("id").getAsLong() == num(body, "id")) {
                return object("data", e);
            }
        }
        return new JsonObject();
    }

    // ---- Google geocode and places ----

    /** The nearest known zone as locality, its state as administrative_area_level_1, and its country. */
    private JsonObject geocode(String latlng) {
        // Google answers with a status field and usually several results, each with
        // formatted_address and geometry; this stub gives no status and a single result of three
        // components.
        String[] p = latlng.split(",");
        double lat = Double.parseDouble(p[0].trim()), lng = Double.parseDouble(p[1].trim());
        JsonObject[] nearest = null;
        double best = Double.MAX_VALUE;
        for (JsonObject[] z : zones()) {
            double d = distance(lat, lng, z[2].get("lat").getAsDouble(), z[2].get("lng").getAsDouble());
            if (d < best) {
                best = d;
                nearest = z;
            }
        }
        JsonArray components = new JsonArray();
        components.add(component(nearest[2], "locality"));
        components.add(component(nearest[1], "administrative_area_level_1"));
        components.add(component(nearest[0], "country"));
        JsonArray results = new JsonArray();
        results.add(object("address_components", components));
        return object("results", results);
    }

    private static JsonObject component(JsonObject named, String type) {
        JsonObject c = object("long_name", named.get("name"));
        JsonArray types = new JsonArray();
        types.add(type);
        c.add("types", types);
        return c;
    }

    /** Places within radius metres of location, of the type and matching the keyword when given, nearest first. */
    private JsonObject nearby(Map<String, String> query) {
        // Google ranks nearby results by prominence unless rankby=distance and returns at most 20
        // a page with a next_page_token; this stub ignores rankby, always sorts nearest first and
        // returns every match at once. A missing location throws here and becomes a 500, where
        // Google answers with status INVALID_REQUEST.
        String[] p = query.get("location").split(",");
        final double lat = Double.parseDouble(p[0].trim()), lng = Double.parseDouble(p[1].trim());
        String type = query.containsKey("type") ? query.get("type") : "";
        String keyword = query.containsKey("keyword") ? query.get("keyword").toLowerCase() : "";
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("places")) {
            JsonObject place = e.getAsJsonObject();
            String words = (str(place, "name") + " " + str(place, "keywords") + " " + place.get("types")).toLowerCase();
            if (distance(lat, lng, place.get("lat").getAsDouble(), place.get("lng").getAsDouble()) <= Double.parseDouble(query.get("radius"))
                    && (type.isEmpty() || place.getAsJsonArray("types").contains(new JsonPrimitive(type)))
                    && words.contains(keyword)) {
                found.add(place);
            }
        }
        found.sort((a, b) -> Double.compare(
                distance(lat, lng, a.get("lat").getAsDouble(), a.get("lng").getAsDouble()),
                distance(lat, lng, b.get("lat").getAsDouble(), b.get("lng").getAsDouble())));
        JsonArray results = new JsonArray();
        for (JsonObject place : found) {
            JsonObject r = googlePlace(place);
            r.add("vicinity", place.get("vicinity"));
            results.add(r);
        }
        JsonObject reply = object("status", new JsonPrimitive(found.isEmpty() ? "ZERO_RESULTS" : "OK"));
        reply.add("results", results);
        return reply;
    }

    /** Places whose name contains the input, ignoring case. */
    private JsonObject autocomplete(String input) {
        // Google returns at most five predictions with a status field and matches more than the
        // name; this stub lists every place whose name contains the input, with only description
        // and place_id and no status.
        JsonArray predictions = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("places")) {
            JsonObject place = e.getAsJsonObject();
            if (str(place, "name").toLowerCase().contains(input.toLowerCase())) {
                JsonObject prediction = object("description", new JsonPrimitive(str(place, "name") + ", " + str(place, "vicinity")));
                prediction.add("place_id", place.get("place_id"));
                predictions.add(prediction);
            }
        }
        return object("predictions", predictions);
    }

    /** {result: the place}, or {} for an unknown id. */
    private JsonObject placeDetails(String placeId) {
        // Google's details reply carries a status, OK on success and NOT_FOUND or INVALID_REQUEST
        // for an unknown id; this stub sends no status, and {} for an unknown id.
        for (JsonElement e : data.getAsJsonArray("places")) {
            JsonObject place = e.getAsJsonObject();
            if (str(place, "place_id").equals(placeId)) {
                JsonObject result = googlePlace(place);
                result.add("formatted_address", place.get("formatted_address"));
                result.add("formatted_phone_number", place.get("formatted_phone_number"));
                // Google's url field is the place's own Maps page; this stub builds a
                // maps.google.com query from the coordinates.
                result.addProperty("url", "https://maps.google.com/?q=" + place.get("lat") + "," + place.get("lng"));
                return object("result", result);
            }
        }
        return new JsonObject();
    }

    /** The fields a nearby result and a details result share; open_now from the hours in the place's time zone. */
    private static JsonObject googlePlace(JsonObject place) {
        JsonObject r = object("place_id", place.get("place_id"));
        r.add("name", place.get("name"));
        r.add("rating", place.get("rating"));
        r.add("geometry", geometry(place));
        String[] hours = str(place, "hours").split("-");
        String now = LocalTime.now(ZoneId.of(str(place, "timeZone"))).format(DateTimeFormatter.ofPattern("HH:mm"));
        // Google derives open_now from weekly opening periods; this stub compares the local HH:mm
        // of now with one daily "from-to" range taken from the place's hours string.
        r.add("opening_hours", object("open_now", new JsonPrimitive(now.compareTo(hours[0]) >= 0 && now.compareTo(hours[1]) < 0)));
        JsonArray photos = new JsonArray();
        for (JsonElement ref : place.getAsJsonArray("photos")) {
            JsonObject photo = object("photo_reference", ref);
            // Google reports each photo's real maximum size; this stub gives every photo 160 by
            // 90.
            photo.addProperty("width", 160);
            photo.addProperty("height", 90);
            photos.add(photo);
        }
        r.add("photos", photos);
        return r;
    }

    private static JsonObject geometry(JsonObject point) {
        JsonObject location = object("lat", point.get("lat"));
        location.add("lng", point.get("lng"));
        return object("location", location);
    }

    // ---- pages and images ----

    /** The store page of the app in the data, with the latest version where SplashVersionChecker looks. */
    private void storePage(HttpExchange ex, String id) throws IOException {
        JsonObject version = data.getAsJsonObject("version");
        if (!str(version, "package").equals(id)) {
            send(ex, 404, "text/plain", "No such app: " + id);
            return;
        }
        // The page holds only the softwareVersion element, with the latest version between spaces,
        // and nothing else of a store page.
        send(ex, 200, "text/html; charset=utf-8", "<html><body><div itemprop=\"softwareVersion\"> "
                + str(version.getAsJsonObject("latest"), "version") + " </div></body></html>");
    }

    private void image(HttpExchange ex, String name) throws IOException {
        InputStream in = BackendServer.class.getResourceAsStream("/backend/img/" + name);
        if (in == null) {
            send(ex, 404, "text/plain", "No image " + name);
            return;
        }
        send(ex, 200, "image/png", read(in));
    }

    // ---- helpers ----

    /** Every zone of the data as {country, state, zone}. */
    private List<JsonObject[]> zones() {
        List<JsonObject[]> out = new ArrayList<>();
        for (JsonElement c : data.getAsJsonObject("statezone").getAsJsonArray("countries")) {
            for (JsonElement s : c.getAsJsonObject().getAsJsonArray("states")) {
                for (JsonElement z : s.getAsJsonObject().getAsJsonArray("zones")) {
                    out.add(new JsonObject[]{c.getAsJsonObject(), s.getAsJsonObject(), z.getAsJsonObject()});
                }
            }
        }
        return out;
    }

    /** Metres between two points (haversine). */
    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    /** The data's strings that start with "/" made into URLs of this server. */
    private JsonElement absolute(JsonElement e) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
                entry.setValue(absolute(entry.getValue()));
            }
        } else if (e.isJsonArray()) {
            JsonArray array = e.getAsJsonArray();
            for (int i = 0; i < array.size(); i++) {
                array.set(i, absolute(array.get(i)));
            }
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().startsWith("/")) {
            return new JsonPrimitive(url + e.getAsString());
        }
        return e;
    }

    private static JsonObject object(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** A number the app may send as a number or a string ("" and absent are 0). */
    private static long num(JsonObject o, String key) {
        String s = str(o, key);
        return s.isEmpty() ? 0 : Long.parseLong(s);
    }

    private static JsonObject body(HttpExchange ex) throws IOException {
        String text = new String(read(ex.getRequestBody()), StandardCharsets.UTF_8).trim();
        return text.startsWith("{") ? new JsonParser().parse(text).getAsJsonObject() : new JsonObject();
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> out = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                out.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        return out;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, String text) throws IOException {
        send(ex, code, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }
}

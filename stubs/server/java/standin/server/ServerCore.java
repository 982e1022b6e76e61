// Stand-in server for WeivPlayer's outside services (see StandInServer for what it stands in for): the
// HTTP server itself, its data (read from stubs/server/data) and what the app sent before (in memory).
// Every account's user type is "free", whatever the data says: only test code may set a user to pro.
package standin.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

import javax.imageio.ImageIO;
import javax.management.ObjectName;

import weiv.player.com.API;
import weiv.player.com.model.ChannelModel;
import weiv.player.com.model.EPGModel;
import weiv.player.com.model.LiveTVChannelDetailModel;
import weiv.player.com.model.LiveTVGroupModel;
import weiv.player.com.model.MenuModel;
import weiv.player.com.model.MovieItemModel;
import weiv.player.com.model.OptionModel;
import weiv.player.com.model.ProgramModel;
import weiv.player.com.model.PrologoModel;

class ServerCore implements StandInServer.Control {

    // WAV: 16-bit mono PCM at 8000 Hz, silent
    private static final int WAV_RATE = 8000;
    private static final int WAV_HEADER = 44;
    private static final int LIVE_SECONDS = 3600;
    // Live streams are MP3: silent MPEG-1 Layer III frames of 144 bytes (32 kbit/s, 32000 Hz, mono). Under
    // Robolectric no decoder takes MP3, so the player plays it on its own clock, which the fake clock moves;
    // a WAV plays as fast as it loads and, past its first megabyte, stops with "Playback stuck buffering".
    private static final byte[] MP3_HEADER = {(byte) 0xFF, (byte) 0xFB, 0x18, (byte) 0xC0};
    private static final int MP3_FRAME = 144;
    private static final DateTimeFormatter UTC_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC);
    private static final Pattern EPISODE_ID = Pattern.compile("S(\\d+) E(\\d+)");
    private static final Pattern BREAK_TIME = Pattern.compile("fully|\\d{2,}:\\d{2}:\\d{2}");
    private static final String CODE_LETTERS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    /** One account as accounts.json holds it; token and records live in memory only. */
    static class Account {
        String email = "", snappcode = "", vpn_username = "", vpn_password = "";
        boolean verified;
        List<String> devices = new ArrayList<>();
        List<String> menus = new ArrayList<>();
        // newest first
        List<Integer> favorite_movies = new ArrayList<>();
        List<Integer> favorite_series = new ArrayList<>();
        // oldest first: kind "movie", "serie" or "live"
        List<JsonObject> records = new ArrayList<>();
        String token = "";
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final String base;
    private final String basePath;
    private final File data;
    private final HttpServer http;
    private final ExecutorService pool;
    private final boolean log;

    private JsonArray menus, movies, series, subtitles;
    private JsonObject epg, genres;
    private final List<Account> accounts = new ArrayList<>();
    private final List<String[]> mails = new ArrayList<>();
    private final Map<String, byte[]> images = new HashMap<>();

    ServerCore() throws IOException {
        base = API.HOST_URL.endsWith("/") ? API.HOST_URL : API.HOST_URL + "/";
        URI uri = URI.create(base);
        basePath = uri.getPath() == null || uri.getPath().isEmpty() ? "/" : uri.getPath();
        data = findData();
        log = Boolean.getBoolean("weiv.server.log");
        reset();
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", uri.getPort() < 0 ? 80 : uri.getPort()), 50);
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    private static File findData() {
        String prop = System.getProperty("weiv.server.data");
        if (prop != null) {
            return new File(prop);
        }
        for (File d = new File(System.getProperty("user.dir")).getAbsoluteFile(); d != null; d = d.getParentFile()) {
            File f = new File(d, "stubs/server/data");
            if (new File(f, "accounts.json").isFile()) {
                return f;
            }
        }
        throw new IllegalStateException("stand-in data not found: run from the project or set -Dweiv.server.data");
    }

    /** What the server serves and the accounts of the data files, for the start command. */
    static String describe(String base) {
        StringBuilder b = new StringBuilder("WeivPlayer stand-in server on " + base + "\n")
                .append("  backend:     ").append(base).append("api/... (every URL of weiv.player.com.API)\n")
                .append("  e-mail link: ").append(base).append("verify?email=...&token=... (the e-mails are printed here)\n")
                .append("  titles:      ").append(API.TMDB_HOSTING_URL).append("search/movie|tv|multi?query=..., tv/<id>/season/<n>\n")
                .append("  images:      ").append(API.MOVIES_IMAGE_HOSTING_URL).append("/<path>, ").append(API.MOVIES_IMAGE_HOSTING_URL_BG).append("/<path>\n")
                .append("  subtitles:   ").append(API.SUBTITLE_HOST).append("query-<title>/sublanguageid-<eng|spa|ita>\n")
                .append("  vpn files:   ").append(API.VPN_CERTIFICATION_URL).append("<country>/<ovpn|ca_crt|client_crt|client_key|ta_key>\n")
                .append("  media:       ").append(base).append("media/<name>.wav (live: .mp3)?seconds=N\n")
                .append("  data:        ").append(findData()).append("\n  accounts:\n");
        try {
            for (JsonElement e : JsonParser.parseString(new String(Files.readAllBytes(new File(findData(), "accounts.json").toPath()), StandardCharsets.UTF_8)).getAsJsonArray()) {
                b.append("    ").append(str(e, "email")).append("  snapp code ").append(str(e, "snappcode"))
                        .append("  (").append(str(e, "note")).append(")\n");
            }
        } catch (IOException e) {
            b.append("    unreadable: ").append(e).append("\n");
        }
        return b.toString();
    }

    // ---- test-facing control (StandInServer.Control) ----

    @Override
    public String getBaseUrl() {
        return base;
    }

    @Override
    public synchronized void reset() {
        menus = read("menus.json").getAsJsonArray();
        movies = read("movies.json").getAsJsonArray();
        series = read("series.json").getAsJsonArray();
        subtitles = read("subtitles/index.json").getAsJsonArray();
        epg = read("epg.json").getAsJsonObject();
        genres = read("genres.json").getAsJsonObject();
        accounts.clear();
        for (JsonElement e : read("accounts.json").getAsJsonArray()) {
            Account a = gson.fromJson(e, Account.class);
            a.token = newToken();
            accounts.add(a);
        }
        mails.clear();
    }

    @Override
    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        try {
            ManagementFactory.getPlatformMBeanServer().unregisterMBean(new ObjectName(StandInServer.JMX_NAME));
        } catch (Exception e) {
            // already gone
        }
    }

    @Override
    public synchronized String snappCode(String email) {
        Account a = byEmail(email);
        return a == null ? null : a.snappcode;
    }

    @Override
    public synchronized String emailLink(String email) {
        Account a = byEmail(email);
        return a == null ? null : link(a);
    }

    @Override
    public boolean followEmailLink(String email) {
        String link = emailLink(email);
        if (link == null) {
            return false;
        }
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(link).openConnection();
            int code = c.getResponseCode();
            c.disconnect();
            return code == 200;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public synchronized void forgetDevice(String deviceId) {
        for (Account a : accounts) {
            a.devices.remove(deviceId);
        }
    }

    @Override
    public synchronized String accountJson(String email) {
        Account a = byEmail(email);
        return a == null ? null : gson.toJson(a);
    }

    @Override
    public synchronized String[] mailsTo(String email) {
        List<String> out = new ArrayList<>();
        for (String[] m : mails) {
            if (m[0].equalsIgnoreCase(email)) {
                out.add(m[1]);
            }
        }
        return out.toArray(new String[0]);
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String raw = ex.getRequestURI().getRawPath();
            Map<String, String> p = params(ex);
            if (log) {
                System.out.println("[stand-in] " + ex.getRequestMethod() + " " + raw + " " + p);
            }
            if (!raw.startsWith(basePath)) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String url = base + raw.substring(basePath.length());
            if (url.startsWith(API.VPN_CERTIFICATION_URL)) {
                vpnFile(ex, url.substring(API.VPN_CERTIFICATION_URL.length()));
            } else if (url.startsWith(API.TMDB_HOSTING_URL)) {
                JsonObject out = tmdb(url.substring(API.TMDB_HOSTING_URL.length()), p);
                if (out == null) {
                    out = new JsonObject();
                    out.addProperty("success", false);
                    out.addProperty("status_code", 34);
                    out.addProperty("status_message", "The resource you requested could not be found.");
                    sendJson(ex, 404, out);
                } else {
                    sendJson(ex, 200, out);
                }
            } else if (url.startsWith(API.SUBTITLE_HOST)) {
                sendJson(ex, 200, subtitleSearch(url.substring(API.SUBTITLE_HOST.length())));
            } else if (url.startsWith(base + "subtitles/download/")) {
                subtitleFile(ex, url.substring((base + "subtitles/download/").length()));
            } else if (url.startsWith(API.MOVIES_IMAGE_HOSTING_URL + "/") || url.startsWith(API.MOVIES_IMAGE_HOSTING_URL_BG + "/")) {
                send(ex, 200, "image/png", image(url));
            } else if (url.startsWith(base + "media/")) {
                media(ex, url.substring((base + "media/").length()), p);
            } else if (url.equals(base + "verify")) {
                verify(ex, p);
            } else {
                JsonObject out = api(url, p);
                if (out == null) {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    sendJson(ex, 200, out);
                }
            }
        } catch (IOException e) {
            // the client went away
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** Query and form body parameters; the first value of a name wins. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new LinkedHashMap<>();
        addForm(p, ex.getRequestURI().getRawQuery());
        byte[] body;
        try (InputStream in = ex.getRequestBody()) {
            body = in.readAllBytes();
        }
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (body.length > 0 && (type == null || type.contains("form"))) {
            addForm(p, new String(body, StandardCharsets.UTF_8));
        }
        return p;
    }

    private static void addForm(Map<String, String> p, String form) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int i = pair.indexOf('=');
            String k = decode(i < 0 ? pair : pair.substring(0, i));
            String v = i < 0 ? "" : decode(pair.substring(i + 1));
            p.putIfAbsent(k, v);
        }
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static String encode(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(code, head || body.length == 0 ? -1 : body.length);
        if (!head) {
            ex.getResponseBody().write(body);
        }
    }

    private void sendJson(HttpExchange ex, int code, JsonElement out) throws IOException {
        send(ex, code, "application/json; charset=utf-8", gson.toJson(out).getBytes(StandardCharsets.UTF_8));
    }

    // ---- the backend (API) ----

    private synchronized JsonObject api(String url, Map<String, String> p) {
        if (url.equals(API.REGISTER_EMAIL)) {
            return registerEmail(p);
        } else if (url.equals(API.CHECK_DEVICE_ID)) {
            return checkDevice(p);
        } else if (url.equals(API.CONFIRM_SNAPPCODE)) {
            return confirmSnappCode(p);
        }
        List<String> tokenCalls = Arrays.asList(API.GET_HOME_DATA_URL, API.GET_MENU_DATA_URL, API.GET_EPG_PRO,
                API.GET_EPG_IMAGES, API.GET_ALL_MOVIE_SERIE_DATA, API.GET_MOVIE_DATA, API.GET_SERIE_DATA,
                API.GET_EPISODE_LIST, API.GET_LAST_WATCHED_EPISODEID, API.ADD_FAVORITE_MOVIE,
                API.REMOVE_FAVORITE_MOVIE, API.ADD_FAVORITE_SERIE, API.REMOVE_FAVORITE_SERIE, API.MOVIE_RECORD,
                API.SERIE_RECORD, API.GET_LIVE_TV_CHANNEL_DATA_URL, API.LIVETV_RECORD);
        if (!tokenCalls.contains(url)) {
            return null;
        }
        Account a = byCode(p.get("api_token"));
        if (a == null) {
            return failed("Your snapp code is invalid");
        }
        if (url.equals(API.GET_HOME_DATA_URL)) {
            return homeData(a);
        } else if (url.equals(API.GET_MENU_DATA_URL)) {
            return menuData(a, p.getOrDefault("menu", ""));
        } else if (url.equals(API.GET_EPG_PRO)) {
            return epgPro(a);
        } else if (url.equals(API.GET_EPG_IMAGES)) {
            return epgImages(a);
        } else if (url.equals(API.GET_ALL_MOVIE_SERIE_DATA)) {
            return allMovieSerie(a);
        } else if (url.equals(API.GET_MOVIE_DATA)) {
            return movieData(a, p);
        } else if (url.equals(API.GET_SERIE_DATA)) {
            return serieData(a, p);
        } else if (url.equals(API.GET_EPISODE_LIST)) {
            return episodeList(p);
        } else if (url.equals(API.GET_LAST_WATCHED_EPISODEID)) {
            return lastWatched(a, p);
        } else if (url.equals(API.ADD_FAVORITE_MOVIE)) {
            return favorite(p.get("movieid"), movies, a.favorite_movies, true, "movie");
        } else if (url.equals(API.REMOVE_FAVORITE_MOVIE)) {
            return favorite(p.get("movieid"), movies, a.favorite_movies, false, "movie");
        } else if (url.equals(API.ADD_FAVORITE_SERIE)) {
            return favorite(p.get("serieid"), series, a.favorite_series, true, "serie");
        } else if (url.equals(API.REMOVE_FAVORITE_SERIE)) {
            return favorite(p.get("serieid"), series, a.favorite_series, false, "serie");
        } else if (url.equals(API.MOVIE_RECORD)) {
            return recordMovie(a, p);
        } else if (url.equals(API.SERIE_RECORD)) {
            return recordSerie(a, p);
        } else if (url.equals(API.GET_LIVE_TV_CHANNEL_DATA_URL)) {
            return liveChannel(a, p);
        } else {
            return recordLive(a, p);
        }
    }

    private JsonObject registerEmail(Map<String, String> p) {
        String email = p.getOrDefault("email", "").trim().toLowerCase(Locale.ROOT);
        String device = p.getOrDefault("deviceid", "").trim();
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return failed("Please enter a valid email address");
        }
        if (device.isEmpty()) {
            return failed("The device id is missing");
        }
        Account a = byEmail(email);
        String state;
        if (a == null) {
            a = new Account();
            a.email = email;
            a.snappcode = newCode();
            a.vpn_username = "vpn-" + a.snappcode.toLowerCase(Locale.ROOT);
            a.vpn_password = newToken().substring(0, 12);
            a.token = newToken();
            for (JsonElement m : menus) {
                a.menus.add(str(m, "name"));
            }
            accounts.add(a);
            state = "New user created";
            mail(a, "Welcome to WeivPlayer. Confirm your e-mail address to start watching.");
        } else {
            state = "device added";
            mail(a, "A new device was added to your WeivPlayer account. Enter your snapp code on it.");
        }
        addDevice(a, device);
        JsonObject out = success();
        out.addProperty("state", state);
        out.addProperty("email", a.email);
        return out;
    }

    private JsonObject checkDevice(Map<String, String> p) {
        String device = p.getOrDefault("deviceid", "");
        for (Account a : accounts) {
            if (a.devices.contains(device)) {
                JsonObject out = success();
                addAccountFields(out, a);
                return out;
            }
        }
        return failed("device does not exist");
    }

    private JsonObject confirmSnappCode(Map<String, String> p) {
        Account a = byCode(p.get("api_token"));
        if (a == null) {
            return failed("Your snapp code is invalid");
        }
        String device = p.getOrDefault("deviceid", "").trim();
        if (!device.isEmpty()) {
            addDevice(a, device);
        }
        JsonObject out = success();
        JsonObject d = new JsonObject();
        addAccountFields(d, a);
        out.add("data", d);
        return out;
    }

    private static void addAccountFields(JsonObject o, Account a) {
        o.addProperty("email", a.email);
        o.addProperty("snappcode", a.snappcode);
        o.addProperty("type", "free");
        o.addProperty("vpn_username", a.vpn_username);
        o.addProperty("vpn_password", a.vpn_password);
        o.addProperty("verified", a.verified);
    }

    private void addDevice(Account a, String device) {
        forgetDevice(device);
        a.devices.add(device);
    }

    private JsonObject homeData(Account a) {
        List<JsonObject> ms = menusOf(a);
        if (!a.verified || ms.isEmpty()) {
            return failed("no categories found");
        }
        JsonObject out = success();
        List<MenuModel> menuList = new ArrayList<>();
        for (JsonObject m : ms) {
            MenuModel model = new MenuModel();
            model.setName(str(m, "name"));
            model.setImageUrl(imageUrl("menu", str(m, "name")));
            menuList.add(model);
        }
        out.add("Menu", gson.toJsonTree(menuList));
        out.add("Subcategories", gson.toJsonTree(subcategories()));
        JsonObject first = menuData(a, str(ms.get(0), "name"));
        for (String key : first.keySet()) {
            if (!key.equals("result")) {
                out.add(key, first.get(key));
            }
        }
        return out;
    }

    /** "Menu" and the header options, then every row key a menu can give, so the app finds each row's title. */
    private List<OptionModel> subcategories() {
        Set<String> names = new LinkedHashSet<>(Arrays.asList("Menu", "Search", "Settings", "Content"));
        for (JsonElement e : menus) {
            JsonObject m = e.getAsJsonObject();
            if (str(m, "kind").equals("live")) {
                names.addAll(m.getAsJsonObject("rows").keySet());
                names.add("Recommended");
            } else {
                names.addAll(Arrays.asList("Watching", "Favourites", "Latest", "Top Rated"));
                for (String g : genres.keySet()) {
                    names.add(genres.get(g).getAsString());
                }
            }
        }
        List<OptionModel> out = new ArrayList<>();
        for (String n : names) {
            OptionModel o = new OptionModel();
            o.setName(n);
            o.setImageurl(imageUrl("icon", n));
            out.add(o);
        }
        return out;
    }

    private JsonObject menuData(Account a, String name) {
        if (!a.verified || menusOf(a).isEmpty()) {
            return failed("no categories found");
        }
        JsonObject menu = null;
        for (JsonObject m : menusOf(a)) {
            if (str(m, "name").equalsIgnoreCase(name)) {
                menu = m;
            }
        }
        if (menu == null) {
            return failed("menu " + name + " is not open to this account");
        }
        JsonObject out = success();
        out.addProperty("MenuName", str(menu, "name"));
        JsonObject content = new JsonObject();
        List<LiveTVGroupModel> groups = new ArrayList<>();
        if (str(menu, "kind").equals("live")) {
            JsonObject rows = menu.getAsJsonObject("rows");
            for (String key : rows.keySet()) {
                List<ChannelModel> row = new ArrayList<>();
                for (JsonElement id : rows.getAsJsonArray(key)) {
                    row.add(channelModel(channel(id.getAsInt())));
                }
                content.add(key, gson.toJsonTree(row));
            }
            // Recommended: the channels this account recorded in this menu, last recorded first
            List<ChannelModel> recommended = new ArrayList<>();
            Set<Integer> seen = new LinkedHashSet<>();
            for (int i = a.records.size() - 1; i >= 0; i--) {
                JsonObject r = a.records.get(i);
                JsonObject c = channel(num(r, "id"));
                if (str(r, "kind").equals("live") && c != null && menuOfChannel(c.get("id").getAsInt()) == menu && seen.add(num(r, "id"))) {
                    recommended.add(channelModel(c));
                }
            }
            content.add("Recommended", gson.toJsonTree(recommended));
            for (JsonElement g : menu.getAsJsonArray("groups")) {
                LiveTVGroupModel group = new LiveTVGroupModel();
                group.setName(str(g, "name"));
                ArrayList<LiveTVChannelDetailModel> channels = new ArrayList<>();
                for (JsonElement c : g.getAsJsonObject().getAsJsonArray("channels")) {
                    channels.add(channelDetail(c.getAsJsonObject()));
                }
                group.setChannels(channels);
                groups.add(group);
            }
        } else {
            boolean serie = str(menu, "kind").equals("series");
            JsonArray all = serie ? series : movies;
            List<JsonObject> items = new ArrayList<>();
            for (JsonElement e : all) {
                items.add(e.getAsJsonObject());
            }
            // Watching: titles this account recorded, last recorded first
            List<MovieItemModel> watching = new ArrayList<>();
            Set<Integer> seen = new LinkedHashSet<>();
            for (int i = a.records.size() - 1; i >= 0; i--) {
                JsonObject r = a.records.get(i);
                if (str(r, "kind").equals(serie ? "serie" : "movie") && seen.add(num(r, "id"))) {
                    watching.add(movieItem(a, byId(all, num(r, "id")), serie));
                }
            }
            content.add("Watching", gson.toJsonTree(watching));
            List<MovieItemModel> favourites = new ArrayList<>();
            for (int id : serie ? a.favorite_series : a.favorite_movies) {
                if (byId(all, id) != null) {
                    favourites.add(movieItem(a, byId(all, id), serie));
                }
            }
            content.add("Favourites", gson.toJsonTree(favourites));
            String date = serie ? "first_air_date" : "release_date";
            items.sort(Comparator.comparing((JsonObject m) -> str(m, date)).reversed());
            content.add("Latest", gson.toJsonTree(movieItems(a, items, serie)));
            List<JsonObject> top = new ArrayList<>();
            for (JsonObject m : items) {
                if (m.get("rating").getAsDouble() >= 7) {
                    top.add(m);
                }
            }
            top.sort(Comparator.comparing((JsonObject m) -> m.get("rating").getAsDouble()).reversed());
            content.add("Top Rated", gson.toJsonTree(movieItems(a, top, serie)));
            for (String g : genres.keySet()) {
                List<JsonObject> ofGenre = new ArrayList<>();
                for (JsonObject m : items) {
                    if (m.getAsJsonArray("genre_ids").contains(new JsonPrimitive(Integer.parseInt(g)))) {
                        ofGenre.add(m);
                    }
                }
                content.add(genres.get(g).getAsString(), gson.toJsonTree(movieItems(a, ofGenre, serie)));
            }
        }
        out.add("ContentData", content);
        out.add("ChannelData", gson.toJsonTree(groups));
        return out;
    }

    private List<JsonObject> menusOf(Account a) {
        List<JsonObject> out = new ArrayList<>();
        for (String name : a.menus) {
            for (JsonElement m : menus) {
                if (str(m, "name").equalsIgnoreCase(name)) {
                    out.add(m.getAsJsonObject());
                }
            }
        }
        return out;
    }

    private JsonObject channel(int id) {
        JsonObject menu = menuOfChannel(id);
        if (menu == null) {
            return null;
        }
        for (JsonElement g : menu.getAsJsonArray("groups")) {
            for (JsonElement c : g.getAsJsonObject().getAsJsonArray("channels")) {
                if (c.getAsJsonObject().get("id").getAsInt() == id) {
                    return c.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private JsonObject menuOfChannel(int id) {
        for (JsonElement m : menus) {
            if (!str(m, "kind").equals("live")) {
                continue;
            }
            for (JsonElement g : m.getAsJsonObject().getAsJsonArray("groups")) {
                for (JsonElement c : g.getAsJsonObject().getAsJsonArray("channels")) {
                    if (c.getAsJsonObject().get("id").getAsInt() == id) {
                        return m.getAsJsonObject();
                    }
                }
            }
        }
        return null;
    }

    private List<JsonObject> channelsOf(Account a) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject m : menusOf(a)) {
            if (str(m, "kind").equals("live")) {
                for (JsonElement g : m.getAsJsonArray("groups")) {
                    for (JsonElement c : g.getAsJsonObject().getAsJsonArray("channels")) {
                        out.add(c.getAsJsonObject());
                    }
                }
            }
        }
        return out;
    }

    private static ChannelModel channelModel(JsonObject c) {
        ChannelModel model = new ChannelModel();
        model.setId(c.get("id").getAsInt());
        model.setChannel_name(str(c, "name"));
        model.setTvgid(str(c, "tvg_id"));
        return model;
    }

    private LiveTVChannelDetailModel channelDetail(JsonObject c) {
        LiveTVChannelDetailModel model = new LiveTVChannelDetailModel();
        model.setId(c.get("id").getAsInt());
        model.setName(str(c, "name"));
        model.setTvg_id(str(c, "tvg_id"));
        int seconds = c.has("seconds") ? c.get("seconds").getAsInt() : LIVE_SECONDS;
        model.setPath(base + "media/live-" + str(c, "tvg_id") + ".mp3?seconds=" + seconds);
        return model;
    }

    private List<MovieItemModel> movieItems(Account a, List<JsonObject> items, boolean serie) {
        List<MovieItemModel> out = new ArrayList<>();
        for (JsonObject m : items) {
            out.add(movieItem(a, m, serie));
        }
        return out;
    }

    /** A title as the home rows and the title index give it, with this account's last break time. */
    private MovieItemModel movieItem(Account a, JsonObject m, boolean serie) {
        MovieItemModel model = new MovieItemModel();
        model.setId(m.get("id").getAsInt());
        model.setTitle(str(m, "title"));
        model.setDescription(str(m, "description"));
        model.setImage_path(API.MOVIES_IMAGE_HOSTING_URL + str(m, "poster"));
        model.setVideo_path(API.MOVIES_IMAGE_HOSTING_URL_BG + str(m, "backdrop"));
        model.setRating(m.get("rating").getAsFloat());
        model.setTmdbid(str(m, "tmdbid"));
        model.setReleaseDate(str(m, serie ? "first_air_date" : "release_date"));
        ArrayList<Integer> genre_ids = new ArrayList<>();
        for (JsonElement g : m.getAsJsonArray("genre_ids")) {
            genre_ids.add(g.getAsInt());
        }
        model.setGenre_ids(genre_ids);
        JsonObject r = lastRecord(a, serie ? "serie" : "movie", model.getId(), null);
        if (r != null) {
            model.setBreakTime(str(r, "breaktime"));
            JsonObject media = serie ? episode(m, str(r, "episodeid")) : m;
            model.setLength(hms(media == null ? 0 : media.get("seconds").getAsInt()));
        } else if (!serie) {
            model.setLength(hms(m.get("seconds").getAsInt()));
        }
        return model;
    }

    private JsonObject lastRecord(Account a, String kind, int id, String episodeid) {
        for (int i = a.records.size() - 1; i >= 0; i--) {
            JsonObject r = a.records.get(i);
            if (str(r, "kind").equals(kind) && num(r, "id") == id && (episodeid == null || str(r, "episodeid").equals(episodeid))) {
                return r;
            }
        }
        return null;
    }

    private JsonObject epgPro(Account a) {
        List<EPGModel> list = new ArrayList<>();
        Set<String> seen = new LinkedHashSet<>();
        for (JsonObject c : channelsOf(a)) {
            String tvg = str(c, "tvg_id");
            if (seen.add(tvg)) {
                EPGModel model = new EPGModel();
                model.setTvg_id(tvg);
                model.setPrograms(programs(tvg));
                list.add(model);
            }
        }
        JsonObject out = success();
        out.add("data", gson.toJsonTree(list));
        return out;
    }

    /**
     * The channel's schedule laid end to end from midnight UTC of yesterday, repeated; the programmes from
     * 6 hours ago to 24 hours ahead, so one of them is airing now.
     */
    private ArrayList<ProgramModel> programs(String tvg) {
        ArrayList<ProgramModel> out = new ArrayList<>();
        if (!epg.has(tvg)) {
            return out;
        }
        JsonArray schedule = epg.getAsJsonArray(tvg);
        ZonedDateTime now = ZonedDateTime.now(ZoneOffset.UTC);
        ZonedDateTime t = LocalDate.now(ZoneOffset.UTC).minusDays(1).atStartOfDay(ZoneOffset.UTC);
        for (int i = 0; t.isBefore(now.plusHours(24)); i++) {
            JsonObject s = schedule.get(i % schedule.size()).getAsJsonObject();
            ZonedDateTime end = t.plusMinutes(s.get("minutes").getAsInt());
            if (end.isAfter(now.minusHours(6))) {
                ProgramModel p = new ProgramModel();
                p.setTitle(str(s, "title"));
                p.setDescription(str(s, "description"));
                p.setImageurl(imageUrl("logo", str(s, "title")));
                p.setStart_time(UTC_TIME.format(t));
                p.setEnd_time(UTC_TIME.format(end));
                out.add(p);
            }
            t = end;
        }
        return out;
    }

    private JsonObject epgImages(Account a) {
        Set<String> titles = new LinkedHashSet<>();
        for (JsonObject c : channelsOf(a)) {
            if (epg.has(str(c, "tvg_id"))) {
                for (JsonElement s : epg.getAsJsonArray(str(c, "tvg_id"))) {
                    titles.add(str(s, "title"));
                }
            }
        }
        List<PrologoModel> list = new ArrayList<>();
        for (String title : titles) {
            PrologoModel model = new PrologoModel();
            model.setShowname(title);
            model.setImageurl(imageUrl("logo", title));
            list.add(model);
        }
        JsonObject out = success();
        out.add("data", gson.toJsonTree(list));
        return out;
    }

    private JsonObject allMovieSerie(Account a) {
        Set<String> kinds = new LinkedHashSet<>();
        for (JsonObject m : menusOf(a)) {
            kinds.add(str(m, "kind"));
        }
        JsonObject d = new JsonObject();
        List<JsonObject> list = new ArrayList<>();
        if (kinds.contains("movies")) {
            movies.forEach(e -> list.add(e.getAsJsonObject()));
        }
        d.add("movies", gson.toJsonTree(movieItems(a, list, false)));
        list.clear();
        if (kinds.contains("series")) {
            series.forEach(e -> list.add(e.getAsJsonObject()));
        }
        d.add("series", gson.toJsonTree(movieItems(a, list, true)));
        JsonObject out = success();
        out.add("data", d);
        return out;
    }

    private JsonObject movieData(Account a, Map<String, String> p) {
        JsonObject m = byId(movies, toInt(p.get("movieid")));
        if (m == null) {
            return failed("movie not found");
        }
        JsonObject r = lastRecord(a, "movie", m.get("id").getAsInt(), null);
        JsonObject out = success();
        out.addProperty("path", mediaUrl("movie-" + m.get("id").getAsInt(), m.get("seconds").getAsInt()));
        out.addProperty("breaktime", r == null ? "" : str(r, "breaktime"));
        return out;
    }

    private JsonObject episodeList(Map<String, String> p) {
        JsonObject s = byId(series, toInt(p.get("serieid")));
        if (s == null) {
            return failed("serie not found");
        }
        JsonArray list = new JsonArray();
        for (JsonElement season : s.getAsJsonArray("seasons")) {
            for (JsonElement e : season.getAsJsonObject().getAsJsonArray("episodes")) {
                JsonObject item = new JsonObject();
                item.addProperty("name", episodeId(num(season.getAsJsonObject(), "season"), num(e.getAsJsonObject(), "episode")));
                item.addProperty("title", str(e, "name"));
                item.addProperty("season", num(season.getAsJsonObject(), "season"));
                item.addProperty("episode", num(e.getAsJsonObject(), "episode"));
                list.add(item);
            }
        }
        JsonObject out = success();
        out.add("data", list);
        return out;
    }

    private JsonObject lastWatched(Account a, Map<String, String> p) {
        JsonObject s = byId(series, toInt(p.get("serieid")));
        if (s == null) {
            return failed("serie not found");
        }
        JsonObject r = lastRecord(a, "serie", s.get("id").getAsInt(), null);
        if (r == null) {
            return failed("serie not watched by this user");
        }
        JsonObject out = success();
        out.addProperty("last", str(r, "episodeid"));
        return out;
    }

    private JsonObject serieData(Account a, Map<String, String> p) {
        JsonObject s = byId(series, toInt(p.get("serieid")));
        if (s == null) {
            return failed("serie not found");
        }
        String episodeid = p.getOrDefault("episodeid", "");
        JsonObject e = episode(s, episodeid);
        if (e == null) {
            return failed("episode not found");
        }
        JsonObject r = lastRecord(a, "serie", s.get("id").getAsInt(), episodeid);
        JsonObject out = success();
        out.addProperty("path", mediaUrl("serie-" + s.get("id").getAsInt() + "-" + episodeid.replace(" ", ""), e.get("seconds").getAsInt()));
        out.addProperty("breaktime", r == null ? "" : str(r, "breaktime"));
        return out;
    }

    private static JsonObject episode(JsonObject serie, String episodeid) {
        Matcher m = EPISODE_ID.matcher(episodeid == null ? "" : episodeid);
        if (!m.matches()) {
            return null;
        }
        for (JsonElement season : serie.getAsJsonArray("seasons")) {
            if (num(season.getAsJsonObject(), "season") == Integer.parseInt(m.group(1))) {
                for (JsonElement e : season.getAsJsonObject().getAsJsonArray("episodes")) {
                    if (num(e.getAsJsonObject(), "episode") == Integer.parseInt(m.group(2))) {
                        return e.getAsJsonObject();
                    }
                }
            }
        }
        return null;
    }

    private static String episodeId(int season, int episode) {
        return String.format(Locale.US, "S%02d E%02d", season, episode);
    }

    private static JsonObject favorite(String idText, JsonArray all, List<Integer> favorites, boolean add, String what) {
        JsonObject m = byId(all, toInt(idText));
        if (m == null) {
            return failed(what + " not found");
        }
        Integer id = m.get("id").getAsInt();
        JsonObject out = success();
        if (add) {
            if (!favorites.contains(id)) {
                favorites.add(0, id);
            }
            out.addProperty("message", what + " added to favorites");
        } else {
            if (!favorites.remove(id)) {
                return failed(what + " is not in favorites");
            }
            out.addProperty("message", what + " removed from favorites");
        }
        return out;
    }

    private JsonObject recordMovie(Account a, Map<String, String> p) {
        JsonObject m = byId(movies, toInt(p.get("movieid")));
        if (m == null) {
            return failed("movie not found");
        }
        return record(a, p, "movie", m.get("id").getAsInt(), null);
    }

    private JsonObject recordSerie(Account a, Map<String, String> p) {
        JsonObject s = byId(series, toInt(p.get("serieid")));
        if (s == null) {
            return failed("serie not found");
        }
        if (episode(s, p.get("episodeid")) == null) {
            return failed("episode not found");
        }
        return record(a, p, "serie", s.get("id").getAsInt(), p.get("episodeid"));
    }

    private static JsonObject record(Account a, Map<String, String> p, String kind, int id, String episodeid) {
        String breaktime = p.getOrDefault("breaktime", "");
        if (!BREAK_TIME.matcher(breaktime).matches()) {
            return failed("the break time is invalid");
        }
        JsonObject r = new JsonObject();
        r.addProperty("kind", kind);
        r.addProperty("id", id);
        if (episodeid != null) {
            r.addProperty("episodeid", episodeid);
        }
        r.addProperty("showname", p.getOrDefault("showname", ""));
        r.addProperty("breaktime", breaktime);
        r.addProperty("start", p.getOrDefault("start", ""));
        r.addProperty("genre_ids", p.getOrDefault("genre_ids", ""));
        r.addProperty("saved", UTC_TIME.format(ZonedDateTime.now(ZoneOffset.UTC)));
        a.records.add(r);
        return success();
    }

    private JsonObject liveChannel(Account a, Map<String, String> p) {
        JsonObject c = channel(toInt(p.get("channelid")));
        if (c == null || !menusOf(a).contains(menuOfChannel(c.get("id").getAsInt()))) {
            return failed("channel not found");
        }
        JsonObject out = success();
        out.add("data", gson.toJsonTree(Arrays.asList(channelDetail(c))));
        return out;
    }

    private JsonObject recordLive(Account a, Map<String, String> p) {
        JsonObject c = channel(toInt(p.get("channelid")));
        if (c == null) {
            return failed("channel not found");
        }
        JsonObject r = new JsonObject();
        r.addProperty("kind", "live");
        r.addProperty("id", c.get("id").getAsInt());
        r.addProperty("showname", p.getOrDefault("showname", ""));
        r.addProperty("start", p.getOrDefault("start", ""));
        r.addProperty("saved", UTC_TIME.format(ZonedDateTime.now(ZoneOffset.UTC)));
        a.records.add(r);
        return success();
    }

    // ---- e-mail link ----

    private void verify(HttpExchange ex, Map<String, String> p) throws IOException {
        String page;
        int code = 200;
        synchronized (this) {
            Account a = byEmail(p.getOrDefault("email", ""));
            if (a != null && a.token.equals(p.get("token"))) {
                a.verified = true;
                page = "<html><body><h1>WeivPlayer</h1><p>Thank you: " + a.email
                        + " is confirmed. Your snapp code is " + a.snappcode + ".</p></body></html>";
            } else {
                code = 404;
                page = "<html><body><h1>WeivPlayer</h1><p>This link is not valid.</p></body></html>";
            }
        }
        send(ex, code, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private String link(Account a) {
        return base + "verify?email=" + encode(a.email) + "&token=" + a.token;
    }

    private void mail(Account a, String why) {
        String text = "To: " + a.email + "\nSubject: Your WeivPlayer snapp code\n\n" + why
                + "\nYour snapp code: " + a.snappcode
                + (a.verified ? "" : "\nConfirm your e-mail address: " + link(a)) + "\n";
        mails.add(new String[]{a.email, text});
        System.out.println("[stand-in mail]\n  " + text.trim().replace("\n", "\n  "));
    }

    // ---- title search (TMDB-like) ----

    private synchronized JsonObject tmdb(String path, Map<String, String> p) {
        Matcher season = Pattern.compile("tv/(\\d+)/season/(\\d+)").matcher(path);
        if (season.matches()) {
            return season(Integer.parseInt(season.group(1)), Integer.parseInt(season.group(2)));
        }
        if (!Arrays.asList("search/movie", "search/tv", "search/multi").contains(path)) {
            return null;
        }
        String query = clean(p.getOrDefault("query", ""));
        JsonArray results = new JsonArray();
        if (!path.equals("search/tv")) {
            search(results, movies, query, false);
        }
        if (!path.equals("search/movie")) {
            search(results, series, query, true);
        }
        JsonObject out = new JsonObject();
        out.addProperty("page", 1);
        out.add("results", results);
        out.addProperty("total_pages", 1);
        out.addProperty("total_results", results.size());
        return out;
    }

    private static void search(JsonArray results, JsonArray all, String query, boolean tv) {
        if (query.isEmpty()) {
            return;
        }
        for (JsonElement e : all) {
            JsonObject m = e.getAsJsonObject();
            if (!clean(str(m, "title")).contains(query)) {
                continue;
            }
            JsonObject r = new JsonObject();
            r.addProperty("id", m.get("tmdbid").getAsInt());
            String title = str(m, "title").replaceAll("\\s*\\(\\d{4}\\)", "").trim();
            r.addProperty(tv ? "name" : "title", title);
            r.addProperty(tv ? "original_name" : "original_title", title);
            r.addProperty("overview", str(m, "description"));
            r.addProperty("poster_path", str(m, "poster"));
            r.addProperty("backdrop_path", str(m, "backdrop"));
            r.addProperty("vote_average", m.get("rating").getAsDouble());
            r.add("genre_ids", m.get("genre_ids"));
            r.addProperty(tv ? "first_air_date" : "release_date", str(m, tv ? "first_air_date" : "release_date"));
            r.addProperty("media_type", tv ? "tv" : "movie");
            results.add(r);
        }
    }

    private JsonObject season(int tmdbid, int number) {
        for (JsonElement e : series) {
            JsonObject s = e.getAsJsonObject();
            if (s.get("tmdbid").getAsInt() != tmdbid) {
                continue;
            }
            for (JsonElement se : s.getAsJsonArray("seasons")) {
                if (num(se.getAsJsonObject(), "season") != number) {
                    continue;
                }
                JsonArray episodes = new JsonArray();
                for (JsonElement ep : se.getAsJsonObject().getAsJsonArray("episodes")) {
                    int n = num(ep.getAsJsonObject(), "episode");
                    JsonObject o = new JsonObject();
                    o.addProperty("id", tmdbid * 1000 + number * 100 + n);
                    o.addProperty("episode_number", n);
                    o.addProperty("season_number", number);
                    o.addProperty("name", str(ep, "name"));
                    o.addProperty("overview", str(ep, "overview"));
                    o.addProperty("air_date", str(ep, "air_date"));
                    o.addProperty("still_path", "/still/" + slug(str(s, "title")) + "-" + episodeId(number, n).replace(" ", "").toLowerCase(Locale.ROOT) + ".png");
                    o.addProperty("vote_average", s.get("rating").getAsDouble());
                    episodes.add(o);
                }
                JsonObject out = new JsonObject();
                out.addProperty("id", tmdbid * 100 + number);
                out.addProperty("name", "Season " + number);
                out.addProperty("season_number", number);
                out.addProperty("air_date", str(episodes.get(0), "air_date"));
                out.addProperty("overview", "");
                out.addProperty("poster_path", str(s, "poster"));
                out.add("episodes", episodes);
                return out;
            }
        }
        return null;
    }

    /** A title as searches compare it: without years or dates (as the app strips them), lower case. */
    private static String clean(String title) {
        return title.replaceAll("-\\s\\d\\d\\d\\d", "").replaceAll("\\(\\d\\d\\d\\d\\)", "")
                .replaceAll("\\-\\d\\d\\-\\d\\d", "").replaceAll("\\-\\s\\d\\d\\.\\d\\d\\.", "")
                .replaceAll("\\d\\d\\.\\d\\d\\.", "").replaceAll("\\s+", " ").trim().toLowerCase(Locale.ROOT);
    }

    // ---- subtitles ----

    /** "query-<title>/sublanguageid-<lang>" or "episode-<n>/query-<title>/season-<n>/sublanguageid-<lang>". */
    private synchronized JsonArray subtitleSearch(String rawPath) {
        Map<String, String> q = new HashMap<>();
        for (String segment : rawPath.split("/")) {
            int i = segment.indexOf('-');
            if (i > 0) {
                q.put(segment.substring(0, i), decode(segment.substring(i + 1)));
            }
        }
        String query = clean(q.getOrDefault("query", ""));
        String lang = q.getOrDefault("sublanguageid", "");
        Integer season = q.containsKey("season") ? toInt(q.get("season")) : null;
        Integer episode = q.containsKey("episode") ? toInt(q.get("episode")) : null;
        JsonArray out = new JsonArray();
        for (int i = 0; i < subtitles.size(); i++) {
            JsonObject s = subtitles.get(i).getAsJsonObject();
            String title = clean(str(s, "title"));
            boolean titleMatches = !query.isEmpty() && (title.contains(query) || query.contains(title));
            boolean episodeMatches = season == null || episode == null
                    ? !s.has("season")
                    : s.has("season") && num(s, "season") == season && num(s, "episode") == episode;
            if (titleMatches && episodeMatches && (lang.isEmpty() || lang.equals(str(s, "lang")))) {
                JsonObject r = new JsonObject();
                r.addProperty("MovieName", str(s, "title") + (s.has("season") ? " " + episodeId(num(s, "season"), num(s, "episode")) : ""));
                r.addProperty("SubDownloadLink", base + "subtitles/download/" + i + ".gz");
                r.addProperty("SubLanguageID", str(s, "lang"));
                r.addProperty("SubFileName", str(s, "file"));
                r.addProperty("SubFormat", "srt");
                r.addProperty("SeriesSeason", s.has("season") ? str(s, "season") : "0");
                r.addProperty("SeriesEpisode", s.has("episode") ? str(s, "episode") : "0");
                out.add(r);
            }
        }
        return out;
    }

    private void subtitleFile(HttpExchange ex, String name) throws IOException {
        Matcher m = Pattern.compile("(\\d+)\\.gz").matcher(name);
        File file = null;
        synchronized (this) {
            if (m.matches() && Integer.parseInt(m.group(1)) < subtitles.size()) {
                file = new File(data, "subtitles/" + str(subtitles.get(Integer.parseInt(m.group(1))), "file"));
            }
        }
        if (file == null || !file.isFile()) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(bytes)) {
            gz.write(Files.readAllBytes(file.toPath()));
        }
        send(ex, 200, "application/x-gzip", bytes.toByteArray());
    }

    // ---- VPN files ----

    private void vpnFile(HttpExchange ex, String path) throws IOException {
        File file = new File(data, "vpn/" + path);
        if (!path.matches("[a-z]+/[a-z_]+") || !file.isFile()) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(ex, 200, "text/plain; charset=utf-8", Files.readAllBytes(file.toPath()));
    }

    // ---- images ----

    private String imageUrl(String kind, String name) {
        return API.MOVIES_IMAGE_HOSTING_URL + "/" + kind + "/" + slug(name) + ".png";
    }

    private static String slug(String name) {
        return name.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-").replaceAll("^-|-$", "");
    }

    /** A 160x90 PNG in a colour taken from the path, with a lighter band, so each path has its own image. */
    private byte[] image(String url) throws IOException {
        synchronized (images) {
            byte[] png = images.get(url);
            if (png == null) {
                int h = url.hashCode();
                int colour = 0x404040 | (h & 0x7f7f7f);
                BufferedImage img = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
                for (int y = 0; y < 90; y++) {
                    for (int x = 0; x < 160; x++) {
                        boolean band = Math.abs(x - y * 2 - 20) < 12;
                        img.setRGB(x, y, band ? (colour | 0x808080) : colour);
                    }
                }
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                ImageIO.write(img, "png", bytes);
                png = bytes.toByteArray();
                images.put(url, png);
            }
            return png;
        }
    }

    // ---- media ----

    private String mediaUrl(String name, int seconds) {
        return base + "media/" + name + ".wav?seconds=" + seconds;
    }

    /** A silent WAV (16-bit mono PCM, 8000 Hz) or MP3 of the asked length, computed on the fly; byte ranges work. */
    private static void media(HttpExchange ex, String name, Map<String, String> p) throws IOException {
        if (!name.matches("[A-Za-z0-9._-]+\\.(wav|mp3)")) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        int seconds = Math.max(1, Math.min(10800, p.containsKey("seconds") ? toInt(p.get("seconds")) : 300));
        long dataLength = (long) seconds * WAV_RATE * 2;
        boolean mp3 = name.endsWith(".mp3");
        long total = mp3 ? (seconds * 32000L + 1151) / 1152 * MP3_FRAME : WAV_HEADER + dataLength;
        byte[] header = wavHeader(dataLength);
        long from = 0, to = total - 1;
        int code = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range == null ? "" : range.trim());
        if (m.matches() && !(m.group(1).isEmpty() && m.group(2).isEmpty())) {
            if (m.group(1).isEmpty()) {
                from = Math.max(0, total - Long.parseLong(m.group(2)));
            } else {
                from = Long.parseLong(m.group(1));
                to = m.group(2).isEmpty() ? total - 1 : Math.min(total - 1, Long.parseLong(m.group(2)));
            }
            if (from > to || from >= total) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + total);
                ex.sendResponseHeaders(416, -1);
                return;
            }
            code = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + total);
        }
        ex.getResponseHeaders().set("Content-Type", mp3 ? "audio/mpeg" : "audio/wav");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(to - from + 1));
            ex.sendResponseHeaders(code, -1);
            return;
        }
        ex.sendResponseHeaders(code, to - from + 1);
        OutputStream out = ex.getResponseBody();
        byte[] buffer = new byte[64 * 1024];
        for (long pos = from; pos <= to; ) {
            int n = (int) Math.min(buffer.length, to + 1 - pos);
            Arrays.fill(buffer, 0, n, (byte) 0);
            for (int i = 0; i < n && pos + i < WAV_HEADER && !mp3; i++) {
                buffer[i] = header[(int) (pos + i)];
            }
            for (int i = 0; i < n && mp3; i++) {
                buffer[i] = (pos + i) % MP3_FRAME < 4 ? MP3_HEADER[(int) ((pos + i) % MP3_FRAME)] : 0;
            }
            out.write(buffer, 0, n);
            pos += n;
        }
    }

    private static byte[] wavHeader(long dataLength) {
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(WAV_HEADER).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt((int) (36 + dataLength));
        b.put("WAVE".getBytes(StandardCharsets.US_ASCII)).put("fmt ".getBytes(StandardCharsets.US_ASCII));
        b.putInt(16).putShort((short) 1).putShort((short) 1).putInt(WAV_RATE).putInt(WAV_RATE * 2);
        b.putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt((int) dataLength);
        return b.array();
    }

    // ---- small helpers ----

    private JsonElement read(String name) {
        try {
            return JsonParser.parseString(new String(Files.readAllBytes(new File(data, name).toPath()), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("stand-in data file " + name + ": " + e, e);
        }
    }

    private Account byEmail(String email) {
        for (Account a : accounts) {
            if (a.email.equalsIgnoreCase(email == null ? "" : email.trim())) {
                return a;
            }
        }
        return null;
    }

    private Account byCode(String code) {
        for (Account a : accounts) {
            if (!a.snappcode.isEmpty() && a.snappcode.equalsIgnoreCase(code == null ? "" : code.trim())) {
                return a;
            }
        }
        return null;
    }

    private static JsonObject byId(JsonArray all, int id) {
        for (JsonElement e : all) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private String newCode() {
        String code;
        do {
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < 6; i++) {
                b.append(CODE_LETTERS.charAt(random.nextInt(CODE_LETTERS.length())));
            }
            code = b.toString();
        } while (byCode(code) != null);
        return code;
    }

    private String newToken() {
        return String.format(Locale.US, "%016x%016x", random.nextLong(), random.nextLong());
    }

    private static String hms(int seconds) {
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s == null ? "" : s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String str(JsonElement o, String key) {
        JsonElement e = o.getAsJsonObject().get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static int num(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? -1 : e.getAsInt();
    }

    private static JsonObject success() {
        JsonObject o = new JsonObject();
        o.addProperty("result", "success");
        return o;
    }

    private static JsonObject failed(String error) {
        JsonObject o = new JsonObject();
        o.addProperty("result", "failed");
        o.addProperty("error", error);
        return o;
    }
}

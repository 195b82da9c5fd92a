/*
 * Stand-in for the app's own REST server, which can't be had. It does the server's work for the
 * app's providers and services: it stores what the app posts (devices, users, agreements, applogs)
 * and answers from what it stored; terms, notices and the application catalogue come from the
 * files next to this one. JDK only, started as
 *
 *     java stubs/server/Server.java PORT [DATA_DIR]
 *
 * It listens on 127.0.0.1 only. With DATA_DIR the stored state is kept in DATA_DIR/state.json and
 * each applog upload in DATA_DIR/applogs/. Requests are OAuth1-signed by the app (signpost); the
 * Authorization header must be there, its signature is not verified. /control/* lets tests make
 * requests fail, add terms and notices, read the stored state and reset it.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class Server {
    static final SecureRandom RANDOM = new SecureRandom();
    static final int MAX_LOGGED_REQUESTS = 500;

    final File baseDir;
    final File dataDir;
    final int port;

    /** Everything posted or added at run time; saved as one JSON file when DATA_DIR is given. */
    Map<String, Object> state;
    /** version -> term: term_id, version, pages (list of html), archive (gzip tar bytes). */
    final Map<String, Map<String, Object>> terms = new LinkedHashMap<>();
    List<Map<String, Object>> notices;
    List<Map<String, Object>> catalogue;
    /** path (or prefix ending in '*') -> {status, remaining}; remaining 0 = until reset. */
    final Map<String, int[]> failures = new LinkedHashMap<>();
    final List<Object> requestLog = new ArrayList<>();

    Server(File baseDir, File dataDir, int port) {
        this.baseDir = baseDir;
        this.dataDir = dataDir;
        this.port = port;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 6010;
        File dataDir = args.length > 1 ? new File(args[1]) : null;
        String source = System.getProperty("jdk.launcher.sourcefile");
        File baseDir = source != null ? new File(source).getAbsoluteFile().getParentFile()
                : new File("stubs/server");
        Server server = new Server(baseDir, dataDir, port);
        server.load();
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", server::handle);
        http.setExecutor(Executors.newFixedThreadPool(8));
        http.start();
        System.out.println("Server listening on 127.0.0.1:" + port);
    }

    // ---- loading and saving -------------------------------------------------------------------

    void load() throws IOException {
        terms.clear();
        File termsDir = new File(baseDir, "terms");
        List<String> versions = new ArrayList<>();
        for (File dir : listOrEmpty(termsDir)) {
            if (dir.isDirectory()) {
                versions.add(dir.getName());
            }
        }
        versions.sort(Server::compareVersions);
        for (String version : versions) {
            List<Object> pages = new ArrayList<>();
            File[] files = listOrEmpty(new File(termsDir, version));
            Arrays.sort(files);
            for (File page : files) {
                if (page.getName().matches("term[0-9]{2}\\.html")) {
                    pages.add(new String(Files.readAllBytes(page.toPath()), StandardCharsets.UTF_8));
                }
            }
            addTerm(version, pages);
        }
        notices = maps(readJsonFile("notices.json").get("notices"));
        catalogue = maps(readJsonFile("applications.json").get("applications"));
        state = new LinkedHashMap<>();
        File stateFile = dataDir == null ? null : new File(dataDir, "state.json");
        if (stateFile != null && stateFile.exists()) {
            state = map(Json.parse(new String(Files.readAllBytes(stateFile.toPath()),
                    StandardCharsets.UTF_8)));
        }
        for (String key : new String[]{"devices", "users"}) {
            state.putIfAbsent(key, new LinkedHashMap<String, Object>());
        }
        for (String key : new String[]{"agreements", "applogs", "added_terms", "added_notices"}) {
            state.putIfAbsent(key, new ArrayList<Object>());
        }
        state.putIfAbsent("traffic", new LinkedHashMap<String, Object>());
        for (Object added : list(state.get("added_terms"))) {
            addTerm(str(map(added).get("version")), list(map(added).get("pages")));
        }
        for (Object added : list(state.get("added_notices"))) {
            notices.add(map(added));
        }
    }

    static File[] listOrEmpty(File dir) {
        File[] files = dir.listFiles();
        return files == null ? new File[0] : files;
    }

    Map<String, Object> readJsonFile(String name) throws IOException {
        File file = new File(baseDir, name);
        if (!file.exists()) {
            return new LinkedHashMap<>();
        }
        return map(Json.parse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)));
    }

    void save() throws IOException {
        if (dataDir == null) {
            return;
        }
        dataDir.mkdirs();
        Files.write(new File(dataDir, "state.json").toPath(),
                Json.write(state).getBytes(StandardCharsets.UTF_8));
    }

    void addTerm(String version, List<Object> pages) throws IOException {
        Map<String, Object> term = new LinkedHashMap<>();
        Map<String, Object> old = terms.get(version);
        term.put("term_id", old != null ? old.get("term_id") : String.valueOf(terms.size() + 1));
        term.put("version", version);
        term.put("pages", pages);
        term.put("archive", buildArchive("v" + version, pages));
        terms.put(version, term);
    }

    /** The term archive: gzip of a tar holding the directory v<version>/ and term01.html... */
    static byte[] buildArchive(String dirName, List<Object> pages) throws IOException {
        ByteArrayOutputStream tar = new ByteArrayOutputStream();
        writeTarEntry(tar, dirName + "/", null);
        for (int i = 0; i < pages.size(); i++) {
            String name = String.format("%s/term%02d.html", dirName, i + 1);
            writeTarEntry(tar, name, str(pages.get(i)).getBytes(StandardCharsets.UTF_8));
        }
        tar.write(new byte[1024]);
        ByteArrayOutputStream gz = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(gz)) {
            out.write(tar.toByteArray());
        }
        return gz.toByteArray();
    }

    static void writeTarEntry(ByteArrayOutputStream tar, String name, byte[] data) throws IOException {
        byte[] header = new byte[512];
        putField(header, 0, 100, name);
        putField(header, 100, 8, data == null ? "0000755" : "0000644");
        putField(header, 108, 8, "0000000");
        putField(header, 116, 8, "0000000");
        putField(header, 124, 12, String.format("%011o", data == null ? 0 : data.length));
        putField(header, 136, 12, String.format("%011o", System.currentTimeMillis() / 1000));
        Arrays.fill(header, 148, 156, (byte) ' ');
        header[156] = (byte) (data == null ? '5' : '0');
        putField(header, 257, 6, "ustar");
        putField(header, 263, 2, "00");
        int sum = 0;
        for (byte b : header) {
            sum += b & 0xff;
        }
        putField(header, 148, 7, String.format("%06o", sum));
        tar.write(header);
        if (data != null) {
            tar.write(data);
            tar.write(new byte[(512 - data.length % 512) % 512]);
        }
    }

    static void putField(byte[] header, int offset, int length, String value) {
        byte[] bytes = value.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(bytes, 0, header, offset, Math.min(bytes.length, length));
    }

    // ---- dispatch -----------------------------------------------------------------------------

    void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            synchronized (this) {
                reply = route(ex);
            }
        } catch (BadRequest e) {
            reply = error(e.status, e.getMessage());
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            reply = error(500, String.valueOf(e));
        }
        if (!ex.getRequestURI().getRawPath().startsWith("/control/")) {
            logRequest(ex, reply.status);
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        if (reply.body.length > 0) {
            ex.getResponseBody().write(reply.body);
        }
        ex.close();
    }

    Reply route(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getRawPath();
        Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
        if (path.startsWith("/control/")) {
            return control(method, path, query, ex);
        }
        Reply forced = forcedFailure(path);
        if (forced != null) {
            return forced;
        }
        Matcher m;
        String route = method + " " + path;
        if (route.equals("GET /v1/terms/latest.json")) {
            return termsLatest(ex, query);
        } else if (method.equals("GET") && (m = Pattern.compile("/terms/v(.+)\\.tar\\.gz").matcher(path)).matches()) {
            Map<String, Object> term = terms.get(m.group(1));
            return term == null ? error(404, "no such term archive")
                    : new Reply(200, "application/gzip", (byte[]) term.get("archive"));
        } else if (route.equals("POST /v1/devices.json")) {
            requireSigned(ex);
            return saveDevice(null, body(ex, "device"));
        } else if (method.equals("PUT") && (m = Pattern.compile("/v1/devices/([^/]+)\\.json").matcher(path)).matches()) {
            requireUser(ex);
            return saveDevice(decode(m.group(1)), body(ex, "device"));
        } else if (route.equals("POST /v1/users.json")) {
            requireSigned(ex);
            return saveUser(null, body(ex, "user"));
        } else if (method.equals("PUT") && (m = Pattern.compile("/v1/users/([^/]+)\\.json").matcher(path)).matches()) {
            requireUser(ex);
            return saveUser(decode(m.group(1)), body(ex, "user"));
        } else if (route.equals("POST /v1/agreements.json")) {
            requireUser(ex);
            return postAgreement(body(ex, "agreement"), query, ex);
        } else if (route.equals("GET /v1/agreements.json")) {
            requireUser(ex);
            return getAgreements(query, ex);
        } else if (route.equals("GET /v1/notices.json")) {
            requireSigned(ex);
            return noticeList(query, "all");
        } else if (route.equals("GET /v1/notices/latest.json")) {
            requireSigned(ex);
            return noticeList(query, "latest");
        } else if (route.equals("GET /v1/notices/version/latest.json")) {
            requireSigned(ex);
            return noticeList(query, "version");
        } else if (method.equals("GET") && path.startsWith("/notices/")) {
            return noticeContent(path);
        } else if (route.equals("GET /v1/charts.json")) {
            return charts(query, ex);
        } else if (route.equals("GET /v1/applications.json")) {
            requireUser(ex);
            return recommendedApplications(query, ex);
        } else if (route.equals("GET /store/apps/details")) {
            return storePage(query.get("id"), ex);
        } else if (method.equals("GET") && (m = Pattern.compile("/icons/(.+)=w([0-9]+)").matcher(path)).matches()) {
            return knownPackages().contains(decode(m.group(1)))
                    ? new Reply(200, "image/png", png(decode(m.group(1)), Math.min(512, Integer.parseInt(m.group(2)))))
                    : error(404, "unknown package");
        } else if (route.equals("POST /v1/applogs.json")) {
            requireUser(ex);
            return postApplogs(ex);
        }
        return error(404, "not found: " + route);
    }

    Reply forcedFailure(String path) {
        for (Map.Entry<String, int[]> entry : failures.entrySet()) {
            String key = entry.getKey();
            boolean hit = key.endsWith("*") ? path.startsWith(key.substring(0, key.length() - 1))
                    : path.equals(key);
            if (hit) {
                int[] failure = entry.getValue();
                if (failure[1] > 0 && --failure[1] == 0) {
                    failures.remove(key);
                }
                return error(failure[0], "forced failure for " + key);
            }
        }
        return null;
    }

    // ---- terms --------------------------------------------------------------------------------

    Reply termsLatest(HttpExchange ex, Map<String, String> query) {
        requireSigned(ex);
        if (terms.isEmpty()) {
            return error(404, "no terms");
        }
        List<String> versions = new ArrayList<>(terms.keySet());
        versions.sort(Server::compareVersions);
        Map<String, Object> term = termJson(versions.get(versions.size() - 1), query.get("client_id"), ex);
        return ok(object("terms", Collections.singletonList(term)));
    }

    Map<String, Object> termJson(String version, String clientId, HttpExchange ex) {
        Map<String, Object> term = terms.get(version);
        return object("term_id", term.get("term_id"), "version", version, "domain", host(ex),
                "download_path", "/terms/v" + version + ".tar.gz", "client_id", clientId);
    }

    // ---- devices and users --------------------------------------------------------------------

    Reply saveDevice(String deviceId, Map<String, Object> body) throws IOException {
        Map<String, Object> devices = map(state.get("devices"));
        Map<String, Object> device;
        if (deviceId == null) {
            device = object("device_id", newId("d", 16), "user_id", null, "created_at", now());
            devices.put(str(device.get("device_id")), device);
        } else if ((device = map(devices.get(deviceId))) == null) {
            return error(404, "unknown device " + deviceId);
        }
        if (body.get("applications") != null) {
            device.put("applications", stringList(body.get("applications")));
        }
        device.putIfAbsent("applications", new ArrayList<Object>());
        device.put("updated_at", now());
        save();
        return ok(object("devices", Collections.singletonList(object(
                "device_id", device.get("device_id"), "applications", device.get("applications")))));
    }

    Reply saveUser(String userId, Map<String, Object> body) throws IOException {
        Map<String, Object> users = map(state.get("users"));
        Map<String, Object> devices = map(state.get("devices"));
        Map<String, Object> user;
        if (userId == null) {
            user = object("user_id", newId("u", 16), "consumer_key", newId("", 20),
                    "consumer_secret", newId("", 40), "sex", null, "age", null,
                    "devices", new ArrayList<Object>(), "created_at", now());
        } else if ((user = map(users.get(userId))) == null) {
            return error(404, "unknown user " + userId);
        }
        List<String> deviceIds = new ArrayList<>();
        for (Object item : list(body.get("devices"))) {
            String id = item instanceof Map ? str(map(item).get("device_id")) : str(item);
            if (!devices.containsKey(id)) {
                return error(422, "unknown device " + id);
            }
            deviceIds.add(id);
        }
        for (String key : new String[]{"sex", "age"}) {
            if (body.containsKey(key)) {
                user.put(key, body.get(key));
            }
        }
        List<Object> linked = list(user.get("devices"));
        for (String id : deviceIds) {
            map(devices.get(id)).put("user_id", user.get("user_id"));
            if (!linked.contains(id)) {
                linked.add(id);
            }
        }
        users.put(str(user.get("user_id")), user);
        save();
        List<Object> deviceItems = new ArrayList<>();
        for (Object id : linked) {
            deviceItems.add(object("device_id", id));
        }
        return ok(object("users", Collections.singletonList(object("user_id", user.get("user_id"),
                "consumer_key", user.get("consumer_key"), "consumer_secret", user.get("consumer_secret"),
                "sex", user.get("sex"), "age", user.get("age"), "devices", deviceItems))));
    }

    // ---- agreements ---------------------------------------------------------------------------

    Reply postAgreement(Map<String, Object> body, Map<String, String> query, HttpExchange ex)
            throws IOException {
        String deviceId = firstNonNull(str(body.get("device_id")), query.get("device_id"));
        String version = firstNonNull(str(body.get("term_version")), query.get("term_version"));
        String clientId = firstNonNull(str(body.get("client_id")), query.get("client_id"));
        if (!map(state.get("devices")).containsKey(deviceId)) {
            return error(422, "unknown device " + deviceId);
        }
        if (version == null || !terms.containsKey(version)) {
            return error(422, "unknown term version " + version);
        }
        List<Object> agreements = list(state.get("agreements"));
        Map<String, Object> agreement = null;
        for (Object item : agreements) {
            Map<String, Object> a = map(item);
            if (deviceId.equals(a.get("device_id")) && version.equals(a.get("term_version"))) {
                agreement = a;
            }
        }
        if (agreement == null) {
            agreement = object("agreement_id", String.valueOf(agreements.size() + 1),
                    "device_id", deviceId, "term_version", version, "client_id", clientId,
                    "agreed_at", now());
            agreements.add(agreement);
            save();
        }
        return ok(object("agreements", Collections.singletonList(agreementJson(agreement, ex))));
    }

    Reply getAgreements(Map<String, String> query, HttpExchange ex) {
        List<Object> result = new ArrayList<>();
        for (Object item : list(state.get("agreements"))) {
            Map<String, Object> a = map(item);
            if (matches(query.get("device_id"), a.get("device_id"))
                    && matches(query.get("term_version"), a.get("term_version"))) {
                result.add(agreementJson(a, ex));
            }
        }
        return ok(object("agreements", result));
    }

    Map<String, Object> agreementJson(Map<String, Object> a, HttpExchange ex) {
        return object("agreement_id", a.get("agreement_id"),
                "device", object("device_id", a.get("device_id")),
                "term", termJson(str(a.get("term_version")), str(a.get("client_id")), ex),
                "agreed_at", a.get("agreed_at"));
    }

    // ---- notices ------------------------------------------------------------------------------

    Reply noticeList(Map<String, String> query, String kind) {
        String language = query.get("language_code");
        if (language == null) {
            return error(400, "language_code is required");
        }
        String since = query.get("since_id");
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> notice : notices) {
            boolean isVersion = "version".equals(notice.get("tag"));
            if (!language.equals(notice.get("language_code")) || isVersion != kind.equals("version")) {
                continue;
            }
            if (since != null && compareIds(str(notice.get("notice_id")), since) <= 0) {
                continue;
            }
            found.add(notice);
        }
        found.sort((a, b) -> str(b.get("noticed_at")).compareTo(str(a.get("noticed_at"))));
        if (!kind.equals("all") && found.size() > 1) {
            found = found.subList(0, 1);
        }
        List<Object> result = new ArrayList<>();
        for (Map<String, Object> notice : found) {
            result.add(object("notice_id", notice.get("notice_id"), "tag", notice.get("tag"),
                    "noticed_at", notice.get("noticed_at"), "version", notice.get("version"),
                    "title", notice.get("title"), "content_path", contentPath(notice)));
        }
        return ok(object("notices", result));
    }

    static String contentPath(Map<String, Object> notice) {
        return "/notices/" + notice.get("notice_id") + ".html";
    }

    Reply noticeContent(String path) {
        for (Map<String, Object> notice : notices) {
            if (contentPath(notice).equals(path)) {
                String html = "<html><body><h1>" + notice.get("title") + "</h1>"
                        + firstNonNull(str(notice.get("content")), "") + "</body></html>";
                return new Reply(200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
            }
        }
        return error(404, "no such notice");
    }

    // ---- charts and recommended applications --------------------------------------------------

    /**
     * Figures from 0 to 10 per application, computed over every device the server knows:
     * popularity = share of devices having it; launch_frequency = share of those devices whose
     * applogs report traffic for it; battery_saving = 10 less its traffic against the busiest
     * application's; application_size = 0, since no device posts sizes.
     */
    Reply charts(Map<String, String> query, HttpExchange ex) {
        String deviceId = query.get("device_id");
        Collection<String> packages;
        if (deviceId != null) {
            requireUser(ex);
            Map<String, Object> device = map(map(state.get("devices")).get(deviceId));
            if (device == null) {
                return error(404, "unknown device " + deviceId);
            }
            packages = stringList(device.get("applications"));
        } else {
            requireSigned(ex);
            packages = knownPackages();
        }
        Map<String, Set<String>> owners = owners();
        int deviceCount = map(state.get("devices")).size();
        Map<String, Object> traffic = map(state.get("traffic"));
        double busiest = 0;
        for (Object usage : traffic.values()) {
            busiest = Math.max(busiest, num(map(usage).get("bytes")));
        }
        List<Object> charts = new ArrayList<>();
        for (String pkg : packages) {
            Set<String> having = owners.getOrDefault(pkg, Collections.emptySet());
            Map<String, Object> usage = map(traffic.get(pkg));
            int active = 0;
            double bytes = 0;
            if (usage != null) {
                bytes = num(usage.get("bytes"));
                for (Object id : list(usage.get("devices"))) {
                    active += having.contains(str(id)) ? 1 : 0;
                }
            }
            charts.add(object("application", object("package_name", pkg),
                    "popularity", rate(having.size(), deviceCount),
                    "launch_frequency", rate(active, having.size()),
                    "battery_saving", busiest == 0 ? 10.0 : round1(10 - 10 * bytes / busiest),
                    "application_size", 0.0));
        }
        return ok(object("charts", charts));
    }

    static double rate(double part, double whole) {
        return whole == 0 ? 0.0 : round1(10 * part / whole);
    }

    static double round1(double value) {
        return Math.round(value * 10) / 10.0;
    }

    Map<String, Set<String>> owners() {
        Map<String, Set<String>> owners = new HashMap<>();
        for (Object item : map(state.get("devices")).values()) {
            for (String pkg : stringList(map(item).get("applications"))) {
                owners.computeIfAbsent(pkg, k -> new HashSet<>()).add(str(map(item).get("device_id")));
            }
        }
        return owners;
    }

    /** The catalogue's applications first, then those only devices posted. */
    Set<String> knownPackages() {
        Set<String> known = new LinkedHashSet<>();
        for (Map<String, Object> app : catalogue) {
            known.add(str(app.get("package_name")));
        }
        List<String> posted = new ArrayList<>(owners().keySet());
        Collections.sort(posted);
        known.addAll(posted);
        return known;
    }

    /** Known applications the device lacks, most widely installed first. */
    Reply recommendedApplications(Map<String, String> query, HttpExchange ex) {
        String deviceId = query.get("device_id");
        Set<String> own = new HashSet<>();
        if (deviceId != null) {
            Map<String, Object> device = map(map(state.get("devices")).get(deviceId));
            if (device == null) {
                return error(404, "unknown device " + deviceId);
            }
            own.addAll(stringList(device.get("applications")));
        }
        int limit = query.containsKey("limit") ? Integer.parseInt(query.get("limit")) : 20;
        Map<String, Set<String>> owners = owners();
        List<String> candidates = new ArrayList<>(knownPackages());
        candidates.removeAll(own);
        // a stable sort keeps the catalogue order among equally installed applications
        candidates.sort((a, b) -> owners.getOrDefault(b, Collections.emptySet()).size()
                - owners.getOrDefault(a, Collections.emptySet()).size());
        List<Object> result = new ArrayList<>();
        for (String pkg : candidates.subList(0, Math.min(Math.max(limit, 0), candidates.size()))) {
            result.add(object("package_name", pkg, "label", label(pkg),
                    "icon_url", "http://" + host(ex) + "/icons/" + pkg + "=w300"));
        }
        return ok(object("applications", result));
    }

    String label(String pkg) {
        for (Map<String, Object> app : catalogue) {
            if (pkg.equals(app.get("package_name")) && app.get("label") != null) {
                return str(app.get("label"));
            }
        }
        String last = pkg.substring(pkg.lastIndexOf('.') + 1);
        return last.isEmpty() ? pkg : Character.toUpperCase(last.charAt(0)) + last.substring(1);
    }

    /** A store page with the label and icon in the markup RecommendedAppsManager reads. */
    Reply storePage(String pkg, HttpExchange ex) {
        if (pkg == null || !knownPackages().contains(pkg)) {
            return error(404, "unknown package " + pkg);
        }
        String html = "<html><head><title>" + label(pkg) + "</title></head><body>\n"
                + "<img class=\"cover-image\" src=\"http://" + host(ex) + "/icons/" + pkg + "=w300\" alt=\"Cover art\">\n"
                + "<div class=\"document-title\" itemprop=\"name\"> <div>" + label(pkg)
                + "</div> </div> <div itemprop=\"author\"><a>" + pkg + "</a></div>\n</body></html>\n";
        return new Reply(200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** A size x size PNG of one solid colour picked from the package name. */
    static byte[] png(String pkg, int size) throws IOException {
        int[] colours = {0xE53935, 0x1E88E5, 0x43A047, 0xFB8C00, 0x8E24AA, 0x00897B};
        int rgb = colours[Math.floorMod(pkg.hashCode(), colours.length)];
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < size; y++) {
            raw.write(0);
            for (int x = 0; x < size; x++) {
                raw.write(rgb >> 16);
                raw.write(rgb >> 8);
                raw.write(rgb);
            }
        }
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        try (DeflaterOutputStream out = new DeflaterOutputStream(idat)) {
            out.write(raw.toByteArray());
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        byte[] ihdr = {0, 0, 0, 0, 0, 0, 0, 0, 8, 2, 0, 0, 0};
        ihdr[2] = (byte) (size >> 8);
        ihdr[3] = (byte) size;
        ihdr[6] = (byte) (size >> 8);
        ihdr[7] = (byte) size;
        pngChunk(png, "IHDR", ihdr);
        pngChunk(png, "IDAT", idat.toByteArray());
        pngChunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    static void pngChunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        writeInt(png, data.length);
        png.write(typeBytes);
        png.write(data);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        writeInt(png, (int) crc.getValue());
    }

    static void writeInt(ByteArrayOutputStream out, int value) {
        out.write(value >>> 24);
        out.write(value >>> 16);
        out.write(value >>> 8);
        out.write(value);
    }

    // ---- applogs ------------------------------------------------------------------------------

    Reply postApplogs(HttpExchange ex) throws IOException {
        String contentType = firstNonNull(ex.getRequestHeaders().getFirst("Content-Type"), "");
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (!contentType.startsWith("multipart/form-data") || !m.find()) {
            return error(400, "multipart/form-data expected");
        }
        Map<String, byte[]> parts = multipart(readAll(ex.getRequestBody()), m.group(1));
        if (!parts.containsKey("bin") || !parts.containsKey("device_id")) {
            return error(400, "parts bin and device_id are required");
        }
        String deviceId = new String(parts.get("device_id"), StandardCharsets.UTF_8);
        byte[] bin = parts.get("bin");
        List<Object> applogs = list(state.get("applogs"));
        Map<String, Object> applog = object("device_id", deviceId, "bytes", bin.length,
                "received_at", now(), "entries", countTraffic(deviceId, bin));
        if (dataDir != null) {
            File dir = new File(dataDir, "applogs");
            dir.mkdirs();
            File file = new File(dir, (applogs.size() + 1) + ".bin");
            Files.write(file.toPath(), bin);
            applog.put("file", file.getPath());
        } else {
            applog.put("text", new String(bin, StandardCharsets.UTF_8));
        }
        applogs.add(applog);
        save();
        return ok(object("applogs", Collections.singletonList(object("device_id", deviceId,
                "received_at", applog.get("received_at")))));
    }

    /**
     * Reads the uploaded log as JSON entries [date, type, device_id, record] (one array of them,
     * or one per line; gzip allowed) and adds the [package, rx, tx] records of the traffic types
     * to the per-application traffic. Returns the number of entries read, -1 if unreadable.
     */
    int countTraffic(String deviceId, byte[] bin) {
        List<Object> entries = new ArrayList<>();
        try {
            if (bin.length > 1 && (bin[0] & 0xff) == 0x1f && (bin[1] & 0xff) == 0x8b) {
                bin = readAll(new GZIPInputStream(new ByteArrayInputStream(bin)));
            }
            for (Object value : Json.parseAll(new String(bin, StandardCharsets.UTF_8))) {
                List<Object> items = list(value);
                if (!items.isEmpty() && items.get(0) instanceof List) {
                    entries.addAll(items);
                } else {
                    entries.add(value);
                }
            }
        } catch (RuntimeException | IOException e) {
            return -1;
        }
        Map<String, Object> traffic = map(state.get("traffic"));
        for (Object entry : entries) {
            List<Object> fields = list(entry);
            if (fields.size() < 4 || !String.valueOf(fields.get(1)).endsWith("traffic_usages")) {
                continue;
            }
            for (Object record : list(fields.get(3))) {
                List<Object> usage = list(record);
                if (usage.size() < 3) {
                    continue;
                }
                Map<String, Object> total = map(traffic.computeIfAbsent(str(usage.get(0)),
                        k -> object("bytes", 0.0, "devices", new ArrayList<Object>())));
                total.put("bytes", num(total.get("bytes")) + num(usage.get(1)) + num(usage.get(2)));
                List<Object> devices = list(total.get("devices"));
                if (!devices.contains(deviceId)) {
                    devices.add(deviceId);
                }
            }
        }
        return entries.size();
    }

    static Map<String, byte[]> multipart(byte[] body, String boundary) {
        Map<String, byte[]> parts = new LinkedHashMap<>();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headerStart = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, headerStart);
            if (next < 0) {
                break;
            }
            byte[] crlfcrlf = {'\r', '\n', '\r', '\n'};
            int headerEnd = indexOf(body, crlfcrlf, headerStart);
            if (headerEnd > 0 && headerEnd < next) {
                String headers = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.ISO_8859_1);
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
                if (name.find()) {
                    parts.put(name.group(1), Arrays.copyOfRange(body, headerEnd + 4, next - 2));
                }
            }
            start = next;
        }
        return parts;
    }

    static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ---- control endpoints for tests ----------------------------------------------------------

    Reply control(String method, String path, Map<String, String> query, HttpExchange ex)
            throws IOException {
        String route = method + " " + path;
        if (route.equals("POST /control/fail")) {
            String failPath = query.get("path");
            if (failPath == null) {
                return error(400, "path is required");
            }
            int status = Integer.parseInt(firstNonNull(query.get("status"), "500"));
            int count = Integer.parseInt(firstNonNull(query.get("count"), "1"));
            failures.put(failPath, new int[]{status, count});
            return ok(object("path", failPath, "status", status, "count", count));
        } else if (route.equals("POST /control/terms")) {
            Map<String, Object> body = body(ex, "term");
            String version = str(body.get("version"));
            if (version == null || !version.matches("[0-9]+(\\.[0-9]+)*")) {
                return error(400, "version x.y.z is required");
            }
            List<Object> pages = body.containsKey("pages") ? list(body.get("pages")) : null;
            if (pages == null) {
                pages = new ArrayList<>();
                for (int i = 1; i <= 3; i++) {
                    pages.add(String.format("<html><body><h1>Terms %s, page %02d</h1></body></html>", version, i));
                }
            }
            addTerm(version, pages);
            list(state.get("added_terms")).add(object("version", version, "pages", pages));
            save();
            return ok(object("terms", Collections.singletonList(termJson(version, null, ex))));
        } else if (route.equals("POST /control/notices")) {
            Map<String, Object> notice = body(ex, "notice");
            int maxId = 0;
            for (Map<String, Object> n : notices) {
                maxId = Math.max(maxId, (int) num(n.get("notice_id")));
            }
            notice.putIfAbsent("notice_id", String.valueOf(maxId + 1));
            notice.put("notice_id", str(notice.get("notice_id")));
            notice.putIfAbsent("noticed_at", now());
            notice.putIfAbsent("language_code", "en");
            notice.putIfAbsent("tag", "info");
            notice.putIfAbsent("title", "Notice " + notice.get("notice_id"));
            notices.add(notice);
            list(state.get("added_notices")).add(notice);
            save();
            return ok(object("notices", Collections.singletonList(notice)));
        } else if (route.equals("GET /control/state")) {
            Map<String, Object> dump = new LinkedHashMap<>(state);
            List<Object> versions = new ArrayList<>(terms.keySet());
            dump.put("terms", versions);
            dump.put("failures", new ArrayList<Object>(failures.keySet()));
            return ok(dump);
        } else if (route.equals("GET /control/requests")) {
            return ok(object("requests", requestLog));
        } else if (route.equals("POST /control/reset")) {
            failures.clear();
            requestLog.clear();
            if (dataDir != null) {
                new File(dataDir, "state.json").delete();
            }
            load();
            return ok(object("reset", true));
        }
        return error(404, "not found: " + route);
    }

    void logRequest(HttpExchange ex, int status) {
        synchronized (this) {
            if (requestLog.size() >= MAX_LOGGED_REQUESTS) {
                requestLog.remove(0);
            }
            requestLog.add(object("method", ex.getRequestMethod(), "path", ex.getRequestURI().getRawPath(),
                    "query", ex.getRequestURI().getRawQuery(),
                    "consumer_key", oauth(ex).get("oauth_consumer_key"),
                    "user_agent", ex.getRequestHeaders().getFirst("User-Agent"),
                    "status", status, "at", now()));
        }
    }

    // ---- request helpers ----------------------------------------------------------------------

    static Map<String, String> oauth(HttpExchange ex) {
        Map<String, String> params = new HashMap<>();
        String header = ex.getRequestHeaders().getFirst("Authorization");
        if (header != null && header.startsWith("OAuth ")) {
            Matcher m = Pattern.compile("([a-z_]+)=\"([^\"]*)\"").matcher(header);
            while (m.find()) {
                params.put(m.group(1), decode(m.group(2)));
            }
        }
        return params;
    }

    static void requireSigned(HttpExchange ex) {
        Map<String, String> params = oauth(ex);
        if (!params.containsKey("oauth_consumer_key") || !params.containsKey("oauth_signature")) {
            throw new BadRequest(401, "OAuth Authorization header required");
        }
    }

    /** The request must be signed with the consumer key of a registered user. */
    void requireUser(HttpExchange ex) {
        requireSigned(ex);
        String key = oauth(ex).get("oauth_consumer_key");
        for (Object user : map(state.get("users")).values()) {
            if (key.equals(map(user).get("consumer_key"))) {
                return;
            }
        }
        throw new BadRequest(401, "consumer key " + key + " is no registered user's");
    }

    /** The JSON body, unwrapped from {"<wrapper>": {...}} when it comes wrapped. */
    static Map<String, Object> body(HttpExchange ex, String wrapper) throws IOException {
        String text = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) {
            return new LinkedHashMap<>();
        }
        Object parsed;
        try {
            parsed = Json.parse(text);
        } catch (RuntimeException e) {
            throw new BadRequest(400, "invalid JSON: " + e.getMessage());
        }
        if (!(parsed instanceof Map)) {
            throw new BadRequest(400, "a JSON object is required");
        }
        Map<String, Object> body = map(parsed);
        return body.get(wrapper) instanceof Map ? map(body.get(wrapper)) : body;
    }

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new LinkedHashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (!pair.isEmpty()) {
                    query.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
                }
            }
        }
        return query;
    }

    static String decode(String value) {
        return URLDecoder.decode(value, StandardCharsets.UTF_8);
    }

    static byte[] readAll(InputStream in) throws IOException {
        return in.readAllBytes();
    }

    String host(HttpExchange ex) {
        return firstNonNull(ex.getRequestHeaders().getFirst("Host"), "127.0.0.1:" + port);
    }

    // ---- small helpers ------------------------------------------------------------------------

    static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    static final class BadRequest extends RuntimeException {
        final int status;

        BadRequest(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    static Reply ok(Object json) {
        return new Reply(200, "application/json; charset=UTF-8", Json.write(json).getBytes(StandardCharsets.UTF_8));
    }

    static Reply error(int status, String message) {
        return new Reply(status, "application/json; charset=UTF-8",
                Json.write(object("error", message)).getBytes(StandardCharsets.UTF_8));
    }

    static Map<String, Object> object(Object... keysAndValues) {
        Map<String, Object> result = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            result.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> map(Object value) {
        return value instanceof Map ? (Map<String, Object>) value : null;
    }

    @SuppressWarnings("unchecked")
    static List<Object> list(Object value) {
        return value instanceof List ? (List<Object>) value : new ArrayList<>();
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> maps(Object value) {
        return (List<Map<String, Object>>) (List<?>) list(value);
    }

    static List<String> stringList(Object value) {
        List<String> result = new ArrayList<>();
        for (Object item : list(value)) {
            result.add(str(item));
        }
        return result;
    }

    static String str(Object value) {
        return value == null ? null : value instanceof Double && (Double) value == Math.rint((Double) value)
                ? String.valueOf(((Double) value).longValue()) : String.valueOf(value);
    }

    static double num(Object value) {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        try {
            return Double.parseDouble(String.valueOf(value));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String firstNonNull(String a, String b) {
        return a != null ? a : b;
    }

    static boolean matches(String wanted, Object actual) {
        return wanted == null || wanted.equals(actual);
    }

    static String newId(String prefix, int length) {
        StringBuilder id = new StringBuilder(prefix);
        while (id.length() < prefix.length() + length) {
            id.append(Character.forDigit(RANDOM.nextInt(16), 16));
        }
        return id.toString();
    }

    static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    /** "1.10.0" > "1.9.2": numeric, part by part; a missing part counts as 0. */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int diff = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0,
                    i < y.length ? Integer.parseInt(y[i]) : 0);
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    static int compareIds(String a, String b) {
        try {
            return Long.compare(Long.parseLong(a), Long.parseLong(b));
        } catch (NumberFormatException e) {
            return a.compareTo(b);
        }
    }

    /** A minimal JSON reader and writer: objects, arrays, strings, numbers (as Double), literals. */
    static final class Json {
        final String s;
        int i;

        Json(String s) {
            this.s = s;
        }

        static Object parse(String text) {
            Json json = new Json(text);
            Object value = json.value();
            json.skipSpace();
            if (json.i != text.length()) {
                throw json.fail("trailing text");
            }
            return value;
        }

        /** Several JSON values one after another (JSON lines). */
        static List<Object> parseAll(String text) {
            Json json = new Json(text);
            List<Object> values = new ArrayList<>();
            json.skipSpace();
            while (json.i < text.length()) {
                values.add(json.value());
                json.skipSpace();
            }
            return values;
        }

        Object value() {
            skipSpace();
            if (i >= s.length()) {
                throw fail("value expected");
            }
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> object = new LinkedHashMap<>();
                i++;
                skipSpace();
                if (peek('}')) {
                    return object;
                }
                do {
                    skipSpace();
                    String key = string();
                    skipSpace();
                    expect(':');
                    object.put(key, value());
                    skipSpace();
                } while (peek(','));
                expect('}');
                return object;
            } else if (c == '[') {
                List<Object> array = new ArrayList<>();
                i++;
                skipSpace();
                if (peek(']')) {
                    return array;
                }
                do {
                    array.add(value());
                    skipSpace();
                } while (peek(','));
                expect(']');
                return array;
            } else if (c == '"') {
                return string();
            } else if (s.startsWith("true", i)) {
                i += 4;
                return Boolean.TRUE;
            } else if (s.startsWith("false", i)) {
                i += 5;
                return Boolean.FALSE;
            } else if (s.startsWith("null", i)) {
                i += 4;
                return null;
            }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) {
                i++;
            }
            try {
                return Double.valueOf(s.substring(start, i));
            } catch (NumberFormatException e) {
                throw fail("bad value");
            }
        }

        String string() {
            expect('"');
            StringBuilder out = new StringBuilder();
            while (i < s.length() && s.charAt(i) != '"') {
                char c = s.charAt(i++);
                if (c == '\\') {
                    char e = s.charAt(i++);
                    switch (e) {
                        case 'n': out.append('\n'); break;
                        case 't': out.append('\t'); break;
                        case 'r': out.append('\r'); break;
                        case 'b': out.append('\b'); break;
                        case 'f': out.append('\f'); break;
                        case 'u': out.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                        default: out.append(e);
                    }
                } else {
                    out.append(c);
                }
            }
            expect('"');
            return out.toString();
        }

        boolean peek(char c) {
            if (i < s.length() && s.charAt(i) == c) {
                i++;
                return true;
            }
            return false;
        }

        void expect(char c) {
            if (!peek(c)) {
                throw fail("'" + c + "' expected");
            }
        }

        void skipSpace() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
        }

        IllegalArgumentException fail(String message) {
            return new IllegalArgumentException(message + " at " + i);
        }

        static String write(Object value) {
            StringBuilder out = new StringBuilder();
            write(out, value);
            return out.toString();
        }

        static void write(StringBuilder out, Object value) {
            if (value == null || value instanceof Boolean) {
                out.append(value);
            } else if (value instanceof Number) {
                double d = ((Number) value).doubleValue();
                out.append(d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d));
            } else if (value instanceof Map) {
                out.append('{');
                String separator = "";
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                    out.append(separator);
                    writeString(out, String.valueOf(entry.getKey()));
                    out.append(':');
                    write(out, entry.getValue());
                    separator = ",";
                }
                out.append('}');
            } else if (value instanceof Collection) {
                out.append('[');
                String separator = "";
                for (Object item : (Collection<?>) value) {
                    out.append(separator);
                    write(out, item);
                    separator = ",";
                }
                out.append(']');
            } else {
                writeString(out, String.valueOf(value));
            }
        }

        static void writeString(StringBuilder out, String text) {
            out.append('"');
            for (char c : text.toCharArray()) {
                if (c == '"' || c == '\\') {
                    out.append('\\').append(c);
                } else if (c < 0x20) {
                    out.append(String.format("\\u%04x", (int) c));
                } else {
                    out.append(c);
                }
            }
            out.append('"');
        }
    }
}

// Stand-in for the app's CMS server (config.json's cms_url): a small HTTPS server on this machine for test runs.
// It serves what its data folder holds and keeps in memory what the app sends; unknown schools, files, tokens and
// devices get the refusals the real server gives. It also answers the Fusion API of FusionService (fusion_url).
//
//   java stubs/cms/CmsStandIn.java <dataDir> <port>[,<port>...] <keystore.p12>    (JDK 17 single-file launcher)
//
// A missing <keystore.p12> is made with keytool (one self-signed certificate CN=localhost, SAN dns:localhost,
// dns:dev.campus-service.example (the self-tests' development server), ip:127.0.0.1, password "changeit"), and a
// JKS truststore with that certificate is written beside it as cms-truststore.jks, for the test JVM's
// -Djavax.net.ssl.trustStore. When listening on every port it prints one line starting with "CMS stand-in ready",
// then one line per request. A run reads back what the app sent with GET /__stand-in/received
// and forgets it with POST /__stand-in/reset.
//
// Data folder: <school id>/download/<file>.json (download.php?file=<file>), <school id>/download/<file>/<id>.png
// (download.php?file=<file>&id=<id>, e.g. the ad images), <school id>/app-menu-android.json,
// <school id>/schedule-rss.json (getschedulejson), <school id>/occupancy-stats.json,
// <school id>/notification-categories.json, <school id>/sso-users.json (sign-in users, their token and barcode ids),
// images/<guid>.png (getimage.php), fusion-api.json (FusionGo answers), static/<path> (other GETs, e.g. web pages).
// In served text files {{today}}, {{today+N}}, {{today-N}} become dates (yyyy-MM-dd, or {{today+N|<pattern>}}).
import com.sun.net.httpserver.*;

import java.io.*;
import java.lang.reflect.Field;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.regex.*;
import javax.net.ssl.*;

public class CmsStandIn {
    static final char[] PASSWORD = "changeit".toCharArray();
    static final String DENIED = "Authorization has been denied for this request.";
    static final Pattern DATE = Pattern.compile("\\{\\{today([+-]\\d+)?(?:\\|([^}]+))?\\}\\}");
    static final Pattern NAME = Pattern.compile("[A-Za-z0-9_.-]+");

    static Path data;
    // What the app sent, in arrival order; guarded by synchronizing on CmsStandIn.class.
    static final List<Object> requests = new ArrayList<>(), registrations = new ArrayList<>(),
            notificationSettings = new ArrayList<>(), feedback = new ArrayList<>(), logEvents = new ArrayList<>();
    static final Map<String, Set<String>> deviceSchools = new LinkedHashMap<>();
    static final Map<String, Map<String, Object>> deviceSettings = new LinkedHashMap<>();

    public static void main(String[] args) throws Exception {
        if (args.length != 3) {
            System.err.println("usage: java CmsStandIn.java <dataDir> <port>[,<port>...] <keystore.p12>");
            System.exit(2);
        }
        data = Path.of(args[0]).toAbsolutePath().normalize();
        Path keystore = Path.of(args[2]).toAbsolutePath();
        SSLContext ssl = sslContext(keystore);
        for (String port : args[1].split(",")) {
            HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(port)), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
            server.createContext("/", CmsStandIn::handle);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
        System.out.println("CMS stand-in ready on https://localhost, ports " + args[1] + ", serving " + data
                + " (truststore " + keystore.resolveSibling("cms-truststore.jks") + ")");
        System.out.flush();
    }

    static SSLContext sslContext(Path keystore) throws Exception {
        if (!Files.exists(keystore)) {
            Files.createDirectories(keystore.getParent());
            Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                    "-genkeypair", "-alias", "localhost", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,dns:dev.campus-service.example,ip:127.0.0.1", "-storetype", "PKCS12",
                    "-keystore", keystore.toString(), "-storepass", "changeit", "-keypass", "changeit")
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectError(ProcessBuilder.Redirect.INHERIT).start();
            if (keytool.waitFor() != 0) throw new IOException("keytool could not make " + keystore);
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keystore)) {
            keys.load(in, PASSWORD);
        }
        Path truststore = keystore.resolveSibling("cms-truststore.jks");
        if (!Files.exists(truststore)) {
            KeyStore trust = KeyStore.getInstance("JKS");
            trust.load(null, null);
            trust.setCertificateEntry("cms-stand-in", keys.getCertificate("localhost"));
            try (OutputStream out = Files.newOutputStream(truststore)) {
                trust.store(out, PASSWORD);
            }
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    static void handle(HttpExchange ex) {
        String line = ex.getRequestMethod() + " " + ex.getRequestURI();
        try {
            if (!ex.getRequestURI().getPath().startsWith("/__stand-in/")) {
                synchronized (CmsStandIn.class) {
                    requests.add(line);
                }
            }
            route(ex);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, 500, "text/plain", "Server error: " + e);
            } catch (IOException ignored) {
                // the response was already under way
            }
        } finally {
            System.out.println(line + " -> " + ex.getResponseCode());
            ex.close();
        }
    }

    static void route(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath(), method = ex.getRequestMethod();
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        Matcher m;
        Path school;
        if (path.equals("/schools/download.php")) {
            download(ex, q);
        } else if (path.equals("/api2/getimage.php")) {
            if (blank(q.get("guid"))) send(ex, 400, "text/plain", "Missing guid.");
            else sendFile(ex, image(data.resolve("images"), q.get("guid")), "Image not found: " + q.get("guid"));
        } else if ((m = match("/api/schools/([^/]+)/app-menu/android|/api/getschedulejson/([^/]+)|/api/schools/([^/]+)/occupancy-stats", path)) != null) {
            int g = m.group(1) != null ? 1 : m.group(2) != null ? 2 : 3;
            if ((school = school(ex, m.group(g), "application/json")) != null) {
                sendFile(ex, school.resolve(List.of("app-menu-android.json", "schedule-rss.json", "occupancy-stats.json").get(g - 1)),
                        "{\"Message\":\"No data for school " + m.group(g) + "\"}");
            }
        } else if (path.equals("/schoolsubmitfeedback.php")) {
            keep(ex, q, feedback, q.get("school_id"), "name", "email", "comments");
        } else if (path.equals("/api2/logevent.php")) {
            keep(ex, q, logEvents, q.get("schoolid"), "message");
        } else if (path.equals("/api/push/register-android")) {
            if (blank(q.get("devicetoken"))) refuse(ex, 400, "application/json", "Missing devicetoken.");
            else if (school(ex, q.get("schoolid"), "application/json") != null) {
                synchronized (CmsStandIn.class) {
                    registrations.add(q);
                    deviceSchools.computeIfAbsent(q.get("devicetoken"), t -> new LinkedHashSet<>()).add(q.get("schoolid"));
                }
                sendJson(ex, 200, Map.of("value", "Device registered."));
            }
        } else if ((m = match("/api/devices/([^/]+)/notificationcategories", path)) != null) {
            boolean known;
            synchronized (CmsStandIn.class) {
                known = deviceSchools.containsKey(m.group(1));
            }
            if (!known) sendJson(ex, 404, Map.of("value", "Device not found: " + m.group(1)));
            else if (method.equals("PUT")) putCategories(ex, m.group(1));
            else sendJson(ex, 200, categories(m.group(1)));
        } else if (path.equals("/sso/login/login-start.php") || path.equals("/sso/login/login-finish.php")) {
            signIn(ex, q, path.endsWith("finish.php"));
        } else if (path.equals("/sso/api/barcode.php")) {
            // the ids of the school's user whose token is in "Authorization: Bearer <token>"
            Map<String, Object> user = school(ex, q.get("id"), "application/json") == null ? null : user(ex, List.of(q.get("id")));
            if (user != null) sendJson(ex, 200, user.get("ids"));
        } else if (path.equals("/Token") && method.equals("POST")) {
            Map<String, String> form = query(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            Map<String, Object> user = user(schoolIds(), form.get("username"), form.get("password"));
            if (!"password".equals(form.get("grant_type"))) sendJson(ex, 400, Map.of("error", "unsupported_grant_type"));
            else if (user == null) sendJson(ex, 400, Map.of("error", "invalid_grant", "error_description", "The user name or password is incorrect."));
            else sendJson(ex, 200, Map.of("access_token", user.get("token"), "token_type", "bearer", "expires_in", "86399"));
        } else if ((m = match("/api/FusionGo/([A-Za-z]+)", path)) != null) {
            fusionApi(ex, m.group(1));
        } else if (path.equals("/__stand-in/received")) {
            synchronized (CmsStandIn.class) {
                Object[] parts = {"registrations", registrations, "notificationSettings", notificationSettings,
                        "deviceSettings", deviceSettings, "feedback", feedback, "logEvents", logEvents, "requests", requests};
                Map<String, Object> all = new LinkedHashMap<>();
                for (int k = 0; k < parts.length; k += 2) all.put((String) parts[k], parts[k + 1]);
                sendJson(ex, 200, all);
            }
        } else if (path.equals("/__stand-in/reset") && method.equals("POST")) {
            synchronized (CmsStandIn.class) {
                for (List<Object> list : List.of(requests, registrations, notificationSettings, feedback, logEvents)) list.clear();
                deviceSchools.clear();
                deviceSettings.clear();
            }
            send(ex, 200, "text/plain", "Forgotten.");
        } else if (method.equals("GET")) {
            Path file = data.resolve("static").resolve(path.substring(1)).normalize();
            sendFile(ex, file.startsWith(data.resolve("static")) ? file : null, "Not found: " + path);
        } else {
            send(ex, 405, "text/plain", "Method not allowed.");
        }
    }

    // download.php?schoolid=N&file=F[&id=I]: <N>/download/F.json, or the image <N>/download/F/I.png
    static void download(HttpExchange ex, Map<String, String> q) throws IOException {
        String file = q.get("file"), id = q.get("id");
        Path school;
        if (blank(file)) {
            send(ex, 400, "text/plain", "Missing file.");
        } else if ((school = school(ex, q.get("schoolid"), "text/plain")) == null) {
            return;
        } else if (!NAME.matcher(file).matches() || (id != null && !NAME.matcher(id).matches())) {
            send(ex, 400, "text/plain", "Invalid file or id.");
        } else {
            Path dir = school.resolve("download");
            sendFile(ex, id == null ? dir.resolve(file + ".json") : image(dir.resolve(file), id),
                    "No such file: " + file + (id == null ? "" : " " + id) + " for school " + q.get("schoolid"));
        }
    }

    // Feedback and log events: the required fields given and the school known; "Success." is what the app checks for.
    static void keep(HttpExchange ex, Map<String, String> q, List<Object> list, String schoolId, String... required) throws IOException {
        for (String name : required) {
            if (blank(q.get(name))) {
                send(ex, 400, "text/plain", "Missing " + String.join(", ", required) + ".");
                return;
            }
        }
        if (school(ex, schoolId, "text/plain") == null) return;
        synchronized (CmsStandIn.class) {
            list.add(q);
        }
        send(ex, 200, "text/html", "Success.");
    }

    // The categories of every school the device registered with, each with this device's setting (else the default).
    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> categories(String device) throws IOException {
        List<Map<String, Object>> result = new ArrayList<>();
        synchronized (CmsStandIn.class) {
            for (String schoolId : deviceSchools.get(device)) {
                Path file = data.resolve(schoolId).resolve("notification-categories.json");
                if (!Files.exists(file)) continue;
                for (Object o : (List<Object>) Json.parse(Files.readString(file))) {
                    Map<String, Object> category = new LinkedHashMap<>((Map<String, Object>) o);
                    category.put("school_id", schoolId);
                    Object setting = deviceSettings.getOrDefault(device, Map.of()).get(category.get("notification_category_code"));
                    if (setting != null) category.put("accept_notifications", setting);
                    result.add(category);
                }
            }
        }
        return result;
    }

    // PUT of [{notification_category_code, accept_notifications}]: all kept, or none when one is refused.
    @SuppressWarnings("unchecked")
    static void putCategories(HttpExchange ex, String device) throws IOException {
        Object body;
        try {
            body = Json.parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            body = null;
        }
        if (!(body instanceof List)) {
            sendJson(ex, 400, Map.of("value", "The request body must be a list of notification category settings."));
            return;
        }
        Map<Object, Map<String, Object>> byCode = new LinkedHashMap<>();
        for (Map<String, Object> category : categories(device)) byCode.put(category.get("notification_category_code"), category);
        for (Object o : (List<Object>) body) {
            Map<String, Object> setting = o instanceof Map ? (Map<String, Object>) o : Map.of();
            Map<String, Object> category = byCode.get(setting.get("notification_category_code"));
            if (category == null || !(setting.get("accept_notifications") instanceof Boolean)) {
                sendJson(ex, 400, Map.of("value", "Unknown notification category or setting: " + Json.write(o)));
                return;
            }
            if (Boolean.FALSE.equals(setting.get("accept_notifications")) && Boolean.FALSE.equals(category.get("can_opt_out_yesno"))) {
                sendJson(ex, 400, Map.of("value", category.get("notification_category_name") + " notifications cannot be turned off."));
                return;
            }
        }
        synchronized (CmsStandIn.class) {
            Map<String, Object> settings = deviceSettings.computeIfAbsent(device, d -> new LinkedHashMap<>());
            for (Object o : (List<Object>) body) {
                settings.put((String) ((Map<String, Object>) o).get("notification_category_code"), ((Map<String, Object>) o).get("accept_notifications"));
            }
            Map<String, Object> received = new LinkedHashMap<>();
            received.put("device", device);
            received.put("settings", body);
            notificationSettings.add(received);
        }
        sendJson(ex, 200, Map.of("value", "Your notification settings have been saved."));
    }

    // login-start.php?id=N: the sign-in form; login-finish.php?id=N&username=U&password=P: the user's token in Fusion-Token.
    static void signIn(HttpExchange ex, Map<String, String> q, boolean finish) throws Exception {
        String id = q.get("id");
        if (school(ex, id, "text/html") == null) return;
        if (!finish) {
            send(ex, 200, "text/html", "<html><head><title>Sign in</title></head><body><h1>Sign in</h1>"
                    + "<form method=\"get\" action=\"login-finish.php\"><input type=\"hidden\" name=\"id\" value=\"" + html(id) + "\">"
                    + "<p><label>User name <input name=\"username\"></label></p>"
                    + "<p><label>Password <input type=\"password\" name=\"password\"></label></p>"
                    + "<p><button type=\"submit\">Sign in</button></p></form></body></html>");
            return;
        }
        Map<String, Object> user = user(List.of(id), q.get("username"), q.get("password"));
        if (user == null) {
            refuse(ex, 401, "text/html", "The user name or password is incorrect.");
            return;
        }
        // HttpServer would send "Fusion-token"; the app looks the header up by its exact name.
        putVerbatim(ex.getResponseHeaders(), "Fusion-Token", (String) user.get("token"));
        send(ex, 200, "text/html", "<html><body><p>Signed in as " + html((String) user.get("name")) + ".</p></body></html>");
    }

    @SuppressWarnings("unchecked")
    static void fusionApi(HttpExchange ex, String name) throws IOException {
        Map<String, Object> user = name.equals("GetConnectivityStatus") ? Map.of() : user(ex, schoolIds());
        Path file = data.resolve("fusion-api.json");
        if (user == null) return;
        if (name.equals("GetIDs") || name.equals("GetAppBarcodeID")) {
            sendJson(ex, 200, user.get("ids"));
            return;
        }
        Object answer = Files.exists(file) ? ((Map<String, Object>) Json.parse(Files.readString(file))).get(name) : null;
        if (answer == null) refuse(ex, 404, "application/json", "No HTTP resource was found that matches the request URI '" + ex.getRequestURI() + "'.");
        else sendJson(ex, 200, answer);
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> users(String schoolId) throws IOException {
        Path file = data.resolve(schoolId).resolve("sso-users.json");
        return Files.exists(file) ? (List<Map<String, Object>>) Json.parse(Files.readString(file)) : List.of();
    }

    // The user of these schools with these credentials, or null.
    static Map<String, Object> user(List<String> schoolIds, String username, String password) throws IOException {
        for (String schoolId : schoolIds) {
            for (Map<String, Object> u : users(schoolId)) {
                if (u.get("username").equals(username) && u.get("password").equals(password)) return u;
            }
        }
        return null;
    }

    // The user of these schools holding the request's bearer token; else null, after refusing the request.
    static Map<String, Object> user(HttpExchange ex, List<String> schoolIds) throws IOException {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        for (String schoolId : schoolIds) {
            for (Map<String, Object> u : users(schoolId)) {
                if (auth != null && auth.equals("Bearer " + u.get("token"))) return u;
            }
        }
        refuse(ex, 401, "application/json", DENIED);
        return null;
    }

    static List<String> schoolIds() throws IOException {
        try (var dirs = Files.list(data)) {
            return dirs.map(p -> p.getFileName().toString()).filter(n -> school(n) != null).sorted().toList();
        }
    }

    static Path school(String id) {
        return id != null && id.matches("\\d+") && Files.isDirectory(data.resolve(id)) ? data.resolve(id) : null;
    }

    // The school's data folder; else null, after refusing the request (400 without an id, 404 for an unknown school).
    static Path school(HttpExchange ex, String id, String type) throws IOException {
        Path school = school(id);
        if (school == null) refuse(ex, blank(id) ? 400 : 404, type, blank(id) ? "Missing school id." : "Unknown school: " + id);
        return school;
    }

    static void refuse(HttpExchange ex, int status, String type, String message) throws IOException {
        if (type.equals("application/json")) sendJson(ex, status, Map.of("Message", message));
        else send(ex, status, type, type.equals("text/html") ? "<html><body><p>" + html(message) + "</p></body></html>" : message);
    }

    static Path image(Path dir, String name) {
        if (!NAME.matcher(name).matches()) return null;
        for (String ext : List.of(".png", ".jpg")) {
            if (Files.exists(dir.resolve(name + ext))) return dir.resolve(name + ext);
        }
        return null;
    }

    // Sends the file (dates filled in when it is text), or 404 with the given message.
    static void sendFile(HttpExchange ex, Path file, String notFound) throws IOException {
        if (file == null || !Files.isRegularFile(file)) {
            send(ex, 404, notFound.startsWith("{") ? "application/json" : "text/plain", notFound);
            return;
        }
        String name = file.getFileName().toString(), ext = name.substring(name.lastIndexOf('.') + 1);
        String type = Map.of("json", "application/json", "html", "text/html", "png", "image/png", "jpg", "image/jpeg",
                "pdf", "application/pdf").getOrDefault(ext, "application/octet-stream");
        if (type.startsWith("image") || type.endsWith("pdf") || type.endsWith("stream")) send(ex, 200, type, Files.readAllBytes(file));
        else send(ex, 200, type, dates(Files.readString(file)));
    }

    static String dates(String text) {
        return DATE.matcher(text).replaceAll(r -> LocalDate.now().plusDays(r.group(1) == null ? 0 : Integer.parseInt(r.group(1)))
                .format(DateTimeFormatter.ofPattern(r.group(2) == null ? "yyyy-MM-dd" : r.group(2), Locale.US)));
    }

    static void sendJson(HttpExchange ex, int status, Object body) throws IOException {
        send(ex, status, "application/json", Json.write(body));
    }

    static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        send(ex, status, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    // Puts a response header under its exact name, past Headers' normalising of names (JDK internals, via Unsafe).
    @SuppressWarnings("unchecked")
    static void putVerbatim(Headers headers, String name, String value) throws Exception {
        Class<?> unsafeClass = Class.forName("sun.misc.Unsafe");
        Field theUnsafe = unsafeClass.getDeclaredField("theUnsafe");
        theUnsafe.setAccessible(true);
        Object unsafe = theUnsafe.get(null);
        long offset = (long) unsafeClass.getMethod("objectFieldOffset", Field.class).invoke(unsafe, Headers.class.getDeclaredField("map"));
        ((Map<String, List<String>>) unsafeClass.getMethod("getObject", Object.class, long.class).invoke(unsafe, headers, offset))
                .put(name, List.of(value));
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            q.putIfAbsent(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    static Matcher match(String regex, String path) {
        Matcher m = Pattern.compile(regex).matcher(path);
        return m.matches() ? m : null;
    }

    static boolean blank(String s) {
        return s == null || s.isBlank();
    }

    static String html(String s) {
        return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // Just enough JSON: objects become LinkedHashMap, arrays ArrayList, numbers Double.
    static class Json {
        final String s;
        int i;

        Json(String s) {
            this.s = s;
        }

        static Object parse(String text) {
            Json json = new Json(text);
            Object value = json.value();
            if (json.skip() != text.length()) throw json.error();
            return value;
        }

        int skip() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
            return i;
        }

        char peek() {
            if (skip() >= s.length()) throw error();
            return s.charAt(i);
        }

        RuntimeException error() {
            return new IllegalArgumentException("Invalid JSON at " + i);
        }

        Object value() {
            char c = peek();
            if (c == '{' || c == '[') {
                i++;
                Map<String, Object> map = new LinkedHashMap<>();
                List<Object> list = new ArrayList<>();
                char close = c == '{' ? '}' : ']';
                boolean more = peek() != close;
                if (!more) i++;
                while (more) {
                    if (c == '[') list.add(value());
                    else {
                        String key = string();
                        if (peek() != ':') throw error();
                        i++;
                        // A key that appears twice in one object keeps the value read last,
                        // because each pair is put into the map in order.
                        map.put(key, value());
                    }
                    char separator = peek();
                    if (separator != ',' && separator != close) throw error();
                    i++;
                    more = separator == ',';
                }
                return c == '{' ? map : list;
            }
            if (c == '"') return string();
            for (String word : List.of("true", "false", "null")) {
                if (s.startsWith(word, i)) {
                    i += word.length();
                    return word.equals("null") ? null : Boolean.valueOf(word);
                }
            }
            // Numbers are read as the longest run of sign, digit, point and exponent characters
            // and handed to Double.valueOf. This accepts forms that the JSON grammar rejects: +1,
            // 01, .5 and 1. come back as the Doubles 1.0, 1.0, 0.5 and 1.0. A run that
            // Double.valueOf refuses ends in error(), such as --1, or the empty run left when an
            // unexpected letter starts the value.
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            try {
                return Double.valueOf(s.substring(start, i));
            } catch (NumberFormatException e) {
                throw error();
            }
        }

        String string() {
            if (peek() != '"') throw error();
            StringBuilder b = new StringBuilder();
            for (i++; i < s.length() && s.charAt(i) != '"'; i++) {
                char c = s.charAt(i);
                // Escapes other than n, r, t, b, f and u keep the escaped character as written, so
                // a backslash before x reads as a plain x, where JSON allows only the quote, the
                // backslash, the slash, those letters and u. JSON requires control characters
                // inside a string to be escaped, but this loop also keeps them when they are
                // written raw.
                if (c == '\\' && ++i < s.length()) {
                    c = s.charAt(i);
                    int at = "nrtbf".indexOf(c);
                    if (c == 'u') { c = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16); i += 4; }
                    else if (at >= 0) c = "\n\r\t\b\f".charAt(at);
                }
                b.append(c);
            }
            if (i++ >= s.length()) throw error();
            return b.toString();
        }

        static String write(Object o) {
            if (o == null || o instanceof Boolean) return String.valueOf(o);
            if (o instanceof Number) {
                double d = ((Number) o).doubleValue();
                return d == Math.rint(d) ? Long.toString((long) d) : Double.toString(d);
            }
            StringBuilder b = new StringBuilder();
            if (o instanceof Map) {
                for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) b.append(',').append(write(String.valueOf(e.getKey()))).append(':').append(write(e.getValue()));
                return "{" + b.substring(Math.min(1, b.length())) + "}";
            }
            if (o instanceof List) {
                for (Object e : (List<?>) o) b.append(',').append(write(e));
                return "[" + b.substring(Math.min(1, b.length())) + "]";
            }
            for (char c : o.toString().toCharArray()) {
                if (c == '"' || c == '\\') b.append('\\').append(c);
                else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                else b.append(c);
            }
            return "\"" + b + "\"";
        }
    }
}

// Stand-in for the hotel's servers: the HTTPS hosts under api.hotel-service.example (seosapi, called
// by web/HotelApiTask) and api1.example to api8.example (the api2 Retrofit services). One JDK
// HttpsServer on 127.0.0.1:443 answers every path from stubs/server/data.json and the request;
// what a request changes stays changed until reset() or the end of the run.
package example.hotelservice;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Tests and the start use {@link #start()} (idempotent), {@link #reset()} (reload the data file,
 * forget devices), {@link #stop()}; {@link #pay(String)} stands in for the hotel's payment machine.
 * Files: system properties hotel.server.data (default stubs/server/data.json) and
 * hotel.server.keystore (default: javax.net.ssl.trustStore), keystore password "changeit".
 */
public final class HotelServer {
    private static final ZoneId TOKYO = ZoneId.of("Asia/Tokyo");
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final Random RANDOM = new Random();

    private static HttpsServer server;
    private static ExecutorService executor;
    private static JsonObject data;
    private static final List<Map<String, String>> devices = new ArrayList<>();

    private HotelServer() {
    }

    /** Starts the server once per JVM and returns it; later calls return the running one. */
    public static synchronized HttpsServer start() throws Exception {
        Class<?> home = home();
        if (home != null) return (HttpsServer) call(home, "start");
        if (server != null) return server;
        if (data == null) load();
        String store = System.getProperty("hotel.server.keystore", System.getProperty("javax.net.ssl.trustStore"));
        if (store == null) throw new IllegalStateException("no keystore: set javax.net.ssl.trustStore");
        char[] pass = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance(KeyStore.getDefaultType());
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        s.setHttpsConfigurator(new HttpsConfigurator(ssl));
        s.createContext("/", HotelServer::handle);
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "hotel-server");
            t.setDaemon(true);
            return t;
        });
        s.setExecutor(executor);
        s.start();
        server = s;
        return s;
    }

    public static synchronized void stop() throws Exception {
        Class<?> home = home();
        if (home != null) {
            call(home, "stop");
            return;
        }
        if (server == null) return;
        server.stop(0);
        executor.shutdownNow();
        server = null;
    }

    /** Reloads the data file and forgets registered devices. */
    public static synchronized void reset() throws Exception {
        Class<?> home = home();
        if (home != null) {
            call(home, "reset");
            return;
        }
        load();
    }

    /** The payment machine's part: marks the reservation paid. False if there is no such number. */
    public static synchronized boolean pay(String reserveNo) throws Exception {
        Class<?> home = home();
        if (home != null) return (Boolean) call(home, "pay", reserveNo);
        JsonObject r = byNo(reserveNo);
        if (r == null) return false;
        r.addProperty("paid", true);
        advance(r);
        return true;
    }

    /** The devices set_device_id registered, in order: uuid, udid, endpoint_id, invitation_cd, ... */
    @SuppressWarnings("unchecked")
    public static synchronized List<Map<String, String>> devices() throws Exception {
        Class<?> home = home();
        if (home != null) return (List<Map<String, String>>) call(home, "devices");
        List<Map<String, String>> copy = new ArrayList<>();
        for (Map<String, String> d : devices) copy.add(new LinkedHashMap<>(d));
        return Collections.unmodifiableList(copy);
    }

    /** The server's record of one reservation as JSON text, or null. */
    public static synchronized String reservation(String reserveNo) throws Exception {
        Class<?> home = home();
        if (home != null) return (String) call(home, "reservation", reserveNo);
        JsonObject r = byNo(reserveNo);
        return r == null ? null : r.toString();
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("hotel server on https://127.0.0.1:443/ with " + System.getProperty("hotel.server.data", "stubs/server/data.json"));
    }

    // Robolectric loads test classes once per sandbox; every copy hands on to the one the system
    // class loader holds, so one server and one state serve the whole JVM.
    private static Class<?> home() {
        ClassLoader system = ClassLoader.getSystemClassLoader();
        if (HotelServer.class.getClassLoader() == system) return null;
        try {
            return Class.forName(HotelServer.class.getName(), true, system);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    private static Object call(Class<?> home, String name, Object... args) throws Exception {
        for (Method m : home.getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) return m.invoke(null, args);
        }
        throw new NoSuchMethodException(name);
    }

    private static void load() throws Exception {
        String path = System.getProperty("hotel.server.data", "stubs/server/data.json");
        JsonObject d = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8)).getAsJsonObject();
        LocalDate today = LocalDate.now(TOKYO);
        for (JsonElement e : d.getAsJsonArray("reservations")) {
            JsonObject r = e.getAsJsonObject();
            LocalDate start = today.plusDays(r.get("arrive").getAsInt());
            r.addProperty("start", start.toString());
            r.addProperty("end", start.plusDays(r.get("nights").getAsInt()).toString());
            if (r.get("chkin").getAsInt() == 2 && !r.has("checkin_at")) {
                r.addProperty("checkin_at", start + " " + hotel(d, r).get("in").getAsString() + ":00");
            }
        }
        synchronized (HotelServer.class) {
            data = d;
            devices.clear();
        }
    }

    private static void handle(HttpExchange ex) {
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            JsonObject out = null;
            if ("POST".equals(ex.getRequestMethod())) {
                synchronized (HotelServer.class) {
                    out = answer(ex.getRequestURI().getPath(), new String(body, StandardCharsets.UTF_8));
                }
            }
            byte[] reply = out == null ? new byte[0] : out.toString().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            ex.sendResponseHeaders(out == null ? 404 : 200, reply.length == 0 ? -1 : reply.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(reply);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                ex.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
                // headers already sent
            }
        } finally {
            ex.close();
        }
    }

    private static JsonObject answer(String path, String body) {
        // The request's host is never looked at: seosapi and api2 calls are told apart by path
        // alone, so this one server answers for every host that the real services are spread over.
        String[] parts = path.split("/");
        String action = parts[parts.length - 1];
        if (path.contains("/pmsapi/sendSignatureImage/")) return signatureImage(action, body);
        JsonObject q;
        try {
            JsonElement e = JsonParser.parseString(body);
            q = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            q = new JsonObject();
        }
        if (path.startsWith("/seosapi/")) {
            switch (action) {
                case "get_region": return regions();
                case "get_region_sub": return regionSub(q);
                case "get_addr": return countries();
                case "get_addr_sub": return countrySub(q);
                case "get_hotel_list": return hotelList(q);
                case "get_hotel_list_gio": return hotelListNear(q);
                case "get_reservation_site": return reservationSite(q);
                case "get_reservation_info": return q.has("Room") && !q.has("name1") ? checkOut(q) : reservationInfo(q);
                case "get_checkin_status": return checkinStatus(q);
                case "set_device_id": return setDeviceId(q);
                default: return null;
            }
        }
        switch (path) {
            case "/dev/pmsapi/getReserveList": return reserveList(q);
            case "/dev/pmsapi/getReserveDetail": return reserveDetail(q);
            case "/dev/pmsapi/getRoomInfo": return roomInfo(q);
            case "/dev/pmsapi/checkIn": return checkIn(q);
            case "/dev/pmsapi/getPaymentStatus": return paymentStatus(q);
            case "/dev/pmsapi/setReserveConfirmed": return reserveConfirmed(q);
            case "/dev/seosapi/setAccount": return setAccount(q);
            default: return null;
        }
    }

    // ---- seosapi (HotelApiTask): {status, api, data} ----

    private static JsonObject reply(String api, int status, JsonElement body) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("api", api);
        o.add("data", body);
        return o;
    }

    private static JsonObject regions() {
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("regions")) list.add(pick(e.getAsJsonObject(), "id", "name", "name_en"));
        return reply("get_region", 0, list);
    }

    private static JsonObject regionSub(JsonObject q) {
        String id = str(q, "region_id");
        for (JsonElement e : data.getAsJsonArray("regions")) {
            JsonObject region = e.getAsJsonObject();
            if (!region.get("id").getAsString().equals(id)) continue;
            JsonArray list = new JsonArray();
            for (JsonElement s : region.getAsJsonArray("subs")) {
                JsonObject sub = pick(s.getAsJsonObject(), "id", "name", "name_en");
                sub.addProperty("region_id", id);
                list.add(sub);
            }
            return reply("get_region_sub", 0, list);
        }
        return reply("get_region_sub", 1, new JsonArray());
    }

    private static JsonObject countries() {
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("countries")) list.add(pick(e.getAsJsonObject(), "code", "name", "id"));
        return reply("get_addr", 0, list);
    }

    private static JsonObject countrySub(JsonObject q) {
        String id = str(q, "addr_id");
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("countries")) {
            JsonObject c = e.getAsJsonObject();
            if (!c.get("id").getAsString().equals(id)) continue;
            JsonArray subs = c.has("subs") ? c.getAsJsonArray("subs") : new JsonArray();
            for (int i = 0; i < subs.size(); i++) {
                JsonObject s = new JsonObject();
                s.addProperty("name", subs.get(i).getAsString());
                s.addProperty("id", i + 1);
                list.add(s);
            }
            return reply("get_addr_sub", 0, list);
        }
        return reply("get_addr_sub", 1, list);
    }

    private static JsonObject hotelOut(JsonObject h) {
        JsonObject o = pick(h, "id", "name", "name_en", "addr1", "addr2", "tel", "region_id", "sub_region_id", "latitude", "longitude");
        o.addProperty("mark_image_url", "img/noimage.png");
        o.addProperty("image_url", "img/noimage.png");
        return o;
    }

    /** By name (part of the Japanese or English name), else by region and sub-region. */
    private static JsonObject hotelList(JsonObject q) {
        String name = str(q, "hotel_name");
        String region = str(q, "region_id");
        String sub = str(q, "sub_region_id");
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("hotels")) {
            JsonObject h = e.getAsJsonObject();
            boolean hit;
            if (name != null) {
                String n = name.trim().toLowerCase(Locale.ROOT);
                hit = !n.isEmpty() && (h.get("name").getAsString().toLowerCase(Locale.ROOT).contains(n)
                        || h.get("name_en").getAsString().toLowerCase(Locale.ROOT).contains(n));
            } else {
                String hs = h.get("sub_region_id").getAsString();
                hit = (isEmpty(region) || h.get("region_id").getAsString().equals(region) || hs.startsWith(region))
                        && (isEmpty(sub) || hs.equals(sub));
            }
            if (hit) list.add(hotelOut(h));
        }
        return reply("get_hotel_list", 0, list);
    }

    /** Hotels within distance km of the point, nearest first, each with its distance. */
    private static JsonObject hotelListNear(JsonObject q) {
        double lat, lon, max;
        try {
            lat = Double.parseDouble(str(q, "latitude"));
            lon = Double.parseDouble(str(q, "longitude"));
            max = Double.parseDouble(str(q, "distance"));
        } catch (RuntimeException e) {
            return reply("get_hotel_list_gio", 1, new JsonArray());
        }
        List<Object[]> near = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("hotels")) {
            JsonObject h = e.getAsJsonObject();
            double km = km(lat, lon, h.get("latitude").getAsDouble(), h.get("longitude").getAsDouble());
            if (km <= max) near.add(new Object[] {km, h});
        }
        near.sort((a, b) -> Double.compare((Double) a[0], (Double) b[0]));
        JsonArray list = new JsonArray();
        for (Object[] n : near) {
            JsonObject o = hotelOut((JsonObject) n[1]);
            o.addProperty("distance", String.format(Locale.ROOT, "%.1f", (Double) n[0]));
            list.add(o);
        }
        return reply("get_hotel_list_gio", 0, list);
    }

    private static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static JsonObject reservationSite(JsonObject q) {
        JsonObject h = hotelById(str(q, "hotel_id"));
        JsonArray list = new JsonArray();
        if (h == null) return reply("get_reservation_site", 1, list);
        for (JsonElement e : h.getAsJsonArray("sites")) {
            JsonObject s = e.getAsJsonObject().deepCopy();
            s.addProperty("hotel_id", h.get("id").getAsString());
            list.add(s);
        }
        return reply("get_reservation_site", 0, list);
    }

    /**
     * Finds the guest's reservation at the hotel by its whole number (checked-out ones too, so a
     * refresh sees the check-out) or its last four characters (open ones only).
     */
    private static JsonObject reservationInfo(JsonObject q) {
        String key = q.has("ResvNo") ? str(q, "ResvNo") : str(q, "reserve_pin_code");
        String name = join(q, "name1", "name2", "name3");
        String hotel = str(q, "hotel_id");
        for (JsonElement e : data.getAsJsonArray("reservations")) {
            JsonObject r = e.getAsJsonObject();
            boolean pin = key != null && key.length() == 4;
            if ((pin && r.get("out").getAsBoolean()) || !r.get("hotel").getAsString().equals(hotel)) continue;
            if (!numberMatches(r, key, pin) || !guestMatches(r, name, str(q, "tel"))) continue;
            r.addProperty("confirmed", true);
            return reply("get_reservation_info", 0, resvData(r));
        }
        return reply("get_reservation_info", 1, new JsonObject());
    }

    /** The setCheckInStatus call: {hotel_id, ResvNo, Room, RoomStatus:"0"} checks the guest out. */
    private static JsonObject checkOut(JsonObject q) {
        JsonObject r = byNo(str(q, "ResvNo"));
        if (r == null || r.get("out").getAsBoolean() || r.get("chkin").getAsInt() < 1
                || !r.get("room").getAsString().equals(str(q, "Room"))) {
            return reply("get_reservation_info", 1, new JsonObject());
        }
        r.addProperty("out", true);
        r.addProperty("chkout", hotel(data, r).get("checkout").getAsInt());
        JsonObject d = resvData(r);
        d.addProperty("ChkOutResp", r.get("chkout").getAsInt());
        return reply("get_reservation_info", 0, d);
    }

    /**
     * Check-in by the app's stored entry: 0 -> 1 on a stay day (a room is given if none), 1 -> 2 once
     * paid and signed (a non-empty sign counts as signing).
     */
    private static JsonObject checkinStatus(JsonObject q) {
        JsonObject r = byNo(str(q, "ResvNo"));
        if (r == null || r.get("out").getAsBoolean() || !r.get("hotel").getAsString().equals(str(q, "hotel_id"))
                || !guestMatches(r, join(q, "name1", "name2", "name3"), str(q, "tel"))) {
            return reply("get_checkin_status", 1, new JsonObject());
        }
        String sign = str(q, "sign");
        if (!isEmpty(sign)) r.addProperty("sign", sign);
        if (r.get("chkin").getAsInt() == 0 && onStayDay(r)) register(r);
        advance(r);
        return reply("get_checkin_status", 0, resvData(r));
    }

    private static JsonObject setDeviceId(JsonObject q) {
        String uuid = str(q, "uuid");
        if (isEmpty(uuid)) return reply("set_device_id", 1, new JsonObject());
        Map<String, String> d = null;
        for (Map<String, String> x : devices) if (x.get("uuid").equals(uuid)) d = x;
        String endpoint = str(q, "endpoint_id");
        if (d == null) {
            d = new LinkedHashMap<>();
            d.put("uuid", uuid);
            d.put("udid", String.format("U%07d", devices.size() + 1));
            d.put("endpoint_id", isEmpty(endpoint) ? String.format("EP%06d", devices.size() + 1) : endpoint);
            d.put("invitation_cd", invitationCode());
            devices.add(d);
        } else if (isEmpty(endpoint)) {
            d.put("invitation_cd", invitationCode()); // endpoint not set up yet: a fresh code
        }
        d.put("device_token", str(q, "device_token"));
        d.put("device_os", str(q, "device_os"));
        JsonObject o = new JsonObject();
        for (String k : new String[] {"uuid", "udid", "endpoint_id", "invitation_cd"}) o.addProperty(k, d.get(k));
        return reply("set_device_id", 0, o);
    }

    private static String invitationCode() {
        String abc = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            if (i > 0 && i % 4 == 0) b.append('-');
            b.append(abc.charAt(RANDOM.nextInt(abc.length())));
        }
        return b.toString();
    }

    /** A reservation as HotelApiTask and the pages read it: ResvNo, Room and ChkInResp strings, other states numbers. */
    private static JsonObject resvData(JsonObject r) {
        JsonObject h = hotel(data, r);
        boolean out = r.get("out").getAsBoolean();
        int chkin = r.get("chkin").getAsInt();
        JsonObject d = new JsonObject();
        d.addProperty("ResvNo", r.get("no").getAsString());
        d.addProperty("hotel_id", h.get("id").getAsString());
        d.addProperty("HotelName", h.get("name").getAsString());
        d.addProperty("GuestName", r.get("guest").getAsString());
        d.addProperty("PlanName", r.get("plan").getAsString());
        d.addProperty("ArrDate", r.get("start").getAsString());
        d.addProperty("DepDate", r.get("end").getAsString());
        d.addProperty("ExpDateFrom", r.get("start").getAsString() + "T" + h.get("in").getAsString() + ":00+0900");
        d.addProperty("ExpDateTo", r.get("end").getAsString() + "T" + h.get("out").getAsString() + ":00+0900");
        d.addProperty("Room", r.get("room").getAsString());
        d.addProperty("RoomStatus", out ? 2 : chkin == 2 ? 1 : 0);
        d.addProperty("ResvStatus", out ? 2 : chkin == 2 ? 1 : 0);
        d.addProperty("ChkInResp", String.valueOf(chkin));
        d.addProperty("PayStatus", r.get("paid").getAsBoolean() ? 1 : 0);
        return d;
    }

    // ---- api2 (Retrofit services): {status, data} ----

    private static JsonObject status(int status, JsonElement body) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        if (body != null) o.add("data", body);
        return o;
    }

    /** The guest's confirmed reservations; checkin_enable_flg 1 keeps those that can check in today. */
    private static JsonObject reserveList(JsonObject q) {
        String name = str(q, "guest_name"), tel = str(q, "guest_tel");
        JsonArray list = new JsonArray();
        if (isEmpty(name) || isEmpty(tel)) return status(1, list);
        boolean enable = q.has("checkin_enable_flg") && q.get("checkin_enable_flg").getAsInt() == 1;
        LocalDate today = LocalDate.now(TOKYO);
        List<JsonObject> hits = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("reservations")) {
            JsonObject r = e.getAsJsonObject();
            if (!r.get("confirmed").getAsBoolean() || r.get("out").getAsBoolean() || !guestMatches(r, name, tel)) continue;
            if (enable ? onStayDay(r) && r.get("chkin").getAsInt() < 2 : !LocalDate.parse(r.get("end").getAsString()).isBefore(today)) hits.add(r);
        }
        hits.sort((a, b) -> a.get("start").getAsString().compareTo(b.get("start").getAsString()));
        for (JsonObject r : hits) list.add(pmsItem(r));
        return status(0, list);
    }

    private static JsonObject pmsItem(JsonObject r) {
        JsonObject o = new JsonObject();
        o.addProperty("reserve_no", r.get("no").getAsString());
        o.addProperty("hotel_name", hotel(data, r).get("name").getAsString());
        o.addProperty("stay_start_date", r.get("start").getAsString());
        o.addProperty("stay_end_date", r.get("end").getAsString());
        o.addProperty("plan_name", r.get("plan").getAsString());
        String room = r.get("room").getAsString();
        o.addProperty("room_no", room.isEmpty() ? null : room);
        return o;
    }

    private static String checkinTime(JsonObject r) {
        return r.has("checkin_at") ? r.get("checkin_at").getAsString()
                : r.get("start").getAsString() + " " + hotel(data, r).get("in").getAsString() + ":00";
    }

    /** payment_status: 1 not paid, 2 paid. */
    private static JsonObject reserveDetail(JsonObject q) {
        JsonObject r = byNo(str(q, "reserve_no"));
        if (r == null || !guestMatches(r, str(q, "guest_name"), str(q, "guest_tel"))) return status(1, null);
        JsonObject o = pmsItem(r);
        o.addProperty("checkin_datetime", checkinTime(r));
        o.addProperty("payment_status", r.get("paid").getAsBoolean() ? 2 : 1);
        return status(0, o);
    }

    /** Finds the guest's reservation by its whole number or its end, and confirms it to them. */
    private static JsonObject roomInfo(JsonObject q) {
        String part = str(q, "reserve_no_part");
        for (JsonElement e : data.getAsJsonArray("reservations")) {
            JsonObject r = e.getAsJsonObject();
            if (r.get("out").getAsBoolean() || isEmpty(part) || !numberMatches(r, part, true)
                    || !guestMatches(r, str(q, "guest_name"), str(q, "guest_tel"))) continue;
            r.addProperty("confirmed", true);
            JsonObject o = pmsItem(r);
            o.addProperty("reserve_sub_no", r.get("sub").getAsString());
            o.addProperty("checkin_datetime", checkinTime(r));
            o.addProperty("allocate_flg", r.get("room").getAsString().isEmpty() ? "0" : "1");
            o.addProperty("companion_flg", r.get("guests").getAsInt() > 1 ? "1" : "0");
            return status(0, o);
        }
        return status(1, null);
    }

    /** Registers check-in (status 2: not a stay day, 1: unknown or checked out); signed 1 and sign_image with the sign on file. */
    private static JsonObject checkIn(JsonObject q) {
        JsonObject r = byNo(str(q, "reserve_no"));
        String sub = str(q, "reserve_sub_no");
        if (r == null || r.get("out").getAsBoolean() || (sub != null && !sub.equals(r.get("sub").getAsString()))) return status(1, null);
        if (r.get("chkin").getAsInt() == 0) {
            if (!onStayDay(r)) return status(2, null);
            register(r);
        }
        advance(r);
        String sign = r.get("sign_image").getAsString();
        JsonObject o = new JsonObject();
        o.addProperty("signed", sign.isEmpty() ? 0 : 1);
        if (!sign.isEmpty()) o.addProperty("sign_image", sign);
        return status(0, o);
    }

    private static JsonObject paymentStatus(JsonObject q) {
        JsonObject r = byNo(str(q, "reserve_no"));
        if (r == null) return status(1, null);
        JsonObject o = new JsonObject();
        o.addProperty("payment_status", r.get("paid").getAsBoolean() ? 2 : 1);
        return status(0, o);
    }

    /** The body is the PNG in Base64 text (status 2 if it is not one). */
    private static JsonObject signatureImage(String reserveNo, String body) {
        JsonObject r = byNo(reserveNo);
        if (r == null || r.get("out").getAsBoolean()) return status(1, null);
        byte[] png;
        try {
            png = Base64.getMimeDecoder().decode(body.trim());
        } catch (IllegalArgumentException e) {
            return status(2, null);
        }
        if (png.length < 8 || png[0] != (byte) 0x89 || png[1] != 'P' || png[2] != 'N' || png[3] != 'G') return status(2, null);
        r.addProperty("sign_image", Base64.getEncoder().encodeToString(png));
        advance(r);
        return status(0, null);
    }

    /** action "clear": the guest's reservations leave their list until confirmed again. */
    private static JsonObject reserveConfirmed(JsonObject q) {
        String name = str(q, "guest_name"), tel = str(q, "guest_tel");
        if (isEmpty(name) || isEmpty(tel)) return status(1, null);
        if (!"clear".equals(str(q, "action"))) return status(2, null);
        for (JsonElement e : data.getAsJsonArray("reservations")) {
            JsonObject r = e.getAsJsonObject();
            if (guestMatches(r, name, tel)) r.addProperty("confirmed", false);
        }
        return status(0, null);
    }

    /** Push registration of a device set_device_id knows (status 1 otherwise). */
    private static JsonObject setAccount(JsonObject q) {
        String udid = str(q, "udid");
        for (Map<String, String> d : devices) {
            if (d.get("udid").equals(udid)) {
                d.put("device_token", str(q, "device_token"));
                d.put("endpointid", str(q, "endpointid"));
                return status(0, null);
            }
        }
        return status(1, null);
    }

    // ---- state rules ----

    private static boolean onStayDay(JsonObject r) {
        LocalDate today = LocalDate.now(TOKYO);
        return !today.isBefore(LocalDate.parse(r.get("start").getAsString())) && today.isBefore(LocalDate.parse(r.get("end").getAsString()));
    }

    /** Check-in registered: ChkInResp 1, and a free room of the hotel if none was given. */
    private static void register(JsonObject r) {
        r.addProperty("chkin", 1);
        if (!r.get("room").getAsString().isEmpty()) return;
        for (JsonElement room : hotel(data, r).getAsJsonArray("rooms")) {
            boolean taken = false;
            for (JsonElement e : data.getAsJsonArray("reservations")) {
                JsonObject o = e.getAsJsonObject();
                taken |= !o.get("out").getAsBoolean() && o.get("hotel").equals(r.get("hotel")) && o.get("room").equals(room);
            }
            if (!taken) {
                r.add("room", room);
                return;
            }
        }
    }

    /** Registered, paid and signed: checked in (ChkInResp 2). */
    private static void advance(JsonObject r) {
        boolean signed = !r.get("sign_image").getAsString().isEmpty() || r.has("sign");
        if (r.get("chkin").getAsInt() == 1 && r.get("paid").getAsBoolean() && signed) {
            r.addProperty("chkin", 2);
            r.addProperty("checkin_at", LocalDateTime.now(TOKYO).format(STAMP));
        }
    }

    private static boolean numberMatches(JsonObject r, String key, boolean tail) {
        if (isEmpty(key)) return false;
        String no = r.get("no").getAsString().toUpperCase(Locale.ROOT);
        key = key.toUpperCase(Locale.ROOT);
        return no.equals(key) || (tail && no.endsWith(key));
    }

    /** Name without spaces, either name order, case-insensitive (or the kana name); phone digits. */
    private static boolean guestMatches(JsonObject r, String name, String tel) {
        if (isEmpty(name) || tel == null || !digits(tel).equals(digits(r.get("tel").getAsString()))) return false;
        String n = name.replace(" ", "").replace("\u3000", "").toUpperCase(Locale.ROOT);
        for (String k : new String[] {"guest", "kana"}) {
            if (!r.has(k)) continue;
            List<String> words = new ArrayList<>(List.of(r.get(k).getAsString().toUpperCase(Locale.ROOT).split("[ \u3000]+")));
            if (String.join("", words).equals(n)) return true;
            Collections.reverse(words);
            if (String.join("", words).equals(n)) return true;
        }
        return false;
    }

    private static String digits(String s) {
        return s.replaceAll("[^0-9]", "");
    }

    private static String join(JsonObject q, String... keys) {
        StringBuilder b = new StringBuilder();
        for (String k : keys) if (str(q, k) != null) b.append(str(q, k));
        return b.toString();
    }

    private static JsonObject byNo(String no) {
        if (no == null) return null;
        for (JsonElement e : data.getAsJsonArray("reservations")) {
            if (e.getAsJsonObject().get("no").getAsString().equals(no)) return e.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject hotelById(String id) {
        for (JsonElement e : data.getAsJsonArray("hotels")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject hotel(JsonObject d, JsonObject r) {
        for (JsonElement e : d.getAsJsonArray("hotels")) {
            if (e.getAsJsonObject().get("id").equals(r.get("hotel"))) return e.getAsJsonObject();
        }
        throw new IllegalStateException("no hotel " + r.get("hotel"));
    }

    private static JsonObject pick(JsonObject from, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) if (from.has(k)) o.add(k, from.get(k));
        return o;
    }

    private static String str(JsonObject q, String key) {
        JsonElement e = q.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}

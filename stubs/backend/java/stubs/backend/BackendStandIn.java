// Stand-in for the app's backend: a small HTTPS server that answers the app's nine PUT calls,
// keeping its state in memory.
// Known main accounts come from accounts.json (path from the system property backend.accounts,
// default stubs/backend/accounts.json). Every error answer is {"status": "<ErrorStatus name>"}.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import javax.net.ssl.SSLContext;

public final class BackendStandIn {

    // The nine call paths; the app's uri_* string resources point at https://api.backend.example:<port><path>.
    public static final String ACCOUNT_DATA_REGISTRATION = "/account_data_registration";
    public static final String RETRIEVE_GUEST_ACCOUNTS = "/retrieve_guest_accounts";
    public static final String GUEST_USER_REGISTRATION = "/guest_user_registration";
    public static final String GUEST_USER_DELETION = "/guest_user_deletion";
    public static final String CAR_LICENSE_PLATE_REGISTRATION = "/car_license_plate_registration";
    public static final String EMERGENCY_SEND_REQUEST = "/emergency_send_request";
    public static final String GET_PUSH_MESSAGES = "/get_push_messages";
    public static final String UPDATE_PUSH_REFERENCE = "/update_push_reference";
    public static final String SENSOR_DATA_REGISTRATION = "/sensor_data_registration";
    public static final List<String> PATHS = List.of(ACCOUNT_DATA_REGISTRATION, RETRIEVE_GUEST_ACCOUNTS,
            GUEST_USER_REGISTRATION, GUEST_USER_DELETION, CAR_LICENSE_PLATE_REGISTRATION, EMERGENCY_SEND_REQUEST,
            GET_PUSH_MESSAGES, UPDATE_PUSH_REFERENCE, SENSOR_DATA_REGISTRATION);

    private static final String CODE_CHARS = "23456789ABCDEFGHJKLMNPQRSTUVWXYZ";
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    /** One recorded emergency or function-test message (emergency_send_request). */
    public record Event(long eventId, String accountId, String eventType, boolean automaticInvocation,
                        Long timeOfEventTimestamp, Long deviceSentTimestamp) {
    }

    /** One queued push message, answered by get_push_messages. */
    private record Message(String code, String accountId, Boolean result, long timestamp) {
    }

    private static final class Account {
        String id;
        String activationCode;
        String licensePlate;
        String mainId;          // set for guests only
        String alias;           // set for guests only
        boolean registered;
        String securityToken;
        String mobileNumber;
        String pushReference;
        String appDeviceId;
        final Map<String, String[]> sensors = new HashMap<>();  // sensorEmbeddedID -> {hardware, firmware}
        final List<Message> messages = new ArrayList<>();
    }

    /** An error answer: HTTP code and ErrorStatus name. */
    private static final class Fail extends RuntimeException {
        final int code;
        final String status;
        private static final long serialVersionUID = 1L;

        Fail(int code, String status) {
            super(status, null, false, false);
            this.code = code;
            this.status = status;
        }
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final List<Event> events = new ArrayList<>();
    private long nextEventId = 1;
    private HttpsServer server;

    private BackendStandIn() {
    }

    public static BackendStandIn start(int port, SSLContext ssl) throws IOException {
        Path accountsFile = Path.of(System.getProperty("backend.accounts", "stubs/backend/accounts.json"));
        BackendStandIn b = new BackendStandIn();
        for (JsonElement e : JsonParser.parseString(Files.readString(accountsFile)).getAsJsonArray()) {
            JsonObject o = e.getAsJsonObject();
            Account a = new Account();
            a.id = str(o, "accountID");
            a.activationCode = str(o, "activationCode");
            a.licensePlate = str(o, "licensePlateNumber");
            b.accounts.put(a.id, a);
        }
        b.server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        b.server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        b.server.createContext("/", b::exchange);
        b.server.setExecutor(Executors.newCachedThreadPool());
        b.server.start();
        return b;
    }

    // ---- state accessors for tests ----

    public synchronized String pushReferenceOf(String accountId) {
        Account a = accounts.get(accountId);
        return a == null ? null : a.pushReference;
    }

    public synchronized String licensePlateOf(String accountId) {
        Account a = accounts.get(accountId);
        return a == null ? null : plateOf(a);
    }

    public synchronized List<String> guestsOf(String accountId) {
        List<String> ids = new ArrayList<>();
        for (Account g : accounts.values()) {
            if (accountId.equals(g.mainId)) {
                ids.add(g.id);
            }
        }
        return ids;
    }

    public synchronized List<Event> emergencyEvents() {
        return new ArrayList<>(events);
    }

    public synchronized String mobileNumberOf(String accountId) {
        Account a = accounts.get(accountId);
        return a == null ? null : a.mobileNumber;
    }

    public synchronized String securityTokenOf(String accountId) {
        Account a = accounts.get(accountId);
        return a == null ? null : a.securityToken;
    }

    /** Queues a function test result for the account, as the backend does once it has judged a test call. */
    public synchronized void addFunctionTestResult(String accountId, boolean result) {
        Account a = accounts.get(accountId);
        a.messages.add(new Message("FUNCTIONAL_TEST_RESULT", a.id, result, System.currentTimeMillis()));
    }

    public synchronized boolean isSensorRegistered(String accountId, String sensorEmbeddedId) {
        Account a = accounts.get(accountId);
        return a != null && a.sensors.containsKey(sensorEmbeddedId);
    }

    // ---- HTTP ----

    private void exchange(HttpExchange ex) throws IOException {
        int code = 200;
        JsonObject answer;
        try (InputStream in = ex.getRequestBody()) {
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            if (!PATHS.contains(ex.getRequestURI().getPath())) {
                throw new Fail(404, "UNKNOWN");
            }
            if (!"PUT".equals(ex.getRequestMethod())) {
                throw new Fail(405, "UNKNOWN");
            }
            JsonObject request;
            try {
                request = JsonParser.parseString(body).getAsJsonObject();
            } catch (RuntimeException e) {
                throw new Fail(400, "INVALID_JSON");
            }
            answer = call(ex.getRequestURI().getPath(), request);
        } catch (Fail f) {
            code = f.code;
            answer = new JsonObject();
            answer.addProperty("status", f.status);
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized JsonObject call(String path, JsonObject r) {
        long now = System.currentTimeMillis();
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "OK");
        if (path.equals(ACCOUNT_DATA_REGISTRATION)) {
            String id = required(r, "accountID");
            String activationCode = required(r, "activationCode");
            String mobileNumber = required(r, "mobileNumber");
            String appDeviceId = required(r, "appDeviceID");
            Account a = accounts.get(id);
            if (a == null) {
                throw new Fail(404, "ACCESS_DENIED");
            }
            // A registered account may prove itself with its security token instead: the app's
            // mobile number change registers again that way.
            if (!a.activationCode.equals(activationCode) && !activationCode.equals(a.securityToken)) {
                throw new Fail(401, "UNAUTHORIZED");
            }
            a.securityToken = randomString("0123456789abcdef", 32);
            a.mobileNumber = mobileNumber;
            a.appDeviceId = appDeviceId;
            a.pushReference = str(r, "pushReference");
            answer.addProperty("securityToken", a.securityToken);
            answer.addProperty("validFromTimestamp", now - DAY_MS);
            answer.addProperty("validUntilTimestamp", now + 365 * DAY_MS);
            answer.addProperty("licensePlateNumber", plateOf(a));
            answer.addProperty("initialRegistration", !a.registered);
            answer.addProperty("isGuestAccount", a.mainId != null);
            a.registered = true;
            return answer;
        }
        Account a = authorized(r);
        switch (path) {
            case RETRIEVE_GUEST_ACCOUNTS -> {
                JsonArray list = new JsonArray();
                for (Account g : accounts.values()) {
                    if (a.id.equals(g.mainId)) {
                        JsonObject item = new JsonObject();
                        item.addProperty("guestAccountID", g.id);
                        item.addProperty("guestAccountAlias", g.alias);
                        list.add(item);
                    }
                }
                answer.addProperty("executedTimestamp", Long.toString(now));
                answer.add("guestAccountList", list);
            }
            case GUEST_USER_REGISTRATION -> {
                String alias = required(r, "guestAccountAlias");
                for (Account g : accounts.values()) {
                    if (a.id.equals(g.mainId) && alias.equals(g.alias)) {
                        throw new Fail(409, "ACCOUNT_ALREADY_EXISTS");
                    }
                }
                Account g = new Account();
                do {
                    g.id = randomString("0123456789ABCDEF", 6);
                } while (accounts.containsKey(g.id));
                g.activationCode = randomString(CODE_CHARS, 8);
                g.mainId = a.id;
                g.alias = alias;
                accounts.put(g.id, g);
                answer.addProperty("guestAccountID", g.id);
                answer.addProperty("guestAccountActivationCode", g.activationCode);
            }
            case GUEST_USER_DELETION -> {
                Account g = accounts.get(required(r, "guestAccountID"));
                if (g == null || !a.id.equals(g.mainId)) {
                    throw new Fail(404, "ACCESS_DENIED");
                }
                accounts.remove(g.id);
            }
            case CAR_LICENSE_PLATE_REGISTRATION -> a.licensePlate = required(r, "licensePlateNumber1") + "-"
                    + required(r, "licensePlateNumber2") + required(r, "licensePlateNumber3");
            case EMERGENCY_SEND_REQUEST -> {
                String eventType = required(r, "eventType");
                String automatic = str(r, "automaticInvocation");
                Event e = new Event(nextEventId++, a.id, eventType, Boolean.parseBoolean(automatic),
                        number(r, "timeOfEventTimestamp"), number(r, "deviceSentTimestamp"));
                events.add(e);
                if (eventType.equals("TEST")) {
                    a.messages.add(new Message("FUNCTIONAL_TEST_RESULT", a.id, true, now));
                }
                answer.addProperty("eventID", e.eventId());
                answer.addProperty("executedTimestamp", now);
            }
            case GET_PUSH_MESSAGES -> {
                Long last = number(r, "lastTimestamp");
                JsonArray list = new JsonArray();
                for (Message m : a.messages) {
                    if (last == null || m.timestamp() > last) {
                        JsonObject item = new JsonObject();
                        item.addProperty("code", m.code());
                        item.addProperty("accountId", m.accountId());
                        item.addProperty("result", m.result());
                        item.addProperty("timestamp", m.timestamp());
                        list.add(item);
                    }
                }
                answer.addProperty("currentTimestamp", now);
                answer.add("messageList", list);
            }
            case UPDATE_PUSH_REFERENCE -> {
                a.pushReference = required(r, "newPushReference");
                answer.addProperty("executedTimestamp", now);
            }
            case SENSOR_DATA_REGISTRATION -> a.sensors.put(required(r, "sensorEmbeddedID"),
                    new String[] {str(r, "sensorHardwareVersion"), str(r, "sensorFirmwareVersion")});
            default -> throw new IllegalStateException(path);
        }
        return answer;
    }

    // ---- helpers ----

    private Account authorized(JsonObject r) {
        Account a = accounts.get(str(r, "accountID"));
        String token = str(r, "securityToken");
        if (a == null || a.securityToken == null || !a.securityToken.equals(token)) {
            throw new Fail(401, "UNAUTHORIZED");
        }
        return a;
    }

    /** A guest always has its main account's licence plate. */
    private String plateOf(Account a) {
        Account main = a.mainId == null ? null : accounts.get(a.mainId);
        return main == null ? a.licensePlate : main.licensePlate;
    }

    private String randomString(String chars, int length) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < length; i++) {
            s.append(chars.charAt(random.nextInt(chars.length())));
        }
        return s.toString();
    }

    /** The field as a string, or null when it is absent or JSON null. */
    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) {
            return null;
        }
        if (!e.isJsonPrimitive()) {
            throw new Fail(400, "MALFORMED_PARAMETER");
        }
        return e.getAsString();
    }

    private static String required(JsonObject o, String key) {
        String s = str(o, key);
        if (s == null) {
            throw new Fail(400, "MISSING_PARAMETER");
        }
        return s;
    }

    private static Long number(JsonObject o, String key) {
        String s = str(o, key);
        try {
            return s == null ? null : Long.valueOf(s);
        } catch (NumberFormatException e) {
            throw new Fail(400, "MALFORMED_PARAMETER");
        }
    }
}

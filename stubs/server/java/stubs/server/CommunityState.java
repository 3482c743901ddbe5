/*
 * Stand-in for the community platform's server (which can't be had here): the state it keeps.
 * Loaded from stubs/server/seed.json and kept in memory while the stand-in runs; every request the
 * app sends reads and changes it. Also the stand-in's SMS gateway: codes are printed on the console.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Parses the seed JSON into one object and exposes its top-level arrays as live views, so edits to
 * any array also change the settings tree; a missing or non-array key gives a fresh empty array.
 * Bearer tokens, SMS codes keyed by purpose and mobile, and the last code per mobile are kept in
 * plain maps with no lock of their own, so callers synchronize on the instance, as CommunityServer
 * does. Residence lookups chain from an account's certificate number to personnel records, then to
 * check-ins, then to approved ones (audit state 2), then to effective ones, and finally to the
 * tenants holding any of those. Field reads ignore case and return "", 0 or false when a field is
 * absent.
 */
final class CommunityState {

    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    static final long SMS_VALID_MS = 10 * 60 * 1000L;   // the apps count down 600 s before a resend
    static final int SMS_MAX_TRIES = 5;

    static final class SmsCode {
        final String code;
        final long expiresAt;
        int tries;
        boolean verified;

        SmsCode(String code, long expiresAt) {
            this.code = code;
            this.expiresAt = expiresAt;
        }
    }

    final String basicAuthorization;
    final JsonObject settings;
    final JsonArray tenants, accounts, personnel, structures, doors, accessRecords, sipAccounts, alarms,
            announcements, adverts, tempCards, indoorUnits, secretCodes, notificationConfigs, calleeConfigs,
            notificationServers, smartDevices, faceCollections;
    final Set<String> receivedNotices = new HashSet<>();          // "<UserName>:<UserMessageID>"
    private final Map<String, JsonObject> tokens = new HashMap<>();
    private final Map<String, SmsCode> smsCodes = new HashMap<>(); // "<purpose>:<mobile>"
    private final Map<String, String> lastSms = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextId = 100000;

    CommunityState(Path seedFile) throws IOException {
        settings = new JsonParser().parse(new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8)).getAsJsonObject();
        basicAuthorization = "Basic " + Base64.getEncoder().encodeToString(
                str(settings, "basicCredentials").getBytes(StandardCharsets.UTF_8));
        tenants = array("tenants");
        accounts = array("accounts");
        personnel = array("personnel");
        structures = array("personnelStructures");
        doors = array("doors");
        accessRecords = array("accessRecords");
        sipAccounts = array("sipAccounts");
        alarms = array("alarms");
        announcements = array("announcements");
        adverts = array("adverts");
        tempCards = array("tempCards");
        indoorUnits = array("indoorUnits");
        secretCodes = array("secretCodes");
        notificationConfigs = array("notificationConfigs");
        calleeConfigs = array("calleeConfigs");
        notificationServers = array("notificationServers");
        smartDevices = array("smartDevices");
        faceCollections = array("faceCollections");
    }

    private JsonArray array(String name) {
        JsonElement e = settings.get(name);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    // ---- accounts and tokens

    /** The account whose user name or mobile is the given name, as the login accepts either. */
    JsonObject account(String nameOrMobile) {
        if (empty(nameOrMobile)) {
            return null;
        }
        for (JsonObject a : list(accounts)) {
            if (nameOrMobile.equals(str(a, "UserName")) || nameOrMobile.equals(str(a, "Mobile"))) {
                return a;
            }
        }
        return null;
    }

    String issueToken(JsonObject account) {
        byte[] b = new byte[24];
        random.nextBytes(b);
        String token = Base64.getUrlEncoder().withoutPadding().encodeToString(b);
        tokens.put(token, account);
        return token;
    }

    JsonObject accountOfToken(String token) {
        return token == null ? null : tokens.get(token);
    }

    void dropToken(String token) {
        tokens.remove(token);
    }

    // ---- the SMS gateway

    String sendSms(String purpose, String mobile) {
        String code = digits(6);
        smsCodes.put(purpose + ":" + mobile, new SmsCode(code, System.currentTimeMillis() + SMS_VALID_MS));
        lastSms.put(mobile, code);
        System.out.println("SMS to " + mobile + ": " + code);
        return code;
    }

    /** The unexpired code last sent to that mobile for that purpose, or null. */
    SmsCode liveCode(String purpose, String mobile) {
        SmsCode c = smsCodes.get(purpose + ":" + mobile);
        if (c != null && c.expiresAt < System.currentTimeMillis()) {
            smsCodes.remove(purpose + ":" + mobile);
            return null;
        }
        return c;
    }

    void dropCode(String purpose, String mobile) {
        smsCodes.remove(purpose + ":" + mobile);
    }

    String lastSms(String mobile) {
        return lastSms.get(mobile);
    }

    // ---- who lives where

    /** The account's personnel records in every tenant: those holding its certificate number. */
    List<JsonObject> personnelOf(JsonObject account) {
        List<JsonObject> out = new ArrayList<>();
        String card = str(account, "CertificateCardNo");
        if (!empty(card)) {
            for (JsonObject p : list(personnel)) {
                if (card.equals(str(p, "CertificateCardNo"))) {
                    out.add(p);
                }
            }
        }
        return out;
    }

    /** The account's personnel structures (check-in records) in a tenant, in every audit state. */
    List<JsonObject> structuresOf(JsonObject account, String tenantCode) {
        Set<Integer> ids = new HashSet<>();
        for (JsonObject p : personnelOf(account)) {
            ids.add(num(p, "PersonnelID"));
        }
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject s : list(structures)) {
            if (ids.contains(num(s, "PersonnelID")) && (tenantCode == null || tenantCode.equals(str(s, "TenantCode")))) {
                out.add(s);
            }
        }
        return out;
    }

    /** Approved check-ins (audit state 2): the account's rooms, effective or not. */
    List<JsonObject> roomsOf(JsonObject account, String tenantCode) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject s : structuresOf(account, tenantCode)) {
            if (num(s, "AuditStatus") == 2) {
                out.add(s);
            }
        }
        return out;
    }

    /** The rooms the account lives in now (approved and effective). */
    List<JsonObject> livingRooms(JsonObject account, String tenantCode) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject s : roomsOf(account, tenantCode)) {
            if (bool(s, "IsEffective")) {
                out.add(s);
            }
        }
        return out;
    }

    /** The tenants the account is checked in to. */
    List<JsonObject> tenantsOf(JsonObject account) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject t : list(tenants)) {
            if (!livingRooms(account, str(t, "TenantCode")).isEmpty()) {
                out.add(t);
            }
        }
        return out;
    }

    JsonObject tenant(String code) {
        return find(tenants, "TenantCode", code);
    }

    JsonObject door(String tenantCode, String localDirectory) {
        for (JsonObject d : list(doors)) {
            if (str(d, "TenantCode").equals(tenantCode) && str(d, "LocalDirectory").equals(localDirectory)) {
                return d;
            }
        }
        return null;
    }

    boolean hasElevator(String tenantCode, String structureDirectory) {
        JsonObject t = tenant(tenantCode);
        if (t != null && t.has("ElevatorBuildings")) {
            for (JsonElement b : t.getAsJsonArray("ElevatorBuildings")) {
                if (structureDirectory.startsWith(b.getAsString() + "-")) {
                    return true;
                }
            }
        }
        return false;
    }

    // ---- helpers

    int newId() {
        return ++nextId;
    }

    String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    static String now() {
        return LocalDateTime.now().format(TIME);
    }

    static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static List<JsonObject> list(JsonArray a) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : a) {
            out.add(e.getAsJsonObject());
        }
        return out;
    }

    static JsonObject find(JsonArray a, String field, String value) {
        for (JsonObject o : list(a)) {
            if (str(o, field).equals(value)) {
                return o;
            }
        }
        return null;
    }

    /** A field read case-insensitively, as the platform binds names; "" when absent or null. */
    static JsonElement get(JsonObject o, String name) {
        if (o == null) {
            return null;
        }
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            if (e.getKey().equalsIgnoreCase(name) && !e.getValue().isJsonNull()) {
                return e.getValue();
            }
        }
        return null;
    }

    static String str(JsonObject o, String name) {
        JsonElement e = get(o, name);
        return e == null || !e.isJsonPrimitive() ? "" : e.getAsString();
    }

    static int num(JsonObject o, String name) {
        JsonElement e = get(o, name);
        return e == null || !e.isJsonPrimitive() ? 0 : (int) Double.parseDouble(e.getAsString());
    }

    static boolean bool(JsonObject o, String name) {
        JsonElement e = get(o, name);
        return e != null && e.isJsonPrimitive() && Boolean.parseBoolean(e.getAsString());
    }

    static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    /** A copy holding only the named fields, as the app's beans name them. */
    static JsonObject pick(JsonObject o, String... fields) {
        JsonObject out = new JsonObject();
        for (String f : fields) {
            if (o.has(f)) {
                out.add(f, o.get(f));
            }
        }
        return out;
    }
}

/*
 * Stand-in for the community platform's engine server (/engine-business), which can't be had here:
 * the resident's tenants, doors, rooms and SIP accounts, opening doors and calling elevators,
 * records, alarms, temporary passwords, card and indoor-unit binding, settings, announcements,
 * device registration and face enrolment. Every call needs the access token issued at login.
 * Each community has its own engine at /engine-business/<TenantCode> (what EngineServerInfo gives):
 * there the calls that name no community answer with that community's data alone. The plain
 * /engine-business path answers for every community.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

import static stubs.server.CommunityState.bool;
import static stubs.server.CommunityState.empty;
import static stubs.server.CommunityState.get;
import static stubs.server.CommunityState.list;
import static stubs.server.CommunityState.now;
import static stubs.server.CommunityState.num;
import static stubs.server.CommunityState.pick;
import static stubs.server.CommunityState.str;

final class EngineApi implements HttpHandler {

    static final String[] KEY_FIELDS = {"DeviceType", "VillageID", "VillageName", "LocalDirectory", "DeviceName",
            "SerialNumber", "IsOnline", "HasBluetooth", "DevDigest", "AppDigest", "MACAddress",
            "BluetoothModuleAddress", "Version"};
    static final String[] ROOM_FIELDS = {"PersonnelStructureID", "PersonnelID", "PersonnelTypeID", "StructureID",
            "StructureName", "StructureDirectory", "EntryDate", "IsEffective", "PersonnelTypeName", "RoomAddress",
            "ResidentialType", "PersonnelName"};
    static final String[] CHECK_IN_FIELDS = {"PersonnelStructureID", "PersonnelID", "PersonnelTypeID", "StructureID",
            "StructureName", "StructureDirectory", "EntryDate", "IsEffective", "PersonnelTypeName", "RoomAddress",
            "ResidentialType", "AuditStatus", "PersonnelName"};
    static final String[] SIP_FIELDS = {"Account", "Password", "DisplayName", "SipServer", "MainStunIP",
            "MainStunPort", "SpareStunIP", "SpareStunPort", "STUNPassword", "STUNUsername"};
    static final String[] ACCESS_FIELDS = {"AccessRecordID", "AccessWay", "PersonnelID", "PersonnelName", "DeviceID",
            "DeviceName", "AccessType", "Direction", "AccessResult", "AccessTime", "AccessPhoto1", "AccessPhoto2",
            "AccessPhoto3", "AccessPhoto4", "AccessVideo", "CertificateCardNo"};
    static final String[] ALARM_FIELDS = {"UserMessageID", "MsgID", "MsgCode", "MsgTitle", "MsgType", "MsgSource",
            "MsgSourceRoomNumber", "MsgContent", "OccurTime", "ProcessState", "ProcessTime", "HandlerType", "Handler",
            "OpenDoorResult", "PhotoURL"};
    static final String[] NOTICE_FIELDS = {"MsgType", "MsgTitle", "UserMessageID", "MsgSource", "MsgSourceRoomNumber",
            "OccurTime"};
    static final String[] SECRET_FIELDS = {"UnlockSecretCodeID", "DeviceID", "ApplicantAccount", "AccountType",
            "DeviceLocalDirectory", "SecretCode", "ValidStartTime", "ValidEndTime", "MaxAvailableTimes",
            "UnlockCounter", "IsEnabled", "DeviceName", "GroupID"};
    static final String[] FACE_FIELDS = {"tenantCode", "structureDirectoryList", "personnelRelationshipType",
            "featureCode", "featureType", "operationType", "operationTime", "auditStatus", "remarksName"};
    static final int[] NOTIFICATION_TYPES = {1, 3, 4};  // alarm, announcement, advert

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String[] p = ex.getRequestURI().getPath().split("/");
        String engine = p.length > 3 && !p[2].equalsIgnoreCase("api") && !p[2].equals("faces") && !p[2].equals("photos")
                ? p[2] : null;
        CommunityServer.serve(ex, engine == null ? "/engine-business/" : "/engine-business/" + engine + "/",
                (c, s) -> route(c, s, engine));
    }

    /** engine: the community whose engine was called, null for the plain path. */
    private void route(CommunityServer.Call c, CommunityState s, String engine) throws IOException {
        if (engine != null && s.tenant(engine) == null) {
            c.fail(404, "No such engine.");
            return;
        }
        // files the app loads by URL without its token: stored face photos and door snapshots
        if (c.method.equals("GET") && c.route.startsWith("faces/")) {
            facePhoto(c, s);
            return;
        }
        if (c.method.equals("GET") && c.route.startsWith("photos/")) {
            doorPhoto(c, s);
            return;
        }
        JsonObject u = c.user(s);
        if (u == null) {
            return;
        }
        String tenant = empty(c.q("tenantCode")) && engine != null ? engine : c.q("tenantCode");
        switch (c.method + " " + c.route) {
            case "GET api/tenants": tenants(c, s, u); return;
            case "GET api/userdoors": c.reply(200, doors(s, u, tenant)); return;
            case "GET api/userrooms": c.reply(200, fields(s.roomsOf(u, tenant), ROOM_FIELDS)); return;
            case "GET api/personnelstructuresbytenement":
                c.reply(200, fields(s.structuresOf(u, tenant), CHECK_IN_FIELDS));
                return;
            case "GET api/usersipaccounts": sipAccounts(c, s, u, engine); return;
            case "GET api/userlessees": lessees(c, s, u, tenant); return;
            case "GET api/opendoor": openDoor(c, s, u, tenant); return;
            case "GET api/summonelevator": summonElevator(c, s, u, tenant); return;
            case "GET api/roomsummonelevator": roomSummonElevator(c, s, u, tenant); return;
            case "GET api/useraccessrecords": accessRecords(c, s, u, tenant); return;
            case "GET api/safetyalarmrecords": alarmRecords(c, s, u, engine); return;
            case "GET api/clearalarms": clearAlarm(c, s, u, engine); return;
            case "GET api/secretcodewithopendoor": secretCodes(c, s, u); return;
            case "POST api/secretcodewithopendoor": applySecretCodes(c, s, u); return;
            case "PUT api/secretcodewithopendoor": enableSecretCode(c, s, u); return;
            case "POST api/tempcardbinding": bindTempCard(c, s, u); return;
            case "POST api/snbindingsetting/snbinding": bindIndoorUnit(c, s, u); return;
            case "GET api/calleeconfig": calleeConfig(c, s, u, tenant); return;
            case "POST api/calleeconfig": setCalleeConfig(c, s, u); return;
            case "GET api/notificationconfig": c.reply(200, notificationConfig(s, u)); return;
            case "POST api/notificationconfig": setNotificationConfig(c, s, u); return;
            case "GET api/notificationservers": c.reply(200, s.notificationServers); return;
            case "GET api/offlinenotifications": offlineNotifications(c, s, u, engine); return;
            case "GET api/notificationcontent": notificationContent(c, s, u, engine, false); return;
            case "GET api/receivenotification": notificationContent(c, s, u, engine, true); return;
            case "POST api/smartdevice/post": postDevice(c, s, u); return;
            case "POST api/smartdevice/heartbeat": heartbeat(c, s, u); return;
            case "GET api/photourl": photoUrl(c, s, tenant); return;
            case "GET api/appgetcollectionhumanfeatures": faces(c, s, u, tenant); return;
            case "POST api/apppostcollectionhumanfeatures": postFace(c, s, u); return;
            default: c.fail(404, "No HTTP resource was found that matches the request URI.");
        }
    }

    private static JsonArray fields(List<JsonObject> items, String... names) {
        JsonArray out = new JsonArray();
        for (JsonObject o : items) {
            out.add(pick(o, names));
        }
        return out;
    }

    private static JsonObject itemList(JsonArray items) {
        JsonObject o = new JsonObject();
        o.add("ItemList", items);
        o.addProperty("TotalCount", items.size());
        return o;
    }

    // ---- tenants, doors, rooms, SIP accounts, lessees

    private void tenants(CommunityServer.Call c, CommunityState s, JsonObject u) throws IOException {
        boolean dirs = Boolean.parseBoolean(c.q("isGetVillageDirectorys"));
        JsonArray out = new JsonArray();
        for (JsonObject t : s.tenantsOf(u)) {
            out.add(dirs ? pick(t, "TenantCode", "TenantName", "AreaName", "VillageDirectorys")
                    : pick(t, "TenantCode", "TenantName", "AreaName"));
        }
        if (out.size() == 0) {
            c.reply(204, null);   // not checked in anywhere
        } else {
            c.reply(200, out);
        }
    }

    /** The doors of a tenant the user lives in. */
    private JsonArray doors(CommunityState s, JsonObject u, String tenant) {
        List<JsonObject> out = new ArrayList<>();
        if (!s.livingRooms(u, tenant).isEmpty()) {
            for (JsonObject d : list(s.doors)) {
                if (str(d, "TenantCode").equals(tenant)) {
                    out.add(d);
                }
            }
        }
        return fields(out, KEY_FIELDS);
    }

    private void sipAccounts(CommunityServer.Call c, CommunityState s, JsonObject u, String engine) throws IOException {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : list(s.sipAccounts)) {
            if (str(a, "UserName").equals(str(u, "UserName")) && (engine == null || str(a, "TenantCode").equals(engine))) {
                out.add(a);
            }
        }
        c.reply(200, fields(out, SIP_FIELDS));
    }

    /** The lessees (personnel type 3) checked in to rooms the user owns (type 1). */
    private void lessees(CommunityServer.Call c, CommunityState s, JsonObject u, String tenant) throws IOException {
        Set<Integer> owned = new HashSet<>();
        Set<Integer> mine = new HashSet<>();
        for (JsonObject r : s.livingRooms(u, tenant)) {
            if (num(r, "PersonnelTypeID") == 1) {
                owned.add(num(r, "StructureID"));
            }
            mine.add(num(r, "PersonnelID"));
        }
        JsonArray out = new JsonArray();
        for (JsonObject ps : list(s.structures)) {
            if (str(ps, "TenantCode").equals(tenant) && owned.contains(num(ps, "StructureID"))
                    && num(ps, "PersonnelTypeID") == 3 && num(ps, "AuditStatus") == 2 && !mine.contains(num(ps, "PersonnelID"))) {
                JsonObject p = CommunityState.find(s.personnel, "PersonnelID", str(ps, "PersonnelID"));
                JsonObject l = new JsonObject();
                l.addProperty("LesseeRecordID", num(ps, "PersonnelStructureID"));
                l.addProperty("PersonnelID", num(ps, "PersonnelID"));
                l.addProperty("PersonnelName", str(ps, "PersonnelName"));
                l.addProperty("StructureID", num(ps, "StructureID"));
                l.addProperty("StructureName", str(ps, "StructureName"));
                l.addProperty("EntryDate", str(ps, "EntryDate"));
                l.addProperty("IsLiving", bool(ps, "IsEffective"));
                l.addProperty("PersonnelMobile", p == null ? null : str(p, "Mobile"));
                out.add(l);
            }
        }
        c.reply(200, out);
    }

    // ---- doors and elevators

    private void openDoor(CommunityServer.Call c, CommunityState s, JsonObject u, String tenant) throws IOException {
        JsonObject door = s.door(tenant, c.q("deviceDirectory"));
        if (door == null) {
            c.fail(404, "No such device.");
        } else if (s.livingRooms(u, tenant).isEmpty()) {
            c.fail(403, "Not permitted to open this door.");
        } else if (!bool(door, "IsOnline")) {
            c.fail(404, "The device is offline.");
        } else {
            JsonObject person = personIn(s, u, tenant);
            JsonObject r = new JsonObject();
            r.addProperty("TenantCode", tenant);
            r.addProperty("AccessRecordID", s.newId());
            r.addProperty("PersonnelID", num(person, "PersonnelID"));
            r.addProperty("PersonnelName", str(person, "PersonnelName"));
            r.addProperty("DeviceID", num(door, "DeviceID"));
            r.addProperty("DeviceName", str(door, "DeviceName"));
            r.addProperty("AccessType", 1);
            r.addProperty("Direction", 3);
            r.addProperty("AccessResult", true);
            r.addProperty("AccessTime", now());
            r.addProperty("CertificateCardNo", str(u, "CertificateCardNo"));
            // No door station is signalled here: opening a door only appends a successful access
            // record for the caller and replies OK, so the record is the sole trace of the call.
            s.accessRecords.add(r);
            c.ok();
        }
    }

    private static JsonObject personIn(CommunityState s, JsonObject u, String tenant) {
        for (JsonObject p : s.personnelOf(u)) {
            if (str(p, "TenantCode").equals(tenant)) {
                return p;
            }
        }
        return new JsonObject();
    }

    /** Calls the elevator to the floor (second-to-last part of a room's directory) of one of the user's rooms. */
    private void summonElevator(CommunityServer.Call c, CommunityState s, JsonObject u, String tenant) throws IOException {
        if (s.door(tenant, c.q("deviceDirectory")) == null) {
            c.fail(404, "No such device.");
            return;
        }
        for (JsonObject r : s.livingRooms(u, tenant)) {
            String dir = str(r, "StructureDirectory");
            String[] parts = dir.split("-");
            if (parts.length >= 2 && parts[parts.length - 2].replaceFirst("^0+(?=.)", "").equals(c.q("floor"))
                    && s.hasElevator(tenant, dir)) {
                elevatorCalled(c, dir);
                return;
            }
        }
        c.fail(405, "Operation not permitted.");
    }

    private void roomSummonElevator(CommunityServer.Call c, CommunityState s, JsonObject u, String tenant) throws IOException {
        String dir = c.q("structureDirectory");
        for (JsonObject r : s.livingRooms(u, tenant)) {
            if (str(r, "StructureDirectory").equals(dir) && s.hasElevator(tenant, dir)) {
                elevatorCalled(c, dir);
                return;
            }
        }
        c.fail(405, "Operation not permitted.");
    }

    /**
     * No elevator controller is reached in this stub: the reply only echoes the room's directory
     * and the floor number taken from it.
     */
    private void elevatorCalled(CommunityServer.Call c, String dir) throws IOException {
        String[] parts = dir.split("-");
        JsonObject o = new JsonObject();
        o.addProperty("StructureDirectory", dir);
        o.addProperty("Floor", Integer.parseInt(parts[parts.length - 2]));
        c.reply(200, o);
    }

    // ---- records and alarms

    private void accessRecords(CommunityServer.Call c, CommunityState s, JsonObject u, String tenant) throws IOException {
        Set<Integer> ids = new HashSet<>();
        for (JsonObject p : s.personnelOf(u)) {
            ids.add(num(p, "PersonnelID"));
        }
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : list(s.accessRecords)) {
            if (str(r, "TenantCode").equals(tenant) && ids.contains(num(r, "PersonnelID"))) {
                out.add(r);
            }
        }
        out.sort(Comparator.comparing((JsonObject r) -> str(r, "AccessTime")).reversed());
        c.reply(200, itemList(fields(out, ACCESS_FIELDS)));
    }

    /** The alarm log entries (raised 1, cleared 2, closed 10) of the rooms the user lives in (in that engine's community). */
    private List<JsonObject> alarmsOf(CommunityState s, JsonObject u, String engine) {
        Set<String> rooms = new HashSet<>();
        for (JsonObject r : s.livingRooms(u, engine)) {
            rooms.add(str(r, "TenantCode") + "/" + str(r, "StructureDirectory"));
        }
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : list(s.alarms)) {
            if (rooms.contains(str(a, "TenantCode") + "/" + str(a, "StructureDirectory"))) {
                out.add(a);
            }
        }
        return out;
    }

    private void alarmRecords(CommunityServer.Call c, CommunityState s, JsonObject u, String engine) throws IOException {
        List<JsonObject> out = alarmsOf(s, u, engine);
        out.sort(Comparator.comparing((JsonObject a) -> str(a, "OccurTime")).reversed());
        int size = empty(c.q("pageSize")) ? out.size() : Integer.parseInt(c.q("pageSize"));
        c.reply(200, itemList(fields(out.subList(0, Math.min(size, out.size())), ALARM_FIELDS)));
    }

    /** The user deals with an alarm: a clear entry (state 2) with its time joins the alarm's log. */
    private void clearAlarm(CommunityServer.Call c, CommunityState s, JsonObject u, String engine) throws IOException {
        List<JsonObject> mine = alarmsOf(s, u, engine);
        JsonObject alarm = null;
        for (JsonObject a : mine) {
            if (str(a, "UserMessageID").equals(c.q("userMessageID"))) {
                alarm = a;
            }
        }
        if (alarm == null) {
            c.fail(404, "No such alarm.");
            return;
        }
        for (JsonObject a : mine) {
            if (str(a, "MsgID").equals(str(alarm, "MsgID")) && num(a, "ProcessState") != 1) {
                c.ok();   // already in hand or closed
                return;
            }
        }
        JsonObject clear = alarm.deepCopy();
        clear.addProperty("UserMessageID", s.newId());
        clear.addProperty("OccurTime", now());
        clear.addProperty("ProcessState", 2);
        clear.addProperty("HandlerType", 1);
        clear.addProperty("Handler", str(u, "Name"));
        s.alarms.add(clear);
        c.ok();
    }

    // ---- temporary door passwords

    private void secretCodes(CommunityServer.Call c, CommunityState s, JsonObject u) throws IOException {
        boolean enabled = empty(c.q("IsEnabled")) || Boolean.parseBoolean(c.q("IsEnabled"));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject sc : list(s.secretCodes)) {
            if (str(sc, "TenantCode").equals(c.q("TenantCode")) && str(sc, "ApplicantAccount").equals(str(u, "UserName"))
                    && bool(sc, "IsEnabled") == enabled) {
                out.add(sc);
            }
        }
        c.reply(200, itemList(fields(out, SECRET_FIELDS)));
    }

    /** One random code per door, valid for the given time. */
    private void applySecretCodes(CommunityServer.Call c, CommunityState s, JsonObject u) throws IOException {
        JsonObject b = c.json();
        String tenant = str(b, "TenantCode");
        if (s.livingRooms(u, tenant).isEmpty()) {
            c.fail(403, "Not checked in to this community.");
            return;
        }
        JsonElement infos = get(b, "SecretCodeInfos");
        List<JsonObject> wanted = infos != null && infos.isJsonArray() ? list(infos.getAsJsonArray()) : new ArrayList<>();
        for (JsonObject info : wanted) {
            if (s.door(tenant, str(info, "DeviceLocalDirectory")) == null) {
                c.fail(404, "No such device: " + str(info, "DeviceLocalDirectory"));
                return;
            }
        }
        String group = "G" + s.newId();
        JsonArray made = new JsonArray();
        for (JsonObject info : wanted) {
            JsonObject door = s.door(tenant, str(info, "DeviceLocalDirectory"));
            JsonObject sc = new JsonObject();
            sc.addProperty("TenantCode", tenant);
            sc.addProperty("UnlockSecretCodeID", s.newId());
            sc.addProperty("DeviceID", num(door, "DeviceID"));
            sc.addProperty("ApplicantAccount", str(u, "UserName"));
            sc.addProperty("AccountType", 1);
            sc.addProperty("DeviceLocalDirectory", str(door, "LocalDirectory"));
            sc.addProperty("SecretCode", newSecretCode(s, tenant));
            sc.addProperty("ValidStartTime", str(info, "ValidStartTime").replace(' ', 'T'));
            sc.addProperty("ValidEndTime", str(info, "ValidEndTime").replace(' ', 'T'));
            sc.addProperty("MaxAvailableTimes", num(info, "MaxAvailableTimes"));
            sc.addProperty("UnlockCounter", 0);
            sc.addProperty("IsEnabled", true);
            sc.addProperty("DeviceName", str(door, "DeviceName"));
            sc.addProperty("GroupID", group);
            s.secretCodes.add(sc);
            made.add(pick(sc, SECRET_FIELDS));
        }
        c.reply(200, itemList(made));
    }

    private static String newSecretCode(CommunityState s, String tenant) {
        while (true) {
            String code = s.digits(6);
            boolean used = false;
            for (JsonObject sc : list(s.secretCodes)) {
                used |= str(sc, "TenantCode").equals(tenant) && bool(sc, "IsEnabled") && str(sc, "SecretCode").equals(code);
            }
            if (!used) {
                return code;
            }
        }
    }

    private void enableSecretCode(CommunityServer.Call c, CommunityState s, JsonObject u) throws IOException {
        JsonObject b = c.json();
        for (JsonObject sc : list(s.secretCodes)) {
            if (str(sc, "TenantCode").equals(str(b, "TenantCode")) && num(sc, "UnlockSecretCodeID") == num(b, "ID")) {
                if (!str(sc, "ApplicantAccount").equals(str(u, "UserName"))) {
                    c.fail(403, "Another account's code.");
                } else {
                    sc.addProperty("IsEnabled", bool(b, "IsEnable"));
                    c.ok();
                }
                return;
            }
        }
        c.fail(404, "No such code.");
    }

    // ---- binding a temporary card and an indoor unit

    private void bindTempCard(CommunityServer.Call c, CommunityState s, JsonObject u) throws IOException {
        JsonObject b = c.json();
        for (JsonObject card : list(s.tempCards)) {
            if (str(card, "TenantCode").equals(str(b, "TenantCode")) && str(card, "CardBindCode").equals(str(b, "CardBindCode"))) {
                String owner = str(card, "BoundTo");
                if (!empty(owner) && !owner.equals(str(u, "UserName"))) {
                    c.fail(403, "The card is bound to someone else.");
                } else {
                    card.addProperty("BoundTo", str(u, "UserName"));
                    card.addProperty("BoundTime", now());
                    c.ok();
                }
                return;
            }
        }
        c.fail(404, "Invalid binding code.");
    }

    private void bindIndoorUnit(CommunityServer.Call c, CommunityState s, JsonObject u) throws IOException {
        JsonObject b = c.json();
        String tenant = str(b, "tenantCode");
        String dir = str(b, "villageStructureInnerNo");
        JsonObject unit = CommunityState.find(s.indoorUnits, "SerialNumber", str(b, "sn"));
        if (unit == null) {
            c.fail(404, "Invalid SN.");
        } else if (num(unit, "DeviceType") != num(b, "deviceType")) {
            c.fail(406, "The SN is not of this device type.");
        } else if (!empty(str(unit, "BoundTo"))) {
            c.fail(409, "The SN is already used.");
        } else {
            for (JsonObject r : s.livingRooms(u, tenant)) {
                if (str(r, "StructureDirectory").equals(dir)) {
                    unit.addProperty("BoundTo", str(u, "UserName"));
                    unit.addProperty("TenantCode", tenant);
                    unit.addProperty("StructureDirectory", dir);
                    c.ok();
                    return;
                }
            }
            c.fail(403, "No such room for a device.");
        }
    }

    // ---- settings: callee numbers and notifications

    private void calleeConfig(CommunityServer.Call c, CommunityState s, JsonObject u, String tenant) throws IOException {
        int structure = Integer.parseInt(c.q("structureID"));
        JsonArray out = new JsonArray();
        for (int type = 1; type <= 3; type++) {
            JsonObject e = callee(s, u, tenant, structure, type);
            out.add(e != null ? pick(e, "CalleeType", "Enabled", "CalleeNumber") : defaultCallee(type));
        }
        c.reply(200, out);
    }

    private static JsonObject defaultCallee(int type) {
        JsonObject o = new JsonObject();
        o.addProperty("CalleeType", type);
        o.addProperty("Enabled", type == 1);   // calls ring the app until the resident says otherwise
        return o;
    }

    private static JsonObject callee(CommunityState s, JsonObject u, String tenant, int structure, int type) {
        for (JsonObject e : list(s.calleeConfigs)) {
            if (str(e, "UserName").equals(str(u, "UserName")) && str(e, "TenantCode").equals(tenant)
                    && num(e, "StructureID") == structure && num(e, "CalleeType") == type) {
                return e;
            }
        }
        return null;
    }

    private void setCalleeConfig(CommunityServer.Call c, CommunityState s, JsonObject u) throws IOException {
        JsonObject b = c.json();
        String tenant = str(b, "TenantCode");
        JsonObject data = get(b, "Data").getAsJsonObject();
        JsonObject in = get(data, "Callee").getAsJsonObject();
        int structure = num(data, "StructureID");
        int type = num(in, "CalleeType");
        boolean lives = false;
        for (JsonObject r : s.livingRooms(u, tenant)) {
            lives |= num(r, "StructureID") == structure;
        }
        if (!lives || type < 1 || type > 3) {
            c.fail(403, "Not a room of this account.");
            return;
        }
        JsonObject e = callee(s, u, tenant, structure, type);
        if (e == null) {
            e = defaultCallee(type);
            e.addProperty("UserName", str(u, "UserName"));
            e.addProperty("TenantCode", tenant);
            e.addProperty("StructureID", structure);
            s.calleeConfigs.add(e);
        }
        e.addProperty("Enabled", bool(in, "Enabled"));
        if (get(in, "CalleeNumber") != null) {
            e.addProperty("CalleeNumber", str(in, "CalleeNumber"));
        }
        c.ok();
    }

    private JsonArray notificationConfig(CommunityState s, JsonObject u) {
        JsonArray out = new JsonArray();
        for (int type : NOTIFICATION_TYPES) {
            JsonObject e = notification(s, u, type);
            JsonObject o = new JsonObject();
            o.addProperty("NotificationType", type);
            o.addProperty("Enabled", e == null || bool(e, "Enabled"));
            out.add(o);
        }
        return out;
    }

    private static JsonObject notification(CommunityState s, JsonObject u, int type) {
        for (JsonObject e : list(s.notificationConfigs)) {
            if (str(e, "UserName").equals(str(u, "UserName")) && num(e, "NotificationType") == type) {
                return e;
            }
        }
        return null;
    }

    private void setNotificationConfig(CommunityServer.Call c, CommunityState s, JsonObject u) throws IOException {
        JsonObject b = c.json();
        int type = num(b, "notificationType");
        JsonObject e = notification(s, u, type);
        if (e == null) {
            e = new JsonObject();
            e.addProperty("UserName", str(u, "UserName"));
            e.addProperty("NotificationType", type);
            s.notificationConfigs.add(e);
        }
        e.addProperty("Enabled", bool(b, "enabled"));
        c.reply(200, notificationConfig(s, u));
    }

    // ---- announcements

    /** The announcements of the villages the user lives in (in that engine's community). */
    private List<JsonObject> noticesOf(CommunityState s, JsonObject u, String engine) {
        Set<String> villages = new HashSet<>();
        for (JsonObject r : s.livingRooms(u, engine)) {
            villages.add(str(r, "TenantCode") + "/" + str(r, "StructureDirectory").split("-")[0]);
        }
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject n : list(s.announcements)) {
            if (villages.contains(str(n, "TenantCode") + "/" + str(n, "VillageDirectory"))) {
                out.add(n);
            }
        }
        return out;
    }

    /** The announcements the user has not received yet, newest first. */
    private void offlineNotifications(CommunityServer.Call c, CommunityState s, JsonObject u, String engine) throws IOException {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject n : noticesOf(s, u, engine)) {
            if (!s.receivedNotices.contains(str(u, "UserName") + ":" + num(n, "UserMessageID"))) {
                out.add(n);
            }
        }
        out.sort(Comparator.comparing((JsonObject n) -> str(n, "OccurTime")).reversed());
        c.reply(200, fields(out, NOTICE_FIELDS));
    }

    /** notificationcontent answers one announcement; receivenotification records it as received. */
    private void notificationContent(CommunityServer.Call c, CommunityState s, JsonObject u, String engine, boolean receive) throws IOException {
        for (JsonObject n : noticesOf(s, u, engine)) {
            if (str(n, "UserMessageID").equals(c.q("userMessageID"))) {
                if (receive) {
                    s.receivedNotices.add(str(u, "UserName") + ":" + num(n, "UserMessageID"));
                    c.ok();
                } else {
                    JsonObject o = pick(n, NOTICE_FIELDS);
                    o.add("MsgContent", n.get("MsgContent"));
                    c.reply(200, o);
                }
                return;
            }
        }
        c.fail(404, "No such message.");
    }

    // ---- the phone as a device of the platform

    private void postDevice(CommunityServer.Call c, CommunityState s, JsonObject u) throws IOException {
        JsonObject b = c.json();
        String imei = str(b, "ClientIMEI");
        JsonObject d = null;
        for (JsonObject e : list(s.smartDevices)) {
            if (str(e, "ClientIMEI").equals(imei)) {
                d = e;
            }
        }
        if (d == null) {
            d = new JsonObject();
            s.smartDevices.add(d);
        }
        for (String f : new String[] {"ClientOS", "AppType", "ChannelManufactor", "ChannelManufactorAccessID",
                "ClientIMEI", "ChannelID", "AppVersion"}) {
            d.add(f, b.has(f) ? b.get(f) : null);
        }
        d.addProperty("UserName", str(u, "UserName"));
        d.addProperty("Online", true);
        d.addProperty("LastSeen", now());
        c.ok();
    }

    private void heartbeat(CommunityServer.Call c, CommunityState s, JsonObject u) throws IOException {
        for (JsonObject d : list(s.smartDevices)) {
            if (str(d, "UserName").equals(str(u, "UserName"))) {
                d.addProperty("Online", true);
                d.addProperty("LastSeen", now());
                d.addProperty("LastHeartbeat", now());
            }
        }
        c.ok();
    }

    // ---- door snapshots

    private void photoUrl(CommunityServer.Call c, CommunityState s, String tenant) throws IOException {
        String dir = c.q("deviceDirectory");
        if (s.door(tenant, dir) == null || empty(c.q("photoName"))) {
            c.fail(404, "No such device.");
            return;
        }
        JsonObject o = new JsonObject();
        o.addProperty("PhotoUrl", c.base() + "/engine-business/photos/" + tenant + "/" + dir + "/"
                + URLEncoder.encode(c.q("photoName"), StandardCharsets.UTF_8).replace("+", "%20"));
        c.reply(200, o);
    }

    /** The door station's camera is not here: a snapshot is a plain grey PNG of its size. */
    private void doorPhoto(CommunityServer.Call c, CommunityState s) throws IOException {
        String[] p = c.path.split("/");
        if (p.length != 4 || s.door(p[1], p[2]) == null) {
            c.fail(404, "No such photo.");
            return;
        }
        BufferedImage img = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 320; x++) {
                img.setRGB(x, y, 0x808080 + ((x / 40 + y / 40) % 2) * 0x202020);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        c.send(200, "image/png", out.toByteArray());
    }

    // ---- face enrolment

    private void faces(CommunityServer.Call c, CommunityState s, JsonObject u, String tenant) throws IOException {
        JsonArray out = new JsonArray();
        for (JsonObject f : list(s.faceCollections)) {
            if (str(f, "UserName").equals(str(u, "UserName")) && str(f, "tenantCode").equals(tenant)) {
                JsonObject o = pick(f, FACE_FIELDS);
                JsonArray urls = new JsonArray();
                for (int i = 0; i < f.getAsJsonArray("photos").size(); i++) {
                    urls.add(c.base() + "/engine-business/faces/" + str(f, "featureCode") + "/" + i + ".jpg");
                }
                o.add("photoFiles", urls);
                out.add(o);
            }
        }
        c.reply(200, out);
    }

    /** operationType 1 adds, 2 updates, 3 deletes; new and changed features wait for the devices (auditStatus 0). */
    private void postFace(CommunityServer.Call c, CommunityState s, JsonObject u) throws IOException {
        JsonObject b = c.json();
        int op = num(b, "operationType");
        String tenant = str(b, "tenantCode");
        JsonObject f = null;
        if (op == 2 || op == 3) {
            for (JsonObject e : list(s.faceCollections)) {
                if (str(e, "UserName").equals(str(u, "UserName")) && str(e, "featureCode").equals(str(b, "featureCode"))) {
                    f = e;
                }
            }
            if (f == null) {
                c.fail(404, "No such face feature.");
                return;
            }
            if (op == 3) {
                s.faceCollections.remove(f);
                c.ok();
                return;
            }
        } else if (op != 1) {
            c.fail(400, "operationType must be 1, 2 or 3.");
            return;
        }
        JsonArray photos = new JsonArray();
        JsonElement files = get(b, "photoFiles");
        if (files != null && files.isJsonArray()) {
            for (JsonElement e : files.getAsJsonArray()) {
                String data = e.isJsonNull() ? "" : e.getAsString();
                data = data.substring(data.indexOf(',') + 1);   // a "data:...;base64," prefix, if any
                Base64.getMimeDecoder().decode(data);          // must be Base64
                if (!data.isEmpty()) {
                    photos.add(data);
                }
            }
        }
        // the app's house picker sends one entry per house offered, null for those not picked
        JsonElement sent = get(b, "structureDirectoryList");
        JsonArray dirs = new JsonArray();
        if (sent != null && sent.isJsonArray()) {
            for (JsonElement d : sent.getAsJsonArray()) {
                if (!d.isJsonNull()) {
                    dirs.add(d);
                }
            }
        }
        if (photos.size() == 0 || dirs.size() == 0) {
            c.fail(400, "photoFiles and structureDirectoryList are required.");
            return;
        }
        Set<String> living = new HashSet<>();
        for (JsonObject r : s.livingRooms(u, tenant)) {
            living.add(str(r, "StructureDirectory"));
        }
        for (JsonElement d : dirs) {
            if (!living.contains(d.getAsString())) {
                c.fail(403, "Not a room of this account: " + d.getAsString());
                return;
            }
        }
        if (f == null) {
            f = new JsonObject();
            f.addProperty("UserName", str(u, "UserName"));
            f.addProperty("featureCode", UUID.randomUUID().toString().replace("-", ""));
            f.addProperty("featureType", num(b, "featureType"));
            s.faceCollections.add(f);
        }
        f.addProperty("tenantCode", tenant);
        f.add("structureDirectoryList", dirs);
        f.addProperty("personnelRelationshipType", num(b, "personnelRelationshipType"));
        f.addProperty("operationType", op);
        f.addProperty("operationTime", str(b, "operationTime").replace(' ', 'T'));
        f.addProperty("auditStatus", 0);
        f.addProperty("remarksName", str(b, "remarksName"));
        f.add("photos", photos);
        JsonObject o = new JsonObject();
        o.addProperty("featureCode", str(f, "featureCode"));
        c.reply(200, o);
    }

    private void facePhoto(CommunityServer.Call c, CommunityState s) throws IOException {
        String[] p = c.path.split("/");
        if (p.length == 3) {
            for (JsonObject f : list(s.faceCollections)) {
                if (str(f, "featureCode").equals(p[1])) {
                    JsonArray photos = f.getAsJsonArray("photos");
                    String n = p[2].replace(".jpg", "");
                    if (n.matches("\\d+") && Integer.parseInt(n) < photos.size()) {
                        byte[] img = Base64.getMimeDecoder().decode(photos.get(Integer.parseInt(n)).getAsString());
                        c.send(200, img.length > 1 && img[0] == (byte) 0x89 && img[1] == 'P' ? "image/png" : "image/jpeg", img);
                        return;
                    }
                }
            }
        }
        c.fail(404, "No such photo.");
    }
}

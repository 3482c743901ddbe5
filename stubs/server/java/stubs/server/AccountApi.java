/*
 * Stand-in for the community platform's account server (/engine-master), which can't be had here:
 * log in, accounts, SMS codes, activation, passwords, the engine server's address and the web
 * pages the app shows. Answers as the app's api/RemoteWebApi callers read them.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashSet;
import java.util.Set;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import static stubs.server.CommunityState.bool;
import static stubs.server.CommunityState.empty;
import static stubs.server.CommunityState.list;
import static stubs.server.CommunityState.md5;
import static stubs.server.CommunityState.now;
import static stubs.server.CommunityState.num;
import static stubs.server.CommunityState.pick;
import static stubs.server.CommunityState.str;

final class AccountApi implements HttpHandler {

    static final String[] USER_FIELDS = {"UserID", "UserName", "Certificatetype", "CertificateCardNo", "Name",
            "Mobile", "RegisterTime", "Enabled"};

    @Override
    public void handle(HttpExchange ex) throws IOException {
        CommunityServer.serve(ex, "/engine-master/", this::route);
    }

    private void route(CommunityServer.Call c, CommunityState s) throws IOException {
        String r = c.method + " " + c.route;
        // the pages the app's web views open
        if (r.equals("POST webapp/advertisement")) {
            advertisement(c, s);
            return;
        }
        if (r.equals("GET checkin")) {
            checkInPage(c, s);
            return;
        }
        // calls made with the user's access token
        switch (r) {
            case "GET api/users": getUser(c, s); return;
            case "PUT api/changeapppassword": changePassword(c, s); return;
            case "GET api/logout": logout(c, s); return;
            case "GET api/offline": offline(c, s); return;
            case "GET api/usertenants": userTenants(c, s); return;
            default: break;
        }
        // calls made with the app's Basic credentials (a signed-in user's token is taken too: the
        // app's one client shares a single Authorization header between concurrent calls)
        if (!s.basicAuthorization.equals(c.authorization()) && s.accountOfToken(c.bearerToken()) == null) {
            c.fail(401, "Authorization has been denied for this request.");
            return;
        }
        switch (r) {
            case "GET api/accesstoken": accessToken(c, s); return;
            case "POST api/users": registerWithDocument(c, s); return;
            case "PUT api/users": updateMobile(c, s); return;
            case "GET api/verifymobile": sendRegisterCode(c, s); return;
            case "POST api/verifymobile": verifyRegisterCode(c, s); return;
            case "POST api/register": register(c, s); return;
            case "GET api/activate": sendActivationCode(c, s); return;
            case "POST api/activate": activate(c, s); return;
            case "GET api/resetapppassword": sendResetCode(c, s); return;
            case "PUT api/resetapppassword": resetPassword(c, s); return;
            case "GET api/engineserverinfo": engineServerInfo(c, s); return;
            case "GET api/webappurl": pageUrl(c, "/engine-master/WebApp"); return;
            case "GET api/checkinurl": pageUrl(c, "/engine-master/CheckIn"); return;
            case "GET api/isrealauth": isRealAuth(c, s); return;
            case "GET api/verifyrealauth": verifyRealAuth(c, s); return;
            case "GET api/tencentapisignature": tencentSignature(c, s); return;
            case "GET api/notifygetdetectinfo": notifyDetectInfo(c, s); return;
            default: c.fail(404, "No HTTP resource was found that matches the request URI.");
        }
    }

    // ---- log in and log out

    private void accessToken(CommunityServer.Call c, CommunityState s) throws IOException {
        JsonObject a = s.account(c.q("userName"));
        if (a == null) {
            c.fail(404, "No such account.");
        } else if (!str(a, "PasswordMD5").equalsIgnoreCase(c.q("password"))) {
            c.fail(500, "The user name or password is incorrect.");
        } else if (!bool(a, "Enabled")) {
            c.fail(405, "The account is not activated.");
        } else {
            JsonObject o = new JsonObject();
            o.addProperty("access_token", s.issueToken(a));
            o.addProperty("token_type", "bearer");
            if (Boolean.parseBoolean(c.q("isGetScope"))) {
                StringBuilder scope = new StringBuilder();
                for (JsonObject t : s.tenantsOf(a)) {
                    String code = str(t, "TenantCode");
                    scope.append(scope.length() > 0 ? " " : "").append(code).append(':')
                            .append(str(s.livingRooms(a, code).get(0), "PersonnelTypeName"));
                }
                o.addProperty("scope", scope.toString());
            }
            c.reply(200, o);
        }
    }

    private void logout(CommunityServer.Call c, CommunityState s) throws IOException {
        if (c.user(s) != null) {
            s.dropToken(c.bearerToken());
            c.ok();
        }
    }

    private void offline(CommunityServer.Call c, CommunityState s) throws IOException {
        JsonObject a = c.user(s);
        if (a != null) {
            for (JsonObject d : list(s.smartDevices)) {
                if (str(d, "UserName").equals(str(a, "UserName"))) {
                    d.addProperty("Online", false);
                }
            }
            c.ok();
        }
    }

    // ---- accounts

    private void getUser(CommunityServer.Call c, CommunityState s) throws IOException {
        JsonObject a = c.user(s);
        if (a == null) {
            return;
        }
        String name = c.q("userName");
        if (!empty(name) && s.account(name) != a) {
            c.fail(403, "Another account.");
            return;
        }
        c.reply(200, pick(a, USER_FIELDS));
    }

    private void userTenants(CommunityServer.Call c, CommunityState s) throws IOException {
        JsonObject a = c.user(s);
        if (a == null) {
            return;
        }
        JsonArray out = new JsonArray();
        for (JsonObject t : s.tenantsOf(a)) {
            out.add(pick(t, "TenantCode", "TenantName", "AreaName"));
        }
        c.reply(out.size() == 0 ? 204 : 200, out);
    }

    /** RegisterActivity: an account for a person the tenant has on record by that document. */
    private void registerWithDocument(CommunityServer.Call c, CommunityState s) throws IOException {
        JsonObject b = c.json();
        String name = str(b, "Username");
        String mobile = str(b, "Mobile");
        String card = str(b, "CertificateCardNo");
        if (empty(name) || empty(str(b, "Password")) || empty(card)) {
            c.fail(400, "Username, Password and CertificateCardNo are required.");
            return;
        }
        if (s.account(name) != null || (!empty(mobile) && s.account(mobile) != null)) {
            c.fail(409, "The user name or mobile is already used.");
            return;
        }
        for (JsonObject a : list(s.accounts)) {
            if (card.equals(str(a, "CertificateCardNo"))) {
                c.fail(406, "This document already has an account.");
                return;
            }
        }
        Set<String> codes = new HashSet<>();
        JsonElement tc = CommunityState.get(b, "TenantCodes");
        if (tc != null && tc.isJsonArray()) {
            for (JsonElement e : tc.getAsJsonArray()) {
                codes.add(e.isJsonNull() ? "" : e.getAsString());
            }
        }
        JsonObject person = null;
        boolean livesThere = false;
        for (JsonObject p : list(s.personnel)) {
            if (card.equals(str(p, "CertificateCardNo")) && codes.contains(str(p, "TenantCode"))) {
                person = p;
                for (JsonObject ps : list(s.structures)) {
                    livesThere |= num(ps, "PersonnelID") == num(p, "PersonnelID") && num(ps, "AuditStatus") == 2
                            && bool(ps, "IsEffective");
                }
            }
        }
        if (person == null) {
            c.fail(404, "No resident with this document in the community.");
            return;
        }
        if (!livesThere) {
            c.fail(402, "The resident is not checked in.");
            return;
        }
        JsonObject a = newAccount(s, name, str(b, "Password"), empty(mobile) ? null : mobile, false);
        a.addProperty("Certificatetype", num(b, "CertificateType"));
        a.addProperty("CertificateCardNo", card);
        a.addProperty("Name", str(person, "PersonnelName"));
        c.reply(201, pick(a, USER_FIELDS));
    }

    private JsonObject newAccount(CommunityState s, String name, String plainPassword, String mobile, boolean enabled) {
        JsonObject a = new JsonObject();
        a.addProperty("UserID", s.newId());
        a.addProperty("UserName", name);
        a.addProperty("PasswordMD5", md5(plainPassword));
        a.addProperty("Certificatetype", 0);
        a.addProperty("CertificateCardNo", (String) null);
        a.addProperty("Name", name);
        a.addProperty("Mobile", mobile);
        a.addProperty("RegisterTime", now());
        a.addProperty("Enabled", enabled);
        a.addProperty("RealAuth", false);
        s.accounts.add(a);
        return a;
    }

    private void updateMobile(CommunityServer.Call c, CommunityState s) throws IOException {
        JsonObject b = c.json();
        JsonObject a = s.account(str(b, "Username"));
        String mobile = str(b, "Mobile");
        if (a == null) {
            c.fail(404, "No such account.");
        } else if (empty(mobile)) {
            c.fail(400, "Mobile is required.");
        } else if (s.account(mobile) != null && s.account(mobile) != a) {
            c.fail(409, "The mobile is already used.");
        } else {
            a.addProperty("Mobile", mobile);
            c.reply(200, pick(a, USER_FIELDS));
        }
    }

    // ---- register with an SMS code (NewRegisterActivity)

    private void sendRegisterCode(CommunityServer.Call c, CommunityState s) throws IOException {
        String mobile = c.q("mobile");
        if (empty(mobile)) {
            c.fail(400, "mobile is required.");
        } else if (s.account(mobile) != null) {
            c.fail(409, "The mobile is already registered.");
        } else if (s.liveCode("register", mobile) != null) {
            c.fail(406, "A code was sent less than 10 minutes ago.");
        } else {
            s.sendSms("register", mobile);
            c.ok();
        }
    }

    private void verifyRegisterCode(CommunityServer.Call c, CommunityState s) throws IOException {
        JsonObject b = c.json();
        CommunityState.SmsCode code = s.liveCode("register", str(b, "mobile"));
        if (code == null) {
            c.fail(405, "No valid code: get a new one.");
        } else if (code.tries >= CommunityState.SMS_MAX_TRIES) {
            c.fail(406, "Too many wrong codes: wait until it expires.");
        } else if (!code.code.equals(str(b, "verificationCode"))) {
            code.tries++;
            c.fail(403, "Wrong code.");
        } else {
            code.verified = true;
            c.ok();
        }
    }

    private void register(CommunityServer.Call c, CommunityState s) throws IOException {
        JsonObject b = c.json();
        String name = str(b, "Username");
        String mobile = str(b, "Mobile");
        CommunityState.SmsCode code = s.liveCode("register", mobile);
        if (code == null || !code.verified) {
            c.fail(406, "The mobile is not verified.");
        } else if (empty(name) || empty(str(b, "Password"))) {
            c.fail(400, "Username and Password are required.");
        } else if (s.account(name) != null || s.account(mobile) != null) {
            c.fail(405, "Already registered.");
        } else {
            s.dropCode("register", mobile);
            c.reply(201, pick(newAccount(s, name, str(b, "Password"), mobile, true), USER_FIELDS));
        }
    }

    // ---- activation (ActivateActivity)

    private void sendActivationCode(CommunityServer.Call c, CommunityState s) throws IOException {
        JsonObject a = s.account(c.q("userName"));
        if (a == null || !str(a, "PasswordMD5").equalsIgnoreCase(c.q("password"))) {
            c.fail(404, "The user name or password is incorrect.");
        } else if (bool(a, "Enabled")) {
            c.fail(405, "The account is already activated.");
        } else if (empty(str(a, "Mobile"))) {
            c.fail(409, "This account has not bound a mobile.");
        } else if (s.liveCode("activate", str(a, "Mobile")) != null) {
            c.fail(400, "A code was sent less than 10 minutes ago.");
        } else {
            s.sendSms("activate", str(a, "Mobile"));
            c.ok();
        }
    }

    private void activate(CommunityServer.Call c, CommunityState s) throws IOException {
        JsonObject b = c.json();
        JsonObject a = s.account(str(b, "Username"));
        if (a == null) {
            c.fail(404, "No such account.");
            return;
        }
        String mobile = str(a, "Mobile");
        CommunityState.SmsCode code = s.liveCode("activate", mobile);
        if (code == null || code.tries >= CommunityState.SMS_MAX_TRIES || !code.code.equals(str(b, "ActivationCode"))) {
            if (code != null) {
                code.tries++;
            }
            c.fail(406, "Wrong or expired activation code.");
            return;
        }
        s.dropCode("activate", mobile);
        a.addProperty("Enabled", true);
        c.reply(204, null);
    }

    // ---- passwords

    private void sendResetCode(CommunityServer.Call c, CommunityState s) throws IOException {
        JsonObject a = s.account(c.q("Username"));
        if (a == null || empty(str(a, "Mobile"))) {
            c.fail(404, "No such account.");
        } else if (s.liveCode("reset", str(a, "Mobile")) != null) {
            c.fail(400, "A code was sent less than 10 minutes ago.");
        } else {
            s.sendSms("reset", str(a, "Mobile"));
            c.ok();
        }
    }

    private void resetPassword(CommunityServer.Call c, CommunityState s) throws IOException {
        JsonObject b = c.json();
        String mobile = str(b, "Mobile");
        JsonObject a = s.account(mobile);
        if (a == null || !mobile.equals(str(a, "Mobile"))) {
            c.fail(404, "No account with this mobile.");
            return;
        }
        CommunityState.SmsCode code = s.liveCode("reset", mobile);
        if (code == null || code.tries >= CommunityState.SMS_MAX_TRIES || !code.code.equals(str(b, "VerificationCode"))) {
            if (code != null) {
                code.tries++;
            }
            c.fail(405, "Wrong or expired code.");
        } else if (empty(str(b, "NewPassword"))) {
            c.fail(400, "NewPassword is required.");
        } else {
            s.dropCode("reset", mobile);
            a.addProperty("PasswordMD5", md5(str(b, "NewPassword")));
            c.ok();
        }
    }

    private void changePassword(CommunityServer.Call c, CommunityState s) throws IOException {
        JsonObject user = c.user(s);
        if (user == null) {
            return;
        }
        JsonObject b = c.json();
        JsonObject a = s.account(str(b, "Username"));
        if (a == null) {
            c.fail(404, "No such account.");
        } else if (a != user) {
            c.fail(403, "Another account.");
        } else if (!str(a, "PasswordMD5").equalsIgnoreCase(str(b, "Password"))) {
            c.fail(403, "The old password is incorrect.");
        } else if (empty(str(b, "NewPassword"))) {
            c.fail(400, "NewPassword is required.");
        } else {
            a.addProperty("PasswordMD5", md5(str(b, "NewPassword")));
            c.ok();
        }
    }

    // ---- where the engine server and the pages are

    private void engineServerInfo(CommunityServer.Call c, CommunityState s) throws IOException {
        if (s.tenant(c.q("TenantCode")) == null) {
            c.fail(404, "No such tenant.");
            return;
        }
        JsonObject o = new JsonObject();
        o.addProperty("IPAddress", c.host());
        o.addProperty("HttpPort", c.ex.getLocalAddress().getPort() + "/engine-business/" + c.q("TenantCode"));
        c.reply(200, o);
    }

    private void pageUrl(CommunityServer.Call c, String path) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("url", c.base() + path);
        c.reply(200, o);
    }

    /** The home banner: the tenant's adverts for the posted advertising space. */
    private void advertisement(CommunityServer.Call c, CommunityState s) throws IOException {
        java.util.Map<String, String> f = c.form();
        if (s.accountOfToken(f.get("accessToken")) == null) {
            c.html(401, page("广告", "<p>未登录</p>"));
            return;
        }
        JsonObject t = s.tenant(f.get("tenantCode"));
        if (t == null) {
            c.html(404, page("广告", "<p>小区不存在</p>"));
            return;
        }
        StringBuilder sb = new StringBuilder("<ul>");
        for (JsonObject ad : list(s.adverts)) {
            if (str(ad, "TenantCode").equals(str(t, "TenantCode"))
                    && str(ad, "AdvertisingSpace").equals(f.getOrDefault("advertisingSpace", ""))) {
                sb.append("<li class=\"advert\" id=\"advert-").append(num(ad, "AdvertID")).append("\"><h3>")
                        .append(esc(str(ad, "Title"))).append("</h3><p>").append(esc(str(ad, "Content"))).append("</p></li>");
            }
        }
        c.html(200, page(str(t, "TenantName"), sb.append("</ul>").toString()));
    }

    /** The check-in page: the communities one can check in to, with their areas and villages. */
    private void checkInPage(CommunityServer.Call c, CommunityState s) throws IOException {
        StringBuilder sb = new StringBuilder("<h3>选择小区办理入住</h3><ul>");
        for (JsonObject t : list(s.tenants)) {
            sb.append("<li>").append(esc(str(t, "TenantName"))).append(" (").append(esc(str(t, "AreaName")))
                    .append(")</li>");
        }
        c.html(200, page("入住登记", sb.append("</ul>").toString()));
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body>"
                + body + "</body></html>";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---- real-name authentication (face verification)

    private void isRealAuth(CommunityServer.Call c, CommunityState s) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("IsRealAuth", bool(s.settings, "realAuthRequired"));
        c.reply(200, o);
    }

    private void verifyRealAuth(CommunityServer.Call c, CommunityState s) throws IOException {
        String card = c.q("userName");
        for (JsonObject a : list(s.accounts)) {
            if (!empty(card) && card.equals(str(a, "CertificateCardNo"))) {
                JsonObject o = new JsonObject();
                o.addProperty("IsRealAuth", bool(a, "RealAuth"));
                c.reply(200, o);
                return;
            }
        }
        c.fail(404, "No account with this document.");
    }

    private void tencentSignature(CommunityServer.Call c, CommunityState s) throws IOException {
        String method = c.q("MethodName");
        if (empty(method)) {
            c.fail(400, "MethodName is required.");
            return;
        }
        String nonce = s.digits(16);
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(str(s.settings, "tencentSecret").getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            byte[] sign = mac.doFinal((method + nonce + timestamp).getBytes(StandardCharsets.UTF_8));
            JsonObject o = new JsonObject();
            o.addProperty("MethodName", method);
            o.addProperty("Nonce", nonce);
            o.addProperty("Timestamp", timestamp);
            o.addProperty("Signature", Base64.getEncoder().encodeToString(sign));
            c.reply(200, o);
        } catch (java.security.GeneralSecurityException e) {
            c.fail(500, e.toString());
        }
    }

    /** The verification finished on the phone: the account counts as real-name authenticated. */
    private void notifyDetectInfo(CommunityServer.Call c, CommunityState s) throws IOException {
        JsonObject a = s.account(c.q("userName"));
        if (a == null) {
            c.fail(404, "No such account.");
        } else if (s.accountOfToken(c.q("token")) != a) {
            c.fail(401, "Authorization has been denied for this request.");
        } else {
            a.addProperty("RealAuth", true);
            JsonObject o = new JsonObject();
            o.addProperty("IsRealAuth", true);
            c.reply(200, o);
        }
    }
}

// Stand-in for the account, consent and upload API (the app's NumeraWebApi, under api/): it holds
// accounts (registered with an email and password), their sessions (one token per sign-in), their
// consents and the measurement uploads sent for them. Every answer is the app's envelope
// {"status", "reason", "result", "data"} with HTTP 200; the statuses are the ones NumeraWebApi names:
// 10 wrong user or password, 11 email taken, 20 account bound to another phone ("wrongDeviceForUser"),
// 5/24 unknown token, 16 wrong API key, 27 no such user, 429 with data.code 60 after five failed
// sign-ins in a row (locked for 15 minutes) or data.code 15 when a new password repeats the old one.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class AccountServer {
    private static final int MINOR_AGE = 18;
    private static final int LOCK_AFTER_FAILURES = 5;
    private static final long LOCK_MILLIS = 15 * 60 * 1000;

    private static final class Account {
        String accountId = UUID.randomUUID().toString();
        String email;
        String passwordHash;
        String firstName, lastName, guardianFirstName, guardianLastName;
        String dateOfBirth; // yyyyMMdd
        String country, culture, timezone, domainData, deviceId;
        long rweConsent, hipaaConsent;
        boolean crmAgreement;
        int failedSignIns;
        long lockedUntil;
        final List<JsonObject> uploads = new ArrayList<>();
    }

    private final LocalServer local;
    private final Map<String, Account> byEmail = new LinkedHashMap<>();
    private final Map<String, Account> byToken = new LinkedHashMap<>();
    private int passwordResetRequests;

    AccountServer(LocalServer local) {
        this.local = local;
    }

    synchronized void handle(HttpExchange exchange, String path) throws IOException {
        String method = exchange.getRequestMethod();
        Map<String, String> query = LocalServer.form(exchange.getRequestURI().getRawQuery());
        String apiKey = exchange.getRequestHeaders().getFirst("x-api-key");
        JsonObject body = method.equals("GET") ? new JsonObject() : LocalServer.jsonBody(exchange);
        // Every call carries the configured API key, except the domain-data update, which sends no headers.
        boolean domainDataUpdate = method.equals("PUT") && path.equals("nisperson") && apiKey == null;
        if (!domainDataUpdate && !local.labeling.apiKey.equals(apiKey)) {
            reply(exchange, 16, null, null);
            return;
        }
        switch (method + " " + path) {
            case "POST nisperson/register" -> register(exchange, body);
            case "POST nisperson/getauthentication" -> authenticate(exchange, body);
            case "POST nisperson/signout" -> signOut(exchange, body);
            case "POST nisperson/getAccountInfo" -> accountInfo(exchange, body);
            case "PUT nisperson" -> updateProfile(exchange, body);
            case "POST nisperson/consent" -> consent(exchange, body);
            case "POST nisperson/deletepatientaccount" -> deleteAccount(exchange, body);
            case "GET rules/CheckMinor" -> checkMinor(exchange, query);
            case "GET passwordreset" -> passwordReset(exchange, query);
            case "GET username" -> userName(exchange, query);
            case "POST passwordreset/updateKnownPassword" -> changePassword(exchange, body);
            case "POST measurements" -> measurements(exchange, body);
            case "POST config" -> config(exchange, body);
            default -> LocalServer.send(exchange, 404, "text/plain", "no route " + method + " api/" + path);
        }
    }

    private void register(HttpExchange exchange, JsonObject body) throws IOException {
        String email = LocalServer.string(body, "Email");
        String password = LocalServer.string(body, "Password");
        if (email == null || !email.contains("@")) {
            reply(exchange, 29, null, null);
            return;
        }
        if (password == null || password.isEmpty()) {
            reply(exchange, 30, null, null);
            return;
        }
        if (byEmail.containsKey(key(email))) {
            reply(exchange, 11, null, null);
            return;
        }
        Account account = new Account();
        account.email = email;
        account.passwordHash = hash(password);
        applyProfile(account, body);
        account.timezone = LocalServer.string(body, "Timezone");
        account.deviceId = LocalServer.string(body, "DeviceId");
        JsonElement crm = body.get("CrmAgreement");
        account.crmAgreement = crm != null && !crm.isJsonNull() && crm.getAsBoolean();
        JsonElement consents = body.get("Consents");
        if (consents != null && consents.isJsonObject()) {
            account.rweConsent = flag(consents.getAsJsonObject().get("RealWorldEvidence"));
            account.hipaaConsent = flag(consents.getAsJsonObject().get("Hipaa"));
        }
        byEmail.put(key(email), account);
        reply(exchange, 0, null, authentication(account, newToken(account)));
    }

    private void authenticate(HttpExchange exchange, JsonObject body) throws IOException {
        String userName = LocalServer.string(body, "UserName");
        Account account = userName == null ? null : byEmail.get(key(userName));
        if (account == null) {
            reply(exchange, 10, null, null);
            return;
        }
        long now = System.currentTimeMillis();
        if (account.lockedUntil > now) {
            replyError(exchange, 429, 60, "Account locked");
            return;
        }
        if (!account.passwordHash.equals(hash(String.valueOf(LocalServer.string(body, "Password"))))) {
            if (++account.failedSignIns >= LOCK_AFTER_FAILURES) {
                account.lockedUntil = now + LOCK_MILLIS;
                account.failedSignIns = 0;
                replyError(exchange, 429, 60, "Account locked");
            } else {
                reply(exchange, 10, null, null);
            }
            return;
        }
        account.failedSignIns = 0;
        String deviceId = LocalServer.string(body, "DeviceId");
        JsonElement setDevice = body.get("SetDevice");
        boolean moveToThisDevice = setDevice != null && !setDevice.isJsonNull() && setDevice.getAsBoolean();
        if (account.deviceId != null && deviceId != null && !account.deviceId.equals(deviceId) && !moveToThisDevice) {
            reply(exchange, 20, "wrongDeviceForUser", null);
            return;
        }
        if (deviceId != null) account.deviceId = deviceId;
        String culture = LocalServer.string(body, "Culture");
        if (culture != null) account.culture = culture;
        reply(exchange, 0, null, authentication(account, newToken(account)));
    }

    private void signOut(HttpExchange exchange, JsonObject body) throws IOException {
        String token = LocalServer.string(body, "UserToken");
        if (token == null || byToken.remove(token) == null) {
            reply(exchange, 24, null, null);
            return;
        }
        reply(exchange, 0, null, statusResult());
    }

    private void accountInfo(HttpExchange exchange, JsonObject body) throws IOException {
        Account account = byToken.get(String.valueOf(LocalServer.string(body, "UserToken")));
        if (account == null) {
            reply(exchange, 24, null, null);
            return;
        }
        reply(exchange, 0, null, authentication(account, LocalServer.string(body, "UserToken")));
    }

    /** Profile edits, or (without headers) the active-sensor domain data. */
    private void updateProfile(HttpExchange exchange, JsonObject body) throws IOException {
        String token = LocalServer.string(body, "UserToken");
        Account account = token == null ? null : byToken.get(token);
        if (account == null) {
            reply(exchange, 24, null, null);
            return;
        }
        String email = LocalServer.string(body, "Email");
        if (email != null && !key(email).equals(key(account.email))) {
            if (byEmail.containsKey(key(email))) {
                reply(exchange, 11, null, null);
                return;
            }
            byEmail.remove(key(account.email));
            account.email = email;
            byEmail.put(key(email), account);
        }
        applyProfile(account, body);
        reply(exchange, 0, null, authentication(account, token));
    }

    private void consent(HttpExchange exchange, JsonObject body) throws IOException {
        Account account = byToken.get(String.valueOf(LocalServer.string(body, "UserToken")));
        if (account == null) {
            reply(exchange, 24, null, null);
            return;
        }
        long value = flag(body.get("Consent"));
        if ("hipaa".equalsIgnoreCase(LocalServer.string(body, "Type"))) {
            account.hipaaConsent = value;
        } else {
            account.rweConsent = value;
        }
        reply(exchange, 0, null, statusResult());
    }

    private void deleteAccount(HttpExchange exchange, JsonObject body) throws IOException {
        Account account = byToken.get(String.valueOf(LocalServer.string(body, "UserToken")));
        if (account == null) {
            reply(exchange, 24, null, null);
            return;
        }
        if (!account.passwordHash.equals(hash(String.valueOf(LocalServer.string(body, "Password"))))) {
            reply(exchange, 10, null, null);
            return;
        }
        byEmail.remove(key(account.email));
        byToken.values().removeIf(a -> a == account);
        reply(exchange, 0, null, statusResult());
    }

    private void checkMinor(HttpExchange exchange, Map<String, String> query) throws IOException {
        LocalDate birth = parseDate(query.get("DateOfBirth"));
        if (birth == null) {
            reply(exchange, 30, null, null);
            return;
        }
        reply(exchange, 0, null, new com.google.gson.JsonPrimitive(Period.between(birth, LocalDate.now()).getYears() < MINOR_AGE));
    }

    private void passwordReset(HttpExchange exchange, Map<String, String> query) throws IOException {
        Account account = query.get("Email") == null ? null : byEmail.get(key(query.get("Email")));
        if (account == null) {
            reply(exchange, 27, null, null);
            return;
        }
        passwordResetRequests++;
        JsonObject result = new JsonObject();
        result.addProperty("Message", "A password reset email was sent.");
        result.addProperty("UserName", account.email);
        reply(exchange, 0, null, result);
    }

    private void userName(HttpExchange exchange, Map<String, String> query) throws IOException {
        Account account = query.get("Email") == null ? null : byEmail.get(key(query.get("Email")));
        if (account == null) {
            reply(exchange, 27, null, null);
            return;
        }
        JsonObject result = new JsonObject();
        result.addProperty("UserName", account.email);
        reply(exchange, 0, null, result);
    }

    private void changePassword(HttpExchange exchange, JsonObject body) throws IOException {
        Account account = byToken.get(String.valueOf(LocalServer.string(body, "UserToken")));
        if (account == null || !key(String.valueOf(LocalServer.string(body, "UserName"))).equals(key(account.email))) {
            reply(exchange, 24, null, null);
            return;
        }
        String password = LocalServer.string(body, "NewPassword");
        if (password == null || password.isEmpty()) {
            reply(exchange, 25, null, null);
            return;
        }
        if (account.passwordHash.equals(hash(password))) {
            replyError(exchange, 429, 15, "The new password repeats the current one");
            return;
        }
        account.passwordHash = hash(password);
        account.lockedUntil = 0;
        JsonObject result = new JsonObject();
        result.addProperty("AccountId", account.accountId);
        reply(exchange, 0, null, result);
    }

    /** Keeps the measurement upload and answers with what it counted in it. */
    private void measurements(HttpExchange exchange, JsonObject body) throws IOException {
        Account account = byToken.get(String.valueOf(LocalServer.string(body, "UserToken")));
        JsonElement deviceData = body.get("DeviceData");
        if (account == null) {
            reply(exchange, 5, null, null);
            return;
        }
        if (deviceData == null || !deviceData.isJsonObject()) {
            reply(exchange, 26, null, null);
            return;
        }
        JsonObject log = deviceData.getAsJsonObject().getAsJsonObject("measurementLog");
        int scheduled = count(log, "scheduledContinuousGlucoseEntries");
        int glucose = scheduled + count(log, "unscheduledContinuousGlucoseEntries") + count(log, "currentGlucoseEntries");
        int food = count(log, "foodEntries");
        int generic = count(log, "genericEntries");
        int total = glucose + food + generic + count(log, "insulinEntries");
        String uploadId = UUID.randomUUID().toString();
        account.uploads.add(deviceData.getAsJsonObject());
        File dir = new File(local.dataDir, "uploads/" + account.accountId);
        dir.mkdirs();
        Files.writeString(new File(dir, uploadId + ".json").toPath(), LocalServer.GSON.toJson(deviceData), StandardCharsets.UTF_8);

        JsonObject counts = new JsonObject();
        counts.addProperty("BloodGlucoseCount", glucose);
        counts.addProperty("FoodCount", food);
        counts.addProperty("GenericCount", generic);
        counts.addProperty("ScheduledGlucoseCount", scheduled);
        counts.addProperty("TotalCount", total);
        JsonObject result = new JsonObject();
        result.addProperty("CreatedDateTime", Instant.now().toString());
        result.addProperty("ItemCount", total);
        JsonObject header = deviceData.getAsJsonObject().getAsJsonObject("header");
        JsonObject device = header == null ? null : header.getAsJsonObject("device");
        result.addProperty("SerialNumber", device == null ? null : LocalServer.string(device, "uniqueIdentifier"));
        result.addProperty("Status", 0);
        result.addProperty("UploadId", uploadId);
        result.add("MeasurementCounts", counts);
        reply(exchange, 0, null, result);
    }

    /** The stand-in knows no incompatible phone: every one is reported compatible (action 0). */
    private void config(HttpExchange exchange, JsonObject body) throws IOException {
        JsonObject app = new JsonObject();
        app.addProperty("action", "0");
        app.addProperty("actionCode", "0");
        JsonObject compatibility = new JsonObject();
        compatibility.add("app.compatibility", app);
        JsonObject result = new JsonObject();
        result.add("compatibility", compatibility);
        reply(exchange, 0, null, result);
    }

    // ---- helpers

    private void applyProfile(Account account, JsonObject body) {
        String value;
        if ((value = LocalServer.string(body, "FirstName")) != null) account.firstName = value;
        if ((value = LocalServer.string(body, "LastName")) != null) account.lastName = value;
        if ((value = LocalServer.string(body, "GuardianFirstName")) != null) account.guardianFirstName = value;
        if ((value = LocalServer.string(body, "GuardianLastName")) != null) account.guardianLastName = value;
        if ((value = LocalServer.string(body, "Country")) != null) account.country = value;
        if ((value = LocalServer.string(body, "Culture")) != null) account.culture = value;
        if ((value = LocalServer.string(body, "DomainData")) != null) account.domainData = value;
        LocalDate birth = parseDate(LocalServer.string(body, "DateOfBirth"));
        if (birth != null) account.dateOfBirth = birth.format(DateTimeFormatter.BASIC_ISO_DATE);
    }

    private String newToken(Account account) {
        String token = UUID.randomUUID().toString().replace("-", "");
        byToken.put(token, account);
        return token;
    }

    /** The fields of the app's AuthenticationResult and ProfileFetchResult2 together. */
    private JsonObject authentication(Account account, String token) {
        JsonObject result = new JsonObject();
        result.addProperty("UserToken", token);
        result.addProperty("AccountId", account.accountId);
        result.addProperty("AccountID", account.accountId);
        result.addProperty("UserName", account.email);
        result.addProperty("Email", account.email);
        result.addProperty("FirstName", account.firstName);
        result.addProperty("LastName", account.lastName);
        result.addProperty("GuardianFirstName", account.guardianFirstName);
        result.addProperty("GuardianLastName", account.guardianLastName);
        result.addProperty("DateOfBirth", account.dateOfBirth);
        result.addProperty("Country", account.country);
        result.addProperty("Culture", account.culture);
        result.addProperty("Timezone", account.timezone);
        result.addProperty("DomainData", account.domainData);
        boolean minor = account.dateOfBirth != null
                && Period.between(LocalDate.parse(account.dateOfBirth, DateTimeFormatter.BASIC_ISO_DATE), LocalDate.now()).getYears() < MINOR_AGE;
        result.addProperty("MinorRule", minor ? 1 : 0);
        result.addProperty("Validated", true);
        result.addProperty("NeedToAcceptPolicies", false);
        result.addProperty("IsHCP", false);
        JsonObject consents = new JsonObject();
        consents.addProperty("realWorldEvidence", account.rweConsent);
        consents.addProperty("hipaa", account.hipaaConsent);
        result.add("Consents", consents);
        return result;
    }

    private static JsonObject statusResult() {
        JsonObject result = new JsonObject();
        result.addProperty("Status", 0);
        return result;
    }

    private static void reply(HttpExchange exchange, int status, String reason, JsonElement result) throws IOException {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("status", status);
        if (reason != null) envelope.addProperty("reason", reason);
        if (result != null) envelope.add("result", result);
        LocalServer.send(exchange, 200, "application/json", LocalServer.GSON.toJson(envelope));
    }

    private static void replyError(HttpExchange exchange, int status, int code, String message) throws IOException {
        JsonObject data = new JsonObject();
        data.addProperty("code", code);
        data.addProperty("message", message);
        JsonObject envelope = new JsonObject();
        envelope.addProperty("status", status);
        envelope.add("data", data);
        LocalServer.send(exchange, 200, "application/json", LocalServer.GSON.toJson(envelope));
    }

    private static int count(JsonObject log, String key) {
        JsonElement list = log == null ? null : log.get(key);
        return list != null && list.isJsonArray() ? list.getAsJsonArray().size() : 0;
    }

    private static long flag(JsonElement value) {
        if (value == null || value.isJsonNull()) return 0;
        return value.getAsJsonPrimitive().isBoolean() ? (value.getAsBoolean() ? 1 : 0) : (value.getAsLong() != 0 ? 1 : 0);
    }

    /** yyyyMMdd as the app's date adapters write it, or yyyy-MM-dd. */
    private static LocalDate parseDate(String text) {
        if (text == null || text.isBlank()) return null;
        try {
            return text.contains("-") ? LocalDate.parse(text.substring(0, 10)) : LocalDate.parse(text, DateTimeFormatter.BASIC_ISO_DATE);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String key(String email) {
        return email.trim().toLowerCase();
    }

    private static String hash(String password) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    synchronized JsonObject state() {
        JsonArray accounts = new JsonArray();
        for (Account account : byEmail.values()) {
            JsonObject entry = authentication(account, null);
            entry.remove("UserToken");
            entry.addProperty("deviceId", account.deviceId);
            entry.addProperty("crmAgreement", account.crmAgreement);
            entry.addProperty("signedInSessions", byToken.values().stream().filter(a -> a == account).count());
            JsonArray uploads = new JsonArray();
            account.uploads.forEach(uploads::add);
            entry.add("uploads", uploads);
            accounts.add(entry);
        }
        JsonObject state = new JsonObject();
        state.add("accounts", accounts);
        state.addProperty("passwordResetRequests", passwordResetRequests);
        return state;
    }
}

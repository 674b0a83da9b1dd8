// Stand-in for the troubleshooting-log upload service (the app's OneStepApi, under onestep/): the app
// trades a signed JWT assertion for an access token (oauth2/token), then posts a zip of its records
// with that token (apexrest/UploadZipLogs). The stand-in checks the assertion's form, issuer,
// subject, audience and expiry against the configuration it delivered (it does not hold the app's
// signing key, so the signature itself is not checked), and keeps each uploaded zip under
// <data dir>/logs. Upload answers carry Code 0 on success, 1 for an unknown token, 2 for a body
// that is not a zip.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

final class SupportServer {
    private final LocalServer local;
    private final Set<String> tokens = new HashSet<>();
    private final JsonArray uploads = new JsonArray();

    SupportServer(LocalServer local) {
        this.local = local;
    }

    synchronized void handle(HttpExchange exchange, String path) throws IOException {
        if (!exchange.getRequestMethod().equals("POST")) {
            LocalServer.send(exchange, 405, "text/plain", "POST only");
        } else if (path.equals("oauth2/token")) {
            token(exchange);
        } else if (path.equals("apexrest/UploadZipLogs")) {
            upload(exchange);
        } else {
            LocalServer.send(exchange, 404, "text/plain", "not found: onestep/" + path);
        }
    }

    private void token(HttpExchange exchange) throws IOException {
        Map<String, String> form = LocalServer.form(new String(LocalServer.body(exchange), StandardCharsets.UTF_8));
        if (!"urn:ietf:params:oauth:grant-type:jwt-bearer".equals(form.get("grant_type")) || !validAssertion(form.get("assertion"))) {
            LocalServer.send(exchange, 400, "application/json", "{\"error\":\"invalid_grant\"}");
            return;
        }
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        JsonObject answer = new JsonObject();
        answer.addProperty("access_token", token);
        answer.addProperty("token_type", "Bearer");
        LocalServer.send(exchange, 200, "application/json", answer.toString());
    }

    private boolean validAssertion(String assertion) {
        if (assertion == null) return false;
        String[] parts = assertion.split("\\.");
        if (parts.length != 3 || parts[2].isEmpty()) return false;
        try {
            JsonObject claims = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8)).getAsJsonObject();
            LabelingServer config = local.labeling;
            return config.oneStepIssuer.equals(LocalServer.string(claims, "iss"))
                    && config.oneStepSubject.equals(LocalServer.string(claims, "sub"))
                    && config.oneStepAudience.equals(LocalServer.string(claims, "aud"))
                    && claims.has("exp") && claims.get("exp").getAsLong() * 1000 > System.currentTimeMillis();
        } catch (RuntimeException e) {
            return false;
        }
    }

    private void upload(HttpExchange exchange) throws IOException {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        String fileName = exchange.getRequestHeaders().getFirst("FileName");
        byte[] zip = LocalServer.body(exchange);
        JsonObject answer = new JsonObject();
        if (authorization == null || !authorization.startsWith("Bearer ") || !tokens.contains(authorization.substring(7))) {
            answer.addProperty("Code", 1);
            answer.addProperty("Message", "Unauthorized");
        } else if (zip.length < 4 || zip[0] != 'P' || zip[1] != 'K' || fileName == null) {
            answer.addProperty("Code", 2);
            answer.addProperty("Message", "Not a zip file");
        } else {
            File dir = new File(local.dataDir, "logs");
            dir.mkdirs();
            String stored = UUID.randomUUID() + "-" + new File(fileName).getName();
            Files.write(new File(dir, stored).toPath(), zip);
            JsonObject entry = new JsonObject();
            entry.addProperty("fileName", fileName);
            entry.addProperty("storedAs", stored);
            entry.addProperty("bytes", zip.length);
            uploads.add(entry);
            answer.addProperty("Code", 0);
            answer.addProperty("Message", "Uploaded");
        }
        LocalServer.send(exchange, 200, "application/json", answer.toString());
    }

    synchronized JsonObject state() {
        JsonObject state = new JsonObject();
        state.add("uploads", uploads);
        return state;
    }
}

// Stand-in for the labeling (distribution) server: it serves the asset list for a country, the
// system configuration the asset list names (which points the app's account API and log upload at
// this same local server), the Braze allow list, and the versioned documents (agreements, labeling,
// user manuals), each as a version text and as a zip holding index.html. POST admin/documents/<type>
// with an HTML body publishes a new version of that document, so an "updated agreement" can be had.
package standin.server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class LabelingServer {
    private static final String[] DOCUMENTS = {
            "terms_of_use", "privacy_notice", "hipaa", "phone_warnings", "quick_reference_guide",
            "safety_information", "product_insert", "quick_start_guide", "manual_mg", "manual_mmol",
            "compatible_devices"
    };

    private final LocalServer local;
    /** The API key the delivered configuration names; the account API accepts only this one. */
    final String apiKey = UUID.randomUUID().toString();
    final String domain = "local";
    final String gateway = "local";
    final String oneStepIssuer = "local-app";
    final String oneStepSubject = "troubleshooting";
    final String oneStepAudience;
    private final Map<String, Integer> versions = new LinkedHashMap<>();
    private final Map<String, String> documents = new LinkedHashMap<>();
    private String brazeAllowList = "{\"sessionTimeoutMinutes\":10,\"allowedEvents\":[],\"allowedTraits\":[]}";
    private int assetListRequests;

    LabelingServer(LocalServer local) {
        this.local = local;
        this.oneStepAudience = local.baseUrl() + "onestep/";
        for (String type : DOCUMENTS) {
            versions.put(type, 1);
            documents.put(type, "<html><body><h1>" + type + "</h1><p>Version 1, served by the local stand-in.</p></body></html>");
        }
    }

    synchronized void handle(HttpExchange exchange, String path) throws IOException {
        if (path.startsWith("admin/documents/") && exchange.getRequestMethod().equals("POST")) {
            String type = path.substring("admin/documents/".length());
            if (!versions.containsKey(type)) {
                LocalServer.send(exchange, 404, "text/plain", "unknown document " + type);
                return;
            }
            documents.put(type, new String(LocalServer.body(exchange), StandardCharsets.UTF_8));
            versions.put(type, versions.get(type) + 1);
            LocalServer.send(exchange, 200, "text/plain", String.valueOf(versions.get(type)));
            return;
        }
        if (path.equals("admin/braze") && exchange.getRequestMethod().equals("POST")) {
            brazeAllowList = new String(LocalServer.body(exchange), StandardCharsets.UTF_8);
            LocalServer.send(exchange, 200, "application/json", brazeAllowList);
            return;
        }
        if (!exchange.getRequestMethod().equals("GET")) {
            LocalServer.send(exchange, 405, "text/plain", "GET only");
            return;
        }
        // Payloads/Mobile/FSLibre3/Android/Assets/<app version>/<country code>.json
        if (path.startsWith("Payloads/") && path.endsWith(".json")) {
            assetListRequests++;
            LocalServer.send(exchange, 200, "application/json", LocalServer.GSON.toJson(assetList()));
        } else if (path.equals("Config/system.json")) {
            LocalServer.send(exchange, 200, "application/json", LocalServer.GSON.toJson(systemConfiguration()));
        } else if (path.equals("Config/braze.json")) {
            LocalServer.send(exchange, 200, "application/json", brazeAllowList);
        } else if (path.startsWith("Documents/")) {
            // Documents/<type>/<locale>/version or Documents/<type>/<locale>/document.zip
            String[] parts = path.split("/");
            String type = parts.length == 4 ? parts[1] : null;
            if (type == null || !versions.containsKey(type)) {
                LocalServer.send(exchange, 404, "text/plain", "no such document");
            } else if (parts[3].equals("version")) {
                LocalServer.send(exchange, 200, "text/plain", String.valueOf(versions.get(type)));
            } else if (parts[3].equals("document.zip")) {
                LocalServer.send(exchange, 200, "application/zip", zip(documents.get(type)));
            } else {
                LocalServer.send(exchange, 404, "text/plain", "no such document");
            }
        } else {
            LocalServer.send(exchange, 404, "text/plain", "not found: " + path);
        }
    }

    /** The asset list: every value is a path on this server; the app fills in <locale>. */
    private JsonObject assetList() {
        JsonObject list = new JsonObject();
        list.addProperty("_Description", "Asset list of the local stand-in");
        list.addProperty("Configuration", "Config/system.json");
        list.addProperty("Braze", "Config/braze.json");
        list.addProperty("CompatibleDevices", document("compatible_devices"));
        String[][] keys = {
                {"TermsOfUse", "terms_of_use"}, {"PrivacyNotice", "privacy_notice"}, {"Hipaa", "hipaa"},
                {"PhoneWarnings", "phone_warnings"}, {"QuickReferenceGuide", "quick_reference_guide"},
                {"SafetyInformation", "safety_information"}, {"ProductInsert", "product_insert"},
                {"QuickStartGuide", "quick_start_guide"}, {"ManualMg", "manual_mg"}, {"ManualMmol", "manual_mmol"}
        };
        for (String[] key : keys) {
            list.addProperty(key[0], document(key[1]));
            list.addProperty(key[0] + "Version", "Documents/" + key[1] + "/<locale>/version");
        }
        return list;
    }

    private static String document(String type) {
        return "Documents/" + type + "/<locale>/document.zip";
    }

    private JsonObject systemConfiguration() {
        JsonObject config = new JsonObject();
        config.addProperty("newYuUrl", local.baseUrl());
        config.addProperty("newYuDomain", domain);
        config.addProperty("newYuGateway", gateway);
        config.addProperty("newYuApiKey", apiKey);
        config.addProperty("newYuShareUrl", local.baseUrl() + "share/");
        config.addProperty("appMinimumAge", 4);
        config.addProperty("sandboxUrl", local.baseUrl());
        config.addProperty("oneStepBaseUrl", local.baseUrl() + "onestep/");
        config.addProperty("oneStepIssuer", oneStepIssuer);
        config.addProperty("oneStepSubject", oneStepSubject);
        config.addProperty("oneStepAudience", oneStepAudience);
        return config;
    }

    private static byte[] zip(String html) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("index.html"));
            zip.write(html.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    synchronized JsonObject state() {
        JsonObject state = new JsonObject();
        state.addProperty("assetListRequests", assetListRequests);
        JsonObject versionState = new JsonObject();
        versions.forEach(versionState::addProperty);
        state.add("documentVersions", versionState);
        return state;
    }
}

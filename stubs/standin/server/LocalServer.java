// Stand-in for the servers the app reaches over the network, which can't be had here: the labeling
// (documents and configuration) server, the account/consent/upload API and the troubleshooting-log
// upload service. One local HTTPS server plays all three (the app's HTTP client refuses plain HTTP):
// the labeling paths sit at the root, the account API under api/, the log upload under onestep/.
// The configuration it delivers points the app's account API and log upload back at this server, so
// one setting is enough: the app's system property labeling.server.url = baseUrl(), with the JVM
// trusting trust.p12 (javax.net.ssl.trustStore, password "changeit"). Everything the app sends is
// kept in memory and uploads are also written under the data directory; GET admin/state shows it.
package standin.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class LocalServer {
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().setPrettyPrinting().create();
    private static final char[] PASSWORD = "changeit".toCharArray();

    private final HttpsServer server;
    private final String baseUrl;
    final File dataDir;
    final LabelingServer labeling;
    final AccountServer accounts;
    final SupportServer support;

    private LocalServer(int port, File dataDir) throws Exception {
        this.dataDir = dataDir;
        dataDir.mkdirs();
        File keyStore = createKeyStores(dataDir);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext(keyStore)));
        baseUrl = "https://127.0.0.1:" + server.getAddress().getPort() + "/";
        labeling = new LabelingServer(this);
        accounts = new AccountServer(this);
        support = new SupportServer(this);
        server.createContext("/", this::dispatch);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    /** Starts the server on the port (0 picks a free one), keeping its data under dataDir. */
    public static LocalServer start(int port, File dataDir) throws Exception {
        return new LocalServer(port, dataDir);
    }

    public String baseUrl() {
        return baseUrl;
    }

    /** The trust store that holds this server's certificate. */
    public File trustStore() {
        return new File(dataDir, "trust.p12");
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8443;
        File dir = new File(args.length > 1 ? args[1] : "target/local-server");
        LocalServer local = start(port, dir);
        System.out.println("Local server at " + local.baseUrl() + " (trust store " + local.trustStore().getAbsolutePath() + ")");
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        try {
            if (path.startsWith("api/")) {
                accounts.handle(exchange, path.substring(4));
            } else if (path.startsWith("onestep/")) {
                support.handle(exchange, path.substring(8));
            } else if (path.equals("admin/state")) {
                send(exchange, 200, "application/json", GSON.toJson(state()));
            } else {
                labeling.handle(exchange, path);
            }
        } catch (RuntimeException e) {
            send(exchange, 400, "text/plain", String.valueOf(e.getMessage()));
        }
    }

    private synchronized JsonObject state() {
        JsonObject state = new JsonObject();
        state.add("labeling", labeling.state());
        state.add("accounts", accounts.state());
        state.add("support", support.state());
        return state;
    }

    // ---- helpers shared by the three services

    static byte[] body(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return in.readAllBytes();
        }
    }

    static JsonObject jsonBody(HttpExchange exchange) throws IOException {
        String text = new String(body(exchange), StandardCharsets.UTF_8);
        JsonElement element = text.isBlank() ? new JsonObject() : JsonParser.parseString(text);
        return element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
    }

    static Map<String, String> form(String text) {
        Map<String, String> values = new HashMap<>();
        if (text == null || text.isEmpty()) return values;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            values.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return values;
    }

    static void send(HttpExchange exchange, int code, String type, String text) throws IOException {
        send(exchange, code, type, text.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static String string(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    // ---- TLS: a self-signed certificate for 127.0.0.1 and localhost, made once with the JDK's keytool

    private static File createKeyStores(File dir) throws Exception {
        File keyStore = new File(dir, "server.p12");
        File trustStore = new File(dir, "trust.p12");
        if (!keyStore.exists() || !trustStore.exists()) {
            File cert = new File(dir, "server.cer");
            keyStore.delete();
            trustStore.delete();
            keytool("-genkeypair", "-alias", "local", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1",
                    "-keystore", keyStore.getPath(), "-storetype", "PKCS12", "-storepass", "changeit", "-keypass", "changeit");
            keytool("-exportcert", "-alias", "local", "-keystore", keyStore.getPath(), "-storepass", "changeit", "-file", cert.getPath());
            keytool("-importcert", "-noprompt", "-alias", "local", "-file", cert.getPath(),
                    "-keystore", trustStore.getPath(), "-storetype", "PKCS12", "-storepass", "changeit");
        }
        return keyStore;
    }

    private static void keytool(String... args) throws Exception {
        String[] command = new String[args.length + 1];
        command[0] = new File(System.getProperty("java.home"), "bin/keytool").getPath();
        System.arraycopy(args, 0, command, 1, args.length);
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (process.waitFor() != 0) throw new IOException("keytool failed: " + output);
    }

    private static SSLContext sslContext(File keyStoreFile) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keyStoreFile)) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), null, null);
        return context;
    }
}

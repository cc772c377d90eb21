/*
 * Stand-in for the OpenID Connect identity provider that an organisation's "oidc" oauth_config names
 * (a sign-in service, which can't be had): a small HTTPS server on 127.0.0.1 (AppAuth talks to token
 * endpoints over https only) with a self-signed certificate for 127.0.0.1 (dataDir/idp-keystore.p12).
 *
 * The browser step is signIn(authorizationUrl, email, name): the user signs in on the provider's page,
 * which answers the redirect URI with a one-time code and the request's state. POST {issuer}/token
 * exchanges the code (authorization_code grant, PKCE verifier checked) for an access token, a refresh
 * token when the scope asks for offline_access, and an unsigned ID token (iss, sub, aud, exp, iat, nonce, email, name), and tells the app's
 * stand-in server about the tokens (its "<org>/oidc_tokens" collection, id = the ID token), where the
 * real backend would check them with the provider.
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class IdentityProvider {
    private static final char[] PASSWORD = "plato-idp".toCharArray();

    private final StubServer app;
    private final String org;
    private final HttpsServer https;
    private final SSLContext ssl;
    /** Issued codes: code -> the authorization request's parameters plus the signed-in email and name. */
    private final Map<String, Map<String, String>> codes = new ConcurrentHashMap<>();
    private final Gson gson = new Gson();

    private IdentityProvider(StubServer app, String org, Path dataDir) throws Exception {
        this.app = app;
        this.org = org;
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(dataDir.resolve("idp-keystore.p12"))) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASSWORD);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keys);
        ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/token", this::token);
    }

    /** Starts the provider for the organisation's users; its tokens go to app's store. */
    public static IdentityProvider start(StubServer app, String org, Path dataDir) {
        try {
            IdentityProvider idp = new IdentityProvider(app, org, dataDir);
            idp.https.start();
            return idp;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public void stop() {
        https.stop(0);
    }

    /** The issuer URL; the authorization endpoint is {issuer}/authorize, the token endpoint {issuer}/token. */
    public String issuer() {
        return "https://127.0.0.1:" + https.getAddress().getPort();
    }

    /** TLS that trusts this provider's certificate (what a device trusts for a real provider). */
    public SSLContext clientContext() {
        return ssl;
    }

    /** The user signs in on the authorization page: answers the redirect URI with a code and the state. */
    public String signIn(String authorizationUrl, String email, String name) {
        Map<String, String> request = query(URI.create(authorizationUrl).getRawQuery());
        request.put("email", email);
        request.put("name", name);
        String code = UUID.randomUUID().toString();
        codes.put(code, request);
        return request.get("redirect_uri") + "?code=" + code + "&state=" + URLEncoder.encode(request.get("state"), StandardCharsets.UTF_8);
    }

    private void token(HttpExchange ex) throws IOException {
        try (ex) {
            Map<String, String> form = query(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            Map<String, String> request = codes.remove(String.valueOf(form.get("code")));
            int status = 200;
            JsonObject reply = new JsonObject();
            if (!"authorization_code".equals(form.get("grant_type")) || request == null
                    || !request.get("client_id").equals(form.get("client_id")) || !verifierMatches(request, form.get("code_verifier"))) {
                status = 400;
                reply.addProperty("error", "invalid_grant");
            } else {
                long now = System.currentTimeMillis() / 1000;
                JsonObject claims = new JsonObject();
                claims.addProperty("iss", issuer());
                claims.addProperty("sub", request.get("email"));
                claims.addProperty("aud", request.get("client_id"));
                claims.addProperty("exp", now + 3600);
                claims.addProperty("iat", now);
                if (request.containsKey("nonce")) claims.addProperty("nonce", request.get("nonce"));
                claims.addProperty("email", request.get("email"));
                claims.addProperty("name", request.get("name"));
                String idToken = base64("{\"alg\":\"none\",\"typ\":\"JWT\"}") + "." + base64(claims.toString()) + ".";
                reply.addProperty("access_token", UUID.randomUUID().toString());
                reply.addProperty("token_type", "Bearer");
                reply.addProperty("expires_in", 3600);
                // like most providers, a refresh token only for offline access
                if (String.valueOf(request.get("scope")).contains("offline_access")) reply.addProperty("refresh_token", UUID.randomUUID().toString());
                reply.addProperty("id_token", idToken);
                JsonObject issued = new JsonObject();
                issued.addProperty("id", idToken);
                issued.addProperty("access_token", reply.get("access_token").getAsString());
                issued.addProperty("email", request.get("email"));
                issued.addProperty("name", request.get("name"));
                synchronized (app.store()) {
                    app.store().insert(Store.key(org, "", "oidc_tokens"), issued, true);
                }
            }
            byte[] bytes = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json");
            ex.sendResponseHeaders(status, bytes.length);
            ex.getResponseBody().write(bytes);
        }
    }

    /** PKCE: the verifier's S256 (or plain) form must be the authorization request's challenge. */
    private static boolean verifierMatches(Map<String, String> request, String verifier) {
        String challenge = request.get("code_challenge");
        if (challenge == null) return true;
        if (verifier == null) return false;
        if ("plain".equals(request.get("code_challenge_method"))) return challenge.equals(verifier);
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII));
            return challenge.equals(Base64.getUrlEncoder().withoutPadding().encodeToString(hash));
        } catch (Exception e) {
            return false;
        }
    }

    private static String base64(String text) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> out = new HashMap<>();
        if (raw != null) for (String kv : raw.split("&")) if (!kv.isEmpty()) {
            String[] p = kv.split("=", 2);
            out.put(URLDecoder.decode(p[0], StandardCharsets.UTF_8), p.length > 1 ? URLDecoder.decode(p[1], StandardCharsets.UTF_8) : "");
        }
        return out;
    }
}

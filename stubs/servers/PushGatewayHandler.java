// Stand-in for the Juno push gateway (juno.apns.api.url, juno.fcm.api.url) that hands the
// program's pushes on to Apple's APNs and Google's FCM: it checks the licence the program logs in
// with, takes the notifications as the program's AbstractJunoRestClient sends them, answers with the
// results de.braretix.pushnotification.client.model.PushNotificationResults expects, and keeps what
// it was sent so that a run can read it back. Nothing is delivered to a device from here.

import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openpgp.PGPCompressedData;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPLiteralData;
import org.bouncycastle.openpgp.PGPObjectFactory;
import org.bouncycastle.openpgp.PGPOnePassSignature;
import org.bouncycastle.openpgp.PGPOnePassSignatureList;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyRingCollection;
import org.bouncycastle.openpgp.PGPSignatureList;
import org.bouncycastle.openpgp.PGPUtil;
import org.bouncycastle.openpgp.operator.jcajce.JcaKeyFingerprintCalculator;
import org.bouncycastle.openpgp.operator.jcajce.JcaPGPContentVerifierBuilderProvider;

/**
 * Relative to the mount path of one platform ("apns" or "fcm"):
 * <ul>
 * <li>POST /v1/login, the licence file as body: the licence must be signed by the maker's licence
 * key (license-public-key.b64, the key the program checks its licence with) and not expired; then
 * {"access_token", "token_type": "bearer", "expires_in"}, else 401 {"code": "LICENSE_INVALID" |
 * "LICENSE_EXPIRED", "message"}</li>
 * <li>POST /v1/notification with "Authorization: bearer &lt;token&gt;", a JSON array of
 * notifications: {"maxNotificationCountPerRequest", "notificationResults": {id: result}}; a token
 * of the wrong form gives INVALID_TOKEN, notifications past the maximum SKIPPED, the rest SUCCESS;
 * an unknown or expired access token 401</li>
 * <li>GET /v1/received: {"logins": [{"at", "result"}], "notifications": [{"at", "result",
 * "notification"}]}, what the gateway was sent</li>
 * </ul>
 */
final class PushGatewayHandler implements HttpHandler {

    /** How many notifications one request may carry; the program sizes its batches by it. */
    private static final int MAX_PER_REQUEST = 100;
    private static final long TOKEN_SECONDS = 3600;
    private static final Pattern APNS_TOKEN = Pattern.compile("(?:[0-9a-fA-F]{2}){32,}");
    private static final Pattern FCM_TOKEN = Pattern.compile("[A-Za-z0-9_:\\-]{20,}");

    private final String _platform;
    private final byte[] _licenceKey;
    private final Map<String, Instant> _accessTokens = new ConcurrentHashMap<>();
    private final List<Map<String, Object>> _logins = new ArrayList<>();
    private final List<Map<String, Object>> _notifications = new ArrayList<>();

    PushGatewayHandler(final String platform, final byte[] licenceKey) {
        _platform = platform;
        _licenceKey = licenceKey;
        java.security.Security.addProvider(new BouncyCastleProvider());
    }

    @Override
    public void handle(final HttpExchange exchange) throws IOException {
        try (exchange) {
            final String path = StandInHttp.path(exchange);
            try {
                if (StandInHttp.is(exchange, "POST") && path.equals("/v1/login")) {
                    login(exchange);
                } else if (StandInHttp.is(exchange, "POST") && path.equals("/v1/notification")) {
                    notifications(exchange);
                } else if (StandInHttp.is(exchange, "GET") && path.equals("/v1/received")) {
                    synchronized (this) {
                        StandInHttp.send(exchange, 200, Map.of("logins", _logins, "notifications", _notifications));
                    }
                } else {
                    StandInHttp.notServed(exchange);
                }
            } catch (final IllegalArgumentException e) {
                StandInHttp.send(exchange, 400, Map.of("message", String.valueOf(e.getMessage())));
            }
        }
    }

    private void login(final HttpExchange exchange) throws IOException {
        final byte[] licence = StandInHttp.body(exchange);
        String code;
        String message;
        try {
            final JsonNode content = StandInHttp.JSON.readTree(verifiedContent(licence));
            final String expiry = content.path("expiry").asText("");
            if (!expiry.isEmpty() && LocalDate.parse(expiry).isBefore(LocalDate.now())) {
                code = "LICENSE_EXPIRED";
                message = "the licence expired on " + expiry;
            } else {
                code = null;
                message = "licence for " + content.path("domains").asText();
            }
        } catch (final IOException | PGPException | RuntimeException e) {
            code = "LICENSE_INVALID";
            message = "the licence does not carry a valid signature of the licence key: " + e;
        }
        synchronized (this) {
            _logins.add(Map.of("at", Instant.now().toString(), "result", code == null ? "OK" : code, "message", message));
        }
        System.out.printf("push %s: login %s (%s)%n", _platform, code == null ? "OK" : code, message);
        if (code != null) {
            StandInHttp.send(exchange, 401, Map.of("code", code, "message", message));
            return;
        }
        final String accessToken = UUID.randomUUID().toString();
        _accessTokens.put(accessToken, Instant.now().plusSeconds(TOKEN_SECONDS));
        StandInHttp.send(exchange, 200, Map.of("access_token", accessToken, "token_type", "bearer", "expires_in", TOKEN_SECONDS));
    }

    /** The signed content of the licence, as the program's licence check reads it. */
    private byte[] verifiedContent(final byte[] licence) throws IOException, PGPException {
        final JcaKeyFingerprintCalculator fingerprints = new JcaKeyFingerprintCalculator();
        final InputStream decoded = PGPUtil.getDecoderStream(new ByteArrayInputStream(licence));
        final PGPObjectFactory outer = new PGPObjectFactory(decoded, fingerprints);
        final Object first = outer.nextObject();
        if (!(first instanceof PGPCompressedData compressed)) {
            throw new PGPException("not a signed licence");
        }
        final PGPObjectFactory inner = new PGPObjectFactory(compressed.getDataStream(), fingerprints);
        final PGPOnePassSignature onePass = ((PGPOnePassSignatureList) inner.nextObject()).get(0);
        final PGPLiteralData literal = (PGPLiteralData) inner.nextObject();
        final PGPPublicKey key = new PGPPublicKeyRingCollection(
            PGPUtil.getDecoderStream(new ByteArrayInputStream(_licenceKey)), fingerprints).getPublicKey(onePass.getKeyID());
        if (key == null) {
            throw new PGPException("signed by an unknown key");
        }
        onePass.init(new JcaPGPContentVerifierBuilderProvider().setProvider("BC"), key);
        final byte[] content = literal.getInputStream().readAllBytes();
        onePass.update(content);
        if (!onePass.verify(((PGPSignatureList) inner.nextObject()).get(0))) {
            throw new PGPException("the signature does not match");
        }
        return content;
    }

    private void notifications(final HttpExchange exchange) throws IOException {
        final String authorization = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
        final String accessToken = authorization.regionMatches(true, 0, "bearer ", 0, 7) ? authorization.substring(7).trim() : "";
        final Instant validUntil = _accessTokens.get(accessToken);
        if (validUntil == null || validUntil.isBefore(Instant.now())) {
            StandInHttp.send(exchange, 401, Map.of("message", "unknown or expired access token"));
            return;
        }
        final JsonNode sent = StandInHttp.json(exchange);
        if (!sent.isArray()) {
            throw new IllegalArgumentException("the body must be an array of notifications");
        }
        final Map<String, String> results = new LinkedHashMap<>();
        final Pattern tokenForm = _platform.equals("apns") ? APNS_TOKEN : FCM_TOKEN;
        int index = 0;
        for (final JsonNode notification : sent) {
            final String id = UUID.fromString(notification.path("id").asText()).toString();
            final String result = index++ >= MAX_PER_REQUEST ? "SKIPPED"
                : tokenForm.matcher(notification.path("token").asText("")).matches() ? "SUCCESS" : "INVALID_TOKEN";
            results.put(id, result);
            synchronized (this) {
                _notifications.add(Map.of("at", Instant.now().toString(), "result", result, "notification", notification));
            }
        }
        StandInHttp.send(exchange, 200, Map.of("maxNotificationCountPerRequest", MAX_PER_REQUEST, "notificationResults", results));
    }

    /** The maker's licence key, read from its base64 text. */
    static byte[] licenceKey(final java.nio.file.Path file) throws IOException {
        return Base64.getDecoder().decode(new String(java.nio.file.Files.readAllBytes(file), StandardCharsets.US_ASCII).trim());
    }
}

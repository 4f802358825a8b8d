// Stand-in for the maker's auth service (just-auth.internal.url), as the program's
// AuthInternalConnector calls it: the two-factor (TOTP, RFC 6238) devices of each profile, set up
// and confirmed by the caller whose login token the program passes on, and the sessions of each
// profile. The caller is read from the login token with the platform's token key pair, which the
// auth service shares with the program through ZooKeeper (/just/config/common/jwt).

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.jose4j.jwe.JsonWebEncryption;
import org.jose4j.jws.JsonWebSignature;
import org.jose4j.jwt.JwtClaims;

/**
 * Relative to the mount path:
 * <ul>
 * <li>GET /monitoring/health: 200; GET /monitoring/info: {"VERSION": the platform version}</li>
 * <li>GET /totp/setup (caller's login token): {"decryptedSecret": base32 secret, "qrCode": the
 * otpauth URI an authenticator app reads}; PUT /totp/setup/{code}: true and a new device when the
 * code is the current one of the pending secret (one step of 30 s either way), else false</li>
 * <li>GET /totp/{profileId}: [{"id", "createdAt"}]; DELETE /totp/{profileId}</li>
 * <li>GET /token/mobile|desktop/{profileId}/count, DELETE /token/mobile/{profileId},
 * DELETE /token/desktop/{profileId}?excludeCurrentSession=: the sessions the service issued to the
 * profile through its own login, which no app uses here (0; a deletion is recorded)</li>
 * <li>POST /migration/login-icons: recorded; GET /runs: the runs it did</li>
 * </ul>
 */
final class AuthHandler implements HttpHandler {

    private static final Pattern TOTP_CODE = Pattern.compile("/totp/setup/(\\d{6})");
    private static final Pattern TOTP = Pattern.compile("/totp/([^/]+)");
    private static final Pattern TOKENS = Pattern.compile("/token/(mobile|desktop)/([^/]+)(/count)?");
    private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";
    private static final int STEP_SECONDS = 30;

    private record Device(UUID id, Instant createdAt, byte[] secret) {
    }

    private final String _version;
    private final String _zookeeper;
    private final SecureRandom _random = new SecureRandom();
    private final Map<String, byte[]> _pendingSecrets = new ConcurrentHashMap<>();
    private final Map<String, List<Device>> _devices = new ConcurrentHashMap<>();
    private final StandInHttp.Runs _runs = new StandInHttp.Runs();
    private PrivateKey _privateKey;
    private PublicKey _publicKey;

    AuthHandler(final String version, final String zookeeper) {
        _version = version;
        _zookeeper = zookeeper;
    }

    @Override
    public void handle(final HttpExchange exchange) throws IOException {
        try (exchange) {
            final String path = StandInHttp.path(exchange);
            final Matcher code = TOTP_CODE.matcher(path);
            final Matcher totp = TOTP.matcher(path);
            final Matcher tokens = TOKENS.matcher(path);
            final boolean get = StandInHttp.is(exchange, "GET");
            final boolean delete = StandInHttp.is(exchange, "DELETE");
            try {
                if (get && path.equals("/monitoring/health")) {
                    StandInHttp.send(exchange, 200, Map.of("status", "UP"));
                } else if (get && path.equals("/monitoring/info")) {
                    StandInHttp.send(exchange, 200, Map.of("VERSION", _version));
                } else if (get && path.equals("/totp/setup")) {
                    final String profileId = caller(exchange);
                    final byte[] secret = new byte[20];
                    _random.nextBytes(secret);
                    _pendingSecrets.put(profileId, secret);
                    final String base32 = base32(secret);
                    StandInHttp.send(exchange, 200, Map.of("decryptedSecret", base32,
                        "qrCode", "otpauth://totp/" + profileId.replace(",", "%2C") + "?secret=" + base32 + "&period=" + STEP_SECONDS));
                } else if (StandInHttp.is(exchange, "PUT") && code.matches()) {
                    final String profileId = caller(exchange);
                    final byte[] secret = _pendingSecrets.get(profileId);
                    final boolean valid = secret != null && matches(secret, Integer.parseInt(code.group(1)));
                    if (valid) {
                        _pendingSecrets.remove(profileId);
                        _devices.computeIfAbsent(profileId, key -> new ArrayList<>()).add(new Device(UUID.randomUUID(), Instant.now(), secret));
                    }
                    StandInHttp.send(exchange, 200, valid);
                } else if (get && totp.matches()) {
                    StandInHttp.send(exchange, 200, _devices.getOrDefault(totp.group(1), List.of()).stream()
                        .map(device -> Map.of("id", device.id().toString(), "createdAt", device.createdAt().toString())).toList());
                } else if (delete && totp.matches()) {
                    _devices.remove(totp.group(1));
                    StandInHttp.sendEmpty(exchange, 204);
                } else if (get && tokens.matches() && tokens.group(3) != null) {
                    // The sessions of the apps are issued by the auth service's own login, which no
                    // app uses here; the program's logins are its own tokens.
                    StandInHttp.send(exchange, 200, 0);
                } else if (delete && tokens.matches() && tokens.group(3) == null) {
                    _runs.record("delete " + tokens.group(1) + " tokens", Map.of("profileId", tokens.group(2),
                        "excludeCurrentSession", StandInHttp.query(exchange).getOrDefault("excludeCurrentSession", "false")));
                    StandInHttp.sendEmpty(exchange, 204);
                } else if (StandInHttp.is(exchange, "POST") && path.equals("/migration/login-icons")) {
                    StandInHttp.send(exchange, 200, _runs.record("migrateLoginIcons", Map.of()));
                } else if (get && path.equals("/runs")) {
                    StandInHttp.send(exchange, 200, _runs.all());
                } else {
                    StandInHttp.notServed(exchange);
                }
            } catch (final SecurityException e) {
                StandInHttp.send(exchange, 401, Map.of("message", String.valueOf(e.getMessage())));
            } catch (final IllegalArgumentException e) {
                StandInHttp.send(exchange, 400, Map.of("message", String.valueOf(e.getMessage())));
            }
        }
    }

    /** The profile id ("PROFILE,&lt;n&gt;") that the caller's login token names. */
    private String caller(final HttpExchange exchange) {
        final String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization == null || !authorization.regionMatches(true, 0, "Bearer ", 0, 7)) {
            throw new SecurityException("no login token");
        }
        try {
            loadKeys();
            final JsonWebEncryption jwe = new JsonWebEncryption();
            jwe.setCompactSerialization(authorization.substring(7).trim());
            jwe.setKey(_privateKey);
            final JsonWebSignature jws = new JsonWebSignature();
            jws.setCompactSerialization(jwe.getPayload());
            jws.setKey(_publicKey);
            if (!jws.verifySignature()) {
                throw new SecurityException("the login token's signature does not match");
            }
            final JwtClaims claims = JwtClaims.parse(jws.getPayload());
            if (claims.getExpirationTime() != null && claims.getExpirationTime().getValueInMillis() < System.currentTimeMillis()) {
                throw new SecurityException("the login token expired");
            }
            return claims.getSubject();
        } catch (final org.jose4j.lang.JoseException | org.jose4j.jwt.consumer.InvalidJwtException
                       | org.jose4j.jwt.MalformedClaimException | GeneralSecurityException | IOException e) {
            throw new SecurityException("unreadable login token: " + e.getMessage());
        }
    }

    private synchronized void loadKeys() throws GeneralSecurityException, IOException {
        if (_privateKey == null) {
            _privateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(zookeeperKey("privateKey")));
            _publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(zookeeperKey("publicKey")));
        }
    }

    /** A key of /just/config/common/jwt, read with ZooKeeper's command line client. */
    private byte[] zookeeperKey(final String name) throws IOException {
        final Process process = new ProcessBuilder("/usr/share/zookeeper/bin/zkCli.sh", "-server", _zookeeper,
            "get", "/just/config/common/jwt/" + name).redirectErrorStream(true).start();
        final String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.US_ASCII);
        for (final String line : output.split("\n")) {
            if (line.trim().matches("[A-Za-z0-9+/=]{100,}")) {
                return Base64.getDecoder().decode(line.trim());
            }
        }
        throw new IOException("no key " + name + " in ZooKeeper at " + _zookeeper);
    }

    private static boolean matches(final byte[] secret, final int code) {
        final long step = Instant.now().getEpochSecond() / STEP_SECONDS;
        for (long candidate = step - 1; candidate <= step + 1; candidate++) {
            if (code(secret, candidate) == code) {
                return true;
            }
        }
        return false;
    }

    /** RFC 4226: HMAC-SHA1 of the counter, dynamically truncated to six digits. */
    private static int code(final byte[] secret, final long counter) {
        try {
            final Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret, "HmacSHA1"));
            final byte[] hash = mac.doFinal(ByteBuffer.allocate(8).putLong(counter).array());
            final int offset = hash[hash.length - 1] & 0x0f;
            return (ByteBuffer.wrap(hash, offset, 4).getInt() & 0x7fffffff) % 1_000_000;
        } catch (final GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String base32(final byte[] data) {
        final StringBuilder result = new StringBuilder();
        int buffer = 0;
        int bits = 0;
        for (final byte b : data) {
            buffer = buffer << 8 | b & 0xff;
            bits += 8;
            while (bits >= 5) {
                result.append(ALPHABET.charAt(buffer >> bits - 5 & 31));
                bits -= 5;
            }
        }
        if (bits > 0) {
            result.append(ALPHABET.charAt(buffer << 5 - bits & 31));
        }
        return result.toString();
    }
}

// Stand-in for the Holmes analytics host (holmes.url), from which the program's UpgradeController
// fetches analytics.js to give it a version in the mobile wrapper's manifest, and for the host of
// that manifest (wrapper.manifestLocation), which this setup puts beside it: the manifest lists
// the wrapper app's files, each with the hash of its content as version.

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

/**
 * Relative to the mount path, GET and HEAD (the program's resource loader asks whether the
 * manifest exists first):
 * <ul>
 * <li>/analytics.js: the script in {@code analytics.js} of the Holmes folder</li>
 * <li>/manifest.json: {"files": {name: {"filename": name, "version": SHA-256 of the content}},
 * "load": [the .js and .css files], "root": "./"}, the names being the paths of the files under
 * the app folder, read on each request</li>
 * </ul>
 */
final class HolmesHandler implements HttpHandler {

    private static final ObjectMapper JSON = new ObjectMapper();

    private final Path _holmes;

    private final Path _appFiles;

    HolmesHandler(final Path holmes, final Path appFiles) {
        _holmes = holmes;
        _appFiles = appFiles;
    }

    @Override
    public void handle(final HttpExchange exchange) throws IOException {
        try (exchange) {
            final String path = exchange.getRequestURI().getPath().substring(exchange.getHttpContext().getPath().length());
            final byte[] body;
            final String type;
            if ("/analytics.js".equals(path)) {
                body = Files.readAllBytes(_holmes.resolve("analytics.js"));
                type = "application/javascript; charset=UTF-8";
            } else if ("/manifest.json".equals(path)) {
                body = JSON.writeValueAsBytes(manifest());
                type = "application/json";
            } else {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", type);
            if ("HEAD".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(200, -1);
            } else if ("GET".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            } else {
                exchange.sendResponseHeaders(405, -1);
            }
        }
    }

    private Map<String, Object> manifest() throws IOException {
        final Map<String, Object> files = new LinkedHashMap<>();
        final List<String> names;
        try (Stream<Path> walk = Files.walk(_appFiles)) {
            names = walk.filter(Files::isRegularFile).map(file -> _appFiles.relativize(file).toString().replace('\\', '/'))
                .sorted().toList();
        }
        for (final String name : names) {
            files.put(name, Map.of("filename", name, "version", sha256(Files.readAllBytes(_appFiles.resolve(name)))));
        }
        return Map.of("files", files,
            "load", names.stream().filter(name -> name.endsWith(".js") || name.endsWith(".css")).toList(),
            "root", "./");
    }

    private static String sha256(final byte[] content) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(content));
        } catch (final NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

// Stand-in for the maker's storage server (storageserver.url, imageServerUrl): keeps the files the
// program's StorageServerHelperImpl sends in a folder on disk and serves them back by the URL the
// program builds (imageServerUrl + "images/<size>/<type>/<file>").

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Map;

/**
 * Relative to the mount path:
 * <ul>
 * <li>POST /fileManagementServices, multipart form: action "saveFile" with basePath and the file
 * part fileStream (stored as basePath/its filename); "deleteFile" with basePath and filename
 * (removed); "trashFile" (moved under .trash/). The answer is the text "ok", else the error.</li>
 * <li>GET or HEAD /{path}: the stored file, 404 when there is none</li>
 * <li>GET /internal/monitoring/health: 200 while the folder can be written, else 503</li>
 * </ul>
 */
final class StorageHandler implements HttpHandler {

    private static final String OK = "ok";
    private static final String TRASH = ".trash";

    private final Path _root;

    StorageHandler(final Path root) throws IOException {
        _root = Files.createDirectories(root).toRealPath();
    }

    @Override
    public void handle(final HttpExchange exchange) throws IOException {
        try (exchange) {
            final String path = StandInHttp.path(exchange);
            try {
                if (StandInHttp.is(exchange, "POST") && path.equals("/fileManagementServices")) {
                    StandInHttp.sendText(exchange, 200, fileAction(StandInHttp.multipart(exchange)));
                } else if (StandInHttp.is(exchange, "GET") && path.equals("/internal/monitoring/health")) {
                    final boolean up = Files.isDirectory(_root) && Files.isWritable(_root);
                    StandInHttp.send(exchange, up ? 200 : 503, Map.of("status", up ? "UP" : "DOWN", "folder", _root.toString()));
                } else if ((StandInHttp.is(exchange, "GET") || StandInHttp.is(exchange, "HEAD")) && !path.startsWith("/" + TRASH)) {
                    final Path file = resolve(path.substring(1));
                    if (Files.isRegularFile(file)) {
                        StandInHttp.sendBytes(exchange, 200, StandInHttp.contentTypeOf(file.getFileName().toString()),
                            Files.readAllBytes(file));
                    } else {
                        StandInHttp.sendText(exchange, 404, "no file " + path);
                    }
                } else {
                    StandInHttp.notServed(exchange);
                }
            } catch (final IllegalArgumentException e) {
                StandInHttp.sendText(exchange, 400, String.valueOf(e.getMessage()));
            }
        }
    }

    private String fileAction(final Map<String, StandInHttp.Part> form) throws IOException {
        final String action = text(form, "action");
        final String basePath = text(form, "basePath");
        switch (action) {
            case "saveFile" -> {
                final StandInHttp.Part file = form.get("fileStream");
                if (file == null || file.filename() == null || file.filename().isBlank()) {
                    return "no fileStream part with a filename";
                }
                final Path target = resolve(basePath + "/" + file.filename());
                Files.createDirectories(target.getParent());
                Files.write(target, file.data());
                return OK;
            }
            case "deleteFile" -> {
                // A file that is not there counts as deleted: the image delete asks for every size.
                Files.deleteIfExists(resolve(basePath + "/" + text(form, "filename")));
                return OK;
            }
            case "trashFile" -> {
                final String relative = basePath + "/" + text(form, "filename");
                final Path file = resolve(relative);
                if (Files.exists(file)) {
                    final Path target = resolve(TRASH + "/" + relative);
                    Files.createDirectories(target.getParent());
                    Files.move(file, target, StandardCopyOption.REPLACE_EXISTING);
                }
                return OK;
            }
            default -> {
                return "unknown action " + action;
            }
        }
    }

    private static String text(final Map<String, StandInHttp.Part> form, final String name) {
        final StandInHttp.Part part = form.get(name);
        if (part == null) {
            throw new IllegalArgumentException("no form field " + name);
        }
        return part.text();
    }

    /** The file under the folder; a path that leads out of it is refused. */
    private Path resolve(final String relative) {
        final Path file = _root.resolve(relative.replaceAll("^/+", "")).normalize();
        if (!file.startsWith(_root)) {
            throw new IllegalArgumentException("path outside the storage folder: " + relative);
        }
        return file;
    }
}

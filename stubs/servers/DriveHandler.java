// Stand-in for the maker's drive service (just-drive.internalApi.url, just-drive.internalApi.host.url):
// keeps the files the program uploads (DriveInternalApiConnectorImpl, DriveChatAttachmentRepositoryImpl,
// DriveDocumentAttachmentCreator) as documents with versions, their content in a folder on disk,
// serves them for download, and publishes its documents and their changes on the topics the program
// reads: just.drive.documents (key "<document id>;PUBLIC", value {"itemId", "name", "changeDate",
// "fileSize", "mimeType"}, a tombstone when deleted) and just.drive.changes ({"itemId": the item the
// document belongs to, "version", "executedBy", "changeDate", "triggers": [{"documentId", "type":
// "NEW_FILE" | "FILE_CHANGED", "ownerId", "version", "name"}], "purpose"}). As the drive service does, it
// indexes each document into the program's Solr core "common" (SOLR.readCommonUrl, SOLR.writeCommonUrl).

import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Relative to the mount path:
 * <ul>
 * <li>GET /status, /monitoring/health: 200; GET /monitoring/info: {"VERSION": the platform version,
 * "documents": count}</li>
 * <li>POST /tmp/upload, multipart "files": [{"id", "name", "size"}] of the new temporary files</li>
 * <li>POST /tmp/move {"tempFileIds": [...], "targetItemId", "ownerId"?}: each temporary file
 * becomes a document of the item; {tempFileId: upload result}</li>
 * <li>POST /item/{itemId}, /item/{itemId}/upload, multipart ownerId, file: a new document of the
 * item; POST /item/{itemId}/replace (purpose optional): a new version of the item's document, or
 * its first one. Answer: {"id", "name", "ownerId", "lastModified", "versionId", "version", "size",
 * "extension", "mimeType"}</li>
 * <li>POST /migrateStorageServerFile, form storageServerPath, itemId: the file is fetched from the
 * storage server (storageserver.url) into a new document; [document id]</li>
 * <li>GET /file/{id}/download, /fileversion/{versionId}/download: the content</li>
 * <li>POST /file/{id}/rollback: drops the newest version (the document with it if it was the only
 * one); DELETE /file/{id}/delete[?deletingUser=]: deletes the document</li>
 * <li>POST /publishDocuments, /publishChanges, /publishDrivePermissions, /reindex,
 * /reindexMetadata, /runDriveHistoryCompactionJob: see the methods below</li>
 * </ul>
 * Each stored document is indexed in the core "common" by a partial update, so that the program's
 * own fields of it (subscribers, parents) and these merge in whichever order they arrive: id
 * "DRIVE_DOCUMENT,&lt;id&gt;", type, name, modify_date, drive_document_type FILE, drive_mime_type,
 * drive_file_size, direct_parent_ids (the item the document was attached in: the move's
 * parentItemId, else its item) and the visibilities of that parent's own index entry (awaited for
 * up to half a minute). A deleted document leaves the index; /reindex indexes every document again.
 */
final class DriveHandler implements HttpHandler {

    static final String DOCUMENTS = "just.drive.documents";
    static final String CHANGES = "just.drive.changes";
    static final String PERMISSION_ITEMS = "permission.items";

    private static final Pattern ITEM = Pattern.compile("/item/([^/]+)(/upload|/replace)?");
    private static final Pattern FILE = Pattern.compile("/file/([^/]+)/(download|rollback|delete)");
    private static final Pattern VERSION = Pattern.compile("/fileversion/([^/]+)/download");

    private record Version(String versionId, int number, String ownerId, Instant lastModified, long size, String mimeType,
                           String purpose) {
    }

    private record Document(String id, String itemId, String parentId, String name, List<Version> versions) {
        Version newest() {
            return versions.getLast();
        }
    }

    private record TempFile(String name, String mimeType, Path content) {
    }

    private final Path _folder;
    private final StandInKafka _kafka;
    private final String _version;
    private final String _storageServerUrl;
    private final String _solrReadUrl;
    private final String _solrWriteUrl;
    private final HttpClient _http = HttpClient.newHttpClient();
    private final Map<String, Document> _documents = new LinkedHashMap<>();
    private final Map<String, TempFile> _tempFiles = new LinkedHashMap<>();

    DriveHandler(final Path folder, final StandInKafka kafka, final String version, final String storageServerUrl,
            final String solrReadUrl, final String solrWriteUrl) throws IOException {
        _folder = Files.createDirectories(folder);
        _kafka = kafka;
        _version = version;
        _storageServerUrl = storageServerUrl;
        _solrReadUrl = solrReadUrl;
        _solrWriteUrl = solrWriteUrl;
    }

    @Override
    public void handle(final HttpExchange exchange) throws IOException {
        try (exchange) {
            final String path = StandInHttp.path(exchange);
            final Matcher item = ITEM.matcher(path);
            final Matcher file = FILE.matcher(path);
            final Matcher version = VERSION.matcher(path);
            final boolean get = StandInHttp.is(exchange, "GET");
            final boolean post = StandInHttp.is(exchange, "POST");
            try {
                if (get && (path.equals("/status") || path.equals("/monitoring/health"))) {
                    StandInHttp.send(exchange, 200, Map.of("status", "UP"));
                } else if (get && path.equals("/monitoring/info")) {
                    synchronized (this) {
                        StandInHttp.send(exchange, 200, Map.of("VERSION", _version, "documents", _documents.size()));
                    }
                } else if (post && path.equals("/tmp/upload")) {
                    StandInHttp.send(exchange, 200, uploadTemp(StandInHttp.multipart(exchange).get("files")));
                } else if (post && path.equals("/tmp/move")) {
                    StandInHttp.send(exchange, 200, moveTemp(StandInHttp.json(exchange)));
                } else if (post && item.matches()) {
                    final Map<String, StandInHttp.Part> form = StandInHttp.multipart(exchange);
                    StandInHttp.send(exchange, 200, upload(item.group(1), form, "/replace".equals(item.group(2))));
                } else if (post && path.equals("/migrateStorageServerFile")) {
                    final Map<String, String> form = StandInHttp.decodeForm(new String(StandInHttp.body(exchange),
                        java.nio.charset.StandardCharsets.UTF_8));
                    StandInHttp.send(exchange, 200, List.of(migrateStorageServerFile(form.get("storageServerPath"), form.get("itemId"))));
                } else if (get && file.matches() && file.group(2).equals("download")) {
                    download(exchange, document(file.group(1)).newest());
                } else if (get && version.matches()) {
                    download(exchange, version(version.group(1)));
                } else if (post && file.matches() && file.group(2).equals("rollback")) {
                    rollback(file.group(1));
                    StandInHttp.sendEmpty(exchange, 200);
                } else if (StandInHttp.is(exchange, "DELETE") && file.matches() && file.group(2).equals("delete")) {
                    delete(file.group(1));
                    StandInHttp.sendEmpty(exchange, 200);
                } else if (post && path.equals("/publishDocuments")) {
                    StandInHttp.send(exchange, 200, Map.of("published", publishDocuments()));
                } else if (post && path.equals("/publishChanges")) {
                    StandInHttp.send(exchange, 200, Map.of("published", publishChanges()));
                } else if (post && path.equals("/reindex")) {
                    StandInHttp.send(exchange, 200, Map.of("published", reindex()));
                } else if (post && path.equals("/reindexMetadata")) {
                    StandInHttp.send(exchange, 200, Map.of("published", publishDocuments()));
                } else if (post && path.equals("/publishDrivePermissions")) {
                    StandInHttp.send(exchange, 200, Map.of("published", publishPermissions()));
                } else if (post && path.equals("/runDriveHistoryCompactionJob")) {
                    StandInHttp.send(exchange, 200, Map.of("removedVersions", compactHistory()));
                } else {
                    StandInHttp.notServed(exchange);
                }
            } catch (final IllegalArgumentException e) {
                StandInHttp.send(exchange, 400, Map.of("message", String.valueOf(e.getMessage())));
            } catch (final java.util.NoSuchElementException e) {
                StandInHttp.send(exchange, 404, Map.of("message", String.valueOf(e.getMessage())));
            }
        }
    }

    private synchronized List<Map<String, Object>> uploadTemp(final StandInHttp.Part part) throws IOException {
        if (part == null || part.filename() == null) {
            throw new IllegalArgumentException("no file part \"files\"");
        }
        final String id = UUID.randomUUID().toString();
        final Path content = _folder.resolve("tmp-" + id);
        Files.write(content, part.data());
        // a part sent as mere bytes gets the type its name tells, as drive detects it
        final String mimeType = part.contentType() == null || part.contentType().equals("application/octet-stream")
            ? StandInHttp.contentTypeOf(part.filename()) : part.contentType();
        _tempFiles.put(id, new TempFile(part.filename(), mimeType, content));
        return List.of(Map.of("id", id, "name", part.filename(), "size", part.data().length));
    }

    private synchronized Map<String, Object> moveTemp(final JsonNode request) throws IOException {
        final String itemId = request.path("targetItemId").asText();
        if (itemId.isBlank()) {
            throw new IllegalArgumentException("no targetItemId");
        }
        final String ownerId = request.path("ownerId").asText("0");
        final Map<String, Object> result = new LinkedHashMap<>();
        for (final JsonNode tempFileId : request.path("tempFileIds")) {
            final TempFile temp = _tempFiles.remove(tempFileId.asText());
            if (temp == null) {
                throw new java.util.NoSuchElementException("no temporary file " + tempFileId.asText());
            }
            final Document document = newDocument(itemId, request.path("parentItemId").asText(itemId), temp.name());
            addVersion(document, ownerId, temp.mimeType(), Files.readAllBytes(temp.content()), null);
            Files.delete(temp.content());
            result.put(tempFileId.asText(), view(document));
        }
        return result;
    }

    private synchronized Map<String, Object> upload(final String itemId, final Map<String, StandInHttp.Part> form,
            final boolean replace) throws IOException {
        final StandInHttp.Part file = form.get("file");
        if (file == null || file.filename() == null) {
            throw new IllegalArgumentException("no file part \"file\"");
        }
        final StandInHttp.Part owner = form.get("ownerId");
        final StandInHttp.Part purpose = form.get("purpose");
        Document document = replace
            ? _documents.values().stream().filter(existing -> existing.itemId().equals(itemId)).reduce((a, b) -> b).orElse(null)
            : null;
        if (document == null) {
            document = newDocument(itemId, itemId, file.filename());
        }
        addVersion(document, owner != null ? owner.text() : "0", file.contentType(), file.data(),
            purpose != null ? purpose.text() : null);
        return view(document);
    }

    private synchronized String migrateStorageServerFile(final String storageServerPath, final String itemId) throws IOException {
        if (storageServerPath == null || itemId == null) {
            throw new IllegalArgumentException("storageServerPath and itemId are required");
        }
        final URI url = URI.create(_storageServerUrl).resolve(storageServerPath.replaceAll("^/+", ""));
        final HttpResponse<byte[]> response;
        try {
            response = _http.send(HttpRequest.newBuilder(url).build(), HttpResponse.BodyHandlers.ofByteArray());
        } catch (final InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(e);
        }
        if (response.statusCode() != 200) {
            throw new java.util.NoSuchElementException("the storage server has no " + url + " (" + response.statusCode() + ")");
        }
        final String name = storageServerPath.substring(storageServerPath.lastIndexOf('/') + 1);
        final Document document = newDocument(itemId, itemId, name);
        addVersion(document, "0", StandInHttp.contentTypeOf(name), response.body(), "DOCUMENT_TO_DRIVE_MIGRATION");
        return document.id();
    }

    private Document newDocument(final String itemId, final String parentId, final String name) {
        final Document document = new Document(UUID.randomUUID().toString(), itemId, parentId, name, new ArrayList<>());
        _documents.put(document.id(), document);
        return document;
    }

    private void addVersion(final Document document, final String ownerId, final String mimeType, final byte[] content,
            final String purpose) throws IOException {
        final Version version = new Version(UUID.randomUUID().toString(), document.versions().size() + 1, ownerId, Instant.now(),
            content.length, mimeType, purpose);
        Files.write(_folder.resolve(version.versionId()), content);
        document.versions().add(version);
        publishChange(document, version);
        publishDocument(document);
        index(document);
    }

    private synchronized Document document(final String id) {
        final Document document = _documents.get(id.replace("DRIVE_DOCUMENT,", ""));
        if (document == null) {
            throw new java.util.NoSuchElementException("no document " + id);
        }
        return document;
    }

    private synchronized Version version(final String versionId) {
        return _documents.values().stream().flatMap(document -> document.versions().stream())
            .filter(version -> version.versionId().equals(versionId)).findFirst()
            .orElseThrow(() -> new java.util.NoSuchElementException("no version " + versionId));
    }

    private void download(final HttpExchange exchange, final Version version) throws IOException {
        StandInHttp.sendBytes(exchange, 200, version.mimeType(), Files.readAllBytes(_folder.resolve(version.versionId())));
    }

    private synchronized void rollback(final String id) throws IOException {
        final Document document = document(id);
        final Version newest = document.versions().removeLast();
        Files.deleteIfExists(_folder.resolve(newest.versionId()));
        if (document.versions().isEmpty()) {
            _documents.remove(document.id());
            _kafka.send(DOCUMENTS, document.id() + ";PUBLIC", null);
            solr(_solrWriteUrl + "/update", Map.of("delete", Map.of("id", "DRIVE_DOCUMENT," + document.id())));
        } else {
            publishDocument(document);
            index(document);
        }
    }

    private synchronized void delete(final String id) throws IOException {
        final Document document = document(id);
        _documents.remove(document.id());
        for (final Version version : document.versions()) {
            Files.deleteIfExists(_folder.resolve(version.versionId()));
        }
        _kafka.send(DOCUMENTS, document.id() + ";PUBLIC", null);
        solr(_solrWriteUrl + "/update", Map.of("delete", Map.of("id", "DRIVE_DOCUMENT," + document.id())));
    }

    /**
     * Indexes the document once its parent has an index entry, on a thread of its own; the update
     * is sent under the handler's lock only while the document is still stored, so a delete wins.
     */
    private void index(final Document document) {
        Thread.ofVirtual().start(() -> {
            try {
                final String get = _solrReadUrl + "/get?id=" + java.net.URLEncoder.encode(document.parentId(),
                    java.nio.charset.StandardCharsets.UTF_8);
                JsonNode parent = solr(get, null).path("doc");
                for (int i = 0; i < 30 && !parent.isObject(); i++) {
                    Thread.sleep(1000);
                    parent = solr(get, null).path("doc");
                }
                synchronized (this) {
                    if (_documents.get(document.id()) != document) {
                        return;
                    }
                    final Version newest = document.newest();
                    final Map<String, Object> fields = new LinkedHashMap<>(Map.of("type", "DRIVE_DOCUMENT", "name", document.name(),
                        "modify_date", newest.lastModified().toString(), "drive_document_type", "FILE", "drive_mime_type",
                        java.util.Objects.requireNonNullElse(newest.mimeType(), StandInHttp.contentTypeOf(document.name())),
                        "drive_file_size", newest.size(), "direct_parent_ids", List.of(document.parentId())));
                    for (final String field : List.of("visible_for_roles", "visible_for_persons", "visibility_included_item_dependant_roles")) {
                        fields.put(field, parent.path(field));
                    }
                    final Map<String, Object> update = new LinkedHashMap<>(Map.of("id", "DRIVE_DOCUMENT," + document.id()));
                    fields.forEach((field, value) -> update.put(field, Map.of("set", value)));
                    solr(_solrWriteUrl + "/update", List.of(update));
                }
            } catch (final IOException | RuntimeException | InterruptedException e) {
                System.err.println("drive: document " + document.id() + " not indexed: " + e);
            }
        });
    }

    /** A GET of Solr (no body) or a JSON POST to it; its JSON answer. */
    private JsonNode solr(final String url, final Object body) throws IOException {
        final HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url)).header("Content-Type", "application/json");
        final HttpResponse<String> response;
        try {
            response = _http.send(body == null ? request.build()
                : request.POST(HttpRequest.BodyPublishers.ofString(StandInHttp.JSON.writeValueAsString(body))).build(),
                HttpResponse.BodyHandlers.ofString());
        } catch (final InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(e);
        }
        if (response.statusCode() != 200) {
            throw new IOException("Solr answered " + response.statusCode() + " to " + url + ": " + response.body());
        }
        return StandInHttp.JSON.readTree(response.body());
    }

    private Map<String, Object> view(final Document document) {
        final Version newest = document.newest();
        final Map<String, Object> view = new LinkedHashMap<>();
        view.put("id", document.id());
        view.put("name", document.name());
        view.put("ownerId", newest.ownerId());
        view.put("lastModified", newest.lastModified().toString());
        view.put("versionId", newest.versionId());
        view.put("version", String.valueOf(newest.number()));
        view.put("size", newest.size());
        final int dot = document.name().lastIndexOf('.');
        view.put("extension", dot < 0 ? "" : document.name().substring(dot + 1));
        view.put("mimeType", newest.mimeType());
        return view;
    }

    private void publishDocument(final Document document) throws IOException {
        final Version newest = document.newest();
        _kafka.send(DOCUMENTS, document.id() + ";PUBLIC", StandInHttp.JSON.writeValueAsString(Map.of("itemId", document.itemId(),
            "name", document.name(), "changeDate", newest.lastModified().toString(), "fileSize", newest.size(),
            "mimeType", newest.mimeType())));
    }

    private void publishChange(final Document document, final Version version) throws IOException {
        final Map<String, Object> change = new LinkedHashMap<>();
        change.put("itemId", document.itemId());
        change.put("version", version.number());
        change.put("executedBy", version.ownerId());
        change.put("changeDate", version.lastModified().toString());
        change.put("triggers", List.of(Map.of("documentId", document.id(), "type", version.number() == 1 ? "NEW_FILE" : "FILE_CHANGED",
            "ownerId", version.ownerId(), "version", version.number(), "name", document.name())));
        if (version.purpose() != null) {
            change.put("purpose", version.purpose());
        }
        _kafka.send(CHANGES, UUID.randomUUID().toString(), StandInHttp.JSON.writeValueAsString(change));
    }

    private synchronized int publishDocuments() throws IOException {
        for (final Document document : _documents.values()) {
            publishDocument(document);
        }
        return _documents.size();
    }

    private synchronized int publishChanges() throws IOException {
        int count = 0;
        for (final Document document : _documents.values()) {
            for (final Version version : document.versions()) {
                publishChange(document, version);
                count++;
            }
        }
        return count;
    }

    /** Indexes every document again and publishes its changes again. */
    private synchronized int reindex() throws IOException {
        _documents.values().forEach(this::index);
        return publishChanges();
    }

    /** Each document becomes a permission item below the item it belongs to. */
    private synchronized int publishPermissions() throws IOException {
        for (final Document document : _documents.values()) {
            _kafka.send(PERMISSION_ITEMS, "DRIVE_DOCUMENT," + document.id(), StandInHttp.JSON.writeValueAsString(
                Map.of("id", "DRIVE_DOCUMENT," + document.id(), "parentId", document.itemId(), "markers", List.of())));
        }
        return _documents.size();
    }

    /** Keeps the newest version of each document and removes the older ones. */
    private synchronized int compactHistory() throws IOException {
        int removed = 0;
        for (final Document document : _documents.values()) {
            while (document.versions().size() > 1) {
                Files.deleteIfExists(_folder.resolve(document.versions().removeFirst().versionId()));
                removed++;
            }
        }
        return removed;
    }
}

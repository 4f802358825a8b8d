// Stand-ins for the maker's internal HTTP services that the program calls at http://localhost:8091/...
// (etc/toro.properties): one JDK HTTP server, each service's handler mounted under the path of its
// URL. Run with the JDK's source launcher: java -cp <kafka-clients, jackson-databind> StandIns.java
// [toro.properties]. The permission service, the storage server, the push gateway and the maker's
// other internal services (people, drive, chat, news, wiki, admin, auth, authentication monitoring,
// ai, import, search, search learn-to-rank, notification, chat bot).

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.concurrent.Executors;

public final class StandIns {

    /** The port of the services' URLs (8091 in toro.properties). */
    private static int PORT;

    public static void main(final String[] args) throws IOException {
        final Properties properties = new Properties();
        try (Reader reader = Files.newBufferedReader(
                Path.of(args.length > 0 ? args[0] : "src/main/resources/etc/toro.properties"))) {
            properties.load(reader);
        }
        PORT = URI.create(required(properties, "just-permission.api.url")).getPort();
        final HttpServer server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
        server.setExecutor(Executors.newVirtualThreadPerTaskExecutor());

        final PermissionModel permissionModel = new PermissionModel();
        PermissionFeed.loadConfigs(permissionModel, Path.of("stubs/servers/permission-configs.json"));
        final PermissionFeed permissionFeed = new PermissionFeed(required(properties, "kafka.bootstrapServers"), permissionModel);
        Thread.ofPlatform().name("permission-feed").start(permissionFeed);
        server.createContext(mountPath(properties, "just-permission.api.url"), new PermissionHandler(permissionModel, permissionFeed));
        server.createContext(mountPath(properties, "just.deepl.api-uri.pro", "just.deepl.api-uri.free"), new DeepLHandler());
        server.createContext(mountPath(properties, "holmes.url"), new HolmesHandler(Path.of("stubs/servers/holmes"), Path.of("stubs/servers/wrapper-app")));
        properties.setProperty("just-thumbor.url", "http://" + required(properties, "just-thumbor.host") + ":" + required(properties, "just-thumbor.port") + "/");
        server.createContext(mountPath(properties, "just-thumbor.url"), new ThumborHandler());
        server.createContext(mountPath(properties, "storageserver.url", "imageServerUrl"),
            new StorageHandler(Path.of(System.getProperty("java.io.tmpdir"), "toro-storage")));
        final byte[] licenceKey = PushGatewayHandler.licenceKey(Path.of("stubs/servers/license-public-key.b64"));
        server.createContext(mountPath(properties, "juno.apns.api.url"), new PushGatewayHandler("apns", licenceKey));
        server.createContext(mountPath(properties, "juno.fcm.api.url"), new PushGatewayHandler("fcm", licenceKey));

        // The maker's internal services; those whose state comes from the program's topics read them.
        final StandInKafka kafka = new StandInKafka(required(properties, "kafka.bootstrapServers"));
        final String version = required(properties, "justconnect.version");
        server.createContext(mountPath(properties, "just-people.internalApi.url", "just-people.api.url"),
            new PeopleHandler(kafka, version, StandInHttp.JSON.readTree(Path.of("stubs/servers/people-config.json").toFile())));
        server.createContext(mountPath(properties, "just-drive.internalApi.url", "just-drive.internalApi.host.url"),
            new DriveHandler(Path.of(System.getProperty("java.io.tmpdir"), "toro-drive"), kafka, version,
                required(properties, "storageserver.url"), required(properties, "SOLR.readCommonUrl"),
                required(properties, "SOLR.writeCommonUrl")));
        server.createContext(mountPath(properties, "just-chat-service.internalApi.url"), new ChatHandler(kafka, version));
        server.createContext(mountPath(properties, "just-news.internal.url"), new NewsHandler(kafka, version));
        server.createContext(mountPath(properties, "just-wiki.internalApi.url"), new WikiHandler(kafka, version));
        server.createContext(mountPath(properties, "just-admin.internal.url"),
            new AdminHandler(kafka, version, required(properties, "just-drive.internalApi.host.url")));
        server.createContext(mountPath(properties, "just-auth.internal.url"),
            new AuthHandler(version, required(properties, "zookeeper.connectString")));
        server.createContext(mountPath(properties, "just-authentication.monitoring.url"), new AuthenticationHandler());
        server.createContext(mountPath(properties, "just-ai.internalApi.url"), new AiHandler(kafka));
        server.createContext(mountPath(properties, "just-import.internalApi.url"), new ImportHandler(kafka));
        server.createContext(mountPath(properties, "just.search.service.baseUrl"), new SearchHandler(kafka, version));
        server.createContext(mountPath(properties, "just-search-ltr.internal.url"), new SearchLtrHandler(kafka));
        server.createContext(mountPath(properties, "just-notification.internalApi.url"), new NotificationHandler(kafka));
        server.createContext(mountPath(properties, "justchatbot.api.url"), new ChatbotHandler());

        server.start();
        System.out.println("stand-ins: listening on http://localhost:" + PORT);
    }

    /** The path of the service's URL, which must address this server; further keys must name the same URL. */
    private static String mountPath(final Properties properties, final String key, final String... sameAs) {
        final URI url = URI.create(required(properties, key));
        if (url.getPort() != PORT || !"localhost".equals(url.getHost())) {
            throw new IllegalStateException(key + " = " + url + " is not on localhost:" + PORT);
        }
        for (final String other : sameAs) {
            if (!url.equals(URI.create(required(properties, other)))) {
                throw new IllegalStateException(other + " must be " + url + ", as " + key);
            }
        }
        System.out.println("stand-ins: " + key + " -> " + url.getPath());
        return url.getPath();
    }

    private static String required(final Properties properties, final String key) {
        final String value = properties.getProperty(key);
        if (value == null || value.isBlank()) {
            throw new IllegalStateException("no " + key + " in the properties");
        }
        return value.trim();
    }
}

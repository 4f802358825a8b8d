// Stand-ins for the maker's internal HTTP services that the program calls at http://localhost:8091/...
// (etc/toro.properties): one JDK HTTP server, each service's handler mounted under the path of its
// URL. Run with the JDK's source launcher: java -cp <kafka-clients, jackson-databind> StandIns.java
// [toro.properties]. So far: the permission service (just-permission.api.url).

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

    private static final int PORT = 8091;

    public static void main(final String[] args) throws IOException {
        final Properties properties = new Properties();
        try (Reader reader = Files.newBufferedReader(
                Path.of(args.length > 0 ? args[0] : "005_de/src/main/resources/etc/toro.properties"))) {
            properties.load(reader);
        }
        final HttpServer server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
        server.setExecutor(Executors.newVirtualThreadPerTaskExecutor());

        final PermissionModel permissionModel = new PermissionModel();
        PermissionFeed.loadConfigs(permissionModel, Path.of("stubs/servers/permission-configs.json"));
        final PermissionFeed permissionFeed = new PermissionFeed(required(properties, "kafka.bootstrapServers"), permissionModel);
        Thread.ofPlatform().name("permission-feed").start(permissionFeed);
        server.createContext(mountPath(properties, "just-permission.api.url"), new PermissionHandler(permissionModel, permissionFeed));
        server.createContext(mountPath(properties, "storageserver.url", "imageServerUrl"),
            new StorageHandler(Path.of(System.getProperty("java.io.tmpdir"), "toro-storage")));
        final byte[] licenceKey = PushGatewayHandler.licenceKey(Path.of("stubs/servers/license-public-key.b64"));
        server.createContext(mountPath(properties, "juno.apns.api.url"), new PushGatewayHandler("apns", licenceKey));
        server.createContext(mountPath(properties, "juno.fcm.api.url"), new PushGatewayHandler("fcm", licenceKey));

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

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

    /** The port of the services' URLs (8091 in toro.properties). */
    private static int PORT;

    public static void main(final String[] args) throws IOException {
        final Properties properties = new Properties();
        try (Reader reader = Files.newBufferedReader(
                Path.of(args.length > 0 ? args[0] : "005_de/src/main/resources/etc/toro.properties"))) {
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
        server.createContext(mountPath(properties, "just.deepl.api-uri.pro"), new DeepLHandler());
        server.createContext(mountPath(properties, "holmes.url"), new HolmesHandler(Path.of("stubs/servers/holmes"), Path.of("stubs/servers/wrapper-app")));
        properties.setProperty("just-thumbor.url", "http://" + required(properties, "just-thumbor.host") + ":" + required(properties, "just-thumbor.port") + "/");
        server.createContext(mountPath(properties, "just-thumbor.url"), new ThumborHandler());

        server.start();
        System.out.println("stand-ins: listening on http://localhost:" + PORT);
    }

    /** The path of the service's URL, which must address this server. */
    private static String mountPath(final Properties properties, final String key) {
        final URI url = URI.create(required(properties, key));
        if (url.getPort() != PORT || !"localhost".equals(url.getHost())) {
            throw new IllegalStateException(key + " = " + url + " is not on localhost:" + PORT);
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

// Stand-in for the monitoring API of the maker's login service just-authentication
// (just-authentication.monitoring.url), which the program's AuthenticationInternalApiConnector asks
// for its health.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.util.Map;

/**
 * Relative to the mount path: GET /health: 200 {"status": "UP", "uptimeMillis"} from the process
 * that serves it.
 */
final class AuthenticationHandler implements HttpHandler {

    @Override
    public void handle(final HttpExchange exchange) throws IOException {
        try (exchange) {
            if (StandInHttp.is(exchange, "GET") && StandInHttp.path(exchange).equals("/health")) {
                StandInHttp.send(exchange, 200, Map.of("status", "UP", "uptimeMillis", ManagementFactory.getRuntimeMXBean().getUptime()));
            } else {
                StandInHttp.notServed(exchange);
            }
        }
    }
}

// Stand-in for the maker's learn-to-rank service of the search (just-search-ltr.internal.url), as the
// program's LearnToRankServiceImpl calls it: learns from the search tracking events the program
// publishes on just.search.ltr.tracking and keeps the feature store and model versions its
// triggers make.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.apache.kafka.clients.consumer.ConsumerRecord;

/**
 * Relative to the mount path, each answered with {"successful", "message"}:
 * <ul>
 * <li>POST /train: a new model version from the tracking events so far; unsuccessful without any
 * event or without an upcoming feature store</li>
 * <li>POST /updateUpcoming: a new upcoming feature store version</li>
 * <li>POST /reset: drops the feature stores and models</li>
 * </ul>
 */
final class SearchLtrHandler implements HttpHandler {

    static final String TRACKING = "just.search.ltr.tracking";

    private long _events;
    private int _featureStore;
    private int _model;
    private long _eventsInModel;

    SearchLtrHandler(final StandInKafka kafka) {
        kafka.follow("search-ltr", List.of(TRACKING), this::apply);
    }

    private synchronized void apply(final ConsumerRecord<String, String> record) {
        if (record.value() != null) {
            _events++;
        }
    }

    @Override
    public void handle(final HttpExchange exchange) throws IOException {
        try (exchange) {
            final String path = StandInHttp.path(exchange);
            if (!StandInHttp.is(exchange, "POST")) {
                StandInHttp.notServed(exchange);
                return;
            }
            synchronized (this) {
                switch (path) {
                    case "/train" -> {
                        if (_featureStore == 0) {
                            result(exchange, false, "no upcoming feature store to train with");
                        } else if (_events == _eventsInModel) {
                            result(exchange, false, "no new tracking events since model " + _model);
                        } else {
                            _model++;
                            _eventsInModel = _events;
                            result(exchange, true, "model " + _model + " trained on " + _events + " tracking events with feature store "
                                + _featureStore);
                        }
                    }
                    case "/updateUpcoming" -> {
                        _featureStore++;
                        result(exchange, true, "upcoming feature store " + _featureStore);
                    }
                    case "/reset" -> {
                        final String message = "dropped " + _featureStore + " feature stores and " + _model + " models";
                        _featureStore = 0;
                        _model = 0;
                        _eventsInModel = 0;
                        result(exchange, true, message);
                    }
                    default -> StandInHttp.notServed(exchange);
                }
            }
        }
    }

    private static void result(final HttpExchange exchange, final boolean successful, final String message) throws IOException {
        StandInHttp.send(exchange, 200, Map.of("successful", successful, "message", message));
    }
}

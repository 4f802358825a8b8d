package de.braretix.onx.server.business.impl;

import static org.awaitility.Awaitility.await;
import static org.junit.jupiter.api.Assertions.assertEquals;

import de.braretix.onx.server.business.ClusterConfiguration;
import de.braretix.onx.server.business.JucoServerVersionUpdateProcessor;
import de.braretix.onx.server.integration.persistence.JucoVersionDAO;

import java.time.Duration;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import javax.sql.DataSource;

import org.springframework.context.ApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Runs update processors the way the program's start runs them: a host of its own starts a new
 * version, the version service records the processes that version requires and runs them.
 */
public final class UpdateProcessRuns {

    private UpdateProcessRuns() {
    }

    /**
     * Returns once every given process is recorded as COMPLETE; fails when one of them throws.
     */
    public static void run(final ApplicationContext context, final JucoServerVersionUpdateProcessor... processors) {
        final JdbcTemplate jdbc = new JdbcTemplate(context.getBean("dataSource", DataSource.class));
        final String hostname = "test-" + UUID.randomUUID();
        final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
        try {
            // An earlier run on this database completed them already: forget it, as a database that never ran them.
            for (final JucoServerVersionUpdateProcessor processor : processors) {
                jdbc.update("DELETE FROM juco_version_process WHERE process = ? AND status = 'COMPLETE'", processor.getProcessType().name());
            }
            final JucoServerVersionServiceImpl service = new JucoServerVersionServiceImpl(context.getBean(JucoVersionDAO.class),
                context.getBean(ClusterConfiguration.class), "99.0", hostname, executor);
            for (final JucoServerVersionUpdateProcessor processor : processors) {
                processor.register(service);
            }
            service.checkJucoVersionUpdate();
            await().atMost(Duration.ofSeconds(90))
                .until(() -> service.getAllUpdateProcessesFinished() || !service.getFailedUpdateProcesses().isEmpty());
            assertEquals(Set.of(), service.getFailedUpdateProcesses());
            assertEquals(processors.length, jdbc.queryForObject("SELECT count(*) FROM juco_version_process p JOIN juco_version v"
                + " ON v.id = p.juco_version_id WHERE v.hostname = ? AND p.status = 'COMPLETE'", Integer.class, hostname));
        } finally {
            executor.shutdownNow();
        }
    }
}

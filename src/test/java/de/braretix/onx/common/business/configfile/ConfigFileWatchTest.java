package de.braretix.onx.common.business.configfile;

import static org.awaitility.Awaitility.await;

import de.braretix.TestUsers;
import de.braretix.ToroApplication;
import de.braretix.onx.common.business.FileWatchService;

import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * The watcher finds a changed customer authorization.cfg and the configuration is
 * reloaded with it; once the file is gone, without it.
 */
@SpringBootTest(classes = {ToroApplication.class, TestUsers.class}, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class ConfigFileWatchTest {

    @Autowired
    private ConfigFileService _configFiles;

    @Autowired
    private FileWatchService _fileWatch;

    @Test
    void aChangedCustomerFileIsReloaded() throws Exception {
        // a customer file on the class path, watched as the start watches the customer files it finds
        final Path file = Path.of(ConfigFileWatchTest.class.getResource("/").toURI()).resolve("authorization.cfg");
        Files.writeString(file, "role WATCHED_ONE;\n");
        try {
            _fileWatch.registerWatchesFiles(List.<URL>of(file.toUri().toURL()), FileWatchService.FileChangeEvent.CONFIG_FILE_CHANGED);
            Thread.sleep(1000);
            Files.writeString(file, "role WATCHED_TWO;\n");
            await().atMost(Duration.ofSeconds(150)).until(() -> hasRole("WATCHED_TWO"));
        } finally {
            Files.delete(file);
        }
        await().atMost(Duration.ofSeconds(150)).until(() -> !hasRole("WATCHED_TWO"));
    }

    private boolean hasRole(final String name) {
        return _configFiles.getConfigFile().getAllPersonRoles().stream().anyMatch(role -> role.getName().equals(name));
    }
}

/*
 * Writes a licence file into a temporary folder. It has PGP message markers but wraps plain Base64
 * text with a made-up signature field. The licence service is built directly, not through Spring,
 * from the file's URL and the real person, file-watch and clock beans. Loading must report exactly
 * the load-or-verify problem and leave the domains null, even though the text lists the same
 * domain the service is built with.
 */
package de.braretix.onx.license.business.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import de.braretix.TestUsers;
import de.braretix.ToroApplication;
import de.braretix.onx.common.business.FileWatchService;
import de.braretix.onx.license.shared.model.LicenseClientModel;
import de.braretix.onx.license.shared.model.LicenseProblem;
import de.braretix.onx.person.business.PersonService;
import de.braretix.toolbox.clock.Clock;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * A licence file at license.path whose signature does not verify against the maker's key
 * counts as no licence: its domains are not taken over.
 */
@SpringBootTest(classes = {ToroApplication.class, TestUsers.class}, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class LicenseSignatureTest {

    @Autowired
    private PersonService _personService;

    @Autowired
    private FileWatchService _fileWatchService;

    @Autowired
    private Clock _clock;

    @Test
    void licenceWithAFailingSignatureIsRefused(@TempDir final Path folder) throws Exception {
        final Path licence = folder.resolve("juco.license");
        Files.writeString(licence, "-----BEGIN PGP MESSAGE-----\n\n"
            + Base64.getEncoder().encodeToString("domains=example.org\nvalidUntil=2099-12-31\nsignature=forged".getBytes())
            + "\n-----END PGP MESSAGE-----\n");
        final LicenseClientModel model = new LicenseServiceImpl("example.org", licence.toUri().toURL(), _personService,
            _fileWatchService, _clock).loadLicenseClientModel();

        // Comparing whole sets also proves that no other problem is reported next to this one.
        assertEquals(Set.of(LicenseProblem.COULD_NOT_LOAD_OR_VERIFY), model.getProblems());
        assertNull(model.getDomains());
    }
}

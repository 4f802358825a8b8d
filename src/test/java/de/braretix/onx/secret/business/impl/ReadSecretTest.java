/*
 * Checks the ReadSecret command-line tool against the running program. The test reads the
 * LINK_INFO_SALT key through SecretService and its encrypted value straight from the secret table.
 * It then runs main with the key name, the stored value and the master key file path, and captures
 * standard output. The printed hex must equal the hex of the key bytes the program itself uses.
 */
package de.braretix.onx.secret.business.impl;

import static org.junit.jupiter.api.Assertions.assertTrue;

import de.braretix.TestUsers;
import de.braretix.ToroApplication;
import de.braretix.onx.secret.business.SecretKey;
import de.braretix.onx.secret.business.SecretKeyName;
import de.braretix.onx.secret.business.SecretService;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import javax.sql.DataSource;

import org.bouncycastle.util.encoders.Hex;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The command-line tool decrypts a secret that the program stored, with the program's
 * master key file, to the key the program uses.
 */
@SpringBootTest(classes = {ToroApplication.class, TestUsers.class}, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class ReadSecretTest {

    @Autowired
    private SecretService _secrets;

    @Autowired
    private DataSource dataSource;

    // Path of the master key file from the program's own configuration, handed to the tool as its
    // third argument.
    @Value("${master.key.location}")
    private String _masterKey;

    @Test
    void decryptsAStoredSecret() throws Exception {
        final SecretKey key = _secrets.getSecretKey(SecretKeyName.LINK_INFO_SALT);
        // The raw column value, still in stored form, which the tool must decrypt.
        final String stored = new JdbcTemplate(dataSource).queryForObject("SELECT secret_value FROM secret WHERE secret_key = ?",
            String.class, SecretKeyName.LINK_INFO_SALT.name());

        // Keeps the real System.out, which the finally block puts back even if main throws, so
        // later output is not lost.
        final PrintStream out = System.out;
        final ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush is on and UTF-8 matches the decoding below, so everything main prints ends up
        // in the buffer.
        System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
        try {
            ReadSecret.main(new String[]{SecretKeyName.LINK_INFO_SALT.name(), stored, _masterKey});
        } finally {
            System.setOut(out);
        }

        final String lines = printed.toString(StandardCharsets.UTF_8);
        // Hex.toHexString gives lower-case hex; the trailing line separator means the whole value
        // must match, not just a prefix.
        assertTrue(lines.contains("Hex.encodeHex: " + Hex.toHexString(key.asByteArray()) + System.lineSeparator()), lines);
    }
}

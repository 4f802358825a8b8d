/*
 * Requests the translation endpoints without an Authorization header, which shows they answer
 * before login, and reads the JSON with Jackson. The first test checks the built-in dictionary in
 * its JSON and its script form. The second writes a namespace file into the directory named by
 * i18n.json.path, asks for that namespace and deletes the file in a finally block.
 */
package de.braretix.api.connect.i18n.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.braretix.TestUsers;
import de.braretix.ToroApplication;

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;

import tools.jackson.databind.JsonNode;
import tools.jackson.databind.json.JsonMapper;

/**
 * Translation dictionaries for the web client, also before the login.
 */
@SpringBootTest(classes = {ToroApplication.class, TestUsers.class}, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class I18nControllerTest {

    @Autowired
    private TestUsers _users;

    // The directory the server reads translation files from; the second test writes into it.
    @Value("${i18n.json.path}")
    private String _localesPath;

    @Test
    void deliversTheDictionaryOfEachAskedLanguage() throws Exception {
        final HttpResponse<String> json = get("/api/v1/i18n/translation?lng=de");
        assertEquals(200, json.statusCode());
        // The answer is keyed first by language and then by namespace, here the default
        // translation.
        final JsonNode de = JsonMapper.builder().build().readTree(json.body()).get("de").get("translation");
        assertEquals("System-Administrator", de.get("roles").get("SUPERADMIN").asString());

        // Two languages in one lng value; the script form assigns both dictionaries to a variable
        // named after the file in the path.
        final HttpResponse<String> script = get("/api/v1/i18n/translation/myDict.js?lng=de+en");
        assertEquals(200, script.statusCode());
        assertTrue(script.body().startsWith("var myDict = {\"de\":"), script.body());
        assertTrue(script.body().contains("\"en\":{\"translation\""), script.body());
    }

    @Test
    void aTranslationFileOfTheLocalesDirectoryRenamesTheRoles() throws Exception {
        // The random suffix keeps the namespace from clashing with real files or with earlier
        // runs.
        final String namespace = "roles" + UUID.randomUUID().toString().replace("-", "");
        // The file name is the namespace, an underscore and the language, then .json.
        final Path file = Path.of(_localesPath, namespace + "_en.json");
        Files.createDirectories(file.getParent());
        Files.writeString(file, "{\"roles\":{\"SUPERADMIN\":\"Chief administrator\"}}");
        try {
            final HttpResponse<String> json = get("/api/v1/i18n/translation?lng=en&ns=" + namespace);
            assertEquals(200, json.statusCode(), json.body());
            final JsonNode en = JsonMapper.builder().build().readTree(json.body()).get("en").get(namespace);
            assertEquals("Chief administrator", en.get("roles").get("SUPERADMIN").asString());
        } finally {
            // Deleted even when an assertion fails, so the directory keeps no test files.
            Files.deleteIfExists(file);
        }
    }

    private HttpResponse<String> get(final String path) throws Exception {
        return _users.send(HttpRequest.newBuilder(URI.create(_users.url(path))));
    }
}

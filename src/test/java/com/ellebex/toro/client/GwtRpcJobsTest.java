package com.ellebex.toro.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.braretix.TestUsers;
import de.braretix.ToroApplication;
import de.braretix.onx.design.shared.ThemeController;
import de.braretix.onx.person.presentation.shared.StartpageController;

import java.io.File;
import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * The GWT RPC calls of the compiled client (module com.ellebex.toro.Toro), posted as its proxies
 * send them, with the permutation and the serialization policies the build's GWT compile wrote to
 * META-INF/resources/toro.
 */
@SpringBootTest(classes = {ToroApplication.class, TestUsers.class}, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class GwtRpcJobsTest {

    @Autowired
    private TestUsers _users;

    /** GWT-06: the default design the theme editor shows. */
    @Test
    void defaultTheme() throws Exception {
        final String reply = call(_users.create(), "/rpc/theme", ThemeController.class, "getFactoryDefaultTheme",
            "de.braretix.onx.design.client.model.FrontendTheme");
        assertTrue(reply.contains("de.braretix.onx.design.client.model.FrontendTheme/"), reply);
        assertTrue(reply.contains("de.braretix.onx.design.shared.model.ThemeAttributeType/"), reply);
    }

    /** GWT-09: the start page of the person. */
    @Test
    void startpage() throws Exception {
        final String reply = call(_users.create(), "/rpc" + StartpageController.URL, StartpageController.class,
            "startpageForPerson", "de.braretix.onx.person.shared.model.startpage.StartpageModel");
        assertTrue(reply.contains("de.braretix.onx.person.shared.model.startpage.StartpageModel/"), reply);
    }

    /**
     * Posts a call without arguments in GWT's RPC stream format 7, with the policy of the compile
     * that lists {@code replyType}, and returns the "//OK" reply.
     */
    private String call(final TestUsers.TestUser user, final String path, final Class<?> service, final String method,
                        final String replyType) throws Exception {
        final String moduleBase = _users.url("/toro/");
        final String payload = "7|0|4|" + moduleBase + "|" + policy(replyType) + "|" + service.getName() + "|" + method
            + "|1|2|3|4|0|";
        final HttpResponse<String> response = _users.send(HttpRequest.newBuilder(URI.create(_users.url(path)))
            .header("Content-Type", "text/x-gwt-rpc; charset=utf-8")
            .header("X-GWT-Module-Base", moduleBase)
            .header("X-GWT-Permutation", permutation())
            .header("Authorization", user.authorization())
            .POST(HttpRequest.BodyPublishers.ofString(payload)));
        assertEquals(200, response.statusCode(), response.body());
        assertTrue(response.body().startsWith("//OK"), response.body());
        return response.body();
    }

    private static File output() throws Exception {
        return new File(GwtRpcJobsTest.class.getResource("/META-INF/resources/toro/compilation-mappings.txt").toURI())
            .getParentFile();
    }

    /** The strong name of the one permutation the build compiles. */
    private static String permutation() throws Exception {
        return Files.readAllLines(new File(output(), "compilation-mappings.txt").toPath()).get(0).replace(".cache.js", "");
    }

    /** The serialization policy (one per service the client calls) that lists the type. */
    private static String policy(final String type) throws Exception {
        for (final File file : output().listFiles((dir, name) -> name.endsWith(".gwt.rpc"))) {
            if (Files.readAllLines(file.toPath()).stream().anyMatch(line -> line.startsWith(type + ","))) {
                return file.getName().replace(".gwt.rpc", "");
            }
        }
        throw new IllegalStateException("no policy lists " + type);
    }
}

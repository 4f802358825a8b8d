package de.braretix.gwt.requestcollect.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.gwt.user.server.rpc.impl.SerializabilityUtil;
import com.google.gwt.user.server.rpc.jakarta.RPC;

import de.braretix.TestUsers;
import de.braretix.ToroApplication;
import de.braretix.gwt.requestcollect.shared.RequestCollectorRemoteService;
import de.braretix.gwt.requestcollect.shared.RequestCollectorRequest;
import de.braretix.gwt.requestcollect.shared.RequestCollectorResult;
import de.braretix.onx.common.presentation.shared.RedirectController;
import de.braretix.onx.design.shared.ThemeController;

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

import tools.jackson.databind.JsonNode;
import tools.jackson.databind.json.JsonMapper;

/**
 * The request collector answers a batch of GWT RPC calls as the services' own servlets
 * would have answered each call.
 * <p>
 * The requests are written in GWT's RPC wire format as the client's generated proxies write them.
 * The serialization policy of the made-up permutation {@value #STRONG_NAME}
 * (src/test/resources/META-INF/resources/toro/) lists the types these calls carry, as the policy
 * file of a compiled GWT module would.
 */
@SpringBootTest(classes = {ToroApplication.class, TestUsers.class}, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class RequestCollectorRemoteServiceImplTest {

    private static final String STRONG_NAME = "0123456789ABCDEF0123456789ABCDEF";

    @Autowired
    private TestUsers _users;

    /**
     * A batch of two calls: one the theme service answers, one to a path where no service is
     * registered.
     */
    @Test
    void answersCollectedCallsLikeTheServicesThemselves() throws Exception {
        final TestUsers.TestUser user = _users.create();
        final String moduleBase = _users.url("/toro/");
        final String themeCall = new Payload(moduleBase).string(ThemeController.class.getName())
            .string("getEditableThemeAttributes").number(0).build();

        final List<String> answers = collect(moduleBase, user,
            List.of(ThemeController.URL, themeCall, "/nothing", themeCall));

        // The editable theme attributes, encoded as /rpc/theme itself answers the same call.
        final HttpResponse<String> theme = post("/rpc" + ThemeController.URL, moduleBase, user, themeCall);
        assertEquals(200, theme.statusCode(), theme.body());
        assertTrue(answers.get(0).startsWith("//OK"), answers.get(0));
        assertEquals(signature(HashSet.class), new Response(answers.get(0)).string());
        assertEquals(theme.body(), answers.get(0));

        // No RPC service is registered under /rpc/nothing: the client reports the servlet's
        // failure text as an InvocationException.
        assertEquals(RequestCollectorRemoteServiceImpl.GENERIC_FAILURE_MESSAGE, answers.get(1));
    }

    /**
     * A declared exception is answered as "//EX". GWT sends an exception's message, which it reads
     * from Throwable's private field: the build opens java.lang to it (pom.xml, gwt.rpc.opens).
     */
    @Test
    void answersADeclaredExceptionLikeTheServiceItself() throws Exception {
        final TestUsers.TestUser user = _users.create();
        final String moduleBase = _users.url("/toro/");
        final String redirectCall = new Payload(moduleBase).string(RedirectController.class.getName())
            .string("getRedirectinfo").number(1).string(String.class.getName()).string("no-item").build();

        final List<String> answers = collect(moduleBase, user, List.of(RedirectController.URL, redirectCall));

        // "no-item" is no item id: the declared ServiceException, as /rpc/redirect answers it.
        final HttpResponse<String> redirect = post("/rpc" + RedirectController.URL, moduleBase, user, redirectCall);
        assertEquals(200, redirect.statusCode(), redirect.body());
        assertTrue(answers.get(0).startsWith("//EX"), answers.get(0));
        assertEquals(signature(ServiceException.class), new Response(answers.get(0)).string());
        assertTrue(answers.get(0).contains("not an item id: no-item"), answers.get(0));
        assertEquals(redirect.body(), answers.get(0));
    }

    /**
     * Posts one collected request to /rpc/collector and returns the encoded answers.
     *
     * @param pathsAndCalls path and RPC payload of each call, one after the other
     */
    private List<String> collect(final String moduleBase, final TestUsers.TestUser user,
                                 final List<String> pathsAndCalls) throws Exception {
        final int count = pathsAndCalls.size() / 2;
        final Payload collected = new Payload(moduleBase).string(RequestCollectorRemoteService.class.getName())
            .string("handleRequest").number(1).string(RequestCollectorRequest[].class.getName());
        collected.string(signature(RequestCollectorRequest[].class)).number(count);
        for (int i = 0; i < count; i++) {
            // The fields of a request, in GWT's order (by name): _path, _requestData.
            collected.string(signature(RequestCollectorRequest.class)).string(pathsAndCalls.get(2 * i))
                .string(pathsAndCalls.get(2 * i + 1));
        }

        final HttpResponse<String> response = post("/rpc/collector", moduleBase, user, collected.build());

        assertEquals(200, response.statusCode(), response.body());
        final Response answer = new Response(response.body());
        assertEquals(signature(RequestCollectorResult[].class), answer.string());
        assertEquals(count, answer.number());
        final List<String> answers = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            assertEquals(signature(RequestCollectorResult.class), answer.string());
            answers.add(answer.string());
        }
        return answers;
    }

    private HttpResponse<String> post(final String path, final String moduleBase, final TestUsers.TestUser user,
                                      final String payload) throws Exception {
        return _users.send(HttpRequest.newBuilder(URI.create(_users.url(path)))
            .header("Content-Type", "text/x-gwt-rpc; charset=utf-8")
            .header("X-GWT-Module-Base", moduleBase)
            .header("X-GWT-Permutation", STRONG_NAME)
            .header("Authorization", user.authorization())
            .POST(HttpRequest.BodyPublishers.ofString(payload)));
    }

    /** A type as GWT RPC names it in a stream: binary name and serialization signature. */
    private static String signature(final Class<?> type) {
        return type.getName() + "/"
            + SerializabilityUtil.getSerializationSignature(type, RPC.getDefaultSerializationPolicy());
    }

    /**
     * An RPC request in GWT's stream format 7 (no flags): the string table, then the tokens, each
     * ended by '|'; module base and permutation come first.
     */
    private static final class Payload {
        private final List<String> _strings = new ArrayList<>();
        private final List<String> _tokens = new ArrayList<>();

        Payload(final String moduleBase) {
            string(moduleBase).string(STRONG_NAME);
        }

        Payload string(final String value) {
            int index = _strings.indexOf(value);
            if (index < 0) {
                _strings.add(value);
                index = _strings.size() - 1;
            }
            _tokens.add(Integer.toString(index + 1));
            return this;
        }

        Payload number(final int value) {
            _tokens.add(Integer.toString(value));
            return this;
        }

        String build() {
            final StringBuilder result = new StringBuilder("7|0|").append(_strings.size()).append('|');
            for (final String value : _strings) {
                result.append(value.replace("\\", "\\\\").replace("|", "\\!")).append('|');
            }
            for (final String token : _tokens) {
                result.append(token).append('|');
            }
            return result.toString();
        }
    }

    /**
     * Reads a "//OK" or "//EX" response of GWT RPC: a script array of the tokens in reverse order, the string
     * table, the flags and the version.
     */
    private static final class Response {
        private final JsonNode _array;
        private final JsonNode _strings;
        private int _next;

        Response(final String body) {
            assertTrue(body.startsWith("//OK[") || body.startsWith("//EX["), body);
            _array = JsonMapper.builder().build().readTree(body.substring(4));
            assertEquals(7, _array.get(_array.size() - 1).asInt());
            _strings = _array.get(_array.size() - 3);
            _next = _array.size() - 4;
        }

        int number() {
            return _array.get(_next--).asInt();
        }

        String string() {
            final int index = number();
            return index == 0 ? null : _strings.get(index - 1).asString();
        }
    }
}

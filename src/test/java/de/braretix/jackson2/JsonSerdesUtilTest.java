/*
 * Parses a small JSON document into a tree with JsonSerdesUtil.readTree, then has
 * readObjectNonnull bind the nested "point" object to the Point class, using the same parser, and
 * checks a field of the result.
 */
package de.braretix.jackson2;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.jupiter.api.Test;

/**
 * A JSON object field is read as the type the caller names.
 */
class JsonSerdesUtilTest {

    /**
     * Public fields and the implicit no-argument constructor give Jackson a class it can fill by
     * field name.
     */
    public static final class Point {
        public int x;
        public int y;
    }

    @Test
    void objectFieldIsReadAsTheNamedType() throws Exception {
        final JsonParser parser = new ObjectMapper().createParser("{\"point\":{\"x\":1,\"y\":2}}");
        final JsonNode node = JsonSerdesUtil.readTree(parser);

        final Point point = JsonSerdesUtil.readObjectNonnull(node, "point", parser, Point.class);

        // The value 2 can only come from the nested object, because the top level has no y.
        assertEquals(2, point.y);
    }
}

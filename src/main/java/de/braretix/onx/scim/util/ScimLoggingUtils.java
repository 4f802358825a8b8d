package de.braretix.onx.scim.util;

import com.unboundid.scim2.common.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jspecify.annotations.Nullable;

import tools.jackson.databind.JsonNode;
import tools.jackson.databind.node.ArrayNode;
import tools.jackson.databind.node.ObjectNode;

public final class ScimLoggingUtils {

	static final Logger PAYLOAD_LOGGER = LogManager.getLogger("SCIM_REQUEST_PAYLOAD");

	static final String PASSWORD_ATTRIBUTE = "password";
	static final String REDACTED = "********";

	private ScimLoggingUtils() {}

	/**
	 * Logs SCIM payloads at DEBUG level on the dedicated
	 * {@code SCIM_REQUEST_PAYLOAD} logger, with all password attributes redacted.
	 *
	 * Each argument is serialized via {@link JsonUtils#valueToNode(Object)} before redaction.
	 *
	 * @param format  Log4j2 message pattern
	 * @param arguments arguments for the pattern, each redacted via {@link #toRedactedString(Object)}
	 */
	public static void logRequestPayload(final String format, final @Nullable Object... arguments) {
		// Every argument is serialised and redacted, even when DEBUG logging is off.
		final Object[] redactedArguments = new Object[arguments.length];
		for (int i = 0; i < arguments.length; i++) {
			redactedArguments[i] = toRedactedString(arguments[i]);
		}
		PAYLOAD_LOGGER.debug(format, redactedArguments);
	}

	/**
	 * Returns a redacted JSON string for the given payload.
	 */
	public static String toRedactedString(final @Nullable Object payload) {
		if (payload == null) {
			// Null is returned as the text "null" rather than being serialised.
			return "null";
		}
		JsonNode node = JsonUtils.valueToNode(payload);
		redact(node);
		return node.toString();
	}

	private static void redact(final JsonNode node) {
		if (node instanceof ObjectNode objectNode) {
			redactObject(objectNode);
		} else if (node instanceof ArrayNode arrayNode) {
			arrayNode.forEach(ScimLoggingUtils::redact);
		}
	}

	private static void redactObject(final ObjectNode objectNode) {
		// PATCH operation shape {op, path, value}: when path targets a password, redact value
		JsonNode path = objectNode.get("path");
		// Covers PATCH operations such as {"path": "password", "value": ...}; the value is masked
		// whether it is text or an object.
		if (path != null && path.isTextual() && isPasswordPath(path.asText()) && objectNode.has("value")) {
			objectNode.put("value", REDACTED);
		}
		// Snapshot field names before modifying the node
		final List<String> fieldNames = new ArrayList<>();
		objectNode.properties().forEach(entry -> fieldNames.add(entry.getKey()));
		for (String fieldName : fieldNames) {
			// Password fields are masked at any depth and in any case, and every other field is
			// walked recursively.
			if (PASSWORD_ATTRIBUTE.equalsIgnoreCase(fieldName)) {
				objectNode.put(fieldName, REDACTED);
			} else {
				redact(objectNode.get(fieldName));
			}
		}
	}

	private static boolean isPasswordPath(final String path) {
		// Matches "password", a schema-qualified "...:User:password" or a sub-attribute
		// "x.password", in any case.
		String normalized = path.toLowerCase(Locale.ROOT);
		return normalized.equals(PASSWORD_ATTRIBUTE)
				|| normalized.endsWith(":" + PASSWORD_ATTRIBUTE)
				|| normalized.endsWith("." + PASSWORD_ATTRIBUTE);
	}

}

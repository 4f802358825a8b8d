/*
 * Static helpers for hand-written Jackson serializers and deserializers: they write named fields
 * to a JsonGenerator and read the same fields back from a JsonNode tree. Readers are layered. A
 * node-level reader treats Java null and JSON null as absent. A field-level reader checks that the
 * field exists, then delegates. A Nonnull variant turns a null result into an
 * IllegalArgumentException through Spring's Assert, and a try variant logs and returns null
 * instead of throwing. Plain writers always emit the field, while the Optional writers omit it for
 * null (and, for maps and arrays, empty) input.
 */
package de.braretix.jackson2;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.function.Function;

import org.jose4j.base64url.Base64;
import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.Assert;

public class JsonSerdesUtil {
	private static final Logger LOGGER = LoggerFactory.getLogger(JsonSerdesUtil.class);

	public static final @Nullable JsonNode readTree(final JsonParser parser) throws JsonProcessingException, IOException {
		// The parser's codec must be an ObjectMapper: any other codec makes the cast throw
		// ClassCastException. The result is nullable because ObjectMapper.readTree returns null
		// when the parser has no more content.
		return ObjectMapper.class.cast(parser.getCodec()).readTree(parser);
	}

	public static final void writeBoolean(final JsonGenerator gen, final String fieldName, final boolean value) throws IOException {
		gen.writeBooleanField(fieldName, value);
	}

	public static final @Nullable Boolean readBoolean(final @Nullable JsonNode jsonNode) {
		// asBoolean coerces rather than validates: the text "true" gives true, a non-zero number
		// gives true, and a value like "yes" gives false, not null.
		return jsonNode != null && !jsonNode.isNull() ? Boolean.valueOf(jsonNode.asBoolean()) : null;
	}

	public static final boolean readBooleanNonnull(final @Nullable JsonNode jsonNode) {
		final Boolean result = readBoolean(jsonNode);
		// Assert.notNull throws IllegalArgumentException; the message includes the node's JSON
		// text and is built even when the check passes.
		Assert.notNull(result, "deserializer expected boolean value on node " + jsonNode);
		return result;
	}

	public static final @Nullable Boolean readBoolean(final @Nullable JsonNode jsonNode, final String fieldName) {
		// A null parent, a missing field and a field holding JSON null all yield null here, so the
		// Nonnull variant below rejects all three.
		return jsonNode != null && jsonNode.has(fieldName) ? readBoolean(jsonNode.get(fieldName)) : null;
	}

	public static final boolean readBooleanNonnull(final @Nullable JsonNode jsonNode, final String fieldName) {
		final Boolean result = readBoolean(jsonNode, fieldName);
		Assert.notNull(result, "deserializer expected string boolean on field " + fieldName + " of node " + jsonNode);
		return result;
	}

	public static final void writeLong(final JsonGenerator gen, final String fieldName, final long value) throws IOException {
		gen.writeNumberField(fieldName, value);
	}

	public static final @Nullable Long readLong(final @Nullable JsonNode jsonNode) {
		// asLong also coerces: the text "42" gives 42, the number 3.9 is truncated to 3, and
		// non-numeric text gives 0 rather than null.
		return jsonNode != null && !jsonNode.isNull() ? Long.valueOf(jsonNode.asLong()) : null;
	}

	public static final long readLongNonnull(final @Nullable JsonNode jsonNode) {
		final Long result = readLong(jsonNode);
		Assert.notNull(result, "deserializer expected long value on node " + jsonNode);
		return result.longValue();
	}

	public static final @Nullable Long readLong(final @Nullable JsonNode jsonNode, final String fieldName) {
		return jsonNode != null && jsonNode.has(fieldName) ? readLong(jsonNode.get(fieldName)) : null;
	}

	public static final long readLongNonnull(final @Nullable JsonNode jsonNode, final String fieldName) {
		final Long result = readLong(jsonNode, fieldName);
		Assert.notNull(result, "deserializer expected string long on field " + fieldName + " of node " + jsonNode);
		return result.longValue();
	}

	public static void writeBinary(final JsonGenerator gen, final String fieldName, final @Nullable byte[] value) throws IOException {
		gen.writeBinaryField(fieldName, value);
	}

	public static void writeOptionalBinary(final JsonGenerator gen, final String fieldName, final @Nullable byte[] value) throws IOException {
		if (value != null) {
			writeBinary(gen, fieldName, value);
		}
	}

	public static final @Nullable byte[] readBinary(final @Nullable JsonNode jsonNode) throws IOException {
		// A text node is decoded from Base64 and a binary node returns its bytes; numbers,
		// booleans and containers return null, so the Nonnull variants reject them.
		return jsonNode != null && !jsonNode.isNull() ? jsonNode.binaryValue() : null;
	}

	public static final byte[] readBinaryNonnull(final @Nullable JsonNode jsonNode) throws IOException {
		final byte[] result = readBinary(jsonNode);
		Assert.notNull(result, "deserializer expected binary value on node " + jsonNode);
		return result;
	}

	public static final @Nullable byte[] readBinary(final @Nullable JsonNode jsonNode, final String fieldName) throws IOException {
		return jsonNode != null && jsonNode.has(fieldName) ? readBinary(jsonNode.get(fieldName)) : null;
	}

	public static final byte[] readBinaryNonnull(final @Nullable JsonNode jsonNode, final String fieldName) throws IOException {
		final byte[] result = readBinary(jsonNode, fieldName);
		Assert.notNull(result, "deserializer expected binary value on field " + fieldName + " of node " + jsonNode);
		return result;
	}

	public static void writeString(final JsonGenerator gen, final String fieldName, final @Nullable String value) throws IOException {
		gen.writeStringField(fieldName, value);
	}

	public static void writeOptionalString(final JsonGenerator gen, final String fieldName, final @Nullable String value) throws IOException {
		if (value != null) {
			writeString(gen, fieldName, value);
		}
	}

	public static final @Nullable String readString(final @Nullable JsonNode jsonNode) {
		// asText renders numbers and booleans as text (5 becomes "5"), while object and array
		// nodes give an empty string.
		return jsonNode != null && !jsonNode.isNull() ? jsonNode.asText() : null;
	}

	public static final String readStringNonnull(final @Nullable JsonNode jsonNode) {
		final String result = readString(jsonNode);
		// hasText rejects null, empty and whitespace-only strings, so "" or "  ", or an object
		// node that asText turns into "", fails here even though readString returned a value.
		Assert.hasText(result, "deserializer expected string value on node " + jsonNode);
		return result;
	}

	public static final @Nullable String readString(final @Nullable JsonNode jsonNode, final String fieldName) {
		return jsonNode != null && jsonNode.has(fieldName) ? readString(jsonNode.get(fieldName)) : null;
	}

	public static final String readStringNonnull(final @Nullable JsonNode jsonNode, final String fieldName) {
		final String result = readString(jsonNode, fieldName);
		Assert.hasText(result, "deserializer expected string value on field " + fieldName + " of node " + jsonNode);
		return result;
	}

	public static final <T> @Nullable T readObject(final @Nullable JsonNode jsonNode, final JsonParser jp, final Class<T> type) throws IOException {
		// Only JSON objects are bound; an array or scalar in the field yields null instead of a
		// mapping error. Traversing with the parser's codec applies the same mapper configuration
		// and modules as the surrounding deserialization.
		return jsonNode != null && !jsonNode.isNull() && jsonNode.isObject() ? jsonNode.traverse(jp.getCodec()).readValueAs(type) : null;
	}

	public static final <T> @Nullable T readObject(final @Nullable JsonNode jsonNode, final String fieldName, final JsonParser jp, final Class<T> type)
			throws IOException {
		return jsonNode != null && jsonNode.has(fieldName) ? readObject(jsonNode.get(fieldName), jp, type) : null;
	}

	public static final <T> T readObjectNonnull(final @Nullable JsonNode jsonNode, final String fieldName, final JsonParser jp, final Class<T> type)
			throws IOException {
		final T result = readObject(jsonNode, fieldName, jp, type);
		Assert.notNull(result, "deserializer expected json object on field " + fieldName + " of node " + jsonNode);
		return result;
	}

	public static final <T> @Nullable T tryReadObject(final @Nullable JsonNode jsonNode, final String fieldName, final JsonParser jp, final Class<T> type) {
		try {
			// Any IOException, including Jackson mapping errors for a malformed object, is logged
			// at debug level and becomes null, so callers cannot tell a bad value from a missing
			// one.
			return readObject(jsonNode, fieldName, jp, type);
		} catch (IOException e) {
			LOGGER.debug("ignored object parser exception: ", e);
			return null;
		}
	}

	public static void writeObject(final JsonGenerator gen, final String fieldName, final @Nullable Object value) throws IOException {
		gen.writeObjectField(fieldName, value);
	}

	public static void writeOptionalObject(final JsonGenerator gen, final String fieldName, final @Nullable Object value) throws IOException {
		if (value != null) {
			writeObject(gen, fieldName, value);
		}
	}

	public static final void writeSerializable(final JsonGenerator gen, final String fieldName, final @Nullable Object value) throws IOException {
		// The value goes through Java serialization and jose4j Base64 text. The UTF-8 bytes of
		// that text are then passed to writeBinaryField, which Base64-encodes them again.
		// readSerializable must undo both layers in reverse order.
		ObjectOutputStream oos = null;
		try {
			final ByteArrayOutputStream baos = new ByteArrayOutputStream();
			oos = new ObjectOutputStream(baos);
			// A null value is serialized as a null reference, so the field holds encoded data and
			// reading it back gives null.
			oos.writeObject(value);
			// The stream is flushed and closed before toByteArray so that buffered block data
			// reaches the byte array; reading the buffer earlier could yield a truncated stream.
			oos.flush();
			oos.close();
			gen.writeBinaryField(fieldName, Base64.encode(baos.toByteArray()).getBytes(StandardCharsets.UTF_8));
		} finally {
			if (oos != null) {
				oos.close();
			}
		}
	}

	public static void writeOptionalSerializable(final JsonGenerator gen, final String fieldName, final @Nullable Object value) throws IOException {
		if (value != null) {
			writeSerializable(gen, fieldName, value);
		}
	}

	public static final @Nullable Serializable readSerializable(final @Nullable JsonNode jsonNode) throws IOException, ClassNotFoundException {
		if (jsonNode != null && !jsonNode.isNull()) {
			ObjectInputStream ois = null;
			try {
				// This reverses writeSerializable: binaryValue removes Jackson's Base64 layer, the
				// bytes are read as UTF-8 text, and jose4j decodes that text into the serialized
				// object stream.
				ois = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(new String(jsonNode.binaryValue(), StandardCharsets.UTF_8))));
				return Serializable.class.cast(ois.readObject());
			} finally {
				if (ois != null) {
					ois.close();
				}
			}
		}
		// A null node or JSON null skips the streams entirely and reports absence.
		return null;
	}

	public static final @Nullable Serializable tryReadSerializable(final @Nullable JsonNode jsonNode) {
		try {
			return readSerializable(jsonNode);
		} catch (ClassNotFoundException | IOException e) {
			LOGGER.debug("ignored object parser exception: ", e);
			return null;
		}
	}

	public static final @Nullable Serializable readSerializable(final @Nullable JsonNode jsonNode, final String fieldName)
			throws IOException, ClassNotFoundException {
		return jsonNode != null && jsonNode.has(fieldName) ? readSerializable(jsonNode.get(fieldName)) : null;
	}

	public static final @Nullable Serializable tryReadSerializable(final @Nullable JsonNode jsonNode, final String fieldName) {
		try {
			return readSerializable(jsonNode, fieldName);
		} catch (ClassNotFoundException | IOException e) {
			LOGGER.debug("ignored object parser exception: ", e);
			return null;
		}
	}

	public static final <K, V> void writeStringMap(final JsonGenerator gen, final String fieldName, final @Nullable Map<K, V> map,
			final Function<K, String> keyMapper, final Function<V, String> valueMapper) throws IOException {
		// An empty map is written as JSON null, not {}. When read back with readMap, a JSON null
		// field produces an empty map, so null and empty maps both return as empty maps.
		if (map == null || map.isEmpty()) {
			gen.writeNullField(fieldName);
		} else {
			gen.writeObjectFieldStart(fieldName);
			for (final Map.Entry<K, V> entry : map.entrySet()) {
				final String key = keyMapper.apply(entry.getKey());
				// Entries whose key maps to null are dropped. Two keys mapping to the same string
				// are both written under that name.
				if (key != null) {
					// If the value mapper returns null, the field is written as JSON null, and
					// readMap later drops that entry.
					writeString(gen, key, valueMapper.apply(entry.getValue()));
				}
			}
			gen.writeEndObject();
		}
	}

	public static final <K, V> void writeOptionalStringMap(final JsonGenerator gen, final String fieldName, final @Nullable Map<K, V> map,
			final Function<K, String> keyMapper, final Function<V, String> valueMapper) throws IOException {
		if (map != null && !map.isEmpty()) {
			writeStringMap(gen, fieldName, map, keyMapper, valueMapper);
		}
	}

	public static final <K> void writeSerializableMap(final JsonGenerator gen, final String fieldName, final @Nullable Map<K, ? extends Serializable> map,
			final Function<K, String> keyMapper) throws IOException {
		if (map == null || map.isEmpty()) {
			gen.writeNullField(fieldName);
		} else {
			gen.writeObjectFieldStart(fieldName);
			for (final Map.Entry<K, ? extends Serializable> entry : map.entrySet()) {
				final String key = keyMapper.apply(entry.getKey());
				if (key != null) {
					// Each value is encoded separately with the two-layer Base64 scheme of
					// writeSerializable, so it can be read back per field with readSerializable.
					writeSerializable(gen, key, entry.getValue());
				}
			}
			gen.writeEndObject();
		}
	}

	public static final <K, V> void writeOptionalSerializableMap(final JsonGenerator gen, final String fieldName,
			final @Nullable Map<K, ? extends Serializable> map, final Function<K, String> keyMapper) throws IOException {
		if (map != null && !map.isEmpty()) {
			writeSerializableMap(gen, fieldName, map, keyMapper);
		}
	}

	private static final <V> @Nullable V mapNode(final Function<JsonNode, V> valueMapper, final @Nullable JsonNode valueNode) {
		// Filtering JSON null here means value mappers never receive a NullNode and need no null
		// handling of their own.
		return valueNode != null && !valueNode.isNull() ? valueMapper.apply(valueNode) : null;
	}

	public static final <K, V> @Nullable Map<K, V> readMap(final @Nullable JsonNode jsonNode, final String fieldName, final Function<String, K> keyMapper,
			final Function<JsonNode, V> valueMapper) {
		if (jsonNode != null && jsonNode.has(fieldName)) {
			final ImmutableMap.Builder<K, V> builder = ImmutableMap.builder();
			// fields() yields nothing for non-object nodes, so a JSON null, an array or a scalar
			// in the field produces an empty map rather than null.
			jsonNode.get(fieldName).fields().forEachRemaining(field -> {
				final K key = keyMapper.apply(field.getKey());
				// Entries with a null mapped key or a null mapped value are skipped. ImmutableMap
				// rejects null keys and values, and build() throws IllegalArgumentException if two
				// JSON keys map to the same key.
				final V value = key == null ? null : mapNode(valueMapper, field.getValue());
				if (value != null) {
					builder.put(key, value);
				}
			});
			return builder.build();
		}
		return null;
	}

	/**
	 * This throws only when the parent is null or the field is missing; a field holding JSON null
	 * passes with an empty map.
	 */
	public static final <K, V> @Nullable Map<K, V> readMapNonnull(final @Nullable JsonNode jsonNode, final String fieldName, final Function<String, K> keyMapper,
			final Function<JsonNode, V> valueMapper) {
		final Map<K, V> result = readMap(jsonNode, fieldName, keyMapper, valueMapper);
		Assert.notNull(result, "deserializer expected object on field " + fieldName + " of node " + jsonNode);
		return result;
	}

	public static final <V> void writeStringArray(final JsonGenerator gen, final String fieldName, final @Nullable Iterable<V> values,
			final Function<V, String> valueMapper) throws IOException {
		// A null iterable writes JSON null and an empty one writes []. A null from the value
		// mapper becomes a JSON null element, which readSet drops.
		if (values == null) {
			gen.writeNullField(fieldName);
		} else {
			gen.writeArrayFieldStart(fieldName);
			for (final V value : values) {
				gen.writeString(valueMapper.apply(value));
			}
			gen.writeEndArray();
		}
	}

	public static final <V> void writeOptionalStringArray(final JsonGenerator gen, final String fieldName, final @Nullable Iterable<V> values,
			final Function<V, String> valueMapper) throws IOException {
		// Unlike writeStringArray, an empty iterable omits the field entirely; Iterables.isEmpty
		// inspects at most the first element.
		if (values != null && !Iterables.isEmpty(values)) {
			writeStringArray(gen, fieldName, values, valueMapper);
		}
	}

	public static final <V> @Nullable ImmutableSet<V> readSet(final @Nullable JsonNode jsonNode, final String fieldName, final Function<JsonNode, V> valueMapper) {
		if (jsonNode != null && jsonNode.has(fieldName)) {
			final ImmutableSet.Builder<V> builder = ImmutableSet.builder();
			// elements() walks array items; for an object node it walks the field values, and a
			// scalar or JSON null yields nothing. The builder removes duplicates and keeps
			// first-seen order, so ["a","a","b"] becomes {a, b}.
			jsonNode.get(fieldName).elements().forEachRemaining(valueNode -> {
				final V value = mapNode(valueMapper, valueNode);
				if (value != null) {
					builder.add(value);
				}
			});
			return builder.build();
		}
		return null;
	}

	public static final <V> ImmutableSet<V> readSetNonnull(final @Nullable JsonNode jsonNode, final String fieldName,
			final Function<JsonNode, V> valueMapper) {
		final ImmutableSet<V> result = readSet(jsonNode, fieldName, valueMapper);
		// Like readMapNonnull, this rejects only a null parent or a missing field; a JSON null
		// field passes as an empty set.
		Assert.notNull(result, "deserializer expected array on field " + fieldName + " of node " + jsonNode);
		return result;
	}
}

package com.google.common.collect;

import static com.google.common.collect.ImmutableCollection_CustomFieldSerializerBase.*;

import com.google.gwt.user.client.rpc.SerializationException;
import com.google.gwt.user.client.rpc.SerializationStreamReader;
import com.google.gwt.user.client.rpc.SerializationStreamWriter;

import java.util.Collection;
import java.util.Map;

/**
 * GWT RPC of {@link ImmutableListMultimap} (see ImmutableCollection_CustomFieldSerializerBase): the
 * number of keys, then each key with its values.
 */
public final class ImmutableListMultimap_CustomFieldSerializer {

	private ImmutableListMultimap_CustomFieldSerializer() {
	}

	public static void deserialize(final SerializationStreamReader reader, final ImmutableListMultimap<?, ?> instance) {
		// the contents are read by instantiate
	}

	public static ImmutableListMultimap<Object, Object> instantiate(final SerializationStreamReader reader)
			throws SerializationException {
		final ImmutableListMultimap.Builder<Object, Object> builder = ImmutableListMultimap.builder();
		for (int keys = reader.readInt(); keys > 0; keys--) {
			builder.putAll(reader.readObject(), readElements(reader));
		}
		return builder.build();
	}

	public static void serialize(final SerializationStreamWriter writer, final ImmutableListMultimap<?, ?> instance)
			throws SerializationException {
		writer.writeInt(instance.asMap().size());
		for (final Map.Entry<?, ? extends Collection<?>> entry : instance.asMap().entrySet()) {
			writer.writeObject(entry.getKey());
			writeElements(writer, entry.getValue());
		}
	}

	/**
	 * Ensures that GWT RPC takes the key and value types of a multimap as serialized: the multimap
	 * keeps them only in transient fields, and GWT reads which type parameters a class serializes
	 * from the fields of the class and its subclasses. Never instantiated.
	 */
	@SuppressWarnings("unused")
	abstract static class TypeParameters<K, V> extends ImmutableListMultimap<K, V> {

		private static final long serialVersionUID = 1L;

		private K _key;

		private V _value;

		TypeParameters() {
			super(ImmutableMap.of(), 0);
		}
	}
}

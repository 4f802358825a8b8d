/*
 * Sends an ImmutableSetMultimap over GWT RPC key by key and rebuilds it in instantiate, which
 * reads in exactly the order serialize writes. The nested TypeParameters class only declares
 * fields for GWT to inspect.
 */
package com.google.common.collect;

import static com.google.common.collect.ImmutableCollection_CustomFieldSerializerBase.*;

import com.google.gwt.user.client.rpc.SerializationException;
import com.google.gwt.user.client.rpc.SerializationStreamReader;
import com.google.gwt.user.client.rpc.SerializationStreamWriter;

import java.util.Collection;
import java.util.Map;

/**
 * GWT RPC of {@link ImmutableSetMultimap} (see ImmutableCollection_CustomFieldSerializerBase): the
 * number of keys, then each key with its values.
 */
public final class ImmutableSetMultimap_CustomFieldSerializer {

	private ImmutableSetMultimap_CustomFieldSerializer() {
	}

	public static void deserialize(final SerializationStreamReader reader, final ImmutableSetMultimap<?, ?> instance) {
		// the contents are read by instantiate
	}

	public static ImmutableSetMultimap<Object, Object> instantiate(final SerializationStreamReader reader)
			throws SerializationException {
		final ImmutableSetMultimap.Builder<Object, Object> builder = ImmutableSetMultimap.builder();
		// The count read here is the number of distinct keys, and each pass consumes one key and
		// one size-prefixed block of values; any change to this order misaligns the stream.
		for (int keys = reader.readInt(); keys > 0; keys--) {
			builder.putAll(reader.readObject(), readElements(reader));
		}
		return builder.build();
	}

	public static void serialize(final SerializationStreamWriter writer, final ImmutableSetMultimap<?, ?> instance)
			throws SerializationException {
		// asMap().size() counts distinct keys, not pairs: {a=[1, 2], b=[3]} writes 2, a, 2, 1, 2,
		// b, 1, 3.
		writer.writeInt(instance.asMap().size());
		for (final Map.Entry<?, ? extends Collection<?>> entry : instance.asMap().entrySet()) {
			writer.writeObject(entry.getKey());
			writeElements(writer, entry.getValue());
		}
	}

	/** The key and value types for GWT RPC, as ImmutableListMultimap_CustomFieldSerializer.TypeParameters. */
	@SuppressWarnings("unused")
	abstract static class TypeParameters<K, V> extends ImmutableSetMultimap<K, V> {

		private static final long serialVersionUID = 1L;

		/**
		 * Held only so that GWT sees K and V as fields to serialize.
		 */
		private K _key;

		private V _value;

		TypeParameters() {
			// The superclass has no no-argument constructor, so this passes an empty map and zero
			// size; the class is abstract and no instance is made.
			super(ImmutableMap.of(), 0, null);
		}
	}
}

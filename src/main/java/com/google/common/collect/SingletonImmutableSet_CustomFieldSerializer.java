/*
 * Reads and writes a SingletonImmutableSet over GWT RPC with the element helpers of
 * ImmutableCollection_CustomFieldSerializerBase. instantiate reads the elements and builds the set
 * in one step.
 */
package com.google.common.collect;

import static com.google.common.collect.ImmutableCollection_CustomFieldSerializerBase.*;

import com.google.gwt.user.client.rpc.SerializationException;
import com.google.gwt.user.client.rpc.SerializationStreamReader;
import com.google.gwt.user.client.rpc.SerializationStreamWriter;

/**
 * GWT RPC of {@link SingletonImmutableSet} (see ImmutableCollection_CustomFieldSerializerBase).
 */
public final class SingletonImmutableSet_CustomFieldSerializer {

	private SingletonImmutableSet_CustomFieldSerializer() {
	}

	/**
	 * Empty because an immutable set cannot be filled after it is created.
	 */
	public static void deserialize(final SerializationStreamReader reader, final SingletonImmutableSet<?> instance) {
		// the contents are read by instantiate
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	public static ImmutableSet<Object> instantiate(final SerializationStreamReader reader) throws SerializationException {
		// The result is typed as ImmutableSet, because copyOf chooses its concrete class.
		return ImmutableSet.copyOf(readElements(reader));
	}

	public static void serialize(final SerializationStreamWriter writer, final SingletonImmutableSet<?> instance)
			throws SerializationException {
		writeElements(writer, instance);
	}
}

/*
 * Reads and writes a RegularImmutableMap over GWT RPC through the entry helpers of
 * ImmutableCollection_CustomFieldSerializerBase. serialize writes the entries, and instantiate
 * rebuilds the whole map in one step.
 */
package com.google.common.collect;

import static com.google.common.collect.ImmutableCollection_CustomFieldSerializerBase.*;

import com.google.gwt.user.client.rpc.SerializationException;
import com.google.gwt.user.client.rpc.SerializationStreamReader;
import com.google.gwt.user.client.rpc.SerializationStreamWriter;

/**
 * GWT RPC of {@link RegularImmutableMap} (see ImmutableCollection_CustomFieldSerializerBase).
 */
public final class RegularImmutableMap_CustomFieldSerializer {

	private RegularImmutableMap_CustomFieldSerializer() {
	}

	public static void deserialize(final SerializationStreamReader reader, final RegularImmutableMap<?, ?> instance) {
		// the contents are read by instantiate
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	public static ImmutableMap<Object, Object> instantiate(final SerializationStreamReader reader) throws SerializationException {
		// The declared type is the general ImmutableMap, so copyOf chooses the concrete class of
		// the rebuilt map, and it need not be RegularImmutableMap.
		return ImmutableMap.copyOf(readEntries(reader));
	}

	public static void serialize(final SerializationStreamWriter writer, final RegularImmutableMap<?, ?> instance)
			throws SerializationException {
		writeEntries(writer, instance);
	}
}

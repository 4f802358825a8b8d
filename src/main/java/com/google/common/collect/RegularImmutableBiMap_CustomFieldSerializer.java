/*
 * Sends a RegularImmutableBiMap over GWT RPC as its entry count and key and value pairs, in
 * iteration order, and rebuilds it whole in instantiate, leaving deserialize nothing to read.
 */
package com.google.common.collect;

import static com.google.common.collect.ImmutableCollection_CustomFieldSerializerBase.*;

import com.google.gwt.user.client.rpc.SerializationException;
import com.google.gwt.user.client.rpc.SerializationStreamReader;
import com.google.gwt.user.client.rpc.SerializationStreamWriter;

/**
 * GWT RPC of {@link RegularImmutableBiMap} (see ImmutableCollection_CustomFieldSerializerBase).
 */
public final class RegularImmutableBiMap_CustomFieldSerializer {

	private RegularImmutableBiMap_CustomFieldSerializer() {
	}

	public static void deserialize(final SerializationStreamReader reader, final RegularImmutableBiMap<?, ?> instance) {
		// the contents are read by instantiate
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	public static ImmutableBiMap<Object, Object> instantiate(final SerializationStreamReader reader) throws SerializationException {
		// copyOf rejects duplicate values, which cannot occur for entries written from a bimap; an
		// empty read map gives the empty ImmutableBiMap, hence the wider return type.
		return ImmutableBiMap.copyOf(readEntries(reader));
	}

	public static void serialize(final SerializationStreamWriter writer, final RegularImmutableBiMap<?, ?> instance)
			throws SerializationException {
		writeEntries(writer, instance);
	}
}

/*
 * Sends an immutable enum-keyed map over GWT RPC as its entry count followed by key and value
 * pairs. The map is rebuilt whole in instantiate, so deserialize has nothing left to read.
 */
package com.google.common.collect;

import static com.google.common.collect.ImmutableCollection_CustomFieldSerializerBase.*;

import com.google.gwt.user.client.rpc.SerializationException;
import com.google.gwt.user.client.rpc.SerializationStreamReader;
import com.google.gwt.user.client.rpc.SerializationStreamWriter;

/**
 * GWT RPC of {@link ImmutableEnumMap} (see ImmutableCollection_CustomFieldSerializerBase).
 */
public final class ImmutableEnumMap_CustomFieldSerializer {

	private ImmutableEnumMap_CustomFieldSerializer() {
	}

	public static void deserialize(final SerializationStreamReader reader, final ImmutableEnumMap<?, ?> instance) {
		// the contents are read by instantiate
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	public static ImmutableMap<Object, Object> instantiate(final SerializationStreamReader reader) throws SerializationException {
		// Maps.immutableEnumMap returns the plain empty ImmutableMap for an empty read map, hence
		// the wider return type; the raw cast is needed because the entries come back typed as
		// Object.
		return Maps.immutableEnumMap((java.util.Map) readEntries(reader));
	}

	public static void serialize(final SerializationStreamWriter writer, final ImmutableEnumMap<?, ?> instance)
			throws SerializationException {
		writeEntries(writer, instance);
	}
}

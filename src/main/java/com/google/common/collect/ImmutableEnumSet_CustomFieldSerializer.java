/*
 * Sends an immutable enum set over GWT RPC as its size followed by its elements. The set is
 * rebuilt whole in instantiate, so deserialize has nothing left to read.
 */
package com.google.common.collect;

import static com.google.common.collect.ImmutableCollection_CustomFieldSerializerBase.*;

import com.google.gwt.user.client.rpc.SerializationException;
import com.google.gwt.user.client.rpc.SerializationStreamReader;
import com.google.gwt.user.client.rpc.SerializationStreamWriter;

/**
 * GWT RPC of {@link ImmutableEnumSet} (see ImmutableCollection_CustomFieldSerializerBase).
 */
public final class ImmutableEnumSet_CustomFieldSerializer {

	private ImmutableEnumSet_CustomFieldSerializer() {
	}

	public static void deserialize(final SerializationStreamReader reader, final ImmutableEnumSet<?> instance) {
		// the contents are read by instantiate
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	public static ImmutableSet<Object> instantiate(final SerializationStreamReader reader) throws SerializationException {
		// Sets.immutableEnumSet gives the plain empty ImmutableSet when nothing was read, hence
		// the wider return type; the raw cast is needed because the elements come back typed as
		// Object.
		return Sets.immutableEnumSet((Iterable) readElements(reader));
	}

	public static void serialize(final SerializationStreamWriter writer, final ImmutableEnumSet<?> instance)
			throws SerializationException {
		writeElements(writer, instance);
	}
}

/*
 * Reads and writes a RegularImmutableList over GWT RPC by handing both directions to the static
 * element helpers of ImmutableCollection_CustomFieldSerializerBase. GWT calls instantiate first
 * and deserialize afterwards when reading.
 */
package com.google.common.collect;

import static com.google.common.collect.ImmutableCollection_CustomFieldSerializerBase.*;

import com.google.gwt.user.client.rpc.SerializationException;
import com.google.gwt.user.client.rpc.SerializationStreamReader;
import com.google.gwt.user.client.rpc.SerializationStreamWriter;

/**
 * GWT RPC of {@link RegularImmutableList} (see ImmutableCollection_CustomFieldSerializerBase).
 */
public final class RegularImmutableList_CustomFieldSerializer {

	private RegularImmutableList_CustomFieldSerializer() {
	}

	/**
	 * Left empty because an immutable list cannot be filled after it is created, so instantiate
	 * must already have read every element.
	 */
	public static void deserialize(final SerializationStreamReader reader, final RegularImmutableList<?> instance) {
		// the contents are read by instantiate
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	public static ImmutableList<Object> instantiate(final SerializationStreamReader reader) throws SerializationException {
		return ImmutableList.copyOf(readElements(reader));
	}

	public static void serialize(final SerializationStreamWriter writer, final RegularImmutableList<?> instance)
			throws SerializationException {
		writeElements(writer, instance);
	}
}

package com.google.common.collect;

import static com.google.common.collect.ImmutableCollection_CustomFieldSerializerBase.*;

import com.google.gwt.user.client.rpc.SerializationException;
import com.google.gwt.user.client.rpc.SerializationStreamReader;
import com.google.gwt.user.client.rpc.SerializationStreamWriter;

/**
 * GWT RPC of {@link RegularImmutableAsList}, the list view of an immutable collection (see
 * ImmutableCollection_CustomFieldSerializerBase): its elements, read back as the view of a list.
 */
public final class RegularImmutableAsList_CustomFieldSerializer {

	private RegularImmutableAsList_CustomFieldSerializer() {
	}

	public static void deserialize(final SerializationStreamReader reader, final RegularImmutableAsList<?> instance) {
		// the contents are read by instantiate
	}

	public static RegularImmutableAsList<Object> instantiate(final SerializationStreamReader reader)
			throws SerializationException {
		final ImmutableList<Object> elements = ImmutableList.copyOf(readElements(reader));
		return new RegularImmutableAsList<>(elements, elements);
	}

	public static void serialize(final SerializationStreamWriter writer, final RegularImmutableAsList<?> instance)
			throws SerializationException {
		writeElements(writer, instance);
	}
}

/*
 * Writes a RegularImmutableMultiset to a GWT RPC stream as the number of distinct elements,
 * followed by one element and count pair per entry. instantiate rebuilds it with a builder, so
 * deserialize has nothing to do. For {a×2, b×1}, the stream holds 2, a, 2, b, 1.
 */
package com.google.common.collect;

import com.google.gwt.user.client.rpc.SerializationException;
import com.google.gwt.user.client.rpc.SerializationStreamReader;
import com.google.gwt.user.client.rpc.SerializationStreamWriter;

/**
 * GWT RPC of {@link RegularImmutableMultiset}: the number of distinct elements, then each element
 * with its count.
 */
public final class RegularImmutableMultiset_CustomFieldSerializer {

	private RegularImmutableMultiset_CustomFieldSerializer() {
	}

	public static void deserialize(final SerializationStreamReader reader, final RegularImmutableMultiset<?> instance) {
		// the contents are read by instantiate
	}

	public static ImmutableMultiset<Object> instantiate(final SerializationStreamReader reader) throws SerializationException {
		final ImmutableMultiset.Builder<Object> builder = ImmutableMultiset.builder();
		for (int elements = reader.readInt(); elements > 0; elements--) {
			// Java evaluates arguments from left to right, so the element is read before its
			// count, which matches the write order in serialize. A count of zero or less in the
			// stream gives an empty multiset.
			builder.addCopies(reader.readObject(), reader.readInt());
		}
		return builder.build();
	}

	public static void serialize(final SerializationStreamWriter writer, final RegularImmutableMultiset<?> instance)
			throws SerializationException {
		writer.writeInt(instance.entrySet().size());
		for (final Multiset.Entry<?> entry : instance.entrySet()) {
			writer.writeObject(entry.getElement());
			writer.writeInt(entry.getCount());
		}
	}
}

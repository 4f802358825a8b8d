package com.google.common.collect;

import com.google.gwt.user.client.rpc.SerializationStreamReader;
import com.google.gwt.user.client.rpc.SerializationStreamWriter;

/**
 * GWT RPC of the empty {@link ImmutableSetMultimap}: nothing is written, the singleton is read.
 */
public final class EmptyImmutableSetMultimap_CustomFieldSerializer {

	private EmptyImmutableSetMultimap_CustomFieldSerializer() {
	}

	public static void deserialize(final SerializationStreamReader reader, final EmptyImmutableSetMultimap instance) {
		// the singleton has no contents
	}

	public static EmptyImmutableSetMultimap instantiate(final SerializationStreamReader reader) {
		return EmptyImmutableSetMultimap.INSTANCE;
	}

	public static void serialize(final SerializationStreamWriter writer, final EmptyImmutableSetMultimap instance) {
		// the singleton has no contents
	}
}

package com.google.common.collect;

import com.google.gwt.user.client.rpc.SerializationStreamReader;
import com.google.gwt.user.client.rpc.SerializationStreamWriter;

/**
 * GWT RPC of the empty {@link ImmutableListMultimap}: nothing is written, the singleton is read.
 */
public final class EmptyImmutableListMultimap_CustomFieldSerializer {

	private EmptyImmutableListMultimap_CustomFieldSerializer() {
	}

	public static void deserialize(final SerializationStreamReader reader, final EmptyImmutableListMultimap instance) {
		// the singleton has no contents
	}

	public static EmptyImmutableListMultimap instantiate(final SerializationStreamReader reader) {
		return EmptyImmutableListMultimap.INSTANCE;
	}

	public static void serialize(final SerializationStreamWriter writer, final EmptyImmutableListMultimap instance) {
		// the singleton has no contents
	}
}

package com.google.gwt.user.client.rpc.core.java.util;

import com.google.gwt.user.client.rpc.CustomFieldSerializer;
import com.google.gwt.user.client.rpc.SerializationException;
import com.google.gwt.user.client.rpc.SerializationStreamReader;
import com.google.gwt.user.client.rpc.SerializationStreamWriter;

import java.util.UUID;

/**
 * GWT RPC of java.util.UUID (the ids of the shared model), on the server and in the client: its two
 * halves as two longs. GWT looks the serializers of JRE classes up in this package.
 */
public final class UUID_CustomFieldSerializer extends CustomFieldSerializer<UUID> {

	public static void deserialize(final SerializationStreamReader streamReader, final UUID instance) {
		// both halves are read by instantiate
	}

	public static UUID instantiate(final SerializationStreamReader streamReader) throws SerializationException {
		final long mostSigBits = streamReader.readLong();
		return new UUID(mostSigBits, streamReader.readLong());
	}

	public static void serialize(final SerializationStreamWriter streamWriter, final UUID instance)
			throws SerializationException {
		streamWriter.writeLong(instance.getMostSignificantBits());
		streamWriter.writeLong(instance.getLeastSignificantBits());
	}

	@Override
	public boolean hasCustomInstantiateInstance() {
		return true;
	}

	@Override
	public UUID instantiateInstance(final SerializationStreamReader streamReader) throws SerializationException {
		return instantiate(streamReader);
	}

	@Override
	public void deserializeInstance(final SerializationStreamReader streamReader, final UUID instance) {
		deserialize(streamReader, instance);
	}

	@Override
	public void serializeInstance(final SerializationStreamWriter streamWriter, final UUID instance)
			throws SerializationException {
		serialize(streamWriter, instance);
	}
}

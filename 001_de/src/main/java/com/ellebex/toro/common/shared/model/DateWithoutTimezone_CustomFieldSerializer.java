package com.ellebex.toro.common.shared.model;

import com.google.gwt.user.client.rpc.CustomFieldSerializer;
import com.google.gwt.user.client.rpc.SerializationException;
import com.google.gwt.user.client.rpc.SerializationStreamReader;
import com.google.gwt.user.client.rpc.SerializationStreamWriter;

/**
 * GWT RPC of a date without time zone (server and client): its milliseconds, as of a Date. Without
 * it the server writes them through Date's serializer, which the client's generated serializer of
 * the subclass does not read.
 */
public final class DateWithoutTimezone_CustomFieldSerializer extends CustomFieldSerializer<DateWithoutTimezone> {

	public static void deserialize(final SerializationStreamReader streamReader, final DateWithoutTimezone instance) {
		// the milliseconds are read by instantiate
	}

	public static DateWithoutTimezone instantiate(final SerializationStreamReader streamReader) throws SerializationException {
		return new DateWithoutTimezone(streamReader.readLong());
	}

	public static void serialize(final SerializationStreamWriter streamWriter, final DateWithoutTimezone instance)
			throws SerializationException {
		streamWriter.writeLong(instance.getTime());
	}

	@Override
	public boolean hasCustomInstantiateInstance() {
		return true;
	}

	@Override
	public DateWithoutTimezone instantiateInstance(final SerializationStreamReader streamReader) throws SerializationException {
		return instantiate(streamReader);
	}

	@Override
	public void deserializeInstance(final SerializationStreamReader streamReader, final DateWithoutTimezone instance) {
		deserialize(streamReader, instance);
	}

	@Override
	public void serializeInstance(final SerializationStreamWriter streamWriter, final DateWithoutTimezone instance)
			throws SerializationException {
		serialize(streamWriter, instance);
	}
}

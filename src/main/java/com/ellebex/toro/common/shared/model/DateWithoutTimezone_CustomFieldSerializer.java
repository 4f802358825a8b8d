package com.ellebex.toro.common.shared.model;

import com.google.gwt.user.client.rpc.SerializationException;
import com.google.gwt.user.client.rpc.SerializationStreamReader;
import com.google.gwt.user.client.rpc.SerializationStreamWriter;

/**
 * GWT RPC of a date without time zone (server and client): its milliseconds, as of a Date. Without
 * it the server writes them through Date's serializer, which the client's generated serializer of
 * the subclass does not read.
 */
public final class DateWithoutTimezone_CustomFieldSerializer {

	private DateWithoutTimezone_CustomFieldSerializer() {
	}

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
}

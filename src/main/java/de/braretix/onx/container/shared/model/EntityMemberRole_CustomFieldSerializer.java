package de.braretix.onx.container.shared.model;

import com.google.gwt.user.client.rpc.SerializationException;
import com.google.gwt.user.client.rpc.SerializationStreamReader;
import com.google.gwt.user.client.rpc.SerializationStreamWriter;

/**
 * GWT RPC of an entity member role (server and client): its name, read back through
 * {@link EntityMemberRole#valueOf(String)}, so both sides hold the one instance of each name.
 */
public final class EntityMemberRole_CustomFieldSerializer {

	private EntityMemberRole_CustomFieldSerializer() {
	}

	public static void deserialize(final SerializationStreamReader streamReader, final EntityMemberRole instance) {
		// the name is read by instantiate
	}

	public static EntityMemberRole instantiate(final SerializationStreamReader streamReader) throws SerializationException {
		return EntityMemberRole.valueOf(streamReader.readString());
	}

	public static void serialize(final SerializationStreamWriter streamWriter, final EntityMemberRole instance)
			throws SerializationException {
		streamWriter.writeString(instance.getName());
	}
}

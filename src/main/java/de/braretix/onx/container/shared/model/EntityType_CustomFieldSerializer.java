package de.braretix.onx.container.shared.model;

import com.google.gwt.user.client.rpc.CustomFieldSerializer;
import com.google.gwt.user.client.rpc.SerializationException;
import com.google.gwt.user.client.rpc.SerializationStreamReader;
import com.google.gwt.user.client.rpc.SerializationStreamWriter;

/**
 * GWT RPC of an entity type (server and client): its name, read back through
 * {@link EntityType#valueOf(String)}, so both sides hold the one instance of each name.
 */
public final class EntityType_CustomFieldSerializer extends CustomFieldSerializer<EntityType> {

	public static void deserialize(final SerializationStreamReader streamReader, final EntityType instance) {
		// the name is read by instantiate
	}

	public static EntityType instantiate(final SerializationStreamReader streamReader) throws SerializationException {
		return EntityType.valueOf(streamReader.readString());
	}

	public static void serialize(final SerializationStreamWriter streamWriter, final EntityType instance)
			throws SerializationException {
		streamWriter.writeString(instance.getName());
	}

	@Override
	public boolean hasCustomInstantiateInstance() {
		return true;
	}

	@Override
	public EntityType instantiateInstance(final SerializationStreamReader streamReader) throws SerializationException {
		return instantiate(streamReader);
	}

	@Override
	public void deserializeInstance(final SerializationStreamReader streamReader, final EntityType instance) {
		deserialize(streamReader, instance);
	}

	@Override
	public void serializeInstance(final SerializationStreamWriter streamWriter, final EntityType instance)
			throws SerializationException {
		serialize(streamWriter, instance);
	}
}

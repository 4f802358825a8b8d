package com.google.common.collect;

import com.google.gwt.user.client.rpc.SerializationException;
import com.google.gwt.user.client.rpc.SerializationStreamReader;
import com.google.gwt.user.client.rpc.SerializationStreamWriter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * GWT RPC of Guava's immutable collections (the serializers beside this class; guava-gwt no longer
 * has them): a collection as its size and elements, a map as its size and entries, in their order.
 * The classes stand in Guava's package, where GWT looks for the serializer of a class and where the
 * implementation classes can be named; they serve the server and the client.
 */
final class ImmutableCollection_CustomFieldSerializerBase {

	private ImmutableCollection_CustomFieldSerializerBase() {
	}

	static void writeElements(final SerializationStreamWriter writer, final Collection<?> elements)
			throws SerializationException {
		writer.writeInt(elements.size());
		for (final Object element : elements) {
			writer.writeObject(element);
		}
	}

	static List<Object> readElements(final SerializationStreamReader reader) throws SerializationException {
		final int size = reader.readInt();
		final List<Object> elements = new ArrayList<>();
		for (int i = 0; i < size; i++) {
			elements.add(reader.readObject());
		}
		return elements;
	}

	static void writeEntries(final SerializationStreamWriter writer, final Map<?, ?> map)
			throws SerializationException {
		writer.writeInt(map.size());
		for (final Map.Entry<?, ?> entry : map.entrySet()) {
			writer.writeObject(entry.getKey());
			writer.writeObject(entry.getValue());
		}
	}

	static Map<Object, Object> readEntries(final SerializationStreamReader reader) throws SerializationException {
		final int size = reader.readInt();
		final Map<Object, Object> map = new LinkedHashMap<>();
		for (int i = 0; i < size; i++) {
			map.put(reader.readObject(), reader.readObject());
		}
		return map;
	}
}

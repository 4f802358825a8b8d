package de.braretix.onx.push.business;

import com.google.common.collect.Maps;

import de.braretix.onx.push.business.model.PushNotificationQueueEntry;

import java.util.Collection;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Stream;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * A queue for {@link PushNotificationQueueEntry push notifications that wait to be sent}.
 *
 * @param <T> the concrete type of push notification in the queue
 */
@ParametersAreNonnullByDefault
public class PushNotificationQueue<T> {

	/**
	 * Entries are keyed by their own ID. Adding an entry whose ID is already present replaces the
	 * earlier entry, and iteration has no defined order.
	 */
	private final Map<UUID, PushNotificationQueueEntry<T>> _storage = Maps.newConcurrentMap();

	public void add(final PushNotificationQueueEntry<T> entry) {
		_storage.put(entry.getId(), entry);
	}

	public void remove(final Collection<PushNotificationQueueEntry<T>> entries) {
		// IDs that are not in the queue are ignored.
		entries.stream().map(PushNotificationQueueEntry::getId).forEach(_storage::remove);
	}

	@Nonnull
	public Stream<PushNotificationQueueEntry<T>> stream() {
		// The stream may or may not reflect entries added or removed while it is consumed.
		return _storage.values().stream();
	}

	public int size() {
		return _storage.size();
	}

}

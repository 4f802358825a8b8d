package de.braretix.onx.auditing.server;

import java.util.HashSet;
import java.util.Set;

import javax.annotation.Nonnull;

/**
 * Tracks the objects currently being rendered, by identity, so that a reference cycle can be
 * detected. It is not synchronized and is kept one per thread.
 */
public final class AuditingToStringRegistry {

	private final Set<Integer> _registeredIds = new HashSet<Integer>();

	public boolean isRegistered(final @Nonnull Object object) {
		return _registeredIds.contains(getId(object));
	}

	public void register(final @Nonnull Object object) {
		_registeredIds.add(getId(object));
	}

	public void unregister(final @Nonnull Object object) {
		_registeredIds.remove(getId(object));
	}

	public boolean isClean() {
		return _registeredIds.isEmpty();
	}

	/**
	 * identityHashCode is not unique. Two distinct live objects can share a value, and the second
	 * is then treated as already in progress.
	 */
	public @Nonnull Integer getId(final @Nonnull Object object) {
		return System.identityHashCode(object);
	}
}

package de.braretix.onx.auditing.server;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import javax.annotation.Nonnull;

/**
 * Tracks the objects currently being rendered, by identity, so that a reference cycle can be
 * detected. It is not synchronized and is kept one per thread.
 */
public final class AuditingToStringRegistry {

	private final Set<Object> _registeredIds = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());

	public boolean isRegistered(final @Nonnull Object object) {
		return _registeredIds.contains(object);
	}

	public void register(final @Nonnull Object object) {
		_registeredIds.add(object);
	}

	public void unregister(final @Nonnull Object object) {
		_registeredIds.remove(object);
	}

	public boolean isClean() {
		return _registeredIds.isEmpty();
	}

	/**
	 * identityHashCode is not unique. Two distinct live objects can share a value, so the registry
	 * tracks the objects themselves by identity instead.
	 */
	public @Nonnull Integer getId(final @Nonnull Object object) {
		return System.identityHashCode(object);
	}
}

package de.braretix.gwt.requestcollect.client;

import javax.annotation.Nullable;

/**
 * A cached value with the time it expires.
 *
 * @param <O>
 *            the value type
 */
final class CacheEntry<O> {

	final O _value;

	/** True if the server returned nothing for the key. */
	final boolean _isEmpty;

	private long _releaseDate;

	CacheEntry(@Nullable final O value, final long releaseDate, final boolean isEmpty) {
		_value = value;
		_releaseDate = releaseDate;
		_isEmpty = isEmpty;
	}

	boolean isOutDated(final long now) {
		return now >= _releaseDate;
	}

	/**
	 * Lets the entry expire at once.
	 */
	void invalidate() {
		_releaseDate = 0L;
	}
}

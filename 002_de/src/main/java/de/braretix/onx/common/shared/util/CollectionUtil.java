/*
 * Collection helpers that accept null, treating it as empty, and convert between null, empty and
 * Guava immutable collections.
 */
package de.braretix.onx.common.shared.util;

import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;

import java.util.Map;

import org.jspecify.annotations.Nullable;

public final class CollectionUtil {

	private CollectionUtil() {
	}

	public static boolean isEmpty(@Nullable final Iterable<?> iterable) {
		return (iterable == null) || Iterables.isEmpty(iterable);
	}

	public static boolean isEmpty(@Nullable final Map<?, ?> map) {
		return (map == null) || map.isEmpty();
	}

	/**
	 * Returns an immutable copy, or an empty list for null; Guava's copyOf throws
	 * NullPointerException if the iterable holds a null element.
	 */
	public static <T> ImmutableList<T> nonNullImmutableList(@Nullable final Iterable<T> i) {
		return (i == null) ? ImmutableList.<T>of() : ImmutableList.copyOf(i);
	}

	public static <T> ImmutableSet<T> nonNullImmutableSet(@Nullable final Iterable<T> i) {
		return (i == null) ? ImmutableSet.<T>of() : ImmutableSet.copyOf(i);
	}

	/**
	 * Works the other way round: a null or empty collection becomes null, and anything else is
	 * returned as the same instance.
	 */
	public static <E, T extends ImmutableCollection<E>> @Nullable T emptyToNull(@Nullable final T collection) {
		if (collection == null || collection.isEmpty()) {
			return null;
		}
		else {
			return collection;
		}
	}
}

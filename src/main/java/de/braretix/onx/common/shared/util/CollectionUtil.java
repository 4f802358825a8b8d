package de.braretix.onx.common.shared.util;

import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import de.braretix.onx.common.shared.model.ListAndCount;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public final class CollectionUtil {

	/**
	 * A single shared generator, used only by randomSublist.
	 */
	private static final Random RANDOM = new Random();

	private CollectionUtil() { }

	/**
	 * Like {@link List#subList}, but
	 * <ul>
	 * <li>if the list is <code>null</code>, an empty list is returned
	 * <li>fromIndex and toIndex are bounded to fit the list size
	 * <li>a new list is created, which is safe for subsequent modifications and detaches from the given list.
	 * </ul>
	 * Hint: You have to be always either careful making the entries serializable or specific about the return type
	 * exactly in the way: ArrayList<X> result = CollectionUtil.subList(list, f, t) than break a serialization because
	 * of ImmutableList.
	 *
	 * @param list
	 *            the full list
	 * @param fromIndex
	 *            beginning index inclusive
	 * @param toIndex
	 *            end index exclusive
	 * @return a detached sub list
	 */
	@Nonnull
	public static <T> List<T> subList(@Nullable final List<T> list, final int fromIndex, final int toIndex) {
		if (list == null) {
			return new ArrayList<T>();
		}
		final int size = list.size();
		// Only the upper bounds are clamped. fromIndex must still be non-negative and not above
		// toIndex.
		return new ArrayList<T>(list.subList(Math.min(fromIndex, size), Math.min(toIndex, size)));
	}

	/**
	 * Like {@link ListAndCount}, but works with a null list.
	 */
	@Nonnull
	public static <T> ListAndCount<T> nullSafeListAndCount(@Nullable final List<T> list, final int from, final int limit) {
		if (list == null) {
			return new ListAndCount<T>();
		}
		final int count = list.size();
		// count is the full list size, not the page size. Example: 10 items, from 8, limit 5 gives
		// count 10 and items 8..9. Unlike subList above, the list passed on is a view backed by
		// the given list.
		return new ListAndCount<T>(count, list.subList(Math.min(from, count), Math.min(from + limit, count)));
	}

	/** Checks if a collection is <code>null</code> or empty. */
	public static boolean isEmpty(@Nullable final Iterable<?> i) {
		return i == null || Iterables.isEmpty(i);
	}

	/** Checks if a map is <code>null</code> or empty. */
	public static boolean isEmpty(@Nullable final Map<?, ?> m) {
		return m == null || m.isEmpty();
	}

	/**
	 * Creates an immutable list from a nullable iterable.
	 * If the iterable is null then an empty immutable list is returned.
	 *
	 * @param <T>
	 * @param i the optional iterable
	 * @return an immutable list, never <code>null</code>
	 */
	@Nonnull
	public static <T> ImmutableList<T> nonNullImmutableList(@Nullable final Iterable<T> i) {
		return (i == null) ? ImmutableList.<T> of() : ImmutableList.copyOf(i);
	}

	/**
	 * Creates an immutable set from a nullable iterable.
	 * If the iterable is null then an empty immutable set is returned.
	 *
	 * @param <T>
	 * @param i the optional iterable
	 * @return an immutable set, never <code>null</code>
	 */
	@Nonnull
	public static <T> ImmutableSet<T> nonNullImmutableSet(@Nullable final Iterable<T> i) {
		return (i == null) ? ImmutableSet.<T> of() : ImmutableSet.copyOf(i);
	}

	/**
	 * Creates a list of the values for a given set of keys.
	 * The returned list is a copy; changes are disconnected to the original list.
	 *
	 * @param <K> type of the keys
	 * @param <V> type of the values
	 *
	 * @param map the map of key-value pairs (must not be modified while this method runs)
	 * @param allKeys the iterator has to contain all keys of the map
	 * and grants a managed order by its sequence
	 * @return a list of values for each entry in the map (and thus each key in allKeys)
	 */
	@Nonnull
	public static <K, V> List<V> mapToSortedList(@Nonnull final Map<K, V> map, @Nonnull final Iterable<K> allKeys) {
		// Keys missing from the map or mapped to null are skipped, so the result can be shorter
		// than allKeys. A key repeated in allKeys repeats its value.
		final List<V> list = new ArrayList<V>(map.size());
		for (final K key : allKeys) {
			final V value = map.get(key);
			if (value != null) {
				list.add(value);
			}
		}
		return list;
	}

	/**
	 * Obtain a random sublist of a collection.
	 */
	@Nonnull
	public static <T> List<T> randomSublist(@Nonnull final Iterable<? extends T> collection, final int count) {

		// Works on a copy, so the caller's collection is untouched. Removing each pick means no
		// position is chosen twice.
		final LinkedList<T> in = Lists.newLinkedList(collection);

		final int result = Math.min(in.size(), count);

		// A count of zero or less, or an empty input, gives an empty mutable list.
		if (result <= 0) {
			return Lists.newArrayList();
		}

		final List<T> out = Lists.newArrayListWithCapacity(result);

		for (int n = 0; n < result; ++n) {
			// Removing by index from a LinkedList walks the list, so the cost grows with size
			// times count.
			out.add(in.remove(RANDOM.nextInt(in.size())));
		}

		return out;
	}

	public static <T> void moveUp(@Nonnull final List<T> list, @Nonnull final T element) {
		// Only the first equal occurrence moves. A result below 1 means absent or already first,
		// and nothing happens.
		final int i = list.indexOf(element);
		if (i < 1) {
			return;
		}
		final int j = i - 1;
		list.set(i, list.get(j));
		list.set(j, element);
	}

	public static <T> void moveDown(@Nonnull final List<T> list, @Nonnull final T element) {
		final int i = list.indexOf(element);
		// Nothing happens if the element is absent; the check below also makes the last element a
		// no-op.
		if (i < 0) {
			return;
		}
		final int j = i + 1;
		if (j >= list.size()) {
			return;
		}
		list.set(i, list.get(j));
		list.set(j, element);
	}

	/**
	 * Returns the given collection,
	 * unless it is empty (see {@link ImmutableCollection#isEmpty()}), in which case this method returns <code>null</code>.
	 */
	@CheckForNull
	public static <E, T extends ImmutableCollection<E>> T emptyToNull(@Nullable final T collection) {
		if ((collection == null) || collection.isEmpty()) {
			return null;
		}
		return collection;
	}

}

/*
 * Static helpers over Identifiable, built around toId, a null-tolerant id extractor. idEquals,
 * toIdList, toIdSet and isIdIn all map items to ids through it. The list and set helpers drop null
 * ids; isIdIn keeps them.
 */
package de.braretix.onx.container.shared.model;

import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public final class Identifiables {

	@Nonnull
	public static <T> Function<Identifiable<? extends T>, T> toId() {
		return new Function<Identifiable<? extends T>, T>() {
			@Override
			public T apply(@Nullable final Identifiable<? extends T> input) {
				return getIdFromNullable(input);
			}
		};
	}

	@Nonnull
	public static <T> Predicate<Identifiable<? extends T>> idEquals(@Nullable final T otherId) {
		// Maps each item to its id, then compares; idEquals(null) therefore matches null items and
		// items whose id is null.
		return Predicates.compose(Predicates.equalTo(otherId), Identifiables.<T> toId());
	}

	@CheckForNull
	public static <T> T getIdFromNullable(@Nullable final Identifiable<? extends T> bean) {
		return bean != null ? bean.getId() : null;
	}

	@Nonnull
	public static <T> Optional<T> optionalIdOf(@Nullable final Identifiable<? extends T> bean) {
		// A null bean and a bean with a null id both give absent.
		return bean == null ? Optional.<T> absent() : Optional.fromNullable(bean.getId());
	}

	@Nonnull
	public static <T> ImmutableList<T> toIdList(@Nonnull final Iterable<? extends Identifiable<T>> items) {
		// Nulls must be filtered because Guava immutable collections reject them. Ids [3, null, 3]
		// give the list [3, 3]; toIdSet keeps first-seen order and gives [3].
		return toNonnullIdIterable(items).toList();
	}

	@Nonnull
	public static <T> ImmutableSet<T> toIdSet(@Nonnull final Iterable<? extends Identifiable<T>> items) {
		return toNonnullIdIterable(items).toSet();
	}

	@Nonnull
	private static <T> FluentIterable<T> toNonnullIdIterable(@Nonnull final Iterable<? extends Identifiable<T>> items) {
		return FluentIterable.from(items)
				.transform(Identifiables.<T>toId())
				.filter(Predicates.<T> notNull());
	}

	/**
	 * @return <code>true</code> iff <code>id</code> is the id of one of the given <code>identifiables</code>
	 */
	public static <T> boolean isIdIn(final T id, final Iterable<? extends Identifiable<? extends T>> identifiables) {
		// Ids are not filtered, so isIdIn(null, items) is true when any item is null or has a null
		// id; iteration stops at the first match.
		return FluentIterable.from(identifiables).transform(Identifiables.<T>toId()).contains(id);
	}
}

/*
 * Turns the rows that a subclass streams through executeWithRowHandler into Guava immutable
 * collections, single values or chunked callbacks. Most collection methods go through
 * executeWithBiConsumer or executeWithConsumer. These map each row with the given functions and
 * count rows before handing them on. The String overloads turn a property name into such a
 * function with singlePropertyFunction. The collection methods skip null rows and rows whose
 * mapped parts are null. Each call invokes executeWithRowHandler again, and no result is kept
 * between calls.
 */
package de.braretix.onx.common.integration.persistence.ibatis;

import static com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil.singlePropertyFunction;
import static com.google.common.collect.ImmutableMap.toImmutableMap;
import static de.braretix.onx.common.shared.util.Numbers.intValue;
import static java.lang.String.format;
import static java.util.function.Function.identity;

import com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableMultiset;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.ImmutableTable;

import de.braretix.onx.common.integration.persistence.DAOException;

import java.util.ArrayList;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * @see IbatisStandardResultBuilder
 */
@ParametersAreNonnullByDefault
public abstract class IbatisResultBuilder {

	/**
	 * Use with caution
	 */
	protected abstract void executeWithRowHandler(final IbatisDAOUtil.TypedRowHandler<?> callback);

	@Nonnull
	public <R, C, V> ImmutableTable<R, C, V> asTable(final String rowColumn, final String colColumn, @Nullable final String valColumn) {
		return this.asTable(singlePropertyFunction(rowColumn), singlePropertyFunction(colColumn), singlePropertyFunction(valColumn));
	}

	/**
	 * The row object is cast unchecked to O, so a wrong O fails inside the functions. A row is
	 * added only if its row, column and value are all non-null. If two rows give the same row and
	 * column key, build throws IllegalArgumentException.
	 */
	@Nonnull
	@SuppressWarnings("unchecked")
	public <R, C, V, O> ImmutableTable<R, C, V> asTable(final Function<O, R> rowFunction, final Function<O, C> colFunction, final Function<O, V> valFunction) {
		final ImmutableTable.Builder<R, C, V> builder = ImmutableTable.builder();
		this.executeWithRowHandler(valueObject -> {
			if(valueObject != null) {
				final R row = rowFunction.apply((O) valueObject);
				final C col = colFunction.apply((O) valueObject);
				final V val = valFunction.apply((O) valueObject);
				if(row != null && col != null && val != null) {
					builder.put(row, col, val);
				}
			}
		});
		return builder.build();
	}

	@Nonnull
	public <K, V> ImmutableMap<K, V> asMap(final String keyProperty, @Nullable final String valueProperty) {
		return this.asMap(singlePropertyFunction(keyProperty), singlePropertyFunction(valueProperty));
	}

	/**
	 * Each row object itself becomes the value, stored under the key computed from it, such as
	 * entities keyed by their id.
	 */
	@Nonnull
	public <K, V> ImmutableMap<K, V> asMap(final Function<? super V, K> keyFunction) {
		return this.asMap(keyFunction, identity());
	}

	/**
	 * If two rows map to the same key, the builder's build throws IllegalArgumentException, so the
	 * key must be unique across the result.
	 */
	@Nonnull
	public <K, V, O> ImmutableMap<K, V> asMap(final Function<? super O, K> keyFunction, final Function<? super O, V> valueFunction) {
		final ImmutableMap.Builder<K, V> builder = ImmutableMap.builder();
		this.executeWithBiConsumer(keyFunction, valueFunction, builder::put);
		return builder.build();
	}

	@Nonnull
	public <K> ImmutableMultiset<K> asMultiset(final String keyProperty, @Nullable final String countProperty) {
		return this.asMultiset(singlePropertyFunction(keyProperty), singlePropertyFunction(countProperty));
	}

	/**
	 * setCount replaces rather than adds. Rows (a,2), (b,3), (a,5) give a five times and b three
	 * times. A count of 0 leaves the key out, and a negative count throws
	 * IllegalArgumentException.
	 */
	@Nonnull
	public <K, O> ImmutableMultiset<K> asMultiset(final Function<? super O, K> keyFunction, final Function<? super O, Integer> countFunction) {
		final ImmutableMultiset.Builder<K> builder = ImmutableMultiset.builder();
		this.executeWithBiConsumer(keyFunction, countFunction, builder::setCount);
		return builder.build();
	}

	@Nonnull
	public <K, V> ImmutableListMultimap<K, V> asListMultimap(final String keyColumn, @Nullable final String valueColumn) {
		return this.asListMultimap(singlePropertyFunction(keyColumn), singlePropertyFunction(valueColumn));
	}

	@Nonnull
	public <K, V, O> ImmutableListMultimap<K, V> asListMultimap(final Function<O, K> keyFunction, final Function<O, V> valueFunction) {
		final ImmutableListMultimap.Builder<K, V> builder = ImmutableListMultimap.builder();
		this.executeWithBiConsumer(keyFunction, valueFunction, builder::put);
		return builder.build();
	}

	@Nonnull
	public <K, V> ImmutableSetMultimap<K, V> asSetMultimap(final String keyColumn, @Nullable final String valueColumn) {
		return this.asSetMultimap(singlePropertyFunction(keyColumn), singlePropertyFunction(valueColumn));
	}

	@Nonnull
	public <K, V, O> ImmutableSetMultimap<K, V> asSetMultimap(final Function<O, K> keyFunction, final Function<O, V> valueFunction) {
		// Unlike asListMultimap, repeated key/value pairs collapse into one entry here.
		final ImmutableSetMultimap.Builder<K, V> builder = ImmutableSetMultimap.builder();
		this.executeWithBiConsumer(keyFunction, valueFunction, builder::put);
		return builder.build();
	}

	@Nonnull
	public <V> ImmutableSet<V> asSet() {
		return this.asSet(identity());
	}

	@Nonnull
	public <V> ImmutableSet<V> asSet(final String valueColumn) {
		return this.asSet(singlePropertyFunction(valueColumn));
	}

	/**
	 * Duplicate values are dropped, and the order of first appearance is kept.
	 */
	@Nonnull
	public <O, V> ImmutableSet<V> asSet(final Function<? super O, V> valueFunction) {
		final ImmutableSet.Builder<V> builder = ImmutableSet.builder();
		this.executeWithConsumer(valueFunction, builder::add);
		return builder.build();
	}

	@Nonnull
	public <V> ImmutableList<V> asList() {
		return this.asList(identity());
	}

	@Nonnull
	public <V> ImmutableList<V> asList(final String valueColumn) {
		return this.asList(singlePropertyFunction(valueColumn));
	}

	@Nonnull
	public <O, V> ImmutableList<V> asList(final Function<? super O, V> valueFunction) {
		final ImmutableList.Builder<V> listBuilder = ImmutableList.builder();
		this.executeWithConsumer(valueFunction, listBuilder::add);
		return listBuilder.build();
	}

	/**
	 * Null rows are ignored. getAndSet stores each non-null row and returns the one before it, so
	 * a second non-null row throws DAOException naming both. With no non-null row the result is
	 * null.
	 */
	@CheckForNull
	public <V> V asObject() {
		final AtomicReference<V> result = new AtomicReference<>();
		this.executeWithRowHandler(value -> {
			if(value == null) {
				return;
			}
			@SuppressWarnings("unchecked")
			final V existing = result.getAndSet((V) value);
			if(existing != null) {
				throw new DAOException(
					format("expected only a single result but got multiples, first was %s, second was %s", existing, value));
			}
		});
		return result.get();
	}

	/**
	 * Expects the query to yield at most one numeric row, through asObject.
	 */
	public int asCount() {
		return intValue((Number)this.asObject());
	}

	@Nonnull
	public <V> Optional<V> asOptional() {
		return Optional.ofNullable(this.<V> asObject());
	}

	/**
	 * The counter counts every row delivered, including null rows, before the consumer sees it.
	 * The return value is the raw row count.
	 */
	public <T> int executeWithConsumer(final Consumer<T> consumer) {
		final AtomicInteger counter = new AtomicInteger(0);
		this.executeWithRowHandler(value -> {
			counter.incrementAndGet();
			@SuppressWarnings("unchecked")
			final T t = (T)value;
			consumer.accept(t);
		});
		return counter.get();
	}

	/**
	 * The returned count comes from the inner overload and so includes skipped rows. With three
	 * rows of which one is null, the consumer runs twice and 3 is returned.
	 */
	public <O, T> int executeWithConsumer(final Function<? super O, T> valueFunction, final Consumer<T> consumer) {
		return this.executeWithConsumer((O o) -> {
			if(o != null) {
				final T t = valueFunction.apply(o);
				if(t != null) {
					consumer.accept(t);
				}
			}
		});
	}

	public <T, U> int executeWithBiConsumer(final String leftColumn, final String rightColumn, final BiConsumer<T, U> consumer) {
		return this.executeWithBiConsumer(singlePropertyFunction(leftColumn), singlePropertyFunction(rightColumn), consumer);
	}

	public <O, K, V> int executeWithBiConsumer(final Function<? super O, K> keyFunction, final Function<? super O, V> valueFunction,
			final BiConsumer<K, V> consumer) {
		return this.executeWithConsumer((O o) -> {
			if(o != null) {
				final K key = keyFunction.apply(o);
				final V value = valueFunction.apply(o);
				if(key != null && value != null) {
					consumer.accept(key, value);
				}
			}
		});
	}

	/**
	 * The same ArrayList is passed on each call and cleared right after, so a consumer must copy
	 * it before keeping it; the list and set wrappers do this. With chunkSize 2 and five rows, the
	 * chunks are [r1,r2], [r3,r4], [r5], and 5 is returned. With chunkSize 0, every row forms its
	 * own chunk. A negative size makes the ArrayList constructor throw.
	 */
	private <T> int consumeChunked(final int chunkSize, final Consumer<? super ArrayList<T>> consumer) {
		final ArrayList<T> queue = new ArrayList<>(chunkSize);
		final int result = this.<T> executeWithConsumer(t -> {
			queue.add(t);
			if(queue.size() >= chunkSize) {
				consumer.accept(queue);
				queue.clear();
			}
		});
		// Delivers the last partial chunk. Nothing is sent here when the row count is an exact
		// multiple of chunkSize.
		if(queue.size() > 0) {
			consumer.accept(queue);
		}
		return result;
	}

	public <T> int consumeChunkedList(final int chunkSize, final Consumer<? super ImmutableList<T>> consumer) {
		return this.<T> consumeChunked(chunkSize, l -> consumer.accept(ImmutableList.copyOf(l)));
	}

	/**
	 * Duplicates collapse only within one chunk. Equal values in different chunks end up in
	 * separate sets.
	 */
	public <T> int consumeChunkedSet(final int chunkSize, final Consumer<? super ImmutableSet<T>> consumer) {
		return this.<T> consumeChunked(chunkSize, l -> consumer.accept(ImmutableSet.copyOf(l)));
	}

	public <O, K, V> int consumeChunkedMap(final int chunkSize, final Function<? super O, K> keyFunction,
			final Function<? super O, V> valueFunction, final Consumer<? super ImmutableMap<K, V>> consumer) {
		// toImmutableMap throws IllegalArgumentException if two rows in the same chunk share a
		// key. A key repeated across chunks lands in separate maps without error.
		return this.<O> consumeChunked(chunkSize, entries -> consumer
			.accept(entries.stream().collect(toImmutableMap(keyFunction, valueFunction))));
	}

	public <K, V> int consumeChunkedMap(final int chunkSize, final String keyProperty, final String valueProperty,
			final Consumer<? super ImmutableMap<K, V>> consumer) {
		return this.consumeChunkedMap(chunkSize, singlePropertyFunction(keyProperty), singlePropertyFunction(valueProperty), consumer);
	}
}

/*
 * Wraps iBATIS SqlMapClient calls so that a checked SQLException becomes a DAOException naming the
 * operation and statement, and collects query rows into Guava immutable collections through
 * RowHandler implementations. Operations driven by a set of ids split the ids into consecutive
 * partitions of _partitionSize elements. Each partition becomes statement parameters through a
 * caller-supplied function, and the statement runs once per partition, either summing the row
 * counts or feeding one shared row handler that is built at the end. The partition size is one
 * static volatile value shared by all callers in the JVM; setPartitionSize changes it and
 * resetPartitionSize restores it. Row handlers skip rows that yield a null key, value or element,
 * because Guava immutable builders reject nulls.
 */
package com.ellebex.toro.common.integration.persistence.ibatis;

import com.ellebex.toro.common.shared.util.ObjectUtil;
import com.ellebex.toro.common.shared.util.Tuple;
import com.google.common.base.Function;
import com.google.common.base.Functions;
import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.ImmutableTable;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.ibatis.common.beans.Probe;
import com.ibatis.common.beans.ProbeFactory;
import com.ibatis.sqlmap.client.SqlMapClient;
import com.ibatis.sqlmap.client.event.RowHandler;

import de.braretix.onx.common.integration.persistence.DAOException;
import de.braretix.onx.common.shared.model.Id;
import de.braretix.onx.common.shared.util.CollectionUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.commons.lang3.StringUtils;

@SuppressWarnings("deprecation")
public final class IbatisDAOUtil {

	public static final int DEFAULT_BATCH_SIZE = 1000;

	/**
	 * Initial value of _partitionSize and the value resetPartitionSize restores; the partitioned
	 * methods split their input into lists of at most this many elements unless setPartitionSize
	 * changed it.
	 */
	private static final int DEFAULT_PARTITION_SIZE = 900;
	/**
	 * Shared iBATIS probe that reads a named property from a row object; probe and
	 * MultiMapRowHandler both read properties through it.
	 */
	private static final Probe PROBE = ProbeFactory.getProbe();
	/**
	 * Volatile so that a value set in one thread is seen by partition loops in others. It is read
	 * when each Iterables.partition call is made, and a value below 1 makes that call throw
	 * IllegalArgumentException.
	 */
	private static volatile int _partitionSize = DEFAULT_PARTITION_SIZE;

	private IbatisDAOUtil() {
		// prevent instantiation
	}

	/**
	 * Turns one partition of ids into a List, reusing the input when it already is an ArrayList or
	 * an immutable collection (see toIbatisList). Its type fits the parameterFunction argument of
	 * the partitioned methods when the statement takes the id list itself as its parameter.
	 */
	public static final Function<Iterable<? extends Id>, List<?>> IDS_TO_IBATIS_LIST = new Function<Iterable<? extends Id>, List<?>>() {
		@Override
		public List<?> apply(final Iterable<? extends Id> input) {
			return toIbatisList(ObjectUtil.checkNotNull(input));
		}
	};

	/**
	 * Same conversion for partitions of arbitrary objects, for example the object lists passed to
	 * wrappedPartitionInsert.
	 */
	public static final Function<Iterable<?>, List<?>> OBJECTS_TO_IBATIS_LIST = new Function<Iterable<?>, List<?>>() {
		@Override
		public List<?> apply(final Iterable<?> input) {
			return toIbatisList(ObjectUtil.checkNotNull(input));
		}
	};

	/**
	 * Returns a parameter function that builds a new HashMap for each partition: all entries of
	 * otherParamData, read at apply time, plus idParamName mapped to the partition as a List. An
	 * entry under idParamName in otherParamData is overwritten. Example: idParamName "ids",
	 * otherParamData {status=A} and partition [1,2] give {status=A, ids=[1,2]}.
	 */
	public static <I> Function<Iterable<? extends I>, Map<String, ?>> createParameterFunctionForIdsWithMapData(
			@Nonnull final String idParamName,
			@Nonnull final Map<String, ?> otherParamData) {
		return new Function<Iterable<? extends I>, Map<String,?>>() {
			@Override
			public Map<String, ?> apply(final Iterable<? extends I> input) {
				final Map<String, Object> result = Maps.newHashMap();
				result.putAll(otherParamData);
				result.put(idParamName, toIbatisList(ObjectUtil.checkNotNull(input)));
				return result;
			}
		};
	}

	/**
	 * Builds one parameter map that holds otherParamData plus a list under the key "partitions"
	 * with parameterFunction's result for each partition, so that a single statement sees all
	 * partitions. Example: 2000 ids at size 900 give three entries, for 900, 900 and 200 ids.
	 * Empty ids leave the key out. If otherParamData already has "partitions", build throws
	 * IllegalArgumentException for the duplicate key.
	 */
	public static <I extends Id> ImmutableMap<String, ?> createPartitionedParameterMapForIds(
			@Nonnull final Function<Iterable<? extends I>, ?> parameterFunction,
			@Nullable final Set<? extends I> ids,
			@Nullable final ImmutableMap<String, ?> otherParamData) {
		final ImmutableMap.Builder<String, Object> builder = ImmutableMap.<String, Object>builder();
		if (otherParamData != null) {
			builder.putAll(otherParamData);
		}

		if (!CollectionUtil.isEmpty(ids)) {
			final List<Object> partitions = Lists.newArrayList();
			for(final List<? extends I> p : Iterables.partition(ids, _partitionSize)) {
				partitions.add(parameterFunction.apply(p));
			}
			builder.put("partitions", partitions);
		}
		return builder.build();
	}


	/**
	 * Returns the list from iBATIS and turns SQLException into a DAOException labelled select with
	 * the statement name; the other wrapped methods below repeat this pattern with their own
	 * operation label.
	 */
	@Nonnull
	public static <T> List<T> wrappedQueryForList(final SqlMapClient client, final String name,
			final Object params) {
		try {
			return client.queryForList(name, params);
		} catch (final SQLException e) {
			throw new DAOException("select", name, e);
		}
	}

	public static <T> List<T> wrappedQueryForList(final SqlMapClient client, final String name) {
		try {
			return client.queryForList(name);
		} catch (final SQLException e) {
			throw new DAOException("select", name, e);
		}
	}


	/**
	 * Adds one key/value pair per row to a builder that the caller owns and builds after the
	 * query. The key comes from keyFunction. The value is the property named _valueColumn, or the
	 * whole row when _valueColumn is null. Rows that are null or that give a null key or value are
	 * skipped.
	 */
	private static final class MultiMapRowHandler<K, V, B extends ImmutableMultimap.Builder<K, V>> implements RowHandler {
		private final Function<Object, K> _keyFunction;
		private final B _builder;
		private final String _valueColumn;

		private MultiMapRowHandler(final Function<Object, K> keyFunction, final B builder,
			final String valueColumn) {
			this._keyFunction = keyFunction;
			this._builder = builder;
			this._valueColumn = valueColumn;
		}

		@Override
		public void handleRow(final Object valueObject) {
			if (valueObject != null){
				final K key = _keyFunction.apply(valueObject);
				final V value = _valueColumn != null ? (V) PROBE.getObject(valueObject, _valueColumn) : (V) valueObject;
				if (key != null && value !=null) {
					_builder.put(key, value);
				}
			}
		}
	}

	/**
	 * Lets handlers be written against a row type T: iBATIS calls handleRow with an Object, and
	 * the default method casts it and forwards it. The cast is unchecked, so a row of another type
	 * is not caught here and fails only where the value is used as T.
	 */
	@FunctionalInterface
	public interface TypedRowHandler<T> extends RowHandler {
		@Override
		public default void handleRow(final Object valueObject) {
			@SuppressWarnings("unchecked")
			final T value = (T) valueObject;
			handleTypedRow(value);
		}

		public void handleTypedRow(T value);
	}

	/**
	 * Collects function results into an ImmutableList in row order, keeping duplicates and
	 * dropping null results. The builder keeps growing across queries, so one instance can gather
	 * rows from several statements or partitions before build is called.
	 */
	public static final class ImmutableListBuilderRowHandler<D, T> implements TypedRowHandler<D> {
		private final Function<D, T> _f;
		private final ImmutableList.Builder<T> _builder;

		private ImmutableListBuilderRowHandler(@Nonnull final Function<D, T> f) {
			_builder = ImmutableList.builder();
			_f = f;
		}

		@Override
		public void handleTypedRow(final D value) {
			final T t = _f.apply(value);
			if (t != null) {
				_builder.add(t);
			}
		}

		@Nonnull
		public ImmutableList<T> build() {
			return _builder.build();
		}

		public static <D, T> ImmutableListBuilderRowHandler<D, T> forFunction(final Function<D, T> f) {
			return new ImmutableListBuilderRowHandler<D, T>(f);
		}

		/**
		 * With the identity function a null row maps to null and is therefore dropped.
		 */
		public static <T> ImmutableListBuilderRowHandler<T, T> identity() {
			return forFunction(Functions.<T>identity());
		}
	}

	/**
	 * Collects rows into an ImmutableSet and skips nulls. A duplicate row, including the same row
	 * returned for different partitions, is kept once, in first-seen order.
	 */
	private static final class ImmutableSetBuilderRowHandler<T> implements TypedRowHandler<T> {
		private final ImmutableSet.Builder<T> _builder;

		ImmutableSetBuilderRowHandler() {
			_builder = ImmutableSet.builder();
		}

		@Override
		public void handleTypedRow(@CheckForNull final T value) {
			if (value != null) {
				_builder.add(value);
			}
		}

		@Nonnull
		ImmutableSet<T> build() {
			return _builder.build();
		}
	}

	/**
	 * Streams rows through an identity list handler rather than using queryForList, so the result
	 * is an ImmutableList without null rows.
	 */
	@Nonnull
	public static <T> ImmutableList<T> wrappedQueryForImmutableList(@Nonnull final SqlMapClient client,
			@Nonnull final String name) {
		try {
			final ImmutableListBuilderRowHandler<T, T> rowHandler = ImmutableListBuilderRowHandler.identity();
			client.queryWithRowHandler(name, rowHandler);
			return rowHandler.build();
		} catch (final SQLException e) {
			throw new DAOException("select", name, e);
		}
	}

	public static <T> ImmutableList<T> wrappedQueryForImmutableList(@Nonnull final SqlMapClient client,
			@Nonnull final String name, final Object params) {
		try {
			final ImmutableListBuilderRowHandler<T, T> rowHandler = ImmutableListBuilderRowHandler.identity();
			client.queryWithRowHandler(name, params, rowHandler);
			return rowHandler.build();
		} catch (final SQLException e) {
			throw new DAOException("select", name, e);
		}
	}

	/**
	 * Set variant: equal rows collapse into one and the insertion order is kept.
	 */
	public static <T> ImmutableSet<T> wrappedQueryForImmutableSet(@Nonnull final SqlMapClient client,
			@Nonnull final String name) {
		try {
			final ImmutableSetBuilderRowHandler<T> rowHandler = new ImmutableSetBuilderRowHandler<>();
			client.queryWithRowHandler(name, rowHandler);
			return rowHandler.build();
		} catch (final SQLException e) {
			throw new DAOException("select", name, e);
		}
	}

	@Nonnull
	public static <T> ImmutableSet<T> wrappedQueryForImmutableSet(@Nonnull final SqlMapClient client,
			@Nonnull final String name, final Object params) {
		try {
			final ImmutableSetBuilderRowHandler<T> rowHandler = new ImmutableSetBuilderRowHandler<>();
			client.queryWithRowHandler(name, params, rowHandler);
			return rowHandler.build();
		} catch (final SQLException e) {
			throw new DAOException("select", name, e);
		}
	}

	public static <T> List<T> wrappedQueryForList(final Class<T> typeClass, final SqlMapClient client, final String name) {
		try {
			return client.queryForList(name);
		} catch (final SQLException e) {
			throw new DAOException("select", name, e);
		}
	}

	/**
	 * skip and max go to iBATIS as the number of rows to skip and the maximum number to return,
	 * which gives one page of the result.
	 */
	public static <T> List<T> wrappedQueryForList(final SqlMapClient client, final String name,
			final Object params, final int skip, final int max) {
		try {
			return client.queryForList(name, params, skip, max);
		} catch (final SQLException e) {
			throw new DAOException("select", name, e);
		}
	}

	/**
	 * Delegates to iBATIS queryForMap: the keyName property of each row becomes a key and its
	 * valueName property the value.
	 */
	public static <K, V> Map<K, V> wrappedQueryForMap(final SqlMapClient client, final String queryName, final Object params,
			final String keyName, final String valueName) {
		try {
			return client.queryForMap(queryName, params, keyName, valueName);
		} catch (final SQLException e) {
			throw new DAOException("select", queryName, e);
		}
	}

	/**
	 * Without valueName, the whole row object is the value.
	 */
	public static <K, V> Map<K, V> wrappedQueryForMap(final SqlMapClient client, final String queryName, final Object params,
			final String keyName) {
		try {
			return client.queryForMap(queryName, params, keyName);
		} catch (final SQLException e) {
			throw new DAOException("select", queryName, e);
		}
	}

	/**
	 * Builds an ImmutableMap from rows through separate key and value functions. Rows giving a
	 * null key or value are skipped. Two rows with equal keys, even from different partitions,
	 * make build throw IllegalArgumentException, so keys must be unique over the whole result.
	 */
	@ParametersAreNonnullByDefault
	public static final class ImmutableMapBuilderRowHandler<D, K, V> implements TypedRowHandler<D> {
		private final Function<D, K> _keyFunction;
		private final Function<D, V> _valueFunction;
		private final ImmutableMap.Builder<K, V> _builder;

		private ImmutableMapBuilderRowHandler(final Function<D, K> keyFunction, final Function<D, V> valueFunction) {
			_builder = ImmutableMap.builder();
			this._keyFunction = keyFunction;
			this._valueFunction = valueFunction;
		}

		/**
		 * Reads both key and value as named properties. A null valueName makes the value function
		 * return the row itself, because probe returns its input when the key is null.
		 */
		public static <K,V> ImmutableMapBuilderRowHandler<Object, K,V> forProperties(final String keyName,
				@CheckForNull final String valueName) {
			return forFunctions(singlePropertyFunction(keyName), singlePropertyFunction(valueName));
		}

		public static <D, K,V> ImmutableMapBuilderRowHandler<D, K,V> forFunctions(
				final Function<D, K> keyFunction, final Function<D, V> valueFunction) {
			return new ImmutableMapBuilderRowHandler<D, K,V>(keyFunction, valueFunction);
		}

		@Override
		public void handleTypedRow(final D input) {
			final K key = _keyFunction.apply(input);
			final V value = _valueFunction.apply(input);
			if ((key != null) && (value != null)) {
				_builder.put(key, value);
			}
		}

		@Nonnull
		public ImmutableMap<K, V> build() {
			return _builder.build();
		}
	}

	/**
	 * Called by partitionOperation with a fresh parameter map for each pair of partitions; a
	 * SQLException it throws becomes a DAOException there.
	 */
	public interface PartitionCallback {
		@Nonnull
		public void apply(HashMap<String, Object> params) throws SQLException;
	}

	/**
	 * Map whose values are whole row objects, keyed by the keyName property.
	 */
	@Nonnull
    public static <K,V,I> ImmutableMap<K, V> wrappedPartitionQueryForMap(
        @Nonnull final SqlMapClient client,
        @Nonnull final String queryName,
        @Nonnull final String keyName,
        @CheckForNull final Set<? extends I> ids,
        @Nonnull final Function<Iterable<? extends I>, ?> parameterFunction) {
	    return wrappedPartitionQueryForMap(client, queryName, keyName, null, ids, parameterFunction);
    }

	/**
	 * Runs the statement once per partition of ids and merges all rows into one ImmutableMap;
	 * empty ids give an empty map without any query.
	 */
	@Nonnull
	public static <K,V,I> ImmutableMap<K, V> wrappedPartitionQueryForMap(@Nonnull final SqlMapClient client,
		@Nonnull final String queryName,
		@Nonnull final String keyName, @Nullable final String valueName, @Nullable final Set<? extends I> ids,
		@Nonnull final Function<Iterable<? extends I>, ?> parameterFunction) {

		return wrappedPartitionQuery(client, queryName, ids, ImmutableMapBuilderRowHandler.<K, V>forProperties(keyName, valueName), parameterFunction).build();
	}

	public static <T> T wrappedQueryForObject(final SqlMapClient client, final String name, final Object params) {
		try {
			@SuppressWarnings("unchecked")
			final T result = (T) client.queryForObject(name, params);
			return result;
		} catch (final SQLException e) {
			throw new DAOException("select", name, e);
		}
	}

	public static <T> T wrappedQueryForObject(final SqlMapClient client, final String name) {
		try {
			@SuppressWarnings("unchecked")
			final T result = (T) client.queryForObject(name);
			return result;
		} catch (final SQLException e) {
			throw new DAOException("select", name, e);
		}
	}

	/**
	 * The result of iBATIS insert is cast to T unchecked, so a mismatched T fails only at the
	 * caller.
	 */
	public static <T> T wrappedInsert(final SqlMapClient client, final String name, final Object params) {
		try {
			@SuppressWarnings("unchecked")
			final T result = (T) client.insert(name, params);
			return result;
		} catch (final SQLException e) {
			throw new DAOException("insert", name, e);
		}
	}

	public static int wrappedUpdate(final SqlMapClient client, final String name, final Object params) {
		try {
			return client.update(name, params);
		} catch (final SQLException e) {
			throw new DAOException("update", name, e);
		}
	}

	/**
	 * Runs the update once per partition and sums the reported row counts. Example: 1000 ids at
	 * size 900 run two updates, and counts of 900 and 100 return 1000. The first failing partition
	 * stops the loop. This method opens no transaction, so whether earlier partitions persist
	 * after a failure depends on the client's transaction.
	 */
	public static <I> int wrappedPartitionUpdate(
		@Nonnull final SqlMapClient client,
		@Nonnull final String name,
		@Nullable final Set<? extends I> ids,
		@Nonnull final Function<Iterable<? extends I>, ?> parameterFunction) {
		int updatedRows = 0;
		if (!CollectionUtil.isEmpty(ids)) {
			try {
				for (final Iterable<? extends I> partition : Iterables.partition(ids, _partitionSize)) {
					updatedRows += client.update(name, parameterFunction.apply(partition));
				}
			} catch (final SQLException e) {
				throw new DAOException("update", name, e);
			}
		}
		return updatedRows;
	}

	/**
	 * Accepts any Iterable rather than a Set, so duplicate objects pass through. Each partition
	 * becomes one insert call, and the insert results are discarded.
	 */
	public static <I> void wrappedPartitionInsert(@Nonnull final SqlMapClient client, @Nonnull final String name,
			@Nullable final Iterable<? extends I> objects, @Nonnull final Function<Iterable<? extends I>, ?> parameterFunction) {
		if (!CollectionUtil.isEmpty(objects)) {
			try {
				for (final Iterable<? extends I> partition : Iterables.partition(objects, _partitionSize)) {
					client.insert(name, parameterFunction.apply(partition));
				}
			} catch (final SQLException e) {
				throw new DAOException("insert", name, e);
			}
		}
	}


	/**
	 * Calls the callback once for each pair of partitions, so that each element of ids1 is
	 * combined with each element of ids2. Example: 1800 ids1 and 1000 ids2 at size 900 give 2 × 2
	 * = 4 calls. If either set is empty, no call is made. Each call gets a new map, so the
	 * callback may keep or change it.
	 */
	public static void partitionOperation(
			@Nonnull final String key1, @Nullable final Set<?> ids1,
			@Nonnull final String key2, @Nullable final Set<?> ids2,
			@Nonnull final PartitionCallback callback) {
		if (!CollectionUtil.isEmpty(ids1) && !CollectionUtil.isEmpty(ids2)) {
			try {
				for (final Iterable<?> partition1 : Iterables.partition(ids1, _partitionSize)) {
					// ids2 is partitioned again for each outer partition, and _partitionSize is
					// read again each time.
					for (final Iterable<?> partition2 : Iterables.partition(ids2, _partitionSize)) {
						final HashMap<String, Object> params = Maps.newHashMap();
						params.put(key1, toIbatisList(partition1));
						params.put(key2, toIbatisList(partition2));
						callback.apply(params);
					}
				}
			} catch (final SQLException e) {
				throw new DAOException("partition operation failed", e);
			}
		}
	}

	public static int wrappedDelete(final SqlMapClient client, final String name) {
		try {
			return client.delete(name);
		} catch (final SQLException e) {
			throw new DAOException("delete", name, e);
		}
	}

	public static int wrappedDelete(final SqlMapClient client, final String name, final Object params) {
		try {
			return client.delete(name, params);
		} catch (final SQLException e) {
			throw new DAOException("delete", name, e);
		}
	}

	/**
	 * Keys each object by its uncapitalized simple class name and appends 2, 3 and so on to
	 * repeated names. Example: ("a", "b", 5L) give the keys string, string2 and long. A null
	 * element throws NullPointerException at getClass.
	 */
	public static Map<String, Object> toParamMapByType(@Nonnull final Object... objects) {
		final Map<String, Object> params= new HashMap<String, Object>();
		for (final Object object : objects) {
			final String key = StringUtils.uncapitalize(object.getClass().getSimpleName());
			String uniqueKey = key;
			int i = 2;
			while (params.containsKey(uniqueKey)) {
				uniqueKey = key + (i++);
			}
			params.put(uniqueKey, object);
		}
		return params;
	}

	@Nonnull
	public static <K, V, I> ImmutableListMultimap<K, V> wrappedPartitionQueryForMultimap(@Nonnull final SqlMapClient client,
		@Nonnull final String name, @Nonnull final String keyColumn,
		@Nullable final Set<? extends I> ids, @Nonnull final Function<Iterable<? extends I>, ?> parameterFunction
	) {
		return wrappedPartitionQueryForMultimap(client, name, keyColumn, null, ids, parameterFunction);
	}

	/**
	 * Rows from all partitions go into one builder. A list multimap keeps duplicate key/value
	 * pairs and row order, so a row returned for two partitions appears twice.
	 */
	@Nonnull
	public static <K, V, I> ImmutableListMultimap<K, V> wrappedPartitionQueryForMultimap(@Nonnull final SqlMapClient client,
		@Nonnull final String name, @Nonnull final String keyColumn, @CheckForNull final String valueColumn,
		@Nullable final Set<? extends I> ids, @Nonnull final Function<Iterable<? extends I>, ?> parameterFunction
	) {
		final ImmutableListMultimap.Builder<K, V> builder = ImmutableListMultimap.builder();
		wrappedPartitionQuery(client, name, ids, new MultiMapRowHandler<K, V, ImmutableListMultimap.Builder<K, V>>(singlePropertyFunction(keyColumn), builder, valueColumn), parameterFunction);
		return builder.build();
	}

	/**
	 * Set multimap variant: duplicate key/value pairs collapse into one.
	 */
	@Nonnull
	public static <K, V, I> ImmutableSetMultimap<K, V> wrappedPartitionQueryForSetMultimap(@Nonnull final SqlMapClient client,
		@Nonnull final String name, @Nonnull final String keyColumn, @Nullable final String valueColumn,
		@Nullable final Set<? extends I> ids, @Nonnull final Function<Iterable<? extends I>, ?> parameterFunction
	) {
		final ImmutableSetMultimap.Builder<K, V> builder = ImmutableSetMultimap.builder();
		wrappedPartitionQuery(client, name, ids, new MultiMapRowHandler<K, V, ImmutableSetMultimap.Builder<K, V>>(singlePropertyFunction(keyColumn), builder, valueColumn), parameterFunction);
		return builder.build();
	}

	/**
	 * Runs one unpartitioned query into the given builder and returns the builder unbuilt, so the
	 * caller chooses the multimap type and builds it.
	 */
	@Nonnull
	private static <K, V, B extends ImmutableMultimap.Builder<K, V>> B wrappedQueryForMultimapInternal(@Nonnull final B builder,
			@Nonnull final SqlMapClient client, @Nonnull final String name,
			@Nonnull final Function<Object,K> keyFunction, @CheckForNull final String valueColumn, @CheckForNull final Object params) {
		try {
			client.queryWithRowHandler(name, params, new MultiMapRowHandler<K, V, B>(keyFunction, builder, valueColumn));
			return builder;
		} catch (final SQLException e) {
			throw new DAOException("select", name, e);
		}
	}

	/**
	 * Reads a property by name. A null propertyName yields the row unchanged, which is how a null
	 * value column returns whole rows.
	 */
	@Nonnull
	public static <K> Function<Object,K> singlePropertyFunction(@CheckForNull final String propertyName) {
		return new Function<Object, K>() {
			@Override
			public K apply(final Object input) {
				return probe(input, propertyName);
			}
		};
	}

	@Nonnull
	public static <K, V> ImmutableSetMultimap<K, V> wrappedQueryForSetMultiMap(@Nonnull final SqlMapClient client, @Nonnull final String name,
		@Nonnull final String keyColumn, @CheckForNull final String valueColumn, @CheckForNull final Object params) {
		return wrappedQueryForSetMultiMap(client, name, singlePropertyFunction(keyColumn), valueColumn, params);
	}

	@Nonnull
	public static <K, V> ImmutableSetMultimap<K, V> wrappedQueryForSetMultiMap(@Nonnull final SqlMapClient client, @Nonnull final String name,
			@Nonnull final Function<Object,K> keyFunction, @CheckForNull final String valueColumn, @CheckForNull final Object params) {
		return wrappedQueryForMultimapInternal(ImmutableSetMultimap.<K, V>builder(), client, name, keyFunction, valueColumn, params).build();
	}

	@Nonnull
	public static <I, R, C, V> ImmutableTable<R, C, V> wrappedPartitionQueryForTable(@Nonnull final SqlMapClient client, @Nonnull final String name,
		@Nonnull final String rowColumn, @Nonnull final String colColumn,
		@Nullable final Set<? extends I> ids, @Nonnull final Function<Iterable<? extends I>, ?> parameterFunction) {
		return wrappedPartitionQueryForTable(client, name, rowColumn, colColumn, null, ids, parameterFunction);
	}

	/**
	 * A null valColumn makes each row object itself the cell value.
	 */
	@Nonnull
	public static <I, R, C, V> ImmutableTable<R, C, V> wrappedPartitionQueryForTable(@Nonnull final SqlMapClient client, @Nonnull final String name,
		@Nonnull final String rowColumn, @Nonnull final String colColumn, @Nullable final String valColumn,
		@Nullable final Set<? extends I> ids, @Nonnull final Function<Iterable<? extends I>, ?> parameterFunction) {
		return wrappedPartitionQueryForTable(client, name,
			singlePropertyFunction(rowColumn),
			singlePropertyFunction(colColumn),
			singlePropertyFunction(valColumn),
			ids,
			parameterFunction);
	}

	/**
	 * Merges the rows of all partitions into one ImmutableTable; two rows with the same row and
	 * column keys make build throw IllegalArgumentException.
	 */
	@Nonnull
	public static <I, R, C, V> ImmutableTable<R, C, V> wrappedPartitionQueryForTable(@Nonnull final SqlMapClient client, @Nonnull final String name,
		@Nonnull final Function<Object, R> rowFunction, @Nonnull final Function<Object,C> colFunction, @Nonnull final Function<Object,V> valFunction,
		@Nullable final Set<? extends I> ids, @Nonnull final Function<Iterable<? extends I>, ?> parameterFunction) {
		return wrappedPartitionQuery(client, name, ids, new TableRowHandler<R, C, V>(rowFunction, colFunction, valFunction), parameterFunction)
			.build();
	}

	/**
	 * Puts one cell per row. Rows that are null or that give a null row key, column key or value
	 * are skipped.
	 */
	private static final class TableRowHandler<R, C, V> implements RowHandler {

		private final Function<Object, R> _rowFunction;
		private final Function<Object, C> _colFunction;
		private final Function<Object, V> _valFunction;
		private final ImmutableTable.Builder<R, C, V> _builder;

		public TableRowHandler(@Nonnull final Function<Object, R> rowFunction, @Nonnull final Function<Object, C> colFunction, @Nonnull final Function<Object, V> valFunction) {
			_builder = ImmutableTable.builder();
			_rowFunction = rowFunction;
			_colFunction = colFunction;
			_valFunction = valFunction;
		}

		public ImmutableTable<R, C, V> build() {
			return _builder.build();
		}

		@Override
		public void handleRow(final Object valueObject) {
			if (valueObject != null) {
				final R row = _rowFunction.apply(valueObject);
				final C col = _colFunction.apply(valueObject);
				final V val = _valFunction.apply(valueObject);
				if (row != null && col != null && val != null) {
					_builder.put(row, col, val);
				}
			}
		}
	}

	/**
	 * Splits list into consecutive sublists of at most maxBatchSize elements. For each sublist it
	 * starts a batch, lets creator add one statement per element, executes the batch and adds the
	 * count that executeBatch returns. Example: 2500 elements at 1000 run batches of 1000, 1000
	 * and 500. A maxBatchSize below 1 makes Lists.partition throw IllegalArgumentException. A
	 * failing batch stops the loop after the earlier batches have run.
	 */
	public static <T> int executeInBatch(@Nonnull final SqlMapClient client, @Nonnull final List<T> list, final int maxBatchSize, @Nonnull final BatchStatementProcessor<T> creator) {
		int result = 0;
		for (final List<T> partition : Lists.partition(list, maxBatchSize)) {
			try {
				client.startBatch();
				for (final T t : partition) {
					creator.process(client, t);
				}
				result += client.executeBatch();
			} catch (final SQLException e) {
				throw new DAOException("Error execute in batch", e);
			}

		}
		return result;
	}

	// builds every combination of list1 and list2 and executes them in batches
	public static <T, K> int executeInBatch(@Nonnull final SqlMapClient client,
		@Nonnull final List<T> list1, @Nonnull final List<K> list2, final int maxBatchSize,
		@Nonnull final BatchStatementProcessor<Tuple<T, K>> creator) {
		// Order is list1-major: list1 [a,b] and list2 [x,y] give (a,x), (a,y), (b,x), (b,y); lists
		// of 3 and 4 elements give 12 tuples.
		final List<Tuple<T, K>> list = new ArrayList<>(list1.size() * list2.size());
		for (final T item1 : list1) {
			for (final K item2 : list2) {
				list.add(new Tuple<>(item1, item2));
			}
		}
		return executeInBatch(client, list, maxBatchSize, creator);
	}


	/**
	 * Returns an ArrayList input itself and an ImmutableCollection as its list view, and copies
	 * only other iterables. A change to the result for an ArrayList input therefore changes that
	 * input.
	 */
	@Nonnull
	public static <T> List<T> toIbatisList(@Nonnull final Iterable<T> l) {
		if (l instanceof ArrayList) {
			return (ArrayList<T>) l;
		}
		if (l instanceof ImmutableCollection) {
			return ((ImmutableCollection)l).asList();
		}
		return Lists.newArrayList(l);
	}

	/**
	 * Reads property key from input through PROBE and returns input itself when input or key is
	 * null. The cast is unchecked, so a mismatched T fails only at the caller.
	 */
	@CheckForNull
	public static <T> T probe(@CheckForNull final Object input, @CheckForNull final String key) {
		final Object result;
		if(input != null && key != null ) {
			result = PROBE.getObject(input, key);
		} else {
			result = input;
		}
		@SuppressWarnings("unchecked")
		final T cast = (T) result;
		return cast;

	}

	@Nonnull
	public static <I, T> ImmutableList<T> wrappedPartitionQueryForImmutableList(@Nonnull final SqlMapClient client, @Nonnull final String name,
		@Nullable final Set<? extends I> ids, @Nonnull final Function<Iterable<? extends I>, ?> parameterFunction) {
		return wrappedPartitionQuery(client, name, ids,
			IbatisDAOUtil.ImmutableListBuilderRowHandler.<T>identity(), parameterFunction)
			.build();
	}

	@Nonnull
	public static <I, T> ImmutableSet<T> wrappedPartitionQueryForImmutableSet(@Nonnull final SqlMapClient client, @Nonnull final String name,
		@Nullable final Set<? extends I> ids, @Nonnull final Function<Iterable<? extends I>, ?> parameterFunction) {
		return wrappedPartitionQuery(client, name, ids, new IbatisDAOUtil.ImmutableSetBuilderRowHandler<T>(), parameterFunction)
			.build();
	}

	/**
	 * Runs the query once per partition with the same rowHandler, so rows from all partitions
	 * accumulate in it, then returns that handler for the caller to build. With empty ids no query
	 * runs and the untouched handler comes back, which gives an empty result. The first failing
	 * partition stops the remaining ones.
	 */
	@Nonnull
	public static <I, T extends RowHandler> T wrappedPartitionQuery(@Nonnull final SqlMapClient client, @Nonnull final String queryName,
		@Nullable final Set<? extends I> ids, @Nonnull final T rowHandler, @Nonnull final Function<Iterable<? extends I>, ?> parameterFunction) {

		if (!CollectionUtil.isEmpty(ids)) {
			try {
				for(final Iterable<? extends I> partition : Iterables.partition(ids, _partitionSize)) {
					client.queryWithRowHandler(queryName, parameterFunction.apply(partition), rowHandler);
				}
			} catch (final SQLException e) {
				throw new DAOException("select", queryName, e);
			}
		}
		return rowHandler;
	}

	/**
	 * Delete counterpart of wrappedPartitionUpdate; it sums the deleted row counts over all
	 * partitions.
	 */
	public static <I> int wrappedPartitionDelete(@Nonnull final SqlMapClient client, @Nonnull final String name,
		@Nullable final Set<? extends I> ids, @Nonnull final Function<Iterable<? extends I>, ?> parameterFunction) {
		int totalDeleted = 0;
		if (!CollectionUtil.isEmpty(ids)) {
			try {
				for(final Iterable<? extends I> partition : Iterables.partition(ids, _partitionSize)) {
					totalDeleted += client.delete(name, parameterFunction.apply(partition));
				}
			} catch (final SQLException e) {
				throw new DAOException("delete", name, e);
			}
		}
		return totalDeleted;
	}

	/**
	 * Runs the count statement once per partition and sums the results. Each result must be an
	 * Integer; a null result or any other type, such as a Long, throws DAOException. Example: 1000
	 * ids at size 900 with counts of 850 and 90 return 940.
	 */
	public static <I> int wrappedPartitionQueryForCount(
			@Nonnull final SqlMapClient client, @Nonnull final String name,
			@Nullable final Set<? extends I> ids, @Nonnull final Function<Iterable<? extends I>, ?> parameterFunction) {
		int count = 0;
		if (!CollectionUtil.isEmpty(ids)) {
			for(final Iterable<? extends I> partition : Iterables.partition(ids, _partitionSize)) {
				final Object object = wrappedQueryForObject(client, name, parameterFunction.apply(partition));
				if (object instanceof Integer) {
					Integer partitionedCount = (Integer) object;
					count += partitionedCount.intValue();
				} else {
					throw new DAOException("this query \""+name+"\" needs resultClass=\"Integer\"!");
				}
			}
		}
		return count;
	}

	/**
	 * Sets the number of elements per partition used by the partitioned operations.
	 */
	public static void setPartitionSize(final int partitionSize) {
		_partitionSize = partitionSize;
	}

	/**
	 * Restores _partitionSize to DEFAULT_PARTITION_SIZE, 900, which is the value every partitioned
	 * method uses afterwards.
	 */
	public static void resetPartitionSize() {
		_partitionSize = DEFAULT_PARTITION_SIZE;
	}
}

/*
 * Wraps iBATIS SqlMapClient calls so that each checked SQLException becomes a DAOException
 * carrying the operation label and the statement name. For large id or object sets, the partition
 * methods split the input into chunks of _partitionSize and run one statement per chunk. A
 * parameterFunction turns each chunk into the statement parameter, either a plain list or a map.
 * Query results flow into one shared row handler, which fills a Guava immutable builder that is
 * built after the last chunk. Row properties are read through the shared iBATIS probe, which backs
 * probe and singlePropertyFunction.
 */
package com.ellebex.toro.common.integration.persistence.ibatis;

import com.ellebex.toro.common.shared.util.ObjectUtil;
import com.google.common.base.Function;
import com.google.common.base.Functions;
import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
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
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jspecify.annotations.Nullable;

@SuppressWarnings({ "rawtypes", "unchecked" })
public final class IbatisDAOUtil {
	/** Returns a list usable as ibatis parameter containing the ids. */
	public static final Function<Iterable<? extends Id>, List<?>> IDS_TO_IBATIS_LIST = new Function<Iterable<? extends Id>, List<?>>() {

		@Override
		public List<?> apply(final Iterable<? extends Id> input) {
			// Each call converts the ids with toIbatisList, which makes this a ready
			// parameterFunction for the partition methods: each partition is passed to the
			// statement as one list.
			return toIbatisList(ObjectUtil.checkNotNull(input));
		}
	};

    /** Returns a list usable as ibatis parameter containing the objects. */
    public static final Function<Iterable<? extends Object>, List<?>> OBJECTS_TO_IBATIS_LIST = new Function<Iterable<? extends Object>, List<?>>() {

        @Override
        public List<? extends Object> apply(final Iterable<? extends Object> input) {
            // Does the same conversion as IDS_TO_IBATIS_LIST, but for any element type, for
            // example the objects given to wrappedPartitionInsert.
            return toIbatisList(ObjectUtil.checkNotNull(input));
        }
    };

    private static final int DEFAULT_PARTITION_SIZE = 900;
    
    // One probe instance serves every reader of a named row property: probe,
    // singlePropertyFunction and MultiMapRowHandler.
    private static final Probe PROBE = ProbeFactory.getProbe();
    
    // This is the largest number of elements put into one statement by the partition methods. With
    // 2000 ids, three statements run, with 900, 900 and 200 ids. Because the field is volatile,
    // each partitioning reads the latest value written by any thread.
    private static volatile int _partitionSize = 900;

    private IbatisDAOUtil() {
        // this class only consists of static utility methods and should therefore not be instantiated
    }

	// Builds a parameterFunction whose result is a map: the fixed entries of otherParamData plus
	// the current partition as a list under idParamName. Each call creates a fresh HashMap, so
	// partitions never share a parameter map. The ids are put after putAll, so they replace any
	// otherParamData entry with the same name.
	public static <I> Function<Iterable<? extends I>, Map<String, ?>> createParameterFunctionForIdsWithMapData(
			final String idParamName,
			final Map<String, ?> otherParamData) {
		return new Function<Iterable<? extends I>, Map<String, ?>>() {

			@Override
			public Map<String, Object> apply(final Iterable<? extends I> input) {
				final Map<String, Object> result = Maps.newHashMap();

				result.putAll(otherParamData);
				result.put(idParamName, toIbatisList(ObjectUtil.checkNotNull(input)));

				return result;
			}
		};
	}

	/**
	 * Runs a ibatis query that returns a list and performs basic error handling.
	 */
	public static <T> List<T> wrappedQueryForList(final SqlMapClient client, final String name, final Object params) {
        try {
            // This unchecked assignment only retypes the list iBATIS returns; element types are
            // not checked here but where the caller reads them as T.
            final List<T> result = client.queryForList(name, params);

			return result;
        }
        catch (final SQLException e) {
			// Every wrapper in this class converts the checked SQLException the same way, passing
			// the operation label, the statement name and the cause.
			throw new DAOException("select", name, e);
        }
    }

	// Feeds each row into a builder owned by the caller. The key comes from _keyFunction, and the
	// value is the _valueColumn property of the row or, when no column is given, the whole row
	// object. A null row is skipped, and so is a row whose key or value is null; Guava builders
	// reject nulls.
	private static final class MultiMapRowHandler<K, V, B extends ImmutableMultimap.Builder<K, V>>
			implements RowHandler {
		private final Function<Object, K> _keyFunction;

		private final B _builder;

		private final @Nullable String _valueColumn;

		private MultiMapRowHandler(final Function<Object, K> keyFunction, final B builder,
				final @Nullable String valueColumn) {
			_keyFunction = keyFunction;
			_builder = builder;
			_valueColumn = valueColumn;
		}

		@SuppressWarnings({ "unchecked", "rawtypes" })
		@Override
		public void handleRow(final Object valueObject) {

			if (valueObject != null) {
				final K key = _keyFunction.apply(valueObject);
				final V value = _valueColumn != null ? (V) PROBE.getObject(valueObject, _valueColumn) : (V) valueObject;
				if (key != null && value != null) {
					_builder.put(key, value);
				}
			}
		}
	};

	// Collects the non-null results of _f for each row into an ImmutableList, in row order and
	// with duplicates kept. One instance can take rows from several partitions before build is
	// called.
	public static final class ImmutableListBuilderRowHandler<D, T> implements TypedRowHandler<D> {
		private final Function<D, T> _f;

		private final ImmutableList.Builder<T> _builder = ImmutableList.builder();

		private ImmutableListBuilderRowHandler(final Function<D, T> f) {
			_f = f;
		}

		@Override
		public void handleTypedRow(final D value) {

			final T t = _f.apply(value);
			if (t != null) {
				_builder.add(t);
			}
		}

		public ImmutableList<T> build() {
			return _builder.build();
		}

		public static <D, T> ImmutableListBuilderRowHandler<D, T> forFunction(final Function<D, T> f) {
			return new ImmutableListBuilderRowHandler<>(f);
		}

		public static <T> ImmutableListBuilderRowHandler<T, T> identity() {
			return forFunction(Functions.identity());
		}
	}

	// The default handleRow casts the raw iBATIS row to T and passes it on. Because of erasure the
	// cast is not checked here, so a row of another type only fails where it is used as T.
	@FunctionalInterface
	public interface TypedRowHandler<T> extends RowHandler {
		@Override
		default void handleRow(final Object valueObject) {
			final T value = (T) valueObject;
			handleTypedRow(value);
		}

		void handleTypedRow(T value);
	}

	// Collects non-null rows into an ImmutableSet. A row equal to one already added is dropped, so
	// a row returned by two partitions appears once.
	private static final class ImmutableSetBuilderRowHandler<T> implements TypedRowHandler<T> {
		private final ImmutableSet.Builder<T> _builder = ImmutableSet.builder();

		@Override
		public void handleTypedRow(final T value) {

			if (value != null) {
				_builder.add(value);
			}
		}

		ImmutableSet<T> build() {
			return _builder.build();
		}
	};

    /** 
     * Runs a ibatis query that returns a set and performs basic error handling.
     */
	public static <T> ImmutableSet<T> wrappedQueryForImmutableSet(final SqlMapClient client, final String name) {
        try {
			// A new handler is created per call, so rows never carry over from one query to
			// another.
			final ImmutableSetBuilderRowHandler<T> rowHandler = new ImmutableSetBuilderRowHandler<>();
            client.queryWithRowHandler(name, rowHandler);
			return rowHandler.build();
        }
        catch (final SQLException e) {
			throw new DAOException("select", name, e);
        }
    }

	/** 
     * Runs a ibatis query that returns a set and performs basic error handling.
     */
	public static <T> ImmutableSet<T> wrappedQueryForImmutableSet(final SqlMapClient client, final String name,
			final Object params) {
        try {
			final ImmutableSetBuilderRowHandler<T> rowHandler = new ImmutableSetBuilderRowHandler<>();
            client.queryWithRowHandler(name, params, rowHandler);
			return rowHandler.build();
        }
        catch (final SQLException e) {
			throw new DAOException("select", name, e);
        }
    }

	/**
	 * Runs a ibatis query that returns a list and performs basic error handling.
	 */
	public static <T> List<T> wrappedQueryForList(final Class<T> typeClass, final SqlMapClient client,
			final String name) {
		try {
			final List<T> result = client.queryForList(name);

			return result;
		} catch (final SQLException e) {
			throw new DAOException("select", name, e);
		}
	}

    /** 
     * Runs a ibatis query that returns a map and performs basic error handling.
     */
    public static <K, V> Map<K, V> wrappedQueryForMap(final SqlMapClient client, final String queryName,
        final Object params, final String keyName, final String valueName) {
        try {
            // iBATIS builds this map itself, taking the keyName and valueName properties of each
            // row.
            final Map<K, V> queryForMap = client.queryForMap(queryName, params, keyName, valueName);
            return queryForMap;
        }
        catch (final SQLException e) {
			throw new DAOException("select", queryName, e);
        }
    }

	// Builds an ImmutableMap with key and value taken from each row by separate functions,
	// skipping pairs where either is null. Guava's builder throws on build if two rows give the
	// same key, even when they come from different partitions, since one handler serves them all.
	public static final class ImmutableMapBuilderRowHandler<D, K, V> implements TypedRowHandler<D> {
		private final Function<D, K> _keyFunction;

		private final Function<D, V> _valueFunction;

		private final ImmutableMap.Builder<K, V> _builder = ImmutableMap.builder();

		private ImmutableMapBuilderRowHandler(final Function<D, K> keyFunction, final Function<D, V> valueFunction) {
			_keyFunction = keyFunction;
			_valueFunction = valueFunction;
		}

		/**
		 * Reads key and value as row properties via probe. A null valueName makes the whole row
		 * the value, because probe returns its input when the key is null.
		 */
		public static <K, V> ImmutableMapBuilderRowHandler<Object, K, V> forProperties(final String keyName,
				final @Nullable String valueName) {
			return forFunctions(IbatisDAOUtil.<K>singlePropertyFunction(keyName),
					IbatisDAOUtil.<V>singlePropertyFunction(valueName));
		}

		public static <D, K, V> ImmutableMapBuilderRowHandler<D, K, V> forFunctions(
				final Function<D, K> keyFunction,
				final Function<D, V> valueFunction) {
			return new ImmutableMapBuilderRowHandler<>(keyFunction, valueFunction);
		}

		@Override
		public void handleTypedRow(final D input) {
			final K key = _keyFunction.apply(input);
			final V value = _valueFunction.apply(input);
			if (key != null && value != null) {
				_builder.put(key, value);
			}
		}

		public ImmutableMap<K, V> build() {
			return _builder.build();
		}
	}

	public static <K, V, I> ImmutableMap<K, V> wrappedPartitionQueryForMap(final SqlMapClient client,
			final String queryName,
			final String keyName, final @Nullable String valueName, final @Nullable Set<? extends I> ids,
			final Function<Iterable<? extends I>, ?> parameterFunction) {
		// Example: with keyName "id" and valueName null, each row is stored under its id property,
		// and the map covers the rows of all partitions.
		return wrappedPartitionQuery(client, queryName, ids,
				ImmutableMapBuilderRowHandler.<K, V>forProperties(keyName, valueName),
				parameterFunction).build();
	}

    /** 
     * Runs a ibatis query that returns an object and performs basic error handling.
     */
    public static <T> T wrappedQueryForObject(final SqlMapClient client, final String name, final Object params) {
        try {
            // The result is cast to T unchecked; iBATIS returns null when no row matches.
            final T result = (T) client.queryForObject(name, params);
            return result;
        }
        catch (final SQLException e) {
			throw new DAOException("select", name, e);
        }
    }

	/**
	 * Runs a ibatis query that returns an object and performs basic error handling.
	 */
	public static <T> T wrappedQueryForObject(final SqlMapClient client, final String name) {
		try {
			final T result = (T) client.queryForObject(name);
			return result;
		} catch (final SQLException e) {
			throw new DAOException("select", name, e);
		}
	}

	/**
	 * Runs a ibatis insert query and performs basic error handling.
	 */
	public static <T> T wrappedInsert(final SqlMapClient client, final String name, final Object params) {
		try {
			// iBATIS returns the key produced by the statement's selectKey, or null when none is
			// defined. The result is cast to T unchecked.
			final T result = (T) client.insert(name, params);
			return result;
		} catch (final SQLException e) {
			throw new DAOException("insert", name, e);
		}
	}

    /** 
     * Runs a ibatis update query and performs basic error handling.
     */
    public static int wrappedUpdate(final SqlMapClient client, final String name, final Object params) {
        try {
            return client.update(name, params);
        }
        catch (final SQLException e) {
			throw new DAOException("update", name, e);
        }
    }

	/**
	 * Runs the update on the <code>client</code> once per partition of the ids, and performs error handling.
	 */
    public static <I> int wrappedPartitionUpdate(final SqlMapClient client, final String name, 
        final @Nullable Set<? extends I> ids,
        final Function<Iterable<? extends I>, ?> parameterFunction) {
        // Row counts are summed over all partitions, so the result is the total for the whole set.
        // When ids is null, or CollectionUtil.isEmpty reports it empty, no statement runs and 0 is
        // returned.
        int updatedRows = 0;
        
        if (ids != null && !CollectionUtil.isEmpty(ids)) {
            try {
                // Each partition is a separate statement, so when one fails, the updates of
                // earlier partitions have already been sent before the DAOException is thrown.
                for (final Iterable<? extends I> partition : Iterables.partition(ids, _partitionSize)) {
                    updatedRows += client.update(name, parameterFunction.apply(partition));
                }
            }
            catch (final SQLException e) {
				throw new DAOException("update", name, e);
            }
        }
        return updatedRows;
    }

	/**
	 * Runs the insert on the <code>client</code> once per partition of the objects, and performs error handling.
	 */
	public static <I> void wrappedPartitionInsert(final SqlMapClient client, final String name,
			final @Nullable Iterable<? extends I> objects,
			final Function<Iterable<? extends I>, ?> parameterFunction) {

		// Each partition gets one insert call. The keys returned by client.insert are not passed
		// back to the caller.
		if (objects != null && !CollectionUtil.isEmpty(objects)) {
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
     * delete with sql error handling.
     * 
     */
	public static int wrappedDelete(final SqlMapClient client, final String name) {
        try {
            return client.delete(name);
        }
        catch (final SQLException e) {
			throw new DAOException("delete", name, e);
        }
    }

	/**
	 * delete with sql error handling.
	 * 
	 */
	public static int wrappedDelete(final SqlMapClient client, final String name, final Object params) {
		try {
			return client.delete(name, params);
		} catch (final SQLException e) {
			throw new DAOException("delete", name, e);
		}
	}

    public static <K, V, I> ImmutableListMultimap<K, V> wrappedPartitionQueryForMultimap(final SqlMapClient client,
        final String name,
        final String keyColumn, final @Nullable Set<? extends I> ids,
        final Function<Iterable<? extends I>, ?> parameterFunction) {
        // A null valueColumn makes each whole row the value stored under its key.
        return wrappedPartitionQueryForMultimap(client, name, keyColumn, null, ids, parameterFunction);
    }

	public static <K, V, I> ImmutableListMultimap<K, V> wrappedPartitionQueryForMultimap(final SqlMapClient client,
			final String name,
			final String keyColumn, final @Nullable String valueColumn,
			final @Nullable Set<? extends I> ids,
			final Function<Iterable<? extends I>, ?> parameterFunction) {
		// The row handler fills this builder across all partitions. ImmutableListMultimap keeps
		// repeated key-value pairs and their row order.
		final ImmutableListMultimap.Builder<K, V> builder = ImmutableListMultimap.builder();
		wrappedPartitionQuery(client, name, ids, new MultiMapRowHandler<>(singlePropertyFunction(keyColumn), builder,
				valueColumn), parameterFunction);

		return builder.build();
	}

	// Runs the statement once, with a row handler filling the given builder, and returns that
	// builder so the caller decides which multimap type is built.
	private static <K, V, B extends ImmutableMultimap.Builder<K, V>> B wrappedQueryForMultimapInternal(final B builder,
			final SqlMapClient client,
			final String name, final Function<Object, K> keyFunction,
			final @Nullable String valueColumn, final @Nullable Object params) {
		try {
			client.queryWithRowHandler(name, params, new MultiMapRowHandler<>(keyFunction, builder, valueColumn));

			return builder;
		} catch (final SQLException e) {
			throw new DAOException("select", name, e);
		}
	}

    // The returned function reads propertyName from a row via probe. A null name yields the row
    // itself, and a null row yields null.
    public static <K> Function<Object, K> singlePropertyFunction(final @Nullable String propertyName) {
		return new Function<Object, K>() {

			@Override
			public K apply(final Object input) {
				return IbatisDAOUtil.<K>probe(input, propertyName);
            }
        };
    }

	public static <K, V> ImmutableSetMultimap<K, V> wrappedQueryForSetMultiMap(final SqlMapClient client,
			final String name,
			final String keyColumn, final @Nullable String valueColumn, final @Nullable Object params) {
		return wrappedQueryForSetMultiMap(client, name, IbatisDAOUtil.<K>singlePropertyFunction(keyColumn), valueColumn,
				params);
	}

	public static <K, V> ImmutableSetMultimap<K, V> wrappedQueryForSetMultiMap(final SqlMapClient client,
			final String name,
			final Function<Object, K> keyFunction,
			final @Nullable String valueColumn, final @Nullable Object params) {
		// ImmutableSetMultimap drops a repeated key-value pair, so two identical rows give a
		// single entry.
		return wrappedQueryForMultimapInternal(ImmutableSetMultimap.<K, V>builder(), client, name, keyFunction,
				valueColumn, params).build();
	}

	// Gives iBATIS a List, copying only when needed. An ArrayList is returned as the same
	// instance, so later changes to it show through the result. An ImmutableSet of three ids
	// yields its asList view, and a HashSet is copied into a new ArrayList.
	public static <T> List<T> toIbatisList(final Iterable<T> l) {
		if (l instanceof ArrayList) {
			return (ArrayList) l;
		}

		if (l instanceof ImmutableCollection<?>) {
			return ((ImmutableCollection<T>) l).asList();
        }

		return Lists.newArrayList(l);
    }

	public static <T> @Nullable T probe(final @Nullable Object input, final @Nullable String key) {
		// The property is read only when both input and key are present. With a null key the input
		// itself comes back, and with a null input the result is null.
		final Object result = input != null && key != null ? PROBE.getObject(input, key) : input;

		final T cast = (T) result;

		return cast;
    }

	public static <I, T> ImmutableList<T> wrappedPartitionQueryForImmutableList(final SqlMapClient client,
			final String name, final @Nullable Set<? extends I> ids,
			final Function<Iterable<? extends I>, ?> parameterFunction) {
		// Rows are collected as they arrive, partition after partition, with null rows dropped by
		// the identity handler.
		return wrappedPartitionQuery(client, name, ids, ImmutableListBuilderRowHandler.<T>identity(),
				parameterFunction).build();
	}

	public static <I, T> ImmutableSet<T> wrappedPartitionQueryForImmutableSet(final SqlMapClient client,
			final String name,
			final @Nullable Set<? extends I> ids, final Function<Iterable<? extends I>, ?> parameterFunction) {
		return IbatisDAOUtil
				.wrappedPartitionQuery(client, name, ids, new ImmutableSetBuilderRowHandler<T>(), parameterFunction)
				.build();
	}

	// Runs the query once per partition, with the parameter built by parameterFunction, and feeds
	// every row into the same rowHandler so the results of all partitions add up there. The
	// handler is returned for the caller to build from. With null ids, or ids that
	// CollectionUtil.isEmpty reports empty, no query runs and the handler comes back untouched.
	public static <I, T extends RowHandler> T wrappedPartitionQuery(
			final SqlMapClient client, final String queryName, final @Nullable Set<? extends I> ids,
			final T rowHandler, final Function<Iterable<? extends I>, ?> parameterFunction) {

		if (ids == null || CollectionUtil.isEmpty(ids)) {
			return rowHandler;
		}
		try {
			for (final Iterable<? extends I> partition : Iterables.partition(ids, _partitionSize)) {
				client.queryWithRowHandler(queryName, parameterFunction.apply(partition), rowHandler);
			}
		} catch (final SQLException e) {
			 throw new DAOException("select", queryName, e);
        }
		return rowHandler;
    }

	/**
	 * Runs the delete on the <code>client</code> once per partition of the ids, and performs error handling.
	 */
	public static <I> int wrappedPartitionDelete(final SqlMapClient client, final String name,
			final @Nullable Set<? extends I> ids, final Function<Iterable<? extends I>, ?> parameterFunction) {
		// Deleted counts from each partition are added up. A failure in a later partition is
		// thrown after the deletes of earlier partitions have already been sent.
		int totalDeleted = 0;

		if (ids != null && !CollectionUtil.isEmpty(ids)) {
			try {
				for (final Iterable<? extends I> partition : Iterables.partition(ids, _partitionSize)) {
					totalDeleted += client.delete(name, parameterFunction.apply(partition));
				}
			} catch (final SQLException e) {
				throw new DAOException("delete", name, e);
			}
		}
		return totalDeleted;
	}
	
}

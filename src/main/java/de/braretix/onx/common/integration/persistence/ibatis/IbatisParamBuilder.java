package de.braretix.onx.common.integration.persistence.ibatis;

import com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil;
import com.ellebex.toro.common.shared.util.ObjectUtil;
import com.google.common.base.Function;
import com.google.common.collect.ImmutableMap;
import com.ibatis.sqlmap.client.SqlMapClient;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Base for statement builders. PARTITION is what a partitioned run returns and PARAM what a single
 * run returns. Every overload ends in partition(Set, Function) or param(Object).
 */
@ParametersAreNonnullByDefault
public abstract class IbatisParamBuilder<PARTITION, PARAM> {

    /**
     * These fields are package-private so that result builders in this package read the client and
     * statement name directly.
     */
    final SqlMapClient _sqlMapClient;
    final String _name;

    IbatisParamBuilder(IbatisStatementBuilder ibatisStatementBuilder, String name) {
        _sqlMapClient = ibatisStatementBuilder._sqlMapClient;
        // The namespace and name are joined with nothing in between, so any separator must already
        // be part of one of them.
        _name = ibatisStatementBuilder._namespace + name;
    }

    /**
     * Partitions the given object ids set and passes each partition as an ibatis list parameter.
     * 
     * @param objectIds
     *            The object ids, may be {@code null}
     * @return the result of the partition statement
     */
    @Nonnull
    public <T> PARTITION partition(@Nullable final Set<? extends T> objectIds) {
        // By default each partition is passed as an ibatis list.
        return partition(objectIds, new Function<Iterable<? extends T>, List<?>>() {

            @Override
            public List<? extends Object> apply(final Iterable<? extends T> idSet) {
                // The function is called per partition. Only the outer id set is documented as
                // nullable.
                return IbatisDAOUtil.toIbatisList(ObjectUtil.checkNotNull(idSet));
            }
        });
    }

    /**
     * Partitions the given object ids set and passes each partition under idParamKey together with the entries of
     * otherParamData as a map parameter.
     * 
     * @param idParamKey
     *            The key in the parameter map which should receive the list of partitioned object ids.
     * @param objectIds
     *            The object ids, may be {@code null}
     * @param otherParamData
     *            The parameter map without the key for the list of object ids.
     * @return the result of the partition statement
     */
    @Nonnull
    public <T> PARTITION partition(final String idParamKey, @Nullable final Set<? extends T> objectIds,
            final Map<String, ?> otherParamData) {
        // otherParamData must not already contain idParamKey, because the id list is added under
        // that key.
        return partition(objectIds, IbatisDAOUtil.createParameterFunctionForIdsWithMapData(idParamKey, otherParamData));
    }

    @Nonnull
    public <T> PARTITION partition(final String idParamKey, @Nullable final Set<? extends T> objectIds,
            final String param1, final Object data1) {
        // ImmutableMap.of rejects null values and duplicate keys, so data1 must be non-null.
        return partition(idParamKey, objectIds, ImmutableMap.of(param1, data1));
    }

    @Nonnull
    public <T> PARTITION partition(final String idParamKey, @Nullable final Set<? extends T> objectIds,
            final String param1, final Object data1, final String param2, final Object data2) {
        // param1 and param2 must differ, and neither value may be null, or ImmutableMap.of throws.
        return partition(idParamKey, objectIds, ImmutableMap.of(param1, data1, param2, data2));
    }

    @Nonnull
    public abstract <T> PARTITION partition(@Nullable Set<? extends T> objectIds,
            Function<Iterable<? extends T>, ?> parameterFunction);

    /**
     * Maps the given parameter to the result of the param statement
     * 
     * @param param
     *            the parameter object, may be {@code null}
     * @return the result of the param statement
     */
    @Nonnull
    public abstract PARAM param(@Nullable Object param);

    @Nonnull
    public PARAM noParam() {
        // Runs the statement with a null parameter object.
        return param(null);
    }

    /**
     * Maps the given parameters to the result of the param statement
     * 
     * @param param1
     *            parameter string, never {@code null}
     * @param data1
     *            value, never {@code null}
     * @return the result of the param statement
     */
    @Nonnull
    public PARAM param(final String param1, final Object data1) {
        // ImmutableMap.of throws if data1 is null, so an absent value cannot be passed this way.
        return param(ImmutableMap.of(param1, data1));
    }

    /**
     * Maps the given parameters to the result of the param statement
     * 
     * @param param1
     *            parameter string, never {@code null}
     * @param data1
     *            value, never {@code null}
     * @param param2
     *            parameter string, never {@code null}
     * @param data2
     *            value, never {@code null}
     * @return the result of the param statement
     */
    @Nonnull
    public PARAM param(final String param1, final Object data1, final String param2, final Object data2) {
        // A repeated parameter name makes ImmutableMap.of throw before the statement runs.
        return param(ImmutableMap.of(param1, data1, param2, data2));
    }

    /**
     * Maps the given parameters to the result of the param statement
     */
    @Nonnull
    public PARAM param(final String param1, final Object data1, final String param2, final Object data2,
            final String param3, final Object data3) {
        return param(ImmutableMap.of(param1, data1, param2, data2, param3, data3));
    }

    /**
     * Maps the given parameters to the result of the param statement
     */
    @Nonnull
    public PARAM param(final String param1, final Object data1, final String param2, final Object data2,
            final String param3, final Object data3, final String param4, final Object data4) {
        return param(ImmutableMap.of(param1, data1, param2, data2, param3, data3, param4, data4));
    }

    /**
     * Maps the given parameters to the result of the param statement
     */
    @Nonnull
    public PARAM param(final String param1, final Object data1, final String param2, final Object data2,
            final String param3, final Object data3, final String param4, final Object data4, final String param5,
            final Object data5) {
        // This is the largest fixed overload. For more pairs, build a map and call param(Object).
        return param(ImmutableMap.of(param1, data1, param2, data2, param3, data3, param4, data4, param5, data5));
    }
}

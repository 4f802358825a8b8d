/*
 * Defers a partitioned select: the constructor only stores the id set, the select builder and the
 * per-partition parameter function, and the query runs each time executeWithRowHandler is called,
 * passing rows to the given handler.
 */
package de.braretix.onx.common.integration.persistence.ibatis;

import com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil;
import com.google.common.base.Function;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Result builder for partitioned queries
 */
public final class IbatisPartitionResultBuilder<T> extends IbatisResultBuilder {

    /**
     * May be null, as the constructor allows; it is handed to wrappedPartitionQuery unchanged.
     */
    private final Set<? extends T> _ids;
    private final IbatisSelectParamBuilder _builder;
    /**
     * Builds the parameter object for each partition of _ids.
     */
    private final Function<Iterable<? extends T>, ?> _parameterFunction;

    IbatisPartitionResultBuilder(@Nonnull final IbatisSelectParamBuilder builder, @Nullable final Set<? extends T> ids,
            @Nonnull final Function<Iterable<? extends T>, ?> parameterFunction) {
        _builder = builder;
        _ids = ids;
        _parameterFunction = parameterFunction;
    }

    @Override
    protected void executeWithRowHandler(final IbatisDAOUtil.TypedRowHandler<?> rowHandler) {
        // The client and namespace-prefixed statement name come from the select builder's fields
        // at call time.
        IbatisDAOUtil.wrappedPartitionQuery(_builder._sqlMapClient, _builder._name, _ids, rowHandler,
                _parameterFunction);
    }
}

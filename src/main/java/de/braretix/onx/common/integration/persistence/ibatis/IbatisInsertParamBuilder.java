/*
 * Insert builder whose results are Optional ids: a single insert wraps whatever wrappedInsert
 * returns, while a partitioned insert runs wrappedPartitionInsert only for its effect.
 */
package de.braretix.onx.common.integration.persistence.ibatis;

import com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil;
import com.google.common.base.Function;
import com.google.common.base.Optional;

import java.util.Set;

import javax.annotation.Nonnull;

/**
 * Builder for insert parameters
 */
public final class IbatisInsertParamBuilder<I> extends IbatisParamBuilder<Optional<I>, Optional<I>> {

    IbatisInsertParamBuilder(@Nonnull final IbatisStatementBuilder ibatisStatementBuilder,
            @Nonnull final String name) {
        super(ibatisStatementBuilder, name);
    }

    @Override
    public <T> Optional<I> partition(final Set<? extends T> objectIds,
            final Function<Iterable<? extends T>, ?> parameterFunction) {
        // Each partition of objectIds is turned into one statement parameter by parameterFunction.
        IbatisDAOUtil.wrappedPartitionInsert(_sqlMapClient, _name, objectIds, parameterFunction);
        // partitioned inserts return no id
        return Optional.absent();
    }

    @Override
    public Optional<I> param(final Object param) {
        // fromNullable turns a null result from wrappedInsert into Optional.absent() rather than
        // throwing, so callers must check isPresent before taking the id.
        return Optional.fromNullable(IbatisDAOUtil.wrappedInsert(_sqlMapClient, _name, param));
    }

}

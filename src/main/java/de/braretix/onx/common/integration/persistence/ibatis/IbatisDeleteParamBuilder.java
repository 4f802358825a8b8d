/*
 * Delete builder whose partitioned and single-parameter forms both return the Integer from
 * IbatisDAOUtil's wrapped delete helpers, using the client and namespace-prefixed statement name
 * set up in IbatisParamBuilder.
 */
package de.braretix.onx.common.integration.persistence.ibatis;

import com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil;
import com.google.common.base.Function;

import java.util.Set;

import javax.annotation.Nonnull;

/**
 * Builder for delete parameters
 */
public class IbatisDeleteParamBuilder extends IbatisParamBuilder<Integer, Integer> {

    IbatisDeleteParamBuilder(@Nonnull final IbatisStatementBuilder ibatisStatementBuilder, @Nonnull final String name) {
        super(ibatisStatementBuilder, name);
    }

    @Override
    public <T> Integer partition(final Set<? extends T> objectIds,
            final Function<Iterable<? extends T>, ?> parameterFunction) {
        // parameterFunction turns each partition of objectIds into the parameter for one run of
        // the statement.
        return IbatisDAOUtil.wrappedPartitionDelete(_sqlMapClient, _name, objectIds, parameterFunction);
    }

    @Override
    public Integer param(final Object param) {
        return IbatisDAOUtil.wrappedDelete(_sqlMapClient, _name, param);
    }

}

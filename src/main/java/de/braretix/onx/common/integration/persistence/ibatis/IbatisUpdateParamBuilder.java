/*
 * Runs update statements at once instead of returning a result builder. param and partition both
 * delegate to IbatisDAOUtil with the inherited client and statement name, and each returns the
 * Integer that call yields.
 */
package de.braretix.onx.common.integration.persistence.ibatis;

import com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil;
import com.google.common.base.Function;

import java.util.Set;

import javax.annotation.Nonnull;

public class IbatisUpdateParamBuilder extends IbatisParamBuilder<Integer, Integer> {

	IbatisUpdateParamBuilder(@Nonnull final IbatisStatementBuilder ibatisStatementBuilder, @Nonnull final String name) {
		super(ibatisStatementBuilder, name);
	}

	@Override
	public <T> Integer partition(final Set<? extends T> data, final Function<Iterable<? extends T>, ?> parameterFunction) {
		return IbatisDAOUtil.wrappedPartitionUpdate(_sqlMapClient, _name, data, parameterFunction);
	}

	@Override
	public Integer param(final Object param) {
		return IbatisDAOUtil.wrappedUpdate(_sqlMapClient, _name, param);
	}
}

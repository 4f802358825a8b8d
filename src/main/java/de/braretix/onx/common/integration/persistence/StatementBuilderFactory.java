package de.braretix.onx.common.integration.persistence;

import de.braretix.onx.common.integration.persistence.ibatis.IbatisStatementBuilder;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Parameters are non-null by default, and the returned builder is declared non-null for the given
 * statement name.
 */
@ParametersAreNonnullByDefault
public interface StatementBuilderFactory {

	/**
	 * 
	 * @param statementName
	 * @return create a builder that works with ibatis
	 */
	@Nonnull
	IbatisStatementBuilder ibatisStatementBuilder(String statementName);

}

/*
 * Spring service that creates IbatisStatementBuilder instances for a namespace. Every builder it
 * creates shares the one injected SqlMapClient and the configured database type.
 */
package de.braretix.onx.common.integration.persistence.ibatis;

import com.ibatis.sqlmap.client.SqlMapClient;

import de.braretix.onx.common.integration.persistence.StatementBuilderFactory;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class IbatisStatementBuilderFactory implements StatementBuilderFactory {

	private final String _jdbcDBType;
	private final SqlMapClient _sqlMapClient;

	/**
	 * The JDBC.DBType property is passed to every builder. Its DbSpecific methods append it to
	 * statement names as "name-type".
	 */
	@Autowired
	public IbatisStatementBuilderFactory(@Qualifier("sqlMapClient") final SqlMapClient sqlMapClient,
			@Value("${JDBC.DBType}") final String jdbcDBType) {
		this._sqlMapClient = sqlMapClient;
		this._jdbcDBType = jdbcDBType;
	}

	@Override
	public IbatisStatementBuilder ibatisStatementBuilder(final String namespace) {
		return new IbatisStatementBuilder(this._sqlMapClient, namespace, this._jdbcDBType);
	}
}

/*
 * Creates the iBATIS SqlMapClient through Spring's SqlMapClientFactoryBean, and makes the
 * JDBC.DBType property value available to AbstractDriverSpecificTypeHandler, as static state,
 * while the parent class builds the client.
 */
package de.braretix.onx.common.integration.persistence.ibatis;

import com.ibatis.sqlmap.engine.transaction.TransactionException;

import java.io.IOException;
import java.sql.SQLException;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.orm.ibatis.SqlMapClientFactoryBean;

@ParametersAreNonnullByDefault
public class JCSqlMapClientFactoryBean extends SqlMapClientFactoryBean {

	/**
	 * The raw JDBC.DBType value. It is published to AbstractDriverSpecificTypeHandler only for the
	 * length of afterPropertiesSet.
	 */
	private final String _dbType;

	@Autowired
	public JCSqlMapClientFactoryBean(@Value("${JDBC.DBType}") final String dbType) {
		this._dbType = dbType;
	}

	@Override
	public void afterPropertiesSet()
			throws Exception {
		// The DB type is set statically on AbstractDriverSpecificTypeHandler only while
		// super.afterPropertiesSet runs, and reset to null once it returns.
		AbstractDriverSpecificTypeHandler.setDBType(this._dbType);
		super.afterPropertiesSet();
		AbstractDriverSpecificTypeHandler.setDBType(null);
	}
}

/*
 * Callback that runs the SQL for one batch item against the given SqlMapClient.
 */
package com.ellebex.toro.common.integration.persistence.ibatis;

import com.ibatis.sqlmap.client.SqlMapClient;

import java.sql.SQLException;

import javax.annotation.Nonnull;

public interface BatchStatementProcessor<T> {
    void process(@Nonnull SqlMapClient sqlMapClient, @Nonnull T item) throws SQLException;
}

package de.braretix.onx.common.integration.persistence.ibatis;

import com.ibatis.sqlmap.client.SqlMapClient;

import de.braretix.onx.common.integration.persistence.DAOException;

import java.sql.SQLException;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * This holds only the client, namespace and DB type. Every statement method returns a fresh param
 * builder.
 */
@ParametersAreNonnullByDefault
public class IbatisStatementBuilder {
	final SqlMapClient _sqlMapClient;
	final String _namespace;

	/**
	 * Example:
	 * <pre>
	 * IbatisStatementBuilder b = new IbatisStatementBuilder(_sqlMapClient, "my.Namespace", jdbcDBType);
	 *
	 * // executes statement having path "my.Namespace.update"
	 * b.update("update").param(row);
	 *
	 * b.insert("insert") // response query
	 * b.select("select") // response query
	 * </pre>
	 *
	 * If a subfolder will be needed, it might be named like this:
	 * <pre>
	 * b = new IbatisStatementBuilder(_sqlMapClient, "my.Namespace.subFolder", jdbcDBType);
	 *
	 * // executes statement having path "my.Namespace.subFolder.whatever"
	 * b.update("whatever").param(row)...
	 * </pre>
	 *
	 */
	public IbatisStatementBuilder(final SqlMapClient sqlMapClient, final String namespace, final String jdbcDBType) {
		this._sqlMapClient = sqlMapClient;
		this._jdbcDBType = jdbcDBType;
		// The namespace is kept with a trailing dot, e.g. "my.Namespace" becomes "my.Namespace.".
		this._namespace = namespace + '.';
	}

	private final String _jdbcDBType;

	/**
	 * For example, "find" becomes "find-" followed by the configured DB type, selecting a
	 * statement variant per database.
	 */
	@Nonnull
	private String appendJdbcDBType(final String name) {
		return name + '-' + this._jdbcDBType;
	}

	@Nonnull
	public IbatisUpdateParamBuilder update(final String name) {
		return new IbatisUpdateParamBuilder(this, name);
	}

	/**
	 * The ...DbSpecific methods differ from the plain ones only in this name suffix.
	 */
	@Nonnull
	public IbatisUpdateParamBuilder updateDbSpecific(final String name) {
		return new IbatisUpdateParamBuilder(this, appendJdbcDBType(name));
	}

	/**
	 * @param <I>
	 *            the input type
	 */
	@Nonnull
	public <I> IbatisInsertParamBuilder<I> insert(final String name) {
		return new IbatisInsertParamBuilder<>(this, name);
	}

	/**
	 * @param <I>
	 *            the input type
	 */
	@Nonnull
	public <I> IbatisInsertParamBuilder<I> insertDbSpecific(final String name) {
		return new IbatisInsertParamBuilder<>(this, appendJdbcDBType(name));
	}

	@Nonnull
	public IbatisSelectParamBuilder select(final String name) {
		return new IbatisSelectParamBuilder(this, name);
	}

	@Nonnull
	public IbatisSelectParamBuilder selectDbSpecific(final String name) {
		return new IbatisSelectParamBuilder(this, appendJdbcDBType(name));
	}

	@Nonnull
	public IbatisDeleteParamBuilder delete(final String name) {
		return new IbatisDeleteParamBuilder(this, name);
	}

	@Nonnull
	public IbatisDeleteParamBuilder deleteDbSpecific(final String name) {
		return new IbatisDeleteParamBuilder(this, appendJdbcDBType(name));
	}

	/**
	 * Callback interface used by the
	 * {@link IbatisStatementBuilder#batch(BatchCallback)} method.
	 */
	@FunctionalInterface
	public interface BatchCallback {

		/**
		 * Called once to add the statements of the batch.
		 */
		void execute(@Nonnull final SqlMapClient sqlMapClient) throws SQLException;
	}

	/**
	 * Executes multiple statements as one batch. If the statements fail, a
	 * {@link DAOException} is thrown.
	 */
	public int batch(final BatchCallback callback) {
		// startBatch must come first so the callback's statements are queued, and executeBatch
		// sends them and returns its count. Exceptions other than SQLException pass through
		// unwrapped.
		try {
			this._sqlMapClient.startBatch();
			callback.execute(this._sqlMapClient);
			return this._sqlMapClient.executeBatch();
		} catch(final SQLException e) {
			throw new DAOException("batch operation failed", e);
		}
	}
}

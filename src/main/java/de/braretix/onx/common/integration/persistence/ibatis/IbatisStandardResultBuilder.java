package de.braretix.onx.common.integration.persistence.ibatis;

import com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;

import de.braretix.onx.common.integration.persistence.DAOException;

import java.sql.SQLException;
import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Builder instance to retrieve the result for a select query. This builder does not perform any caching or buffering itself, so
 * the results will only be fetched from the database on demand. Users that need caching and buffering must explicitly construct
 * there corresponding result objects be iterating or applying the given callback functions.
 *
 * @see IbatisSelectParamBuilder
 */
public final class IbatisStandardResultBuilder extends IbatisResultBuilder {

	private final IbatisSelectParamBuilder _builder;
	private final Object _param;

	IbatisStandardResultBuilder(@Nonnull final IbatisSelectParamBuilder ibatisQueryBuilder, @Nullable final Object param) {
		this._builder = ibatisQueryBuilder;
		this._param = param;
	}



	/**
	 * Each call runs the select again. SQLException is wrapped into DAOException carrying "select"
	 * and the statement name.
	 */
	@Override
	protected void executeWithRowHandler(final IbatisDAOUtil.TypedRowHandler<?> callback) {
		try {
			this._builder._sqlMapClient.queryWithRowHandler(_builder._name, this._param, callback);
		} catch(final SQLException e) {
			throw new DAOException("select", this._builder._name, e);
		}
	}

	/**
	 * The limit will be applied to the database level
	 */
	@Nonnull
	public <T> FluentIterable<T> limit(final int max) {
		return this.<T> limit(0, max);
	}

	@Nonnull
	public <T> FluentIterable<T> page(final int page, final int pagesize) {
		// Pages count from zero, e.g. page 2 with pagesize 10 skips 20 rows and returns up to 10.
		return this.<T> limit(page * pagesize, pagesize);
	}

	@Nonnull
	public <T> FluentIterable<T> sublist(final int start, final int end) {
		// end is exclusive, e.g. start 5, end 8 gives skip 5, max 3. end <= start yields an empty
		// result.
		return this.<T> limit(start, end - start);
	}

	/**
	 * The limit will be applied to the database level
	 */
	@Nonnull
	public <T> FluentIterable<T> limit(final int skip, final int max) {
		// No query is sent when there is nothing to fetch.
		if(max <= 0) {
			return FluentIterable.from(ImmutableList.<T> of());
		}
		try {
			final List<T> result = _builder._sqlMapClient.queryForList(_builder._name, this._param, skip, max);
			return FluentIterable.from(result);
		} catch(final SQLException e) {
			throw new DAOException("select", this._builder._name, e);
		}
	}

	/**
	 * The results from the query in the _builder.select statement must have a unique key-column. Otherwise an exception is raised.
	 */
	@CheckForNull
	public <T> T singleObject() {
		try {
			@SuppressWarnings("unchecked")
			final T result = (T) _builder._sqlMapClient.queryForObject(_builder._name, this._param);
			return result;
		} catch(final SQLException e) {
			throw new DAOException("select", this._builder._name, e);
		}
	}
}

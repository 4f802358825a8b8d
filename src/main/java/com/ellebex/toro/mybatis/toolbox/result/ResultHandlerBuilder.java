package com.ellebex.toro.mybatis.toolbox.result;

import com.google.common.collect.ImmutableList;

import java.util.Set;
import java.util.function.Consumer;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Runs a query once per partition of a set of ids (see DAOSupport.partition) and collects the
 * results of all partitions.
 *
 * @param <ID> the id type
 */
@ParametersAreNonnullByDefault
public class ResultHandlerBuilder<ID> {

	private final InternalDAOSupport _support;

	private final Set<? extends ID> _ids;

	public ResultHandlerBuilder(final InternalDAOSupport support, final Set<? extends ID> ids) {
		_support = support;
		_ids = ids;
	}

	/**
	 * Runs a query without result for every partition.
	 */
	public void noResult(final NoResultQuery<ID> query) {
		_support.partition(_ids, query);
	}

	/**
	 * Runs the query for every partition and hands every result row to the consumer.
	 *
	 * @return the number of result rows
	 */
	public <RESULT> int forEach(final Query<ID, RESULT> query, final Consumer<RESULT> consumer) {
		final int[] count = {0};
		_support.<ID>partition(_ids, partition -> count[0] += new CountingResultHandler<RESULT>(consumer)
				.applyTo(resultHandler -> query.query(resultHandler, partition)));
		return count[0];
	}

	/**
	 * Runs the query for every partition and collects all result rows, in the order they arrive.
	 */
	@Nonnull
	public <RESULT> ImmutableList<RESULT> asList(final Query<ID, RESULT> query) {
		final ImmutableList.Builder<RESULT> result = ImmutableList.builder();
		forEach(query, result::add);
		return result.build();
	}
}

package com.ellebex.toro.mybatis.toolbox.result;

import java.util.function.Consumer;

import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.ibatis.session.ResultContext;
import org.apache.ibatis.session.ResultHandler;

/**
 * Hands every result row to a consumer and counts the rows.
 *
 * @param <T> the row type
 */
@ParametersAreNonnullByDefault
public class CountingResultHandler<T> implements ResultHandler<T> {

	private final Consumer<T> _consumer;

	private int _count = 0;

	public CountingResultHandler(final Consumer<T> consumer) {
		_consumer = consumer;
	}

	@Override
	public void handleResult(final ResultContext<? extends T> resultContext) {
		_consumer.accept(resultContext.getResultObject());
		_count++;
	}

	/**
	 * Runs the query with this handler.
	 *
	 * @return the number of rows handled
	 */
	public int applyTo(final Consumer<ResultHandler<T>> query) {
		query.accept(this);
		return _count;
	}
}

package com.ellebex.toro.mybatis.toolbox.result;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.ibatis.session.ResultContext;
import org.apache.ibatis.session.ResultHandler;

/**
 * Collects the result rows into chunks of a fixed size and hands each full chunk (and the last,
 * smaller one) to a consumer, so large results never have to be held in memory at once.
 *
 * @param <T> the row type
 */
@ParametersAreNonnullByDefault
public class ChunkedResultHandler<T> implements ResultHandler<T> {

	private final int _chunkSize;

	private final Consumer<List<T>> _consumer;

	private List<T> _chunk;

	private int _count = 0;

	public ChunkedResultHandler(final int chunkSize, final Consumer<List<T>> consumer) {
		if (chunkSize < 1) {
			throw new IllegalArgumentException("chunk size must be positive: " + chunkSize);
		}
		_chunkSize = chunkSize;
		_consumer = consumer;
		_chunk = new ArrayList<>(chunkSize);
	}

	@Override
	public void handleResult(final ResultContext<? extends T> resultContext) {
		_chunk.add(resultContext.getResultObject());
		_count++;
		if (_chunk.size() >= _chunkSize) {
			flush();
		}
	}

	private void flush() {
		if (!_chunk.isEmpty()) {
			final List<T> full = _chunk;
			_chunk = new ArrayList<>(_chunkSize);
			_consumer.accept(full);
		}
	}

	/**
	 * Runs the query with this handler and hands over the remaining rows afterwards.
	 *
	 * @return the number of rows handled
	 */
	public int applyTo(final Consumer<ResultHandler<T>> query) {
		query.accept(this);
		flush();
		return _count;
	}
}

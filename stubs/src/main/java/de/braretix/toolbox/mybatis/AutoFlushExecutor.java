// Stand-in for the maker's toolbox library (not served by any registry): a MyBatis executor wrapper
// that flushes a batch executor after a fixed number of statements.
package de.braretix.toolbox.mybatis;

import java.sql.SQLException;
import java.util.List;

import org.apache.ibatis.cache.CacheKey;
import org.apache.ibatis.cursor.Cursor;
import org.apache.ibatis.executor.BatchResult;
import org.apache.ibatis.executor.Executor;
import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.reflection.MetaObject;
import org.apache.ibatis.session.ResultHandler;
import org.apache.ibatis.session.RowBounds;
import org.apache.ibatis.transaction.Transaction;

/**
 * Wraps an executor (typically MyBatis' batch executor) and flushes the pending statements each
 * time {@code batchSize} updates have been queued, so a long run of inserts or updates does not
 * collect an unbounded batch. Everything else is handed to the wrapped executor.
 */
public class AutoFlushExecutor implements Executor {

    private final Executor _delegate;
    private final int _batchSize;
    private int _pending;

    /**
     * @param delegate  the executor to wrap
     * @param batchSize number of updates after which the batch is flushed
     */
    public AutoFlushExecutor(final Executor delegate, final int batchSize) {
        if (batchSize <= 0) {
            throw new IllegalArgumentException("batch size must be positive: " + batchSize);
        }
        _delegate = delegate;
        _batchSize = batchSize;
        // Nested selects (lazy loading) started by the wrapped executor come back through this one.
        delegate.setExecutorWrapper(this);
    }

    @Override
    public int update(final MappedStatement ms, final Object parameter) throws SQLException {
        final int result = _delegate.update(ms, parameter);
        if (++_pending >= _batchSize) {
            flushStatements();
        }
        return result;
    }

    @Override
    public <E> List<E> query(final MappedStatement ms, final Object parameter, final RowBounds rowBounds,
                             final ResultHandler resultHandler, final CacheKey cacheKey, final BoundSql boundSql)
            throws SQLException {
        // a batch executor flushes its pending statements before each select
        _pending = 0;
        return _delegate.query(ms, parameter, rowBounds, resultHandler, cacheKey, boundSql);
    }

    @Override
    public <E> List<E> query(final MappedStatement ms, final Object parameter, final RowBounds rowBounds,
                             final ResultHandler resultHandler) throws SQLException {
        _pending = 0;
        return _delegate.query(ms, parameter, rowBounds, resultHandler);
    }

    @Override
    public <E> Cursor<E> queryCursor(final MappedStatement ms, final Object parameter, final RowBounds rowBounds)
            throws SQLException {
        _pending = 0;
        return _delegate.queryCursor(ms, parameter, rowBounds);
    }

    @Override
    public List<BatchResult> flushStatements() throws SQLException {
        _pending = 0;
        return _delegate.flushStatements();
    }

    @Override
    public void commit(final boolean required) throws SQLException {
        _pending = 0;
        _delegate.commit(required);
    }

    @Override
    public void rollback(final boolean required) throws SQLException {
        _pending = 0;
        _delegate.rollback(required);
    }

    @Override
    public CacheKey createCacheKey(final MappedStatement ms, final Object parameterObject, final RowBounds rowBounds,
                                   final BoundSql boundSql) {
        return _delegate.createCacheKey(ms, parameterObject, rowBounds, boundSql);
    }

    @Override
    public boolean isCached(final MappedStatement ms, final CacheKey key) {
        return _delegate.isCached(ms, key);
    }

    @Override
    public void clearLocalCache() {
        _delegate.clearLocalCache();
    }

    @Override
    public void deferLoad(final MappedStatement ms, final MetaObject resultObject, final String property,
                          final CacheKey key, final Class<?> targetType) {
        _delegate.deferLoad(ms, resultObject, property, key, targetType);
    }

    @Override
    public Transaction getTransaction() {
        return _delegate.getTransaction();
    }

    @Override
    public void close(final boolean forceRollback) {
        _pending = 0;
        _delegate.close(forceRollback);
    }

    @Override
    public boolean isClosed() {
        return _delegate.isClosed();
    }

    @Override
    public void setExecutorWrapper(final Executor executor) {
        _delegate.setExecutorWrapper(executor);
    }
}

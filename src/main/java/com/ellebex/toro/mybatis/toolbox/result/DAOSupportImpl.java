/*
 * Splits large ID sets into batches of at most 10,000 for repeated queries, and wraps a caller's
 * consumer in a MyBatis result handler that is passed to the query method.
 */
package com.ellebex.toro.mybatis.toolbox.result;

import com.ellebex.toro.mybatis.toolbox.DAOSupport;
import com.google.common.collect.Iterables;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.ibatis.session.ResultHandler;

@ParametersAreNonnullByDefault
public class DAOSupportImpl implements DAOSupport, InternalDAOSupport {

  @Override
  public int defaultPartitionSize() {
    // Batch size for the two-argument partition; for example, 25,000 IDs give batches of 10,000,
    // 10,000 and 5,000, taken in the set's iteration order.
    return 10000;
  }

  @Override
  public <ID> ResultHandlerBuilder<ID> partition(final Set<? extends ID> ids) {
    return new ResultHandlerBuilder<ID>(this, ids);
  }

  @Override
  public <ID> void partition(final Set<? extends ID> ids, final NoResultQuery<ID> query) {
    for (final List<? extends ID> partition : Iterables.partition(ids, defaultPartitionSize())) {
      // Each batch is passed read-only. An empty set yields no batches, so the query is never
      // called.
      query.query(Collections.unmodifiableList(partition));
    }
  }

  @Override
  public <T> int forAllChunked(final int chunkSize, final Consumer<List<T>> resultHandler, final java.util.function.Consumer<ResultHandler<T>> method) {
    // Returns whatever applyTo yields after running method with the chunking handler.
    return new ChunkedResultHandler<T>(chunkSize, resultHandler).applyTo(method);

  }

  @Override
  public <T> int forAll(final Consumer<T> resultHandler, final java.util.function.Consumer<ResultHandler<T>> method) {
    return new CountingResultHandler<T>(resultHandler).applyTo(method);
  }



}

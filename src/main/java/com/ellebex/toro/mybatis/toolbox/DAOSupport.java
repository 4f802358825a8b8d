package com.ellebex.toro.mybatis.toolbox;

import com.ellebex.toro.mybatis.toolbox.result.ResultHandlerBuilder;

import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.ibatis.session.ResultHandler;

/**
 * Query helping operations.
 */
@ParametersAreNonnullByDefault
public interface DAOSupport {
	/**
	 * 900 stays below Oracle's limit of 1000 expressions in one IN list.
	 */
	int ORACLE_SAVE_PARTITION_SIZE = 900;

	int defaultPartitionSize();

	/**
	 * Partition size for PostgreSQL.
	 */
	int POSTGRES_SAVE_PARTITION_SIZE = 10_000;

	/**
	 * Partition the given set into sets and hand them over to the query.
	 * @param ids the ids to handle.
	 */
	@Nonnull
	<ID> ResultHandlerBuilder<ID> partition(Set<? extends ID> ids);

	/**
	 * Partition and execute all query steps the query consumer produces in even sizes.
	 * @param partitionSize the size of partitions to use.
	 * @param itemConsumer the consumer to process the items with.
	 * @param queryConsumer creates a query with the handed over result handler.
	 * @param <T> the type of the items to handle.
	 * @return the result of the query.
	 */
	<T> int forAllChunked(int partitionSize, Consumer<List<T>> itemConsumer, Consumer<ResultHandler<T>> queryConsumer);

	/**
	 * Execute the query consumer with the given wrapper. This can be interpreted as a for loop executed on the
	 * database.
	 * @param itemConsumer the consumer to process the items with.
	 * @param queryConsumer creates a query with the handed over result handler.
	 * @param <T> the type of the items to handle.
	 * @return the result of the query.
	 */
	<T> int forAll(Consumer<T> itemConsumer, Consumer<ResultHandler<T>> queryConsumer);
}

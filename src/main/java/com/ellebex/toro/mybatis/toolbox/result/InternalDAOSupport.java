package com.ellebex.toro.mybatis.toolbox.result;

import java.util.Set;

/**
 * The executor receives each partition of elements as a List and returns nothing.
 */
public interface InternalDAOSupport {

	/**
	 * Runs the query executor on the elements in partitions.
	 * 
	 * @param <ID>
	 * @param elements
	 */
	<ID> void partition(final Set<? extends ID> elements, final NoResultQuery<ID> queryExecutor);

}

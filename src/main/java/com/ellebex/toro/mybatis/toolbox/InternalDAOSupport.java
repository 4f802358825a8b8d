package com.ellebex.toro.mybatis.toolbox;

import com.ellebex.toro.mybatis.toolbox.result.NoResultQuery;

import java.util.Set;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Runs a query that returns no result once per chunk of the given elements.
 */
@ParametersAreNonnullByDefault
public interface InternalDAOSupport {
	/**
	 * Partition the given set into sets of maximum size and handover to the query.
	 * @param elements the elements to handover in chunks.
	 * @param query the query to call for each chunk.
	 * @param <ID> the element type.
	 */
	<ID> void partition(Set<? extends ID> elements, NoResultQuery<ID> query);
}

// Stand-in for the maker's toolbox library (not served by any registry): helpers for MyBatis DAOs
// that run one statement per slice of a large id set.
package de.braretix.toolbox.mybatis;

import de.braretix.toolbox.mybatis.result.ResultHandlerBuilder;

import java.util.Set;

/**
 * Splits large id sets into slices that the database accepts in one IN list.
 */
public interface DAOSupport {

    /**
     * @return the largest number of ids handed to one statement
     */
    int defaultPartitionSize();

    /**
     * Starts a query over the given ids, run once per slice of at most
     * {@link #defaultPartitionSize()} ids. An empty set runs no statement.
     */
    <ID> ResultHandlerBuilder<ID> partition(Set<? extends ID> ids);
}

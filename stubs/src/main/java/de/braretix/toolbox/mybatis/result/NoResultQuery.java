// Stand-in for the maker's toolbox library (not served by any registry): a MyBatis statement
// without result (update, delete) run for one slice of ids.
package de.braretix.toolbox.mybatis.result;

import java.util.List;

/**
 * Runs a statement without result for one slice of ids.
 *
 * @param <ID> the id type
 */
@FunctionalInterface
public interface NoResultQuery<ID> {

    void query(List<ID> ids);
}

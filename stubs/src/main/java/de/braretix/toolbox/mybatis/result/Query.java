// Stand-in for the maker's toolbox library (not served by any registry): a MyBatis select run for
// one slice of ids, streaming its rows into a result handler.
package de.braretix.toolbox.mybatis.result;

import java.util.List;

import org.apache.ibatis.session.ResultHandler;

/**
 * Runs a statement for one slice of ids, e.g. a mapper method {@code void select(ResultHandler<Row>, List<Id>)}.
 *
 * @param <ID>     the id type
 * @param <RESULT> the row type
 */
@FunctionalInterface
public interface Query<ID, RESULT> {

    void query(ResultHandler<RESULT> resultHandler, List<ID> ids);
}

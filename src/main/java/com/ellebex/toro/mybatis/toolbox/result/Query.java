/*
 * Single-method callback that queries for a list of ids, handing results to a ResultHandler.
 */
package com.ellebex.toro.mybatis.toolbox.result;

import java.util.List;

import org.apache.ibatis.session.ResultHandler;

@FunctionalInterface
public interface Query<ID, RESULT> {
	void query(final ResultHandler<RESULT> resultHandler, final List<ID> list);
}

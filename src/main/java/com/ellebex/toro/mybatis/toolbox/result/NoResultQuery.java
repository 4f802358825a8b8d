/*
 * Callback that acts on one list of ids and returns nothing.
 */
package com.ellebex.toro.mybatis.toolbox.result;

import java.util.List;

public interface NoResultQuery<ID> {
	void query(final List<ID> list);
}

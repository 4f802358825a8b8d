/*
 * Typed identifier for a search index queue entry, wrapping a single long value.
 */
package de.braretix.onx.searchnew.shared.server.model;

import de.braretix.onx.common.shared.model.LongId;

public class SearchIndexQueueEntryId extends LongId {

	private static final long serialVersionUID = 1L;
    /**
     * Constructor
     *
     * @param id Id
     */
	public SearchIndexQueueEntryId(final long id) {
		super(id);
	}
}

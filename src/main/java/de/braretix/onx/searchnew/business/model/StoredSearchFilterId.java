package de.braretix.onx.searchnew.business.model;

import de.braretix.onx.common.shared.model.LongId;

/**
 * EntityId for a stored search filter
 */
public class StoredSearchFilterId extends LongId {

    /** needed for serialization */
    private static final long serialVersionUID = 1L;

    /**
     * Constructor.
     * 
     * @param id the ID
     */
    public StoredSearchFilterId(long id) {
        // Any long is accepted, including zero and negative values.
        super(id);
    }
}

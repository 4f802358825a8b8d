/*
 * Declares persistence operations for stored search filters: listing and deleting them by owning
 * person, and loading, inserting or deleting one by its id. Parameters default to non-null.
 */
package de.braretix.onx.searchnew.integration.persistence;

import com.google.common.collect.ImmutableList;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.searchnew.business.model.DBStoredSearchFilter;
import de.braretix.onx.searchnew.business.model.StoredSearchFilterId;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface SearchFilterDAO {

	@Nonnull
	ImmutableList<DBStoredSearchFilter> getStoredSearchFilterByPersonId(PersonId ownerId);

	/**
	 * Callers must handle null, which this annotation permits when no filter has the id.
	 */
	@CheckForNull
	DBStoredSearchFilter getStoredSearchFilterById(StoredSearchFilterId id);

	void insertStoredSearchFilter(DBStoredSearchFilter standardFilter);

	void deleteStoredSearchFilter(StoredSearchFilterId id);

	void deleteStoredSearchFilterByPersonId(PersonId personId);

}

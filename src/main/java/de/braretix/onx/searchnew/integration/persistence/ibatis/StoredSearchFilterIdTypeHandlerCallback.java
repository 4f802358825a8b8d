/*
 * Provides the iBATIS type handler for StoredSearchFilterId by handing that id class to
 * AbstractLongIdTypeHandlerCallback, which performs the conversion.
 */
package de.braretix.onx.searchnew.integration.persistence.ibatis;

import de.braretix.onx.common.integration.persistence.ibatis.AbstractLongIdTypeHandlerCallback;
import de.braretix.onx.searchnew.business.model.StoredSearchFilterId;

public class StoredSearchFilterIdTypeHandlerCallback
		extends AbstractLongIdTypeHandlerCallback<StoredSearchFilterId> {
	public StoredSearchFilterIdTypeHandlerCallback() {
		super(StoredSearchFilterId.class);
	}
}

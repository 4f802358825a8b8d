/*
 * Provides the iBATIS type handler for SearchIndexQueueEntryId by handing that id class to
 * AbstractLongIdTypeHandlerCallback, which performs the conversion.
 */
package de.braretix.onx.searchnew.integration.persistence.ibatis;

import de.braretix.onx.common.integration.persistence.ibatis.AbstractLongIdTypeHandlerCallback;
import de.braretix.onx.searchnew.shared.server.model.SearchIndexQueueEntryId;

public class SearchIndexQueueEntryIdTypeHandlerCallback
		extends AbstractLongIdTypeHandlerCallback<SearchIndexQueueEntryId> {
	public SearchIndexQueueEntryIdTypeHandlerCallback() {
		super(SearchIndexQueueEntryId.class);
	}
}

/*
 * Spring service that resolves DocumentId keys to DocumentItem values for the item-handler
 * contract. getByIds ignores the ids it is given and returns an empty immutable map every time, so
 * no id ever resolves to an item.
 */
package de.braretix.onx.document.business.impl;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.document.business.DocumentItemHandler;
import de.braretix.onx.document.shared.model.DocumentId;
import de.braretix.onx.document.shared.server.model.DocumentItem;

import java.util.Map;

import org.springframework.stereotype.Service;

/**
 * Implementiert die Item-Auflösung von DocumentId-Item-Ids.
 */
@Service
public class DocumentItemHandlerImpl implements DocumentItemHandler {
	@Override
	public Map<DocumentId, DocumentItem> getByIds(final ImmutableSet<DocumentId> ids) {
		return ImmutableMap.of(); // im Moment gibt es keine Items
	}
}

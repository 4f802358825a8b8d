/*
 * Spring service that resolves DocumentVersionId keys to DocumentVersionItem values for the
 * item-handler contract. getByIds ignores the ids it receives and always returns an empty
 * immutable map, so no version id ever resolves to an item.
 */
package de.braretix.onx.document.business.impl;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.document.business.DocumentVersionItemHandler;
import de.braretix.onx.document.shared.model.DocumentVersionId;
import de.braretix.onx.document.shared.server.model.DocumentVersionItem;

import java.util.Map;

import org.springframework.stereotype.Service;

/**
 * Implementiert die Item-Auflösung von DocumentVersionId-Item-Ids.
 */
@Service
public class DocumentVersionItemHandlerImpl implements DocumentVersionItemHandler {
	@Override
	public Map<DocumentVersionId, DocumentVersionItem> getByIds(final ImmutableSet<DocumentVersionId> ids) {
		return ImmutableMap.of(); // im Moment gibt es keine Items
	}
}

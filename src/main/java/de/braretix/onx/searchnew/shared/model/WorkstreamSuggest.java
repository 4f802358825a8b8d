/*
 * A suggest model for workstream messages, identified by WorkstreamMessageId and typed by
 * ComponentType. All of its state comes from SuggestModel, and it only sends suggest visitors to
 * visitWorkstream.
 */
package de.braretix.onx.searchnew.shared.model;

import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageId;

/**
 * Vorschlagsmodell für eine Aktivitätsstrommeldung
 */
public class WorkstreamSuggest extends SuggestModel<WorkstreamMessageId, ComponentType> {

    private static final long serialVersionUID = 1L;

    @Override
    public <T> T visit(final SearchSuggestModelVisitor<T> visitor) {
        return visitor.visitWorkstream(this);
    }
}

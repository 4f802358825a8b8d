package de.braretix.onx.document.shared.model;

import de.braretix.onx.common.shared.model.StringId;

/**
 * Id under which the external preview/conversion service knows a document version.
 */
public class ExternalDocumentId extends StringId {

    private static final long serialVersionUID = 1L;

    public ExternalDocumentId(final String id) {
        super(id);
    }

}

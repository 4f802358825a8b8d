/*
 * Wraps a token string in its own StringId subtype, keeping it apart from other string ids at
 * compile time.
 */
package de.braretix.onx.document.server.model;

import de.braretix.onx.common.shared.model.StringId;

public class DocumentAccessTokenId extends StringId {

    private static final long serialVersionUID = 1L;

    public DocumentAccessTokenId(String token) {
        super(token);
    }

}

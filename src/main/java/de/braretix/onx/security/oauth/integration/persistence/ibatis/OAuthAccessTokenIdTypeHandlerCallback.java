/*
 * Provides an ibatis type handler for OAuthAccessTokenId. It passes that class to
 * AbstractStringIdTypeHandlerCallback, which holds the conversion logic, from a public no-argument
 * constructor.
 */
package de.braretix.onx.security.oauth.integration.persistence.ibatis;

import de.braretix.onx.common.integration.persistence.ibatis.AbstractStringIdTypeHandlerCallback;
import de.braretix.onx.security.oauth.business.server.model.OAuthAccessTokenId;

public class OAuthAccessTokenIdTypeHandlerCallback extends AbstractStringIdTypeHandlerCallback<OAuthAccessTokenId> {
    
    public OAuthAccessTokenIdTypeHandlerCallback () {
        super (OAuthAccessTokenId.class);
    }
    
}

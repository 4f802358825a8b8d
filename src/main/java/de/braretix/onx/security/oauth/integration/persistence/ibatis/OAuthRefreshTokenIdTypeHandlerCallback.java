/*
 * Provides an ibatis type handler for OAuthRefreshTokenId. It passes that class to
 * AbstractStringIdTypeHandlerCallback, which holds the conversion logic, from a public no-argument
 * constructor.
 */
package de.braretix.onx.security.oauth.integration.persistence.ibatis;

import de.braretix.onx.common.integration.persistence.ibatis.AbstractStringIdTypeHandlerCallback;
import de.braretix.onx.security.oauth.business.server.model.OAuthRefreshTokenId;

public class OAuthRefreshTokenIdTypeHandlerCallback extends AbstractStringIdTypeHandlerCallback<OAuthRefreshTokenId> {
    
    public OAuthRefreshTokenIdTypeHandlerCallback () {
        super (OAuthRefreshTokenId.class);
    }
    
}

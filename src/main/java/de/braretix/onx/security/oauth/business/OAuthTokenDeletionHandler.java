/*
 * Adds no members; it is only a distinct DeletionHandler subtype.
 */
package de.braretix.onx.security.oauth.business;

import de.braretix.onx.common.deletion.DeletionHandler;

public interface OAuthTokenDeletionHandler extends DeletionHandler
{
}

/*
 * Supplies nullable OpenID login settings: a client id, a mobile client id and a client secret. It
 * is AutoCloseable, so whoever holds it can close it.
 */
package de.braretix.onx.zookeeper;

import javax.annotation.CheckForNull;

public interface OpenIdLoginConfiguration extends AutoCloseable {

    @CheckForNull
    public String getOpenIdLoginClientId();

    @CheckForNull
    public String getOpenIdLoginMobileClientId();

    @CheckForNull
    public String getOpenIdLoginClientSecret();
}

/*
 * Keeps credentials for external systems and supplies them to java.net when a connection is
 * challenged for authentication. The constructor installs the instance as the process-wide default
 * Authenticator, so any URL connection in the JVM consults this map. Lookups and additions share
 * one key that is built from the protocol, the port and the host.
 */
package de.braretix.onx.integration.business;

import com.google.common.collect.Maps;

import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.util.concurrent.ConcurrentMap;

import javax.annotation.Nonnull;

import org.springframework.stereotype.Service;

@Service
public class ExternalSystemAuthenticatorImpl extends Authenticator implements ExternalSystemAuthenticator {

    /**
     * A concurrent map, because credentials can be added while other threads' connections are
     * reading them.
     */
    private final ConcurrentMap<String, PasswordAuthentication> _credentials = Maps.newConcurrentMap();

    public ExternalSystemAuthenticatorImpl() {
        super();
        Authenticator.setDefault(this);
    }
    
    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        String key = getKeyForUrl(this.getRequestingURL());
        // Returns null when no entry matches, which Authenticator treats as having no credentials.
        return _credentials.get(key);
    }

    @Override
    public void addExternalSystemCredentials(URL externalSystemBaseUrl, String username, String password) {
        String key = getKeyForUrl(externalSystemBaseUrl);
        _credentials.put(key, new PasswordAuthentication(username, password.toCharArray()));
    }

    @Nonnull
    private static final String getKeyForUrl(@Nonnull final URL url) {
        // note that the key is not affected by query parameter changes of the url
        return url.getProtocol() + url.getPort() + url.getHost();
    }
}

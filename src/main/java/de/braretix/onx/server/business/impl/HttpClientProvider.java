/*
 * Declares a source of closeable HTTP clients and of separate request contexts, both returned as
 * non-null.
 */
package de.braretix.onx.server.business.impl;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.impl.client.CloseableHttpClient;

@ParametersAreNonnullByDefault
public interface HttpClientProvider {

	@Nonnull CloseableHttpClient getClient();

	@Nonnull HttpClientContext createContext();
}

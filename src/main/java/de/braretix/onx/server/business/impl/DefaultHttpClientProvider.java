/*
 * Supplies Apache HttpClient instances built with default settings except that connection reuse is
 * disabled, and a fresh request context on each call.
 */
package de.braretix.onx.server.business.impl;

import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.impl.NoConnectionReuseStrategy;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.springframework.stereotype.Service;

@Service
public class DefaultHttpClientProvider implements HttpClientProvider {

	@Override
	public CloseableHttpClient getClient() {
		//connections are not reused by the created client
		return HttpClientBuilder.create().setConnectionReuseStrategy(NoConnectionReuseStrategy.INSTANCE).build();
	}

	@Override
	public HttpClientContext createContext() {
		return HttpClientContext.create();
	}
}

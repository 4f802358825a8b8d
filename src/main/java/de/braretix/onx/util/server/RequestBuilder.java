/*
 * Fluent builder that gathers URL, HTTP method, headers, body and URI variables, then performs a
 * single exchange through a Spring RestOperations, converting the response body to the given type.
 * The method defaults to GET; post switches it to POST and sets the body.
 */
package de.braretix.onx.util.server;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestOperations;

@ParametersAreNonnullByDefault
public class RequestBuilder<T> {

	private final Class<T> _responseType;
	private String _url;
	private HttpMethod _httpMethod = HttpMethod.GET;
	private HttpHeaders _headers;
	private Object _postData;
	private final Map<String, String> _parameters = new HashMap<>();

	public RequestBuilder( Class<T> responseType ) {
		_responseType = responseType;
	}

	@Nonnull
	public RequestBuilder<T> url( String url ) {
		_url = url;
		return this;
	}

	@Nonnull
	public RequestBuilder<T> post( @Nullable Object data ) {
		_httpMethod = HttpMethod.POST;
		_postData = data;
		return this;
	}

	@Nonnull
	public RequestBuilder<T> headers( Map<String, String> headers ) {
		// Each call replaces any headers set by an earlier call instead of merging them.
		_headers = new HttpHeaders();
		for( Map.Entry<String, String> entry : headers.entrySet() ) {
			_headers.add( entry.getKey(), entry.getValue() );
		}
		return this;
	}

	@Nonnull
	public RequestBuilder<T> addParameter( String param, @Nullable String value ) {
		// These are URI template variables that fill placeholders such as {id} in the URL, not
		// query parameters appended to it; the same name twice keeps the last value.
		_parameters.put( param, value );
		return this;
	}

	@Nonnull
	public ResponseEntity<T> execute( RestOperations restOperations ) throws RestClientException {
		// Unless post was called, _postData is null and the entity carries no body.
		HttpEntity<Object> httpEntity = new HttpEntity<>( _postData, _headers );
		return restOperations.exchange( _url, _httpMethod, httpEntity, _responseType, _parameters );
	}
}

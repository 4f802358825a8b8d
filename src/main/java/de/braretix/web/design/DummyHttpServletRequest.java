/*
 * Answers as a GET of "/" on localhost, port 80, plain HTTP, for code that needs an
 * HttpServletRequest. Only the attribute map, the character encoding and the per-instance request
 * id are state. The other answers are fixed values or fresh empty objects, except getLocale, which
 * follows the JVM default. Calls may come in any order. Everything that needs a client, a session,
 * a login or a container answers null, false, empty or -1, or throws IllegalStateException, so
 * callers must accept those answers.
 */
package de.braretix.web.design;

import jakarta.servlet.AsyncContext;
import jakarta.servlet.DispatcherType;
import jakarta.servlet.ReadListener;
import jakarta.servlet.RequestDispatcher;
import jakarta.servlet.ServletConnection;
import jakarta.servlet.ServletContext;
import jakarta.servlet.ServletInputStream;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.Cookie;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;
import jakarta.servlet.http.HttpUpgradeHandler;
import jakarta.servlet.http.Part;

import java.io.BufferedReader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.security.Principal;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.jspecify.annotations.Nullable;

/**
 * A request the server makes to itself, outside of any client request (e.g. to warm caches at startup): a GET of the
 * context root on localhost, without headers, parameters, body, user or session. Attributes and the character
 * encoding can be set as on any request; everything that needs a client connection (sessions, login, async
 * processing, dispatching) is refused.
 */
public class DummyHttpServletRequest implements HttpServletRequest {

	/**
	 * Loopback address, used as both the remote and the local address, so the request seems to
	 * come from the server itself.
	 */
	private static final String LOCALHOST = "127.0.0.1";

	/**
	 * The default HTTP port, which is why getRequestURL can leave the port out and still name the
	 * same place as getServerPort.
	 */
	private static final int PORT = 80;

	/**
	 * Insertion ordered, so getAttributeNames lists names in the order they were first set;
	 * setting an existing name again keeps its place.
	 */
	private final Map<String, Object> _attributes = new LinkedHashMap<>();

	/**
	 * Fixed when the instance is made, so every call on one instance returns the same id and
	 * separate instances practically never share one.
	 */
	private final String _requestId = UUID.randomUUID().toString();

	/**
	 * Starts as "UTF-8"; setCharacterEncoding replaces it with whatever name it gets, without
	 * checking that the charset exists.
	 */
	private String _characterEncoding = StandardCharsets.UTF_8.name();

	// ---- body, parameters, headers: there are none

	@Override
	public @Nullable String getAuthType() {
		return null;
	}

	@Override
	public Cookie[] getCookies() {
		// A fresh empty array rather than null, so callers can loop over the cookies without a
		// null check.
		return new Cookie[0];
	}

	@Override
	public long getDateHeader(final String name) {
		// -1 is the servlet API's answer for an absent date header, and this request has no
		// headers.
		return -1;
	}

	@Override
	public @Nullable String getHeader(final String name) {
		return null;
	}

	@Override
	public Enumeration<String> getHeaders(final String name) {
		return Collections.emptyEnumeration();
	}

	@Override
	public Enumeration<String> getHeaderNames() {
		return Collections.emptyEnumeration();
	}

	@Override
	public int getIntHeader(final String name) {
		// -1 marks the header as absent, as in getDateHeader.
		return -1;
	}

	@Override
	public @Nullable String getParameter(final String name) {
		return null;
	}

	@Override
	public Enumeration<String> getParameterNames() {
		return Collections.emptyEnumeration();
	}

	@Override
	public String @Nullable [] getParameterValues(final String name) {
		return null;
	}

	@Override
	public Map<String, String[]> getParameterMap() {
		return Collections.emptyMap();
	}

	@Override
	public int getContentLength() {
		return 0;
	}

	@Override
	public long getContentLengthLong() {
		return 0;
	}

	@Override
	public @Nullable String getContentType() {
		return null;
	}

	@Override
	public ServletInputStream getInputStream() {
		// Each call returns a new stream that is already at its end: read answers -1 at once, and
		// isFinished and isReady both report true, so blocking and non-blocking readers alike see
		// an empty body.
		return new ServletInputStream() {

			@Override
			public int read() {
				return -1;
			}

			@Override
			public boolean isFinished() {
				return true;
			}

			@Override
			public boolean isReady() {
				return true;
			}

			@Override
			public void setReadListener(final ReadListener readListener) {
				// Throws rather than keeping the listener, so a caller that relies on asynchronous
				// reading fails at once instead of waiting for callbacks.
				throw new IllegalStateException("A server made request has no body to read asynchronously");
			}
		};
	}

	@Override
	public BufferedReader getReader() {
		// Also a fresh empty reader on each call; here getReader and getInputStream may both be
		// used on the same instance, any number of times.
		return new BufferedReader(new StringReader(""));
	}

	// ---- the target: GET of the context root on localhost

	@Override
	public String getMethod() {
		return "GET";
	}

	@Override
	public @Nullable String getPathInfo() {
		return null;
	}

	@Override
	public @Nullable String getPathTranslated() {
		return null;
	}

	@Override
	public String getContextPath() {
		// The empty context path together with the request URI "/" makes this a request for the
		// root of the root context.
		return "";
	}

	@Override
	public @Nullable String getQueryString() {
		return null;
	}

	@Override
	public String getRequestURI() {
		return "/";
	}

	@Override
	public StringBuffer getRequestURL() {
		return new StringBuffer(getScheme()).append("://").append(getServerName()).append(getRequestURI());
	}

	@Override
	public String getServletPath() {
		return "";
	}

	@Override
	public String getProtocol() {
		return "HTTP/1.1";
	}

	@Override
	public String getScheme() {
		return "http";
	}

	@Override
	public String getServerName() {
		return "localhost";
	}

	@Override
	public int getServerPort() {
		return PORT;
	}

	@Override
	public String getRemoteAddr() {
		return LOCALHOST;
	}

	@Override
	public String getRemoteHost() {
		return LOCALHOST;
	}

	@Override
	public int getRemotePort() {
		return 0;
	}

	@Override
	public String getLocalName() {
		return "localhost";
	}

	@Override
	public String getLocalAddr() {
		return LOCALHOST;
	}

	@Override
	public int getLocalPort() {
		return PORT;
	}

	@Override
	public boolean isSecure() {
		return false;
	}

	@Override
	public Locale getLocale() {
		// Reads the JVM default locale at each call, so the answer changes if that default is
		// changed.
		return Locale.getDefault();
	}

	@Override
	public Enumeration<Locale> getLocales() {
		// A one-element enumeration holding getLocale(), so the two methods always agree.
		return Collections.enumeration(List.of(getLocale()));
	}

	@Override
	public DispatcherType getDispatcherType() {
		// REQUEST, as for a request that came straight in, not one reached by forward, include or
		// error dispatch.
		return DispatcherType.REQUEST;
	}

	@Override
	public String getRequestId() {
		return _requestId;
	}

	@Override
	public String getProtocolRequestId() {
		// Empty, because there is no protocol-level stream to identify.
		return "";
	}

	// ---- state the server may set

	@Override
	public @Nullable Object getAttribute(final String name) {
		return _attributes.get(name);
	}

	@Override
	public Enumeration<String> getAttributeNames() {
		// Enumerates a copy of the names taken at call time, so setting or removing attributes
		// during the iteration neither shows in it nor breaks it.
		return Collections.enumeration(List.copyOf(_attributes.keySet()));
	}

	@Override
	public void setAttribute(final String name, final @Nullable Object value) {
		// A null value removes the attribute, so setAttribute(name, null) leaves the same state as
		// removeAttribute(name), and getAttribute then answers null.
		if (value == null) {
			_attributes.remove(name);
		} else {
			_attributes.put(name, value);
		}
	}

	@Override
	public void removeAttribute(final String name) {
		_attributes.remove(name);
	}

	@Override
	public String getCharacterEncoding() {
		return _characterEncoding;
	}

	@Override
	public void setCharacterEncoding(final String encoding) {
		_characterEncoding = encoding;
	}

	// ---- no user, no session

	@Override
	public @Nullable String getRemoteUser() {
		return null;
	}

	@Override
	public boolean isUserInRole(final String role) {
		return false;
	}

	@Override
	public @Nullable Principal getUserPrincipal() {
		return null;
	}

	@Override
	public @Nullable String getRequestedSessionId() {
		return null;
	}

	@Override
	public @Nullable HttpSession getSession(final boolean create) {
		// Only asking to create a session fails; asking for an existing one answers null, since
		// none can exist.
		if (create) {
			throw new IllegalStateException("A server made request can not have a session");
		}
		return null;
	}

	@Override
	public HttpSession getSession() {
		// Delegates with create set to true, so this always throws IllegalStateException and never
		// returns.
		return getSession(true);
	}

	@Override
	public String changeSessionId() {
		throw new IllegalStateException("A server made request has no session");
	}

	@Override
	public boolean isRequestedSessionIdValid() {
		return false;
	}

	@Override
	public boolean isRequestedSessionIdFromCookie() {
		return false;
	}

	@Override
	public boolean isRequestedSessionIdFromURL() {
		return false;
	}

	@Override
	public boolean authenticate(final HttpServletResponse response) {
		// Answers false without writing anything to the response.
		return false;
	}

	@Override
	public void login(final String username, final String password) {
		throw new IllegalStateException("A server made request can not log in");
	}

	@Override
	public void logout() {
		// nobody is logged in
	}

	@Override
	public Collection<Part> getParts() {
		return Collections.emptyList();
	}

	@Override
	public @Nullable Part getPart(final String name) {
		return null;
	}

	@Override
	public <T extends HttpUpgradeHandler> T upgrade(final Class<T> handlerClass) {
		throw new IllegalStateException("A server made request has no connection to upgrade");
	}

	// ---- no container behind it

	@Override
	public @Nullable RequestDispatcher getRequestDispatcher(final String path) {
		// No dispatcher, so forwards and includes are impossible; callers get null rather than an
		// exception.
		return null;
	}

	@Override
	public @Nullable ServletContext getServletContext() {
		// Null, so any code that reaches the servlet context through this request gets null.
		return null;
	}

	@Override
	public AsyncContext startAsync() {
		throw new IllegalStateException("A server made request does not support async processing");
	}

	@Override
	public AsyncContext startAsync(final ServletRequest servletRequest, final ServletResponse servletResponse) {
		throw new IllegalStateException("A server made request does not support async processing");
	}

	@Override
	public boolean isAsyncStarted() {
		return false;
	}

	@Override
	public boolean isAsyncSupported() {
		// False, which agrees with each startAsync variant throwing.
		return false;
	}

	@Override
	public AsyncContext getAsyncContext() {
		throw new IllegalStateException("A server made request does not support async processing");
	}

	@Override
	public ServletConnection getServletConnection() {
		throw new IllegalStateException("A server made request has no connection");
	}
}

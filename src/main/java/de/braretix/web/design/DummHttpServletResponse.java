/*
 * Implements HttpServletResponse wholly in memory: status, headers, cookies and body bytes live in
 * fields and go nowhere. Header names are stored lower-cased, so every header lookup ignores case.
 * Body output from getOutputStream and getWriter lands in one byte buffer that resetBuffer
 * replaces. sendError, sendRedirect and flushBuffer set the committed flag; afterwards sendError,
 * sendRedirect, resetBuffer and reset throw IllegalStateException.
 */
package de.braretix.web.design;

import jakarta.servlet.ServletOutputStream;
import jakarta.servlet.WriteListener;
import jakarta.servlet.http.Cookie;
import jakarta.servlet.http.HttpServletResponse;

import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.jspecify.annotations.Nullable;

/**
 * The response to a {@link DummyHttpServletRequest}: nobody receives it, so status, headers and body are kept in
 * memory and dropped with the response.
 */
public class DummHttpServletResponse implements HttpServletResponse {

	/**
	 * LinkedHashMap keeps name order for getHeaderNames, and each list keeps values in add order;
	 * setHeader removes the name first, so a replaced header moves to the end.
	 */
	private final Map<String, List<String>> _headers = new LinkedHashMap<>();

	private final List<Cookie> _cookies = new ArrayList<>();

	/**
	 * The stream from getOutputStream reads this field on every write, so after resetBuffer it
	 * writes into the new buffer.
	 */
	private ByteArrayOutputStream _body = new ByteArrayOutputStream();

	/**
	 * Created lazily by getWriter; once set, setCharacterEncoding no longer changes the encoding.
	 */
	private @Nullable PrintWriter _writer;

	private int _status = SC_OK;

	private boolean _committed;

	/**
	 * Stays ISO-8859-1 until setCharacterEncoding or a charset parameter in setContentType changes
	 * it.
	 */
	private String _characterEncoding = StandardCharsets.ISO_8859_1.name();

	private @Nullable String _contentType;

	/**
	 * Only stored and reported; the body buffer grows regardless of this size.
	 */
	private int _bufferSize = 8192;

	private Locale _locale = Locale.getDefault();

	// ---- status

	@Override
	public void setStatus(final int sc) {
		_status = sc;
	}

	@Override
	public int getStatus() {
		return _status;
	}

	@Override
	public void sendError(final int sc, final @Nullable String msg) {
		// The commit check comes before resetBuffer, and the message text then becomes the whole
		// body in the current charset, e.g. sendError(404, "x") leaves status 404 and a one-byte
		// body.
		checkNotCommitted();
		resetBuffer();
		_status = sc;
		if (msg != null) {
			_body.writeBytes(msg.getBytes(charset()));
		}
		_committed = true;
	}

	@Override
	public void sendError(final int sc) {
		sendError(sc, null);
	}

	@Override
	public void sendRedirect(final String location, final int sc, final boolean clearBuffer) {
		checkNotCommitted();
		// With clearBuffer false, body content written so far is kept.
		if (clearBuffer) {
			resetBuffer();
		}
		_status = sc;
		setHeader("Location", location);
		_committed = true;
	}

	// ---- headers and cookies

	@Override
	public void addCookie(final Cookie cookie) {
		_cookies.add(cookie);
	}

	@Override
	public boolean containsHeader(final String name) {
		return _headers.containsKey(normalize(name));
	}

	@Override
	public String encodeURL(final String url) {
		return url;
	}

	@Override
	public String encodeRedirectURL(final String url) {
		return url;
	}

	@Override
	public void setDateHeader(final String name, final long date) {
		setHeader(name, formatDate(date));
	}

	@Override
	public void addDateHeader(final String name, final long date) {
		addHeader(name, formatDate(date));
	}

	@Override
	public void setHeader(final String name, final @Nullable String value) {
		// Removing first means a null value deletes the header: setHeader("X", null) leaves no
		// entry.
		_headers.remove(normalize(name));
		if (value != null) {
			addHeader(name, value);
		}
	}

	@Override
	public void addHeader(final String name, final @Nullable String value) {
		if (value != null) {
			// Null values are dropped, so each stored list holds at least one value.
			_headers.computeIfAbsent(normalize(name), key -> new ArrayList<>()).add(value);
		}
	}

	@Override
	public void setIntHeader(final String name, final int value) {
		setHeader(name, Integer.toString(value));
	}

	@Override
	public void addIntHeader(final String name, final int value) {
		addHeader(name, Integer.toString(value));
	}

	@Override
	public @Nullable String getHeader(final String name) {
		final List<String> values = _headers.get(normalize(name));
		// Lists are created only when a value is added, so a present list is non-empty; the first
		// added value is returned.
		return values != null && !values.isEmpty() ? values.get(0) : null;
	}

	@Override
	public Collection<String> getHeaders(final String name) {
		// Returns an immutable copy, so callers cannot change the stored headers.
		return List.copyOf(_headers.getOrDefault(normalize(name), List.of()));
	}

	@Override
	public Collection<String> getHeaderNames() {
		return List.copyOf(_headers.keySet());
	}

	// ---- body

	@Override
	public String getCharacterEncoding() {
		return _characterEncoding;
	}

	@Override
	public void setCharacterEncoding(final String charset) {
		if (_writer == null) {
			_characterEncoding = charset;
		}
	}

	@Override
	public @Nullable String getContentType() {
		return _contentType;
	}

	@Override
	public void setContentType(final @Nullable String type) {
		_contentType = type;
		if (type != null) {
			setHeader("Content-Type", type);
			// The charset parameter is found ignoring case and everything after "charset=" is
			// taken, e.g. "text/html; Charset=UTF-8" sets UTF-8.
			final int charsetIndex = type.toLowerCase(Locale.ROOT).indexOf("charset=");
			if (charsetIndex >= 0) {
				setCharacterEncoding(type.substring(charsetIndex + "charset=".length()).trim());
			}
		}
	}

	@Override
	public void setContentLength(final int len) {
		setContentLengthLong(len);
	}

	@Override
	public void setContentLengthLong(final long len) {
		setHeader("Content-Length", Long.toString(len));
	}

	@Override
	public ServletOutputStream getOutputStream() {
		// A new stream object per call; isReady is always true because writes into memory never
		// block.
		return new ServletOutputStream() {

			@Override
			public void write(final int b) {
				_body.write(b);
			}

			@Override
			public boolean isReady() {
				return true;
			}

			@Override
			public void setWriteListener(final WriteListener writeListener) {
				throw new IllegalStateException("Nobody reads a server made response asynchronously");
			}
		};
	}

	@Override
	public PrintWriter getWriter() {
		if (_writer == null) {
			// Autoflush pushes text on println, printf and format; text from print waits in the
			// encoder until flushBuffer flushes the writer.
			_writer = new PrintWriter(new OutputStreamWriter(_body, charset()), true);
		}
		return _writer;
	}

	@Override
	public void setBufferSize(final int size) {
		_bufferSize = size;
	}

	@Override
	public int getBufferSize() {
		return _bufferSize;
	}

	@Override
	public void flushBuffer() {
		// Only the writer buffers text; the output stream writes straight into _body.
		if (_writer != null) {
			_writer.flush();
		}
		_committed = true;
	}

	@Override
	public void resetBuffer() {
		checkNotCommitted();
		// A new buffer and no writer, so the next getWriter wraps the new buffer with the charset
		// current at that time.
		_body = new ByteArrayOutputStream();
		_writer = null;
	}

	@Override
	public boolean isCommitted() {
		return _committed;
	}

	@Override
	public void reset() {
		// Status, headers, cookies and content type return to defaults; character encoding, locale
		// and buffer size stay.
		resetBuffer();
		_headers.clear();
		_cookies.clear();
		_status = SC_OK;
		_contentType = null;
	}

	@Override
	public void setLocale(final Locale loc) {
		_locale = loc;
	}

	@Override
	public Locale getLocale() {
		return _locale;
	}

	private Charset charset() {
		// Charset.forName throws for an unknown or illegal name, so a bad encoding surfaces at the
		// next getWriter or at sendError with a message.
		return Charset.forName(_characterEncoding);
	}

	private void checkNotCommitted() {
		if (_committed) {
			throw new IllegalStateException("The response is already committed");
		}
	}

	private static String normalize(final String name) {
		// Locale.ROOT keeps lower-casing independent of the default locale.
		return name.toLowerCase(Locale.ROOT);
	}

	private static String formatDate(final long date) {
		// RFC 1123 format at UTC, so the zone part reads GMT.
		return DateTimeFormatter.RFC_1123_DATE_TIME.format(Instant.ofEpochMilli(date).atZone(ZoneOffset.UTC));
	}
}

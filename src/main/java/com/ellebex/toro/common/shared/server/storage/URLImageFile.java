/*
 * Immutable holder that pairs an image URL with its connection and a format type string, and
 * returns each of the three through its own getter.
 */
package com.ellebex.toro.common.shared.server.storage;

import java.net.URL;
import java.net.URLConnection;

/**
 * Provides URL for image files.
 */
public class URLImageFile {
    
	private final URL             _url;
	private final URLConnection   _connection;
	private final String          _formatType;
    
	public URLImageFile(
			final URL url,
			final URLConnection connection, 
			final String formatType) {
		_url = url;
		_connection = connection;
		_formatType = formatType;
	}

	public URL getUrl() {
		return _url;
	}

	public URLConnection getConnection() {
		return _connection;
	}

	public String getFormatType() {
		return _formatType;
	}
}

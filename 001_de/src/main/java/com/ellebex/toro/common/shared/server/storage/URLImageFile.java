/*
 * Holds an image's URL, a URLConnection for it and a format type string, all three required
 * non-null by the constructor; the getters hand back the stored references.
 */
package com.ellebex.toro.common.shared.server.storage;

import java.net.URL;
import java.net.URLConnection;

import javax.annotation.Nonnull;

public class URLImageFile
{
	private final URL _url;
	private final URLConnection _connection;
	private final String _formatType;

	public URLImageFile(@Nonnull final URL url, @Nonnull final URLConnection connection, @Nonnull final String formatType)
	{
		_url = url;
		_connection = connection;
		_formatType = formatType;
	}

	public URL getUrl()
	{
		return _url;
	}

	public URLConnection getConnection()
	{
		return _connection;
	}

	public String getFormatType()
	{
		return _formatType;
	}
}

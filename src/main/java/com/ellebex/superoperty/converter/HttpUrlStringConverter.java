/*
 * Accepts only http and https URLs and returns the trimmed input text. Null or blank input is
 * valid and maps to null.
 */
package com.ellebex.superoperty.converter;

import com.ellebex.superoperty.PropertyStringConverter;
import com.ellebex.superoperty.editor.StringEditorFactory;
import com.ellebex.superoperty.editor.UIEditorFactory;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Konverter fuer HTTP-URLs.
 */
public class HttpUrlStringConverter implements PropertyStringConverter {


	/**
	 *
	 * @see com.ellebex.superoperty.PropertyStringConverter#checkValid(java.lang.String)
	 */
	public String checkValid(String storeString) {
		if(storeString == null) {
			return null;
		}
		String resultUrl = storeString.trim();
		if(resultUrl.isEmpty()) {
			return null;
		}
		URL url;
		try {
			// The URL constructor rejects text without a known protocol; that failure is turned
			// into IllegalArgumentException.
			url = new URL(resultUrl);
		} catch (MalformedURLException e) {
			throw new IllegalArgumentException("Not a URL");
		}
		String protocol = url.getProtocol();
		if(protocol == null || !(protocol.equalsIgnoreCase("http") || protocol.equalsIgnoreCase("https"))) {
			throw new IllegalArgumentException("invaild protocol: " + protocol);
		}
		// getPort returns -1 when no port is given, so only explicit ports above 65535 fail here.
		if(url.getPort() > 65535) {
			throw new IllegalArgumentException("invalid port: " + url.getPort() + " larger than 65535");
		}

		// The trimmed original text is returned, not url.toString().
		return resultUrl;
	}

	/**
	 *
	 * @see com.ellebex.superoperty.PropertyStringConverter#convertToObject(java.lang.String)
	 */
	public Object convertToObject(String stringRepresentation) {
		return checkValid(stringRepresentation);
	}

	/**
	 *
	 * @see com.ellebex.superoperty.PropertyStringConverter#convertFromObject(java.lang.Object)
	 */
	public String convertFromObject(Object o) {
		return (String)o;
	}

	/**
	 *
	 * @see com.ellebex.superoperty.PropertyStringConverter#getEditorFactory()
	 */
	public UIEditorFactory getEditorFactory() {
	    return new StringEditorFactory("Eine HTTP-URL", -1);
	}

	/**
	 *
	 * @see com.ellebex.superoperty.PropertyStringConverter#setConfiguration(java.lang.String)
	 */
	public void setConfiguration(String config) {
		// nothing to do
	}

}
